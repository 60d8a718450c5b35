package org.apache.spark.ml

import org.apache.spark.ml.util.{MLReadable, MLReader}

/**
 * The fitted counterpart of an IBMSparkPipeline. It lives in Spark's package to reach the
 * pipeline model's constructor and shared reader; it saves like a PipelineModel, under its own
 * class name.
 */
class IBMSparkPipelineModel(uid: String, stages: Array[Transformer]) extends PipelineModel(uid, stages)

object IBMSparkPipelineModel extends MLReadable[IBMSparkPipelineModel] {

  override def read: MLReader[IBMSparkPipelineModel] = new MLReader[IBMSparkPipelineModel] {
    override def load(path: String): IBMSparkPipelineModel = {
      val (uid, stages) = Pipeline.SharedReadWrite.load(classOf[IBMSparkPipelineModel].getName, sc, path)
      new IBMSparkPipelineModel(uid, stages.map(_.asInstanceOf[Transformer]))
    }
  }
}
