/*
 * Formats each log4j event as one line of JSON: an object with a Timestamp field followed by one
 * field per converter parsed from the conversion pattern, each keyed by the converter's name.
 * setConversionPattern parses the pattern into this layout's own converter list using the merged
 * static RULES. format builds a fresh LogWriter per event, which walks the converters and passes
 * key/value pairs to a JsonWriter that adds commas and escapes values into a shared StringWriter.
 */
package com.ibm.analytics.ngp.ingest.log4j;

import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.EnhancedPatternLayout;
import org.apache.log4j.pattern.PatternConverter;
import org.apache.log4j.pattern.PatternParser;
import org.apache.log4j.spi.LocationInfo;
import org.apache.log4j.spi.LoggingEvent;

/**
 * JSONLayout that works off a simple PatternLayout.  Each converter of the conversion pattern is written as a field of a single JSON object, preceded by a Timestamp field.
 */
public class SimpleJSONLayout extends EnhancedPatternLayout {

    /**
     * Instatiates a SimpleJSONLayout.  This constructor sets a default ConversionPattern %m%n
     */
    public SimpleJSONLayout() {
        this("%m%n");
    }
    
    /**
     * Instatiates a SimpleJSONLayout
     * @param pattern
     */
    public SimpleJSONLayout(String pattern) {
        super(pattern);
        // Needed after super: Java runs the null initializer of patternConverters only after the
        // superclass constructor returns, so the list must be filled again here.
        setConversionPattern(pattern);
    }
    
    @Override
    public void setConversionPattern(final String pattern){
        super.setConversionPattern(pattern);
        // The width and padding information collected into formattingInfos is dropped, so field
        // values carry no padding.
        List formattingInfos = new ArrayList();
        Map converterRegistry = new HashMap();
        patternConverters = new ArrayList();
        // A pattern such as %p %m yields converters for the level, the literal space and the
        // message; writeFields turns each one into a field named by getName(), except literals.
        PatternParser.parse(pattern, patternConverters, formattingInfos, converterRegistry, RULES);
    }
    
    /**
     * Formats the LoggingEvent and returns a single line String representing the json.  Required for Appender classes.  See {@link org.apache.log4j.Layout#format}
     */
    public String format(LoggingEvent loggingEvent) {
        // A new LogWriter per event keeps the comma state of one event from leaking into the next.
        return new LogWriter(loggingEvent, patternConverters).write();
    }

	private static final class LogWriter{

        private JsonWriter json = null;
        private LoggingEvent loggingEvent = null;
        private List<PatternConverter> patternConverters = null;
        private StringWriter writer = null;
        
        private LogWriter(LoggingEvent loggingEvent, List<PatternConverter> patternConverters){
            this.loggingEvent = loggingEvent;
            this.patternConverters = patternConverters;
            this.writer = new StringWriter();
            // LogWriter and JsonWriter write to the same StringWriter, so write() can append the
            // closing newline directly.
            this.json = new JsonWriter(writer);
        }
        
        private String write(){
            json.writeStartObject();
            writeTimestamp();
            writeFields();
            json.writeEndObject();
            // Newlines inside values are escaped, so the only line break is this one and each
            // event stays on a single line.
            writer.append("\n");
            return writer.toString();
        }
        
        /**
         * Convert Date to a human readable string.  
         */
        private void writeTimestamp(){
            // Timestamp.toString gives the form yyyy-mm-dd hh:mm:ss.f in the JVM's default time
            // zone.
            Timestamp timestamp = new Timestamp(loggingEvent.getTimeStamp());
            json.writeField(TIMESTAMP, timestamp.toString());
        }

        /**
         * Iterate through PatternConverters and write a field for each one except literals.  Properties, and a missing throwable or location, are written as null.
         */
        private void writeFields(){
            Iterator it = patternConverters.iterator();
            while(it.hasNext()){
                PatternConverter converter = (PatternConverter)it.next();
                String field = converter.getName();
                // Properties are always written as null, whatever the event holds.
                if(PROPERTIES.equals(field)){
                    json.writeField(field, null);
                }else if (NDC.equals(field)){
                    // The event's NDC is written as is, so JSON null appears when it is null.
                    json.writeField(NDC, loggingEvent.getNDC());
                }else if(THROWABLE.equals(field)){
                    String[] s = loggingEvent.getThrowableStrRep();
                    // The converter runs only when the event carries a throwable; otherwise the
                    // key is still written, with null.
                    if(s != null){
                        writeField(converter);
                    }else{
                        json.writeField(field, null);
                    }
                }else if(FULL_LOCATION.equals(field)){
                    LocationInfo locationInfo = loggingEvent.getLocationInformation();
                    // As with the throwable, the field is kept with a null value when no full
                    // location text is available.
                    if(locationInfo.fullInfo != null){
                        writeField(converter);
                    }else{
                        json.writeField(field, null);
                    }
                }else if(!LITERAL.equals(field)){
                    writeField(converter);
                }
            }
        }
        
