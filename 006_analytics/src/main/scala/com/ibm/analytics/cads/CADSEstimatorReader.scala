/*
 * Restores a CADSEstimator from a saved directory by reading the first line of its "metadata"
 * subfolder as JSON and turning that object back into the estimator's params.
 */
package com.ibm.analytics.cads

import com.ibm.analytics.util.Utils
import org.apache.hadoop.fs.Path
import org.apache.spark.ml.util.MLReader
import org.json4s._
import org.json4s.jackson.JsonMethods._

class CADSEstimatorReader  extends MLReader[CADSEstimator] {

  /**
    * Loads the ML component from the input path.
    */
  override def load(path: String): CADSEstimator = {
    implicit val formats: DefaultFormats.type = DefaultFormats

    val metadataPath = new Path(path, "metadata").toString
    // The cast fails at runtime if that line is not a JSON object.
    val metadata = parse(sc.textFile(metadataPath, 1).first()).asInstanceOf[JObject]
    Utils.jsonToParams(metadata).asInstanceOf[CADSEstimator]
  }
}
