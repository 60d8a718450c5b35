package com.ibm.analytics.util

import org.apache.spark.ml.param.{Param, ParamMap, ParamPair, Params}
import org.apache.spark.ml.util.{MLReader, MLWritable}
import org.json4s.JsonDSL._
import org.json4s._
import org.json4s.jackson.JsonMethods.{compact, parse, render}
import org.json4s.jackson.Serialization

/**
  * Helper methods for json4s serialization.
  * @see org.apache.spark.ml.util.DefaultsParamsReader
  */
object Utils {

  implicit val format = DefaultFormats
  implicit val formats = Serialization.formats(NoTypeHints)

  /**
    * Extract Param map to JSON DOM format.
    * @see [[org.apache.spark.ml.util.DefaultParamsWriter.getMetadataToSave()]].
    */
  def paramMapToJson(params: ParamMap): JObject = {
    val jsonParams = params.toSeq.map { case ParamPair(p, v) =>
      // The cast is needed because ParamPair hides the value type; jsonEncode returns text, and
      // parsing it back nests the value as JSON rather than as a quoted string.
      p.name -> parse(p.asInstanceOf[Param[Any]].jsonEncode(v))
    }
    JObject(jsonParams.toList)
  }

  /**
    * Convert Param map to its JSON format.
    */
  def paramMapToJsonString(params: ParamMap): String = {
    val jsonParams = paramMapToJson(params)
    Serialization.write(jsonParams)
  }

  /**
    * Extract JSON DOM to Param map.
    */
  def jsonToParams(inst: Params, json: JValue): ParamMap = {
    val pm = new ParamMap()
    json match {
      case JObject(pairs) =>
        pairs.foreach { case (paramName, jsonValue) =>
          val param = inst.getParam(paramName) 
          // jsonDecode takes text, so the value is rendered back to compact JSON first.
          val value = param.jsonDecode(compact(render(jsonValue)))
          pm.put(param, value)
          // Each value lands both in the returned map and on inst itself.
          inst.set(param, value) // inject the value
        }
      case _ =>
        throw new IllegalArgumentException(s"Cannot recognize JSON metadata: $json.")
    }
    pm
  }

  /**
    * Convert json string to Param map.
    */
  def jsonToParams(inst: Params, json: String): ParamMap = {
    jsonToParams(inst, parse(json))
  }

  /**
    * Extract the JSON DOM from a sequence of param maps (of an estimator).
    */
  def paramMapsToJson(value: Seq[ParamMap]): JValue = JArray(value.map(paramMapToJson(_)).toList)

  /**
    * Util method to save a Spark ML model.
    */
  def mlSave[T](t: T, path: String): Unit = {
    val writer = t match {
      case writable: MLWritable => writable.write
      case _ => throw new IllegalStateException(s"$t is not an MLWritable instance.")
    }
    writer.save(path)
  }

  /**
    * Instantiate an instance of type [[cls]] and load data from [[path]].
    * Most ML readers follow a convention of reading an instance of a class by calling its static 'read'
    * method. e.g. [[org.apache.spark.ml.classification.LogisticRegressionModel.read.load()]]
    * @tparam T return type
    */
  def mlReadClass[T](cls: String, path: String): T = {
    // The context class loader can see classes that this class's own loader may not.
    val modelClass = Class.forName(cls, true, Thread.currentThread().getContextClassLoader)
    // Passing null works only because read is called as a static method, so the class must expose
    // a static read.
    val reader = modelClass.getMethod("read").invoke(null)
    reader.asInstanceOf[MLReader[T]].load(path)
  }

  /**
    * Extract JSON DOM containing the essential metadata (uid, class name, params) for the input instance.
    * This is used in a pipeline writer, where primitive params (e.g. string, int) are saved with the pipeline
    * while non-primitive params (e.g. transient estimator) are saved individually with the stages they belong to.
    */
  def paramsToJson(s: Params): JObject = {
    ("uid" -> s.uid) ~
      ("className" -> s.getClass.getName) ~
      ("params" -> paramMapToJson(s.extractParamMap()))
  }

  /**
    * Instantiate a (Spark ML) pipeline stage (such as estimator, model, or eval) from a JSON DOM containing the
    * stage meta data. The stage parameters are injected into the instance as well.
    */
  def jsonToParams(json: JObject): Params = {
    val estUid = (json \ "uid").extract[String]
    val estClass = (json \ "className").extract[String]
    val estParams = (json \ "params").extract[JObject]
    val modelClass = Class.forName(estClass, true, Thread.currentThread().getContextClassLoader)
    // The stage class must have a public constructor that takes only the uid string, or this
    // throws.
    val estimator = modelClass.getConstructor(classOf[String]).newInstance(estUid).asInstanceOf[Params]
    for ((n, v: JValue) <- estParams.obj) yield {
      val ep = estimator.getParam(n)
      // set changes the estimator in place; the values yielded by the loop are not used.
      estimator.set(ep, ep.jsonDecode(compact(render(v))))
    }
    estimator
  }

}
