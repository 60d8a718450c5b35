package com.ibm.analytics.ngp.repository.util

import org.apache.spark.ml.{Pipeline, PipelineModel, PipelineStage}

import scala.util.{Failure, Success, Try}

object SparkUtil {
  /**
    *
    * Get label column name.
    *
    * @param model    Spark Pipeline Model
    * @return label column name
    */
  def getLabelCol(model:PipelineModel):Try[String] = {
    getLabelCol(model.stages)
  }

  /**
    *
    * Get label column name.
    *
    * @param pipeline Spark Pipeline
    * @return label column name
    */
  def getLabelCol(pipeline:Pipeline):Try[String] = {
    // If reading the stages throws, that failure is returned instead of thrown.
    Try(pipeline.getStages) match {
      case Success(stages) =>
        getLabelCol(stages)
      case Failure(f) =>
        Failure(f)
    }
  }

  private type LabelColType =
    AnyRef{
      def getLabelCol: String
    }

  private type OutputColType =
    AnyRef{
      def getOutputCol: String
    }

  private type InputColType =
    AnyRef{
      def getInputCol: String
    }
  /**
    *
    * Get label column name from a sequence of Spark stages.
    *
    * @param stages input sequence of PipelineStage
    * @return label column name
    */
  private def getLabelCol(stages:Seq[PipelineStage]):Try[String]={
    // An empty stage list or a last stage without getLabelCol makes the reflective call throw, so
    // the label falls back to "label".
    var labelCol = Try(stages.last.asInstanceOf[LabelColType].getLabelCol)
      .getOrElse("label")
    // walk back from the last stage, following output columns back to their input columns
    stages.reverse.drop(1).foreach{ stg =>
      val outputCol:String = Try(stg.asInstanceOf[OutputColType].getOutputCol)
        .getOrElse("")
      // Only a stage whose output is the current label renames it; a stage lacking getInputCol
      // keeps the name.
      if(outputCol == labelCol){
        labelCol = Try(stg.asInstanceOf[InputColType].getInputCol)
          .getOrElse(labelCol)
      }
    }
    Success(labelCol)
  }
}
