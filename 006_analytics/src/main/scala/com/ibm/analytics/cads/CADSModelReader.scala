/*
 * Rebuilds a CADSModel from what its writer saved. It parses the JSON metadata line, then loads
 * each listed transformer by its recorded class name from the models folder. The list order is
 * kept, so the first entry is still the one that transforms.
 */
package com.ibm.analytics.cads

import com.ibm.analytics.util.Utils
import org.apache.hadoop.fs.Path
import org.apache.spark.ml.Transformer
import org.apache.spark.ml.util.MLReader
import org.json4s._
import org.json4s.jackson.JsonMethods._

class CADSModelReader extends MLReader[CADSModel] {
  implicit val format = DefaultFormats

  override def load(path: String): CADSModel = {
    val metadataPath = new Path(path, "metadata").toString
    val modelsPath = new Path(path, "models").toString

    val metadata = parse(sc.textFile(metadataPath, 1).first())

    val uid = (metadata \ "uid").extract[String]
    val models = (metadata \ "models").extract[List[JObject]]

    val t = models.map { jm =>
      val className = (jm \ "className").extract[String]
      val modelUid = (jm \ "uid").extract[String]
      // The stored uid already carries the index suffix, so it names the saved sub-directory
      // directly.
      val m = Utils.mlReadClass[Transformer](className, new Path(modelsPath, modelUid).toString)
      m
    }

    new CADSModel(uid).setModels(t)
  }

}
