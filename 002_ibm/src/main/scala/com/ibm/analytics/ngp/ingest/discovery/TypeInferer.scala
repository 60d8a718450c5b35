package com.ibm.analytics.ngp.ingest.discovery

import com.ibm.analytics.ngp.ingest.discovery.reveal.RevealSpec

 trait TypeInferer {

  /**
    * Gets the dictionary data associated with a column.
    *
    * Dictionary data can be assigned either in the `parameters` set, or `revealSpec`.
    * The `revealSpec` takes precedence.
    *
    * @note The dictionary defined in the parameters should _always_ contains an array of 2 elements:
    *       <ul>
    *         <li>The first element is an array of column names</li>
    *         <li>The second element is a dictionary of words (String) to look for.</li>
    *       </ul>
    *
    * @param colName the column name to look a dictionary for
    * @param parameters the input parameters
    * @param revealSpec the revealSpec to look the column dictionary for.
    * @return The dictionary found in the revealSpec if one is given, otherwise in the parameters. A `Set()` otherwise.
    */
  protected def getDictionary(colName : String, parameters : Map[String, Any], revealSpec: Option[RevealSpec])
  : Set[String] = {
    // A given revealSpec wins outright. If it has no entry for the column, the result is Set() and
    // parameters are not consulted.
    revealSpec match {
      case Some(x : RevealSpec) =>
        getDictionary(colName, x.dictionary)
      case _ => parameters.getOrElse(InputFormats.DICTIONARY, None) match {
        case array : Array[Any] => getDictionary(colName, array)
        case _ => Set()
      }
    }
  }

  private def getDictionary(colName : String, dictionaries : Array[Any]) : Set[String] = {
    // The first entry whose column list contains colName wins, and later entries for the same
    // column are ignored.
    for (each <- dictionaries) {
      // Each entry must be an array whose elements 0 and 1 are arrays, or the casts fail.
      val tuple = each.asInstanceOf[Array[AnyRef]]
      val columns = convertToStringArray(tuple(0)) // Array[String]
      val dictionary = convertToStringArray(tuple(1))// Array[String]
      if (columns.contains(colName)) {
        return dictionary.toSet
      }
    }
    Set()
  }

  private def convertToStringArray(a: Any): Array[String] = a match {
    // Words and column names are compared by their toString form.
    case array: Array[Any] => array map { p => p.toString}
  }

}
