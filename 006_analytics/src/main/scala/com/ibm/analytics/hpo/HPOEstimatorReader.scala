/*
 * Rebuilds a saved HPOEstimator by parsing the single JSON line under "metadata" and restoring
 * params through Utils.jsonToParams. It then re-decodes every hyperparameter value through the
 * learner estimator's param of the same name, so the values take the types that estimator expects.
 */
package com.ibm.analytics.hpo

import com.ibm.analytics.util.Utils
import org.apache.hadoop.fs.Path
import org.apache.spark.ml.param.ParamMap
import org.apache.spark.ml.util._
import org.json4s.{DefaultFormats, JObject}
import org.json4s.jackson.JsonMethods

/**
  * Reader for HPO Estimator
  *
  */
class HPOEstimatorReader extends MLReader[HPOEstimator]{

  override def load(path: String): HPOEstimator = {

    implicit val formats = DefaultFormats
    val metadataPath = new Path(path, "metadata").toString
    val metadata = JsonMethods.parse(sc.textFile(metadataPath, 1).first()).asInstanceOf[JObject]

    val hpo = Utils.jsonToParams(metadata).asInstanceOf[HPOEstimator]

    // Re-decode the hyper parameter values using the learner estimator's own params

    val l = hpo.getOrDefault(hpo.learnerParam)
    val hyper  = hpo.getOrDefault(hpo.hyperSetingsParam)

    val normalizedParams = hyper.map{ pm =>
      val npm = new ParamMap()
      pm.toSeq.foreach { p =>
        // getParam looks the name up on the learner's estimator, so every saved key must name one
        // of that estimator's params.
        val param = l.estimator.getParam(p.param.name)
        npm.put(param.asInstanceOf[org.apache.spark.ml.param.Param[Any]], param.jsonDecode(p.value.toString))
      }
      npm
    }

    // Replaces the loaded hyper settings with the re-decoded maps on the same instance.
    hpo.setHyperParam(normalizedParams)
    hpo
  }
}