        /**
         * Renders the field value into a String and writes it to the JSON object.
         */
        private void writeField(PatternConverter converter){
            StringBuffer buffer = new StringBuffer();
            // A fresh buffer per field keeps one converter's output out of the next field.
            converter.format(loggingEvent, buffer);
            json.writeField(converter.getName(), buffer.toString());
        }
        
    }
    
    /**
     * Writes one flat JSON object of string-or-null values; keys are written without escaping.
     */
    private static final class JsonWriter{
        
        //First time calling writeField, no comma. Every subsequent call, comma.
        private boolean needComma = false;
        private StringWriter writer = null;
        
        private JsonWriter(StringWriter writer){
            this.writer = writer;
        }
        
        public String toString(){
            return writer.toString();
        }
        
        private void writeStartObject(){
            writer.write('{');
        }
        
        private void writeEndObject(){
            writer.write('}');
        }
        
        /**
         * For example, writeField("Timestamp","x") followed by writeField("NDC",null) produces
         * "Timestamp":"x","NDC":null.
         */
        private void writeField(String k, String v){
            if(needComma){
                writer.write(',');
            }
            writer.write('\"');
            writer.write(k);
            writer.write('\"');
            writer.write(':');
            if(v != null){
                writer.write('\"');
                escape(v);
                writer.write('\"');
            }else{
                writer.write("null");
            }
            needComma = true;
        }
        
        private void escape(String value) {
            for (int i = 0; i < value.length(); i++) {
              char c = value.charAt(i);
              switch(c) {
              case '"':  writer.write("\\\""); break;
              case '\\': writer.write("\\\\"); break;
              // Escaping the slash is optional in JSON but still valid.
              case '/':  writer.write("\\/"); break;
              case '\b': writer.write("\\b"); break;
              case '\f': writer.write("\\f"); break;
              case '\n': writer.write("\\n"); break;
              case '\r': writer.write("\\r"); break;
              case '\t': writer.write("\\t"); break;
              default:
                  // characters in the ranges 0000-001F, 007F-009F and 2000-20FF are written as unicode escapes, hex digits must be 4 long
                  if (c >= 0x00 && c <= 0x1F || c >= 0x7F && c <= 0x9F || c >= 0x2000 && c <= 0x20FF) {
                    String hexS = Integer.toHexString(c);
                    writer.write("\\u");
                    int len = 4; 
                    for (int k = 0; k < len - hexS.length(); k++){
                      writer.write('0');
                    }
                    writer.write(hexS.toUpperCase());
                    break;
                  }
                  // Any other character, including non-ASCII outside these ranges, is written
                  // unchanged.
                  writer.write(c);
                  break;
              }
            }
        }
        
    }//end JsonWriter
    
    
    /**
     * The map is built once in the static initializer, before any instance can parse a pattern.
     */
    private static final Map RULES;
    private static final String LITERAL = "Literal";
    private static final String NDC = "NDC";
    private static final String THROWABLE = "Throwable";
    private static final String TIMESTAMP = "Timestamp";
    private static final String FULL_LOCATION = "Full Location";
    private static final String PROPERTIES = "Properties";


	static{
        Map rules = new HashMap();
        final Map PATTERN_LAYOUT_RULES = PatternParser.getPatternLayoutRules();
        final Map FILENAME_PATTERN_RULES = PatternParser.getFileNamePatternRules();
        rules.putAll(PATTERN_LAYOUT_RULES);
        // File-name rules are added second, so on a duplicate key they replace the pattern-layout
        // rule.
        rules.putAll(FILENAME_PATTERN_RULES);
        RULES = rules;
    }
    
    /**
     * Filled by setConversionPattern and read by format for every event.
     */
    private List patternConverters = null;
    
}
