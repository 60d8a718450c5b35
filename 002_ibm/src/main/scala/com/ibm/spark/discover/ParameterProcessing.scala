package com.ibm.spark.discover
import org.slf4j.Logger
import org.slf4j.LoggerFactory
class ParameterProcessing(inOptions: Map[String, String]) {

  private val logger: Logger = LoggerFactory.getLogger(getClass)

  private def isSupportedKey(key: String): Boolean = {
    // Each prefix includes the trailing dot, so a bare "type:db2" key is not supported and
    // "type:sybase." does not match "type:sybaseiq.x".
    if (key.startsWith("type:amazons3.") ||
        key.startsWith("type:azuresql.") ||
        key.startsWith("type:bluemixobjectstorage.") ||
        key.startsWith("type:cloudant.") ||
        key.startsWith("type:dashdb.") ||
        key.startsWith("type:db2.") ||
        key.startsWith("type:greenplum.") ||
        key.startsWith("type:hive.") ||
        key.startsWith("type:impala.") ||
        key.startsWith("type:informix.") ||
        key.startsWith("type:localfs.") ||
        key.startsWith("type:mysql.") ||
        key.startsWith("type:netezza.") ||
        key.startsWith("type:oracle.") ||
        key.startsWith("type:postgresql.") ||
        key.startsWith("type:postgresql-compose.") ||
        key.startsWith("type:redshift.") ||
        key.startsWith("type:salesforce.") ||
        key.startsWith("type:softlayerobjectstorage.") ||
        key.startsWith("type:sqldb.") ||
        key.startsWith("type:sqlserver.") ||
        key.startsWith("type:sybase.") ||
        key.startsWith("type:sybaseiq.") ||
        key.startsWith("type:watsonanalytics.")) 
      true
    else
      false
  }

  private def extractTypeFromKey(key: String): String = {
    if (isSupportedKey(key))
      // Takes the text between the first ':' and the first '.', e.g.
      // "type:postgresql-compose.user" gives "postgresql-compose".
      key.subSequence(key.indexOf(':')+1, key.indexOf('.')) toString
    else
      key
  }

  private def updateKey(key: String): String = {
    if (isSupportedKey(key))
      // Drops everything up to the first '.', e.g. "type:db2.host" gives "host".
      key.subSequence(key.indexOf('.')+1, key.length) toString
    else
      key
  }

  val confidentialKeys = List("password", "accesskey", "secretkey", "authtoken", "clientid", "secretid")


  def isDataworksConnector: Boolean = {
    // Any "type" key counts, whatever its value.
    if (inOptions.contains("type")) {
      true 
    }
    else {
      // Check if user is already using the new type parameter format
      // type:<ConnectorType>.<parameter>
      // Look for at least one key that starts with connector type
      val supportedMap = inOptions.filterKeys(isSupportedKey)
      if (!supportedMap.isEmpty)
        true
      else 
        false
    }    
  }

  private def getTypeInfoAndValidate: String = {
    val supportedMap = inOptions.filterKeys(isSupportedKey)
    // Make sure all keys that have the new format type.param belong to a single connector type
    if (!supportedMap.isEmpty) {
      val (keys, vals) = supportedMap.toList.unzip // unzip makes a tuple of lists
      var keyListWithDuplicates = keys.map(extractTypeFromKey)
      var finalDistinctList = keyListWithDuplicates.distinct

      if (finalDistinctList.isEmpty) {
        throw new NoSuchElementException("ERROR: Programming error.")
      }
      // In the new format, we don't allow prameters from different connector types
      if (finalDistinctList.size > 1) {
        // The plain "type" value is appended only when it is not already among the listed types.
        var errMsg = "Conflicting type: " + finalDistinctList.mkString(",") + {if (inOptions.contains("type")) { if (finalDistinctList.contains(inOptions("type"))) "" else "," + inOptions("type") } else "" }
        throw new IllegalArgumentException(errMsg)
      } 

      // A "type" parameter given together with the new format
      // must name the same connector type.
      if (inOptions.contains("type")) {
        if (finalDistinctList.head != inOptions("type")) { 
          var errMsg = "Conflicting type: " + finalDistinctList.head  + "," + inOptions("type")
          throw new IllegalArgumentException(errMsg)
        }
      }
      finalDistinctList.head // all the checks passes - return connector type
    }
    else {
      // Now check for old format where type was a directly supported parameter
      if (inOptions.contains("type")) {
        // Only this path trims the value.
        inOptions("type").trim()
      } else {
        throw new NoSuchElementException("Input parameter does not have Connector \"type\" information.")
      }
    }     
  }

  def getCompatibleParameters: Map[String, String] = {
    val tmpOptions = inOptions map { case (k,v) => updateKey(k) -> v }
    // Entries from tmpOptions win on key clashes, so a plain "type" option replaces the computed
    // value untrimmed. Throws when no connector type can be found.
    Map("type" -> getTypeInfoAndValidate) ++ tmpOptions
  }

  def maskValueIfRequired(k:String, v:String): String = {
    val maskedvalue = "**********"
    for(elm <- confidentialKeys){
      // Case-sensitive substring match, so "db.password" is masked.
      if(k.contains(elm)){
        return maskedvalue
      }
    }
    v
  }  

  // Log the input parameters with confidential values masked
  val maskedOptions = inOptions map { case (k,v) => k -> maskValueIfRequired(k,v) }
  logger.info(s"Input Map = $maskedOptions")

}
