/*
 * Runs descriptive profiling on a DataFrame and, when the catalog reports full consistency,
 * registers the result as a new catalog entity. profile first hands the frame and options to
 * DescriptivesProfiler. store then looks up the source uuids and, only for Consistency.All,
 * creates a DataFrameEntity, attaches its uuid and pushes the final schema. printProfile renders
 * each column's metadata as text.
 */
package com.ibm.analytics.ngp.ingest.profile

import com.ibm.analytics.ngp.ingest.catalog.CatalogClient.{DATA_FRAME_SCHEMA, INGEST_OPERATION}
import com.ibm.analytics.ngp.ingest.catalog.{CatalogClient, Consistency, DataFrameEntity}
import com.ibm.analytics.ngp.ingest.catalog.CatalogImplicits.DataFrameUtils
import com.ibm.analytics.ngp.ingest.catalog.CatalogUtils.dataFrame2uuid
import com.ibm.analytics.ngp.ingest.profile.descriptives.DescriptivesProfiler
import org.apache.spark.sql.DataFrame
import org.slf4j.LoggerFactory

/**
 * Main entry point for profiling
 */
object Profile {

  private val logger = LoggerFactory.getLogger(Profile.getClass)

  /**
   * Profile the provided [[DataFrame]]
   * @param df [[DataFrame]] to be profiled
   * @param parameters profiling options
   * @return profiled [[DataFrame]]
   */
  def profile(df: DataFrame, parameters: Map[String, Any]): DataFrame = store(process(df, parameters))

  private def process(df: DataFrame, parameters: Map[String, Any]): DataFrame = DescriptivesProfiler(df, parameters)

  private def store(df: DataFrame): DataFrame = {
    logger.info("storing profile data")
    val r = dataFrame2uuid(df)
    logger.debug(s"dataFrame2uuid returned $r")
    // Any consistency other than All skips the catalog and falls through to return the profiled
    // frame unchanged.
    r._2 match {
      case Consistency.All =>
        implicit val catalogContext = df.dataFrame2catalogContext
        logger.debug(s"CatalogContext -> $catalogContext")
        val cc = CatalogClient(catalogContext)
        // The first uuid becomes the only parent, so a parent "abc" gives an entity named "abc
        // (profiled)".
        val parent = r._1.head
        val dfName = parent + " (profiled)"
        val dfDesc = "Profiled dataframe for " + parent
        var dfQueryAble: Map[String, Object] = Map()
        dfQueryAble = dfQueryAble + (INGEST_OPERATION -> "profile")
        dfQueryAble = dfQueryAble + (DATA_FRAME_SCHEMA -> df.schema2json)
        val dfTags: Array[String] = Array[String]()
        val dfe = new DataFrameEntity(dfName, dfDesc, dfQueryAble, Array(parent), dfTags)
        logger.debug("DataFrameEntity: " + dfe)
        val _df = cc.create(dfe) match {
          case Some(x) =>
            logger.info("CatalogClient created DataFrameEntity: " + catalogContext.getClass)
            val _df = df.associateUuid(x)
            // The schema is sent again after associateUuid so that the catalog holds the schema of
            // the frame actually returned.
            cc.update(x, DATA_FRAME_SCHEMA, _df.schema2json)
            logger.info("CatalogClient update complete")
            _df

          // If create yields nothing, the profiled frame is returned without a uuid attached.
          case None => df

        }
        return _df
      case _ => // do nothing
    }
    df
  }
  def printProfile(dfInput:DataFrame):String={
    val cols = dfInput.columns
    var profileString:String=""
    // Appends one line per column as name:metadata followed by a newline, e.g. "age:{...}\n".
    for (j <- 0 to cols.length - 1)
      profileString+=cols(j) + ":" + dfInput.schema(cols(j)).metadata +"\n"

    return profileString
  }
}
