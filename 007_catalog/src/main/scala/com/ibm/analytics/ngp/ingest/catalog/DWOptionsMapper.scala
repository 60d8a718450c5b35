/*
 * Converts a dotted write option key to its read form: target.x becomes source.x, while writemode
 * and includetypes map to the string "null".
 */
package com.ibm.analytics.ngp.ingest.catalog

private[catalog] class DWOptionsMapper {
  private val logger = org.slf4j.LoggerFactory.getLogger(getClass)

  val EMPTY_VAL = "null"

  def convertWriteOptionToRead(key: String): String = {
    if (key.contains(".")) {
      logger.info(s"converting target ${key} to source key")
      val splitted = key.split('.')
      // For target keys, segments after the second are dropped, so target.a.b gives source.a.
      if (!(splitted(1) == "writemode" || splitted(1) == "includetypes")) {
        splitted(0) match {
          case "target" => "source." + splitted(1)
          case _ => key // should never happen
        }
      }
      else EMPTY_VAL
    }
    else key
  }
}

object DWOptionsMapper {
  def apply(): DWOptionsMapper = new DWOptionsMapper()
}
