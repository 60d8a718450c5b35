/*
 * Two Spark ML param mixins. ParamOps copies the matching entries of a ParamMap onto the instance
 * that mixes it in. CADSParams declares the tuning params for a sampling meta-learner, each with a
 * setter, and fills in defaults during construction. Every CADSParams param is owned by `this`,
 * and each setter returns the instance typed as CADSParams[E] with E so that calls can be chained.
 */
package com.ibm.analytics

import org.apache.spark.ml.evaluation.Evaluator
import org.apache.spark.ml.param.{FloatParam, IntParam, LongParam, ParamMap, Params}
import org.apache.spark.ml.Transformer

/**
  * A collection of additional param operations done in various places in spark.
  */
trait ParamOps {
  // The self type gives the trait access to set, getParam and uid.
  self: Params =>

  /** Copies every pair whose param belongs to this instance onto it. */
  def setAllParams(pairs: ParamMap): this.type = {
    // map is used only for the side effect of set, and its result is discarded.
    pairs.toSeq.withFilter { pair =>
      // Null entries are skipped rather than dereferenced.
      pair != null
    }.withFilter { pair =>
      // Only pairs whose param's parent uid equals this instance's uid are copied, so a map that
      // holds params for two stages updates only this one.
      pair.param.parent == uid
    }.map { pair =>
      // The param is looked up by name so the value lands on this instance's own Param object;
      // getParam throws if no param has that name.
      set(getParam(pair.param.name), pair.value)
    }
    this
  }
}

/**
  * Exposes the parameters associated with the CADS meta-learner, and associated default values.
  */
trait CADSParams[E <: Params] { self: E =>

  /** @group param */
  val randomSeedParam: IntParam =
    new IntParam(this, "randomSeed", "The random seed used when sampling data on each iteration")

  /** @group setParam */
  def setRandomSeed(value: Int): CADSParams[E] with E = set(randomSeedParam, value)

  /** @group param */
  val dataGrowthFactorParam: FloatParam =
    new FloatParam(
      this,
      "dataGrowthFactor",
      "The ratio for the geometric progression used for sample growth on each iteration."
    )

  /** @group setParam */
  def setDataGrowthFactor(value: Float): CADSParams[E] with E = set(dataGrowthFactorParam, value)

  /** @group param */
  val initialSampleSizeParam: LongParam =
    new LongParam(this, "initialSampleSize", "The sample size for the first iteration")

  /** @group setParam */
  def setInitialSampleSize(value: Long): CADSParams[E] with E = set(initialSampleSizeParam, value)

  /** @group param */
  val numSampleFoldsParam: IntParam =
    new IntParam(
      this,
      "numSampleFolds",
      "The number of tranining/validation pairs used for each learner."
    )

  /** @group setParam */
  def setNumSampleFoldsParam(value: Int): CADSParams[E] with E = set(numSampleFoldsParam, value)

  /** @group param */
  val maxNumPointsForPredictionParam: IntParam =
    new IntParam(
      this,
      "maxNumPointsForPrediction",
      "The max number of (metric. data_size) points used for predicting the metric " +
        "for the full data set."
    )

  /** @group setParam */
  def setMaxNumPointsForPredictionParam(value: Int): CADSParams[E] with E =
    set(maxNumPointsForPredictionParam, value)

  /** @group param */
  val keepBestNLearnersParam: IntParam =
    new IntParam(
      this,
      "keepBestNLearners",
      "The number of best learners that would be evaluated on the net iteration."
    )

  /** @group setParam */
  def setKeepBestNLearnersParam(value: Int): CADSParams[E] with E = set(keepBestNLearnersParam, value)

  /**
   * This param has no default, so reading it before it is set fails.
   */
  val evaluatorParam: EvaluatorParam =
    new EvaluatorParam(
      this,
      "evaluator",
      "The evaluator instance to use for computing the model evaluation metric"
    )

  /** @group setParam */
  def setEvaluator(value: Evaluator): CADSParams[E] with E = set(evaluatorParam, value)

  val maxParallelEstimatorsParam: IntParam =
    new IntParam(
      this,
      "maxParallelEstimators",
      "The number of estimators that can run in parallel"
    )

  def setMaxParallelEstimators(value: Int): CADSParams[E] with E = set(maxParallelEstimatorsParam, value)

  /**
   * Like evaluatorParam, this param gets no default below.
   */
  val targetParam: TargetParam = new TargetParam(this, "target", "The target field specification")

  /** @group setParam */
  def setTarget(value: Target): CADSParams[E] with E = set(targetParam, value)

  val combinatorialTransformersParam: TransformersParam =
    new TransformersParam(
      this,
      "combinatorialTransformers",
      "The set of transformers that will be combined with the set of learners. All " +
        "combinations of (transformer, learner) will be tried."
    )

  /** @group setParam */
  def setCombinatorialTransformers(value: Seq[Transformer]): CADSParams[E] with E =
    set(combinatorialTransformersParam, value)

  // These calls run during trait initialization, so they must stay after the val declarations, or
  // the params they refer to would still be null.
  setDefault(randomSeedParam, 1234324)
  setDefault(dataGrowthFactorParam, 1.5f)
  setDefault(initialSampleSizeParam, 500L)
  setDefault(numSampleFoldsParam, 3)
  setDefault(keepBestNLearnersParam, 3)
  setDefault(maxNumPointsForPredictionParam, 5)
  // The default is read from the JVM when the instance is built, so it can differ between
  // machines.
  setDefault(maxParallelEstimatorsParam, Runtime.getRuntime.availableProcessors())
  // Nil means no transformers are combined with the learners unless one is set.
  setDefault(combinatorialTransformersParam, Nil)

}
