/*
 * Spark ML parameter whose value is a list of ParamMaps, written through Utils.paramMapsToJson and
 * read back from a JSON array of objects, one map per object.
 */
package com.ibm.analytics.hpo

import com.ibm.analytics.util.Utils
import org.apache.spark.ml.param.{Param, ParamMap}
import org.apache.spark.ml.util.Identifiable
import org.json4s.{DefaultFormats, _}
import org.json4s.jackson.JsonMethods._

class HyperParam(parent: Identifiable, name: String, doc: String, isValid: Seq[ParamMap] => Boolean = (in: Seq[ParamMap]) => true)
  extends Param[Seq[ParamMap]](parent, name, doc, isValid) {

  implicit val formats = DefaultFormats

  override def jsonEncode(l: Seq[ParamMap]): String = {
    val json = Utils.paramMapsToJson(l)
    compact(render(json))
  }

  override def jsonDecode(json: String): Seq[ParamMap] = {
    val jl = parse(json).extract[Seq[JObject]]
    jl.map(j => {
      // Each field becomes a fresh String Param with empty parent and doc, holding the value as
      // compact JSON text, so strings keep their quotes.
      val pm = new ParamMap()
      // the typed pattern skips fields whose value is null
      for ((n, v: JValue) <- j.obj) yield pm.put(new Param[String]("", n, ""), compact(render(v)))
      pm
    })
  }
}
