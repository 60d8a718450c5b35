package com.ibm.analytics.ngp.ingest.discovery

/**
  * The class that will try to discover (infer) a value type among defined types.
  *
  * @param parameters The parameters that control the behavior of the type discovery
  *                   Obviously the discovery parameter is reserved to switch on or off the discovery
  *                   The recognized parameters for the discovery are as follows:
  *                   - "discovery" or discovery: true
  *                   - "handleDateTime" : true|false - if DateTime types must be discovered
  */
class TypeDiscoverer(parameters: Map[String, Any]) extends Serializable {

  /**
   * When "discovery" is absent or not a Boolean it becomes true. An explicit Boolean, including
   * false, is kept.
   */
  val _parameters = parameters.getOrElse("discovery", None) match {
    case None => parameters + ("discovery" -> true)
    case x: Boolean => parameters
    case _ => parameters + ("discovery" -> true)
  }

  /**
   * Defaults to true. A value that is present must be a Boolean or the cast fails.
   */
  val handleDateTime = _parameters.getOrElse("handleDateTime", true).asInstanceOf[Boolean]

  /**
    * The ordered (& configured) instances of type discoverers.
    *
    * @note The order matters as it is used to get the types infered.
    */
  private val discoverers = {
    val defaults = Array(
      new BooleanConverter(_parameters), new LongConverter(_parameters), new DoubleConverter(_parameters))
    val dateTime = Array(
      new TimestampConverter(_parameters)
      , new DateConverter(_parameters)
    )
    // Date and time converters go after the numeric ones, so they are tried last.
    handleDateTime match {
      case true => defaults ++ dateTime
      case _ => defaults
    }
  }

  /**
    * Discovers a String value type among an order set of types.
    * Note: It use dynamic dispatch ;-(
    *
    * @param value The String value to infer the type from.
    * @return The infered value type
    */
  def discoverType(value: String, previous: ValueType.ValueType): ValueType.ValueType = {
    for (discoverer <- discoverers) {
      // Converters whose type id is below previous.id are skipped, so the result never has a lower
      // id than previous.
      if (previous.id <= discoverer.getType.id) {
        val valueType: ValueType.ValueType = discoverer.discoverType(value)
        if (valueType != ValueType.UNKNOWN) {
          return valueType
        }
      }
    }
    // This is the fallback when no eligible converter recognises the value.
    ValueType.STRING
  }

  /**
    * Return the patterns discovered and used to discover this `valueType`
    *
    * @param valueType The value type, e.g. a pattern generator type
    * @return The list of patterns, if the `valueType` is a value runtime generated type.
    */
  def getDiscoveredPatterns(valueType: ValueType.ValueType): Array[Discovery.Pattern] = {
    // Uses the first converter of that type. A type with no converter, such as STRING, gives an
    // empty array.
    discoverers.find(p => p.getType() == valueType) match {
      case Some(x) => x.getPatterns()
      case _ => Array[Discovery.Pattern]()
    }
  }

}
