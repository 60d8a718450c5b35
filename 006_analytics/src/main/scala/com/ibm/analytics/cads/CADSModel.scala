/*
 * Wraps an ordered list of Spark transformers as one model whose transform and schema work both go
 * to the first entry. It saves a JSON metadata file listing each transformer's class name and a
 * directory name, plus one saved sub-directory per transformer. Each directory name is the
 * transformer's uid with its list index appended. CADSModelReader reads those same names back and
 * reloads the list in its saved order.
 */
package com.ibm.analytics.cads

import org.apache.hadoop.fs.Path
import org.apache.spark.ml.param._
import org.apache.spark.ml.util._
import org.apache.spark.ml.{Model, Transformer}
import org.apache.spark.sql.{DataFrame, Dataset}
import org.apache.spark.sql.types.StructType
import com.ibm.analytics._
import org.json4s.JsonDSL._
import org.json4s.jackson.JsonMethods._

/** *
  * Model holding the ranked transformers; transformation is delegated to the best-ranked (first) one.
  */

case class CADSModel(val uid: String)
  extends Model[CADSModel] with ParamOps with MLWritable {

  val modelsParam = new TransformersParam(this, "models", "")

  def setModels(models: Seq[Transformer]): CADSModel = set(modelsParam, models)

  override def copy(extra: ParamMap): CADSModel = {
    new CADSModel(uid).setAllParams(extractParamMap(extra))
  }

  /**
   * Only the first transformer is used; an unset or empty list makes this throw.
   */
  def transform(dataset: Dataset[_]): DataFrame = $(modelsParam).head.transform(dataset)

  def bestRankedModel: Transformer = $(modelsParam).head

  def transformSchema(schema: StructType): StructType = {
    $(modelsParam).head.transformSchema(schema)
  }

  def write: MLWriter = new MLWriter {
    override protected def saveImpl(path: String): Unit = {

      val metadataPath = new Path(path, "metadata").toString
      // The index suffix keeps directory names distinct even when uids repeat: two transformers
      // with uid "lr" at positions 0 and 1 go to "lr.0" and "lr.1".
      val indexedModels = $(modelsParam).zipWithIndex
      val meta = ("uid" -> uid) ~
        ("models" -> indexedModels.map { case (m, i) =>
          ("className" -> m.getClass.getName) ~ ("uid" -> s"${m.uid}.$i")
        })
      val json = compact(render(meta))
      // One partition yields one text part, so the reader's first() gets the whole JSON line.
      sc.parallelize(Seq(json), 1).saveAsTextFile(metadataPath)

      val modelsPath = new Path(path, "models")
      indexedModels.foreach { case (model, i) =>
        model match {
          case writable: MLWritable =>
            val modelPath = new Path(modelsPath, s"${model.uid}.$i")
            writable.write.save(modelPath.toString)
          case _ =>
            throw new IllegalStateException("model is not an MLWritable instance.")
        }
      }
    }
  }

}

object CADSModel extends MLReadable[CADSModel] {

  def apply(): CADSModel = {
    new CADSModel(Identifiable.randomUID("CADS-Score"))
  }

  def read: MLReader[CADSModel] = new CADSModelReader
}
