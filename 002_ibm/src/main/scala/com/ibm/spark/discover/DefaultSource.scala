package com.ibm.spark.discover

import com.ibm.analytics.ngp.ingest.util._
import com.ibm.analytics.ngp.ingest.util.DataSourceTypes._
import org.apache.spark.sql.sources.{BaseRelation, CreatableRelationProvider, RelationProvider}
import org.apache.spark.sql.{DataFrame, SQLContext, SaveMode}

/**
 * Spark resolves format "com.ibm.spark.discover" to this class by package name, so the class must
 * keep the name DefaultSource.
 */
class DefaultSource
  extends RelationProvider with CreatableRelationProvider {

  private def checkPath(parameters: Map[String, String]): String = {
    // sys.error runs only when "path" is missing, because getOrElse takes its default by name.
    parameters.getOrElse("path", sys.error("'path' must be specified for CSV data."))
  }

  private def checkListDiscoveredTypes(parameters: Map[String, String]): Boolean = {
    // toBoolean accepts only "true" or "false" in any case and throws on any other value.
    parameters.getOrElse("listDiscoveredTypes", "false").toBoolean
  }

  private def checkGetType(parameters: Map[String, String]): String = {
    parameters.getOrElse("getType", "")
  }

  private def checkDataWorksType(parameters: Map[String, String]): String = {
    parameters.getOrElse("type", "null")
  }

  /**
    * Relation creation method inherited from RelationProvider
    */
  override def createRelation(sqlContext: SQLContext, parameters: Map[String, String]): BaseRelation = {
    // Read path: the null mode and DataFrame are what the write checks below test for.
    createRelation(sqlContext, null, parameters, null)
  }

  /**
    * Relation creation method inherited from CreatableRelationProvider
    *
    * The reason we need to have both createRelation methods is the different inputs:
    * In the 1st the dataFrame is not given, nor is the saveMode defined.
    * This is the Read Path Where we:
    *  -> either create a relation by specifying the type (available)
    *  -> or discover the data source type
    *
    * The 2nd flavour of createRelation is the Write path, where we:
    *  -> (create,) save and store the dataFrame into the file system.
    *
    * That is why the decision between the Read-Path and ths Write-Path is
    * that the SaveMode and the dataFrame need to not be null for the Write
    * and null for the Read.
    * The given parameters are used
    * -> to discover the data source type in the Read case
    * -> or only persist the dataFrame and the schema in the Write case
    */
  override def createRelation(sqlContext: SQLContext,
                              mode: SaveMode,
                              parameters: Map[String, String],
                              dataFrame: DataFrame): BaseRelation = {

    var parmProcessingObj = new ParameterProcessing(parameters)
    // This must be set before ContentDetection or any ConfigUtils.getFileSystem call so that
    // Spark's Hadoop configuration is used. The field is global, so the last caller wins.
    ConfigUtils.sqlContext = sqlContext
    val bInParmIsDataworks = parmProcessingObj.isDataworksConnector

    val bListDiscoveredTypes = parameters.getOrElse("listDiscoveredTypes", "false").toBoolean
    // DataWorks connections carry no path, so the path check is skipped and "" is used.
    val path : String = if (bInParmIsDataworks) "" else checkPath(parameters)

    if (bListDiscoveredTypes && (! bInParmIsDataworks)) {
      new ListDiscoveredTypesRelation(path, parameters)(sqlContext)
    } else {
      // support for discovery preview types

      // in case of dataworks connector "discovery" is not needed
      // set output type to "application/dw"
      val preferredType =   if(bInParmIsDataworks) {
        CommonMediaTypes.APPLICATION_DW
      } else {
        checkGetType(parameters)
      }

      // "unknown" asks for preview only. A missing getType gives "", which continues on to full
      // discovery.
      if ( "unknown".equals(preferredType) ) {
        // discovery preview types only
        new PreviewDiscoveredTypesRelation(path, parameters)(sqlContext)

      } else {
        // discovery service operation
        if (CommonMediaTypes.APPLICATION_DW.equals(preferredType)) {
          // first handle the special case of DW connector: map parameters
          val updatedParameters = parmProcessingObj.getCompatibleParameters
          // A write happens only when both are set. A GenericRelation is still returned
          // afterwards, as for a read.
          if (dataFrame != null && mode != null) {
            // this is a writing case
            dataFrame.write.format(DATAWORKS).options(updatedParameters).save()
            // save the catalog
            CatalogUtil.storeCatalog(dataFrame, path, SPARK_GENERIC, updatedParameters, save = true)
          }
          // this is the reading case.
          // use a generic relation to pass on information
          // and let Spark use the registered DW connector for the read.
          // filePath is empty
          new GenericRelation("", updatedParameters, CommonMediaTypes.convertToMimeType(CommonMediaTypes.APPLICATION_DW), false)(sqlContext)

        } else {
          val contentDetection : ContentDetection = new ContentDetection(Some(path), preferredType, sqlContext)

          //call the discover api and get the format specific class name if this is the read path.
          //otherwise persist the data frame here if this is the Write path.
          if (dataFrame != null && mode != null) {
            //--------------------
            // this is the writing
            //--------------------

            // based on the content type invoke correct version of api
            val media = contentDetection.discoverForWrite()
            var dsType: String = null
            var saved: Boolean = false
            //media should not be null for write
            // if it is, resort to default as CSV
            dsType = if (media != null) {
              // If discovery returns null for a write, the output defaults to CSV.
              media.contentType.toString()
            } else {
              CommonMediaTypes.TEXT_CSV
            }

            // only support writing the catalog for Spark supported data types
            if (dsType.equals(CommonMediaTypes.TEXT_CSV)) {
              // CSV, plain text and tab-separated data all write through the CSV source using the
              // caller's save mode and options.
              dataFrame.write.format(SPARK_CSV).options(parameters - "path").mode(mode).save(path)
              saved = true
            } else if (dsType.equals(CommonMediaTypes.TEXT_PLAIN)) {
              dataFrame.write.format(SPARK_CSV).options(parameters - "path").mode(mode).save(path)
              saved = true
            } else if (dsType.equals(CommonMediaTypes.TEXT_TAB_SEPERATED_VALUES)) {
              //TODO: insert tsv handler
              dataFrame.write.format(SPARK_CSV).options(parameters - "path").mode(mode).save(path)
              saved = true
            } else if (dsType.equals(CommonMediaTypes.APPLICATION_AVRO)) {
              dataFrame.write.format(SPARK_AVRO).options(parameters - "path").mode(mode).save(path)
              saved = true
            } else if (dsType.equals(CommonMediaTypes.APPLICATION_PARQUET)) {
              dataFrame.write.format("parquet").options(parameters - "path").mode(mode).save(path)
              saved = true
            } else if (dsType.equals(CommonMediaTypes.APPLIATION_JSON)) {
              dataFrame.write.format("json").options(parameters - "path").mode(mode).save(path)
              saved = true
            }

            // The catalog is stored only when one of the listed types was written. Any other
            // discovered type writes no data and stores no catalog.
            if (saved) {
              CatalogUtil.storeCatalog(dataFrame, path, SPARK_GENERIC, parameters, save = true)
            }
          }

          // discover API: for "read" case
          val media = contentDetection.discover()

          // Discovery runs again after a write, against the same path.
          if (media == null) {
            // return a generic relation based on sub-type
            new GenericRelation(path, parameters, CommonMediaTypes.convertToMimeType(preferredType), false)(sqlContext)

          } else {
            // use the discovered type and file path to create the GenericRelation
            val dsType = media.contentType.toString()
            // The discovered filePath replaces the requested path in the returned relation.
            new GenericRelation(media.filePath, parameters, dsType, false)(sqlContext)
          }
        } // else DW
      }

    }

  }
}
