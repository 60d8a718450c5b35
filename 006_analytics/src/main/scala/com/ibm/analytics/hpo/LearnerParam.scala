/*
 * Spark ML parameter holding a Learner, written as a JSON object with name, estimator and optional
 * scoreTransformer fields, each stage encoded by Utils.paramsToJson and rebuilt by
 * Utils.jsonToParams.
 */
package com.ibm.analytics.hpo

import com.ibm.analytics.Learner
import com.ibm.analytics.util.Utils
import org.apache.spark.ml.{Estimator, Model}
import org.apache.spark.ml.param.Param
import org.apache.spark.ml.util.Identifiable
import org.json4s.JsonDSL._
import org.json4s.jackson.JsonMethods._
import org.json4s.{DefaultFormats, _}

class LearnerParam(parent: Identifiable, name: String, doc: String, isValid: Learner => Boolean = (in: Learner) => true)
  extends Param[Learner](parent, name, doc, isValid) {

  implicit val formats = DefaultFormats

  override def jsonEncode(l: Learner): String = {
    val json = ("name" -> l.name) ~
      ("estimator" -> Utils.paramsToJson(l.estimator)) ~
      ("scoreTransformer" -> l.scoreTransformer.map(t => Utils.paramsToJson(t)))

    compact(render(json))
  }

  override def jsonDecode(json: String): Learner = {
    val jl = parse(json).extract[JValue]

    val name = (jl \ "name").extract[String]
    val est = (jl \ "estimator").extract[JObject]
    // When encoding gets None, the field is dropped, so here it reads as None and the learner
    // decodes without a transformer.
    val st = (jl \ "scoreTransformer").extract[Option[JObject]]

    // Only the Estimator class is checked at runtime; a stage of another class throws
    // ClassCastException here.
    val estimator = Utils.jsonToParams(est).asInstanceOf[Estimator[T] forSome { type T <: Model[T] }]
    val t = st.map(sc => Utils.jsonToParams(sc).asInstanceOf[org.apache.spark.ml.Transformer])

    new Learner(name, estimator, t)
  }

}
