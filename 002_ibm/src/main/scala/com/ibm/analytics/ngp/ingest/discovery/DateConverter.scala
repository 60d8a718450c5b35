/*
 * Converts strings to java.util.Date through numeric CF day values, plugging a discovery parser,
 * stock date patterns and BCE preprocessing into DateTimeConverter. getValueResult trims the
 * value, rejects strings with fewer than three digits, then turns valueOf's number back into a
 * Date; parse errors mark the result as an error instead of throwing.
 */
package com.ibm.analytics.ngp.ingest.discovery

import java.text.{Format, ParseException}

import com.ibm.analytics.ngp.ingest.discovery.ValueType.ValueType
import java.util.Date

import scala.util.matching.Regex

object DateConverter {

  // To discover a date encoded as yyyy-MM-dd
  val PARSER_PATTERN = """^(-?)(\d+)-(\d+)-(\d+)$""".r

}

class DateConverter(parameters: Map[String, Any], _formats: Array[String] = Array[String]())
    extends DateTimeConverter[Date](parameters) {

  /**
   * A "dateFormat" parameter is appended after the constructor formats, so Array("yyyy-MM-dd")
   * plus "dd/MM/yyyy" yields both, in that order.
   */
  protected val formats = parameters.getOrElse("dateFormat", None) match {
    case None => _formats
    case dateFormat: String => _formats :+ dateFormat
  }

  // Used to discover the type
  val parser = new Parser[Date] {

    def parse(value: String): ParseResult = {
      new ParseResult {
        private var format: Format = null

        def getFormat(): Format = format

        def getValue(): Double = {
          try {
            // In discovery mode only sign-year-month-day text such as "-0044-03-15" reaches the
            // helper; "2020/01/02" fails here.
            if (discovery == true) {
              if (!DateConverter.PARSER_PATTERN.pattern.matcher(value).matches()) throw new ParseException(value, 0)
            }
            val result = DateTimeHelper.getInstance.parseDate(value)
            // Dates outside the CF day range are rejected like unparsable text, and the format is
            // recorded only after this check passes.
            if (!DateTimeHelper.isInCFDaysRange(result._2)) throw new ParseException(value, 0)
            format = result._1
            result._2
          } catch {
            case nfe: NumberFormatException => throw new ParseException(value, 0)
          }
        }
      }
    }
  }

  // Used to convert a data
  val pattern = ".*[0-9].*[0-9].*[0-9].*".r.pattern

  /* (non-Javadoc)
   * @see com.ibm.analytics.ngp.ingest.discovery.DateTimeConverter#getParser()
   */
  override protected def getParser(): Parser[Date] = {
    parser
  }

  /* (non-Javadoc)
   * @see com.ibm.analytics.ngp.ingest.discovery.DateTimeConverter#getStockPatterns()
   */
  override protected def getStockPatterns(): Array[(Regex, Array[String])] = {
    Patterns.datePatterns
  }

  /* (non-Javadoc)
   * @see com.ibm.analytics.ngp.ingest.discovery.Discoverer#getType()
   */
  override def getType(): ValueType = {
    ValueType.DATE
  }

  override protected def getInternal(date: Date): Double = DateTimeHelper.getInstance().toCFDate(date)

  override protected def preProcess(value: String): (DateTimePostProcessor, String) = preProcessForBCE(value)

  override def getValueResult(value: String, valueType: ValueType): ValueResult[Date] = {

    new ValueResult[Date] {

      // Declared before result so its false initializer runs first; placed after it, the
      // initializer would overwrite the true set inside convert.
      private var error: Boolean = false

      private val result = convert()

      private def convert(): Date = {
        val v = prolog(value)
        try {
          // nothing to convert for an empty value
          if (isEmpty(v)) return null
          try {
            // quick check: a date needs at least three digits
            if (!pattern.matcher(v).matches()) {
              error = true
              return null
            }
          } catch {
            case _: Throwable => // never mind
          }

          val date = DateTimeHelper.getInstance.fromCFDate(valueOf(v))
          date
        } catch {
          case pe: ParseException =>
            error = true
            null
        }
      }

      def getValue(): Option[Date] = if (result == null) None else Option(result)

      def isError(): Boolean = error

      def isOverflow(): Boolean = false
    }
  }
}
