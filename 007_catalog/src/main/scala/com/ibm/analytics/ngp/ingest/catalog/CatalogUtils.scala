package com.ibm.analytics.ngp.ingest.catalog

import org.apache.spark.sql.DataFrame
import java.security.MessageDigest
import org.slf4j.{Logger, LoggerFactory}

import scala.collection.immutable.{Map, Set, TreeMap}

/**
  * an enumeration for catalog membership
  */
object Consistency extends Enumeration {
  type Consistency = Value
  val All,  // all column are present in catalog with same uuid
  Some,  // some columns are present in catalog with same uuid, others are not present in catalog
  Mix,   // some columns are present in catalog but with different uuids
  None   // no column is present in catalog
  = Value
}

object CatalogUtils {
  import Consistency._

  private val logger: Logger = LoggerFactory.getLogger(this.getClass)

  /**
    * determine if columns in dataframe are registered in catalog
    * @param df the data frame
    * @return (uuids, Consistency) the uuids and consistency state of catalog regsitration for a data frame
    */
  def dataFrame2uuid(df: DataFrame): (Set[String], Consistency) = {
    import CatalogImplicits._
    val array = df.dataFrame2uuid()
    logger.debug(s"dataFrame2uuid returned ${array.mkString(",")}")
    // toMap keeps the last pair for each column name; a null value marks a column without a
    // catalog uuid.
    val uuids = array.toMap.filter(_._2 != null).map(f => f._2)
    // For example, uuids u1, u1 and null give the set {u1} and one column without a uuid, so the
    // result is Some.
    val columnsWithoutUuid = array.size - uuids.size
    val set = uuids.toSet
    // None and Some here are Consistency values, not Option, because Consistency._ is imported
    // above.
    if (set.size == 0) (set, None)
    else if (set.size == 1) {
      // All only when every column carries the single uuid.
      if (columnsWithoutUuid > 0) (set, Some) else (set, All)
    } else (set, Mix)
  }

  val SHA1 = "SHA-1"
  val NAME = "name"
  val PAIR_FORMAT = "%s->%s"
  val HEX_BYTE_FORMAT = "%02x"
  val UTF8 = "UTF-8"

  /**
    * creates a readable unique name based on -- and incorporating -- the unique combination of
    * parameters passed in.
    * The parameter map should have a key named "name" that is mapped to a humanly very short string that
    * represents the data. For convenience, this name, which is actually a prefix to the actual
    * unique name generated, should have no blanks, have URL-friendly characters, and have lowercase/uppercase.
    * This human readable name is (approximately) what you would give a folder and a filename on your system, or
    * a kernel name in a notebook, and so on. For example "creditrisk" would be such a name: short, no blanks, url-friendly
    * and quasi readable.<p>
    * The rest of the name is made of the concatenation of all the parameters, each pair joined by an arrow (->)
    * and the pairs concatenated without separator.
    * For example, suppose we have the following parameters:
    *
    * "name" -> "employee"
    * "kind" -> "does not exist
    * "format" -> "json"
    * "host" -> "dataserver.example"
    * "data" -> "/Users/someuser/testing/data/spark/employee.json"
    *
    * The generated name is as follows:
    *
    * `employee__XXXYYYZZZ`
    *
    * where XXXYYYZZZ is a SHA-1 representation of the ordered parameters from the map:
    *
    * "data->/Users/someuser/testing/data/spark/employee.jsonformat->jsonhost->dataserver.examplekind->does not existname->employee"
    *
    * (note the lexicographic ordering of the parameters). Note that the beginning of the string is the parameter name (if it exists),
    * not just a random name. If not parameter name is given, the name "name" is used.
    *
    * @param params parameters that define uniqueness of this dataset
    * @return a unique name made of a readable name (typically matching the file or table name) and a SHAA-1 of all the
    *         parameter (which includes the name, the format, potentially the data path, the various table parameters,
    *         the database parameters such as host, port, user, etc...
    */
  def createEntityName(params: Map[String, String]): String = {
    // A fresh MessageDigest per call, because instances are stateful and not thread-safe.
    val md = MessageDigest.getInstance(SHA1)
    // Sorting by key makes the digest independent of the map's iteration order.
    val sorted = TreeMap(params.toSeq: _*)
    // Falls back to the literal "name" when no name parameter is given.
    val name = sorted.getOrElse(NAME, NAME)
    val value = sorted.map { case (k, v) => PAIR_FORMAT.format(k, v) }.mkString
    // SHA-1 yields 20 bytes, and %02x renders each one, negative ones included, as two hex digits,
    // so the suffix is always 40 characters.
    val sha = md.digest(value.getBytes(UTF8)).map(HEX_BYTE_FORMAT.format(_)).mkString
    name + "__" + sha
  }

}
