package com.ibm.analytics.ngp.ingest.discovery

import com.ibm.analytics.ngp.ingest.discovery.ValueType.ValueType

/**
 * The converter used to verify String values
 *
 */
class StringConverter(parameters: Map[String, Any]
                      , _formats: Array[String] = Array()
                      , dictionary:Set[String] = Set())
  extends ConverterSupport[String](parameters) {

  protected val formats: Array[String] =_formats

  override def getValueResult(value: String, valueType: ValueType): ValueResult[String] = new ValueResult[String] {

    // Declared before result so it is set to false before convert() runs. Declared after result,
    // it would reset an error that convert() had just set.
    private var error = false

    // An empty dictionary accepts any value. A non-empty one flags any value it lacks as an error
    // and yields null, which getValue reports as None.
    private def convert(): String = {
      val v = prolog(value)
      dictionary.isEmpty match {
        case true => v
        case _ => dictionary.contains(v) match {
          case true => v
          case _ => error=true; null
        }
      }

    }

    // Computed once when the object is created, and isError reflects that run. A null from prolog
    // gives None with no error.
    private val result: String = convert()

    override def getValue(): Option[String] = result == null match {
      case true => None
      case _ => Some(result)
    }

    override def isError: Boolean = error

    override def isOverflow: Boolean = false
  }

  /**
   * Get the value type that is handled by instances of this converter interface
   *
   * @return The type of value
   */
  override def getType()= ValueType.STRING

  /**
   * A template method usually used for pre-process input data
   *
   * @param value The input raw value
   * @return The raw value or a processed raw value
   */
  protected def prolog(value: String): String = value

}
