/*
 * Stores a DataFrame's schema in the catalog under a fixed tag and a name-based operation key, and
 * later looks it up by the same tag and key. A lookup only matches a DataFrame registered with the
 * same name.
 */
package com.ibm.analytics.ngp.ingest

import com.ibm.analytics.ngp.ingest.catalog._
import org.apache.spark.sql.DataFrame

object RegisterUtils {

  val registerTag = "RegisteredDataFrames"

  def register(df: DataFrame, name: String): Unit = {
    import CatalogImplicits._
    import com.ibm.analytics.ngp.ingest.catalog.CatalogClient._
    val tagName = registerTag
    val catalogContext: CatalogContext =
      df.dataFrame2catalogContext
    val catalogClient = CatalogClient(catalogContext)
    val dfName = "Register " + name
    val dfDesc: String = "User Registerted DF " + name
    var dfQueryAble: Map[String, String] = Map()
    // This value is what getInferredDFSchema filters on; for name "sales" both use
    // "register_sales".
    dfQueryAble += (INGEST_OPERATION -> ("register_" + name))
    dfQueryAble += (DATA_FRAME_SCHEMA -> df.schema2json)
    val dfTags: Array[String] = Array(tagName)

    val dfe = new DataFrameEntity(dfName, dfDesc, dfQueryAble, Array[String](), dfTags)
    val ok = catalogClient.create(dfe)
    // An empty result from create counts as failure.
    if (ok.isEmpty) {
      throw new Exception("Unable to Register DataFrame to Meta.")
    }
  }

  def getInferredDFSchema(df : DataFrame, name:String): DataFrame = {
    val mydf = Catalog(df.sqlContext).option("tags", registerTag).option("operation", "register_" + name).transformToInferDF(df)
    // No match raises instead of returning an empty result.
    if (mydf.isDefined) mydf.get else throw new Exception("Unable to fetch from Meta.")
  }
}
