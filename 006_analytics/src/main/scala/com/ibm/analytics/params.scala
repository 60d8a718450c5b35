/*
 * Spark ML parameter types whose jsonEncode and jsonDecode turn lists of learners, an evaluator, a
 * target and lists of transformers into compact JSON text and back. Pipeline stages are written
 * with Utils.paramsToJson and rebuilt with Utils.jsonToParams, and each rebuilt object is cast to
 * the type the parameter expects. Target instead goes through json4s case-class decomposition and
 * extraction. Each class keeps json4s Formats in implicit scope for its extract calls.
 */
package com.ibm.analytics

import org.apache.spark.ml.Transformer
import scala.language.existentials

import org.apache.spark.ml.Estimator
import org.apache.spark.ml.Model
import org.apache.spark.ml.param.Param
import org.apache.spark.ml.util.Identifiable
import org.apache.spark.ml.evaluation.Evaluator

import org.json4s.jackson.JsonMethods._
import org.json4s.JsonDSL._
import org.json4s.Formats
import org.json4s.NoTypeHints
import org.json4s.jackson.Serialization

import com.ibm.analytics.util.Utils
import org.json4s.DefaultFormats

/**
 * Parameter for sequence of Learners
 */
class LearnersParam(parent: Identifiable, name: String, doc: String, isValid: Seq[Learner] => Boolean = (in: Seq[Learner]) => true)
    extends Param[Seq[Learner]](parent, name, doc, isValid) {

    implicit val formats = DefaultFormats

    override def jsonEncode(learners: Seq[Learner]): String = {

        import org.json4s.JsonDSL._
        // Each learner becomes an object with name, estimator and scoreTransformer; a None
        // transformer renders as JNothing, so the field is dropped and decodes back to None.
        val json = learners.map{l => ("name" -> l.name) ~ ("estimator" -> Utils.paramsToJson(l.estimator)) ~ ("scoreTransformer" -> l.scoreTransformer.map(t=>Utils.paramsToJson(t)))}
        compact(render(json))
    }

    override def jsonDecode(json: String): Seq[Learner] = {

        val jval = parse(json).extract[Seq[org.json4s.JValue]]
        jval.map {jl =>
            val name = (jl \ "name").extract[String]
            val est = (jl \ "estimator").extract[org.json4s.JsonAST.JObject]
            val st = (jl \ "scoreTransformer").extract[Option[org.json4s.JsonAST.JObject]]
            // The cast checks only the erased Estimator class, not the model type parameter.
            val estimator = Utils.jsonToParams(est).asInstanceOf[Estimator[T] forSome { type T <: Model[T] }]
            val t = st match{
                case Some(sc) => Some(Utils.jsonToParams(sc).asInstanceOf[Transformer])
                case None => None
            }

            new Learner(name, estimator, t)
        }
    }
}

/**
 * Specialized param for Evaluator instances.
 */
class EvaluatorParam(parent: Identifiable, name: String, doc: String, isValid: Evaluator => Boolean = (in: Evaluator) => true)
  extends Param[Evaluator](parent, name, doc, isValid) {

    implicit val formats = DefaultFormats
  override def jsonEncode(evaluator: Evaluator): String = {

    compact(render(Utils.paramsToJson(evaluator)))
  }

  override def jsonDecode(json: String): Evaluator = {
    // The text must parse to a single JSON object; a rebuilt stage that is not an Evaluator throws
    // ClassCastException here.
    Utils.jsonToParams(parse(json).extract[org.json4s.JsonAST.JObject]).asInstanceOf[Evaluator]
  }

}

class TargetParam(parent: Identifiable, name: String, doc: String, isValid: Target => Boolean = (in: Target) => true)
  extends Param[Target](parent, name, doc, isValid) {

  override def jsonEncode(t: Target): String = {
    // Without type hints only Target's fields are written, and decoding with DefaultFormats
    // matches them back by field name.
    implicit val formats: Formats = Serialization.formats(NoTypeHints)

    compact(render(org.json4s.Extraction.decompose(t)))
  }
  override def jsonDecode(t: String) : Target =  {
      implicit val formats = DefaultFormats
      parse(t).extract[Target]
  }
}

/**
 * Parameter for sequence of Transformers
 */
class TransformersParam(parent: Identifiable, name: String, doc: String, isValid: Seq[Transformer] => Boolean = (in: Seq[Transformer]) => true)
    extends Param[Seq[Transformer]](parent, name, doc, isValid) {

    implicit val formats = DefaultFormats

    override def jsonEncode(t: Seq[Transformer]): String = {

        import org.json4s.JsonDSL._
        val json = t.map(l => Utils.paramsToJson(l))
        compact(render(json))
    }

    override def jsonDecode(json: String): Seq[Transformer] = {

        // The input must be a JSON array of objects; elements are rebuilt in array order, so the
        // sequence order survives a round trip.
        val jval = parse(json).extract[Seq[org.json4s.JsonAST.JObject]]
        jval.map {jl =>
            Utils.jsonToParams(jl).asInstanceOf[Transformer]
        }
    }
}
