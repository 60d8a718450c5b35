package com.ibm.analytics.ngp.ingest.discovery.semantic

import scala.collection.mutable.HashMap
import com.ibm.analytics.ngp.ingest.discovery.ValueResult
import com.ibm.analytics.ngp.ingest.discovery.ValueType
import com.ibm.analytics.ngp.ingest.discovery.StringConverter
/**
  * SemanticValueConverter
  *
  *
  * @param parameters a set of parameters. Each component of the program may
  * take the parameters it requires for its functioning
  * @param valueType the valueType that the raw string value may
  * be converted to
  */
class SemanticValueConverter(parameters: Map[String, Any], val valueType: String,
                             val mapTypes: HashMap[String, (String, Array[String])],
                                                    formats: Array[String] = Array[String](),
                                                    dictionary: Set[String] = Set[String]()
                            ) extends Serializable {

  /**
    * returns the parameters for this semantic value converter
    */
  private[discovery] def parameters(): Map[String, Any] = {
    // Returns the filtered copy built at construction, not the map passed to the constructor.
    this._parameters
  }

  /**
    * this is an internal representation of the parameters
    * that we store immutable; a "discovery" flag set to true is dropped
    */
  private val _parameters:Map[String, Any] = parameters.getOrElse("discovery", None) match {
    case None => parameters
    case x: Boolean => if (x) parameters - "discovery" else parameters
  }

  // get the string converter
  private val stringConverter = new StringConverter(parameters, Array[String](), dictionary)

  /** to string
    *  converts the value to the extent possible to a string
    */
  def toString( value: String): ValueResult[String] = {
    // The string converter was built from the constructor's parameters, so a "discovery" entry
    // still reaches it. It gets no formats, only the dictionary.
    stringConverter.getValueResult(value, ValueType.STRING);
  }

  /** Constructs a SemanticValueConverter instance without formats.
    * The value type is set to "unknown".
    * @param parameters the parameters for this semantic value converter (may be empty)
    */
  def this(parameters: Map[String, Any],
           mapTypes: HashMap[String, (String, Array[String])])
  {
    // Value type is "unknown", and formats and dictionary are both empty.
    this(parameters,ValueType.UNKNOWN.toString,mapTypes, Array[String](), Set[String]())
  }

  /** Constructs a SemanticValueConverter instance with an array of formats.
    *  @param parameters the parameters for this semantic value converter (may be empty)
    *  @param valueType the name of the value type
    *  @param formats an array of formats we may be instructed to use at some point.
    */
  def this(parameters: Map[String, Any], valueType: String,
           mapTypes: HashMap[String, (String, Array[String])],formats: Array[String]) {
    // The dictionary is always empty here.
    this(parameters, valueType, mapTypes, formats,Set[String]())}
}


/**
 * Factory methods; only the five-argument form passes a dictionary.
 */
object SemanticValueConverter {
  def apply(parameters: Map[String, Any], valueType: String,
            mapTypes: HashMap[String, (String, Array[String])],formats: Array[String] = Array[String]()) =
    new SemanticValueConverter(parameters, valueType, mapTypes, formats)

  /**
   * Scala lets only one overloaded apply declare default arguments, so this one takes formats
   * explicitly.
   */
  def apply(parameters: Map[String, Any], valueType: String,
            mapTypes: HashMap[String, (String, Array[String])],formats: Array[String], dictionary: Set[String]) =
    new SemanticValueConverter(parameters, valueType, mapTypes, formats, dictionary)
}
