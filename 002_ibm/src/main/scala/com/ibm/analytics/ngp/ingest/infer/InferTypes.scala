package com.ibm.analytics.ngp.ingest.infer

import com.ibm.analytics.ngp.ingest.EnrichOptions._
import com.ibm.analytics.ngp.ingest.catalog.CatalogImplicits._
import com.ibm.analytics.ngp.ingest.catalog._
import com.ibm.analytics.ngp.ingest.discovery.reveal.RevealSpec
import com.ibm.analytics.ngp.ingest.discovery.semantic._
import com.ibm.analytics.ngp.ingest.discovery.PrimitiveTypeInferer
import org.apache.spark.sql.DataFrame
import org.slf4j.{Logger, LoggerFactory}

/**
  * Infer Primitive, Semantic and (maybe) Business Types
  * Metadata is attached to the schema as part of the inference process.
  */
object InferTypes {
  val TYPE = "inferred_type"
  val OCCURRENCE = "inferred_occurrence"

  private val logger: Logger = LoggerFactory.getLogger(getClass)

  /**
    * Infer types within a Spark DataFrame
    * @param original the Dataframe to be typed
    * @param parameters some hints to drive optional functionality
    * @return a new, typed Dataframe
    *
    */
  def execute(original:DataFrame, parameters: Map[String,Any]=Map()) : DataFrame = {
    //for now, disable semantic type inference
    runTypeInferrence(original, parameters + (SEMANTIC_TYPES -> false))
  }

  /**
    * @deprecated
    * Invoke the obsolete execution path
    * For testing and comparison purposes
    * @param original
    * @param options
    * @return
    */
  def runOldTypeInferrence(original: DataFrame, options: Map[String, Any] = Map()) = {
    val semanticTypes: Boolean = options.getOrElse(SEMANTIC_TYPES, false).asInstanceOf[Boolean]
    var defaultPrim: Boolean = false
    if (!semanticTypes) {
      defaultPrim = true
    }
    // On this path primitives default to on only when semantic types are off; with semantic on,
    // primitives come from the semantic pass.
    val primitiveTypes: Boolean = options.getOrElse(PRIMITIVE_TYPES, defaultPrim).asInstanceOf[Boolean]
    var result: DataFrame = original
    if (semanticTypes) {
      // primitive types are a prerequisite to semantic types
      result = inferSemanticTypes(result, options)
    } else if (primitiveTypes) {
      result = inferOldPrimitiveTypes(result, options)
    }
    if (primitiveTypes || semanticTypes) {
      result = store(result)
    }
    result
  }

  /**
    * Temporary, internal API to invoke type inference.
    * This version will look for semantic and primitive options in the metadata parameters.
    * For now, primitive inference will be the materialized Spark datatypes.
    * Once semantic type inference has completed, the metadata for each field will include some representation of
    * confidence for that field.
    * @param original the Dataframe to be typed
    * @param options some hints to drive optional functionality
    * @return
    */
  def runTypeInferrence(original: DataFrame, options: Map[String, Any] = Map()) = {
    val semanticTypes: Boolean = options.getOrElse(SEMANTIC_TYPES, false).asInstanceOf[Boolean]
    val defaultPrim: Boolean = true
    // Here primitives default to on whatever the semantic flag says, so semantic plus default
    // options runs both inferences.
    val primitiveTypes: Boolean = options.getOrElse(PRIMITIVE_TYPES, defaultPrim).asInstanceOf[Boolean]
    logger.info (s"Checking input options: Primitives: $primitiveTypes Semantic: $semanticTypes")
    var result: DataFrame = original
    if (semanticTypes) {
      result = inferSemanticTypes(result, options)
    }
    if (primitiveTypes) {
      result = inferPrimitiveTypes(result, options)
    }
    // Registration happens only if some inference ran; otherwise the input frame is returned as
    // is.
    if (primitiveTypes || semanticTypes) {
      result = store(result)
    }
    result
  }

  def inferSemanticTypes(original:DataFrame, parameters:Map[String,Any] = Map()) : DataFrame = {

    val r = parameters.getOrElse(RevealSpec.REVEAL, None)

    // suppress the embedded primitive type inference component
    val revealed = r match {
      case None => None
      // Reveal options gain "pass" and "suppressBrackets" to suppress the embedded primitive
      // inference; a REVEAL value that is neither None nor a Map throws a MatchError.
      case m:Map[String,Any] => m + ("pass" -> true) + ("suppressBrackets" -> true)
    }
    // EXTRACT_FIELDS is removed only for the primitive pass.
    val newParams = parameters + (RevealSpec.REVEAL -> revealed) - EXTRACT_FIELDS
    logger.info(s"Invoking Semantic Type Infer ${parameters.mkString(",")}")
    // Primitive inference runs first, with the adjusted reveal options, but the semantic inferer
    // receives the caller's original parameters.
    val result:DataFrame = SemanticTypeInferer.infer(inferPrimitiveTypes(original, newParams), parameters)
    result
  }

  def printTypes(original:DataFrame) : String = {
    var typesString = ""
    original.columns.foreach(
      col => {
        // Only columns carrying inferred_type metadata are listed, one per line; with none, the
        // result is empty.
        if (original.schema(col).metadata.contains(TYPE)) {
          typesString = typesString + (col + ":" + original.schema(col).metadata.toString)
          typesString = typesString + "\n"
        }
      }
    )
    typesString
  }

  def inferOldPrimitiveTypes(original:DataFrame, parameters:Map[String,Any]=Map()) : DataFrame =  {
    PrimitiveTypeInferer.infer(original, parameters)
  }

  def inferPrimitiveTypes(original:DataFrame, parameters:Map[String,Any]=Map()) : DataFrame = {
    PrimitiveTypeInferer.infer(original, parameters)
  }

  /**
    * Create a new dataframe UUID, register in the catalog, return the associated dataframe.
   */
  def store(df:DataFrame) : DataFrame = {
    val (parentIds, consistency) =
      CatalogUtils.dataFrame2uuid(df)

    // Only when every parent resolves consistently is a new catalog entry made.
    consistency match {
      case Consistency.All =>
        implicit val catalogContext: CatalogContext = df.dataFrame2catalogContext
        implicit val catalogClient = CatalogClient(catalogContext)
        val parent = parentIds.head
        val dfName = parent + " (inferred types)"
        val dfDesc = "Inferred dataframe for " + parent

        // todo add dictionary??
        var dfQueryAble: Map[String, Any] = Map()
        dfQueryAble += (CatalogClient.INGEST_OPERATION -> "inferTypes")
        dfQueryAble += (CatalogClient.DATA_FRAME_SCHEMA -> df.schema2json())

        val dfTags: Array[String] = Array()

        val dfe = DataFrameEntity(dfName, dfDesc, dfQueryAble, Array(parent), dfTags)
        // If the catalog create yields no id, the typed frame is returned without a UUID.
        catalogClient.create(dfe) match {
          case Some(x) =>
            //associate & update
            val dfAssociated = df.associateUuid(x)
            // The stored schema is rewritten from the associated frame so the catalog copy
            // includes the new UUID metadata.
            catalogClient.update(x, CatalogClient.DATA_FRAME_SCHEMA, dfAssociated.schema2json)
            dfAssociated
          case None => df
        }
      case _ =>
    // if any of the parents are not present, then do not register this dataframe
        df
      }
  }
}
