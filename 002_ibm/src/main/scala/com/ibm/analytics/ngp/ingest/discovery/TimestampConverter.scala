/*
 * Checks whether strings are timestamps during type discovery and returns them as
 * java.sql.Timestamp values. The parser built here, returned by getParser, parses through
 * DateTimeHelper. getValueResult screens each input: empty input gives no value and no error, text
 * with fewer than three digits is an error, and other text is turned into CF time seconds by
 * valueOf and then back into a Timestamp.
 */
package com.ibm.analytics.ngp.ingest.discovery

import java.sql.Timestamp
import java.util.Date
import java.util.regex.Pattern
import ValueType._
import java.text.Format
import java.text.ParseException

/**
 * The converter used to verify Timestamp values
 *
 */
class TimestampConverter(parameters: Map[String, Any], _formats: Array[String] = Array())
  extends DateTimeConverter[Timestamp](parameters) {

  /**
   * A String "timestampFormat" parameter is appended after the constructor formats; if the key is
   * absent, the formats stay as given.
   */
  protected val formats: Array[String] = parameters.getOrElse("timestampFormat", None) match {
    case None => _formats
    case x: String => _formats :+ x
  }

  val parser: Parser[Timestamp] = new Parser[Timestamp](){
    override def parse(value: String): ParseResult = {

      new ParseResult(){
        private[this] var format: Format = null
        override def getFormat(): Format = format
        override def getValue(): Double = {
          try{
            val result: Tuple2[Format, Double] = DateTimeHelper.getInstance().parseTimestamp(value)
            // verify if the parse timestamp is in CF seconds range
            if (!DateTimeHelper.isInCFSecondsRange(result._2)){
              throw new java.text.ParseException(value, 0)
            }
            // The format is recorded only after the range check passes, so a rejected value leaves
            // getFormat returning null.
            format=result._1
            result._2
          }
          catch{
            // Number errors from the helper become ParseException, which convert treats as an
            // error.
            case e : NumberFormatException =>
            throw new java.text.ParseException(value, 0)
          }
        }
      }
    }
  }

  override protected def getParser(): Parser[Timestamp] = parser

  override protected def getStockPatterns(): Array[Tuple2[scala.util.matching.Regex, Array[String]]] = {
    Patterns.timestampPatterns
  }

  override def getType() = TIMESTAMP

  override protected def getInternal(date: Date): Double = DateTimeHelper.getInstance().toCFTimeTimestamp(date)

  /**
   * A value must contain at least three digits to be considered a timestamp
   */
  val pattern: Pattern = ".*[0-9].*[0-9].*[0-9].*".r.pattern

  override protected def preProcess(value: String): Tuple2[DateTimePostProcessor, String] = {
    super.preProcessForBCE(value)
  }

  override def getValueResult(value: String, valueType: ValueType): ValueResult[Timestamp] = new ValueResult[Timestamp] {

    // Declared before result so it is initialised first; otherwise this false would overwrite an
    // error that convert sets while result is computed.
    private var error = false

    /**
     * Empty string will be treated as null-able. Empty string check comes first.
     */
    private def convert(): Timestamp = {

      val v = prolog(value)
      try {
        if (isEmpty(v)) {
           null
        } else if (try { !pattern.matcher(v).matches() } catch {case e:Throwable => false}) {
          error = true
          null
        }
        else{
          // The input is now cf time seconds
          new Timestamp(DateTimeHelper.getInstance().fromCFTimeTimestamp(valueOf(v)).getTime)
        }
      } catch {
        case e: ParseException =>
          error = true
          null
      }
    }

    private var result: Timestamp = convert()

    override def getValue(): Option[Timestamp] = result == null match {
      case true => None
      case _ => Option(result)
    }

    override def isError: Boolean = error

    override def isOverflow: Boolean = false
  }
}
