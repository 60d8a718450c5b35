/*
 * Trains one learner under several hyperparameter settings by turning each setting into its own
 * copy of the learner and handing the whole set, plus the shared CADS settings, to a freshly built
 * CADSEstimator whose fitted CADSModel is returned. While fit runs, the CADS instance is kept in
 * runningCADS so that stop can reach it. The write path stores the params as a single JSON line
 * under "metadata", which HPOEstimatorReader reads back.
 */
package com.ibm.analytics.hpo

import com.ibm.analytics.cads.{CADSEstimator, CADSModel}
import com.ibm.analytics.util.Utils
import com.ibm.analytics.{CADSParams, Iteration, Learner, ParamOps, Stoppable}
import org.apache.hadoop.fs.Path
import org.apache.spark.ml.param.ParamMap
import org.apache.spark.ml.util._
import org.apache.spark.ml.Estimator
import org.apache.spark.sql.types.StructType
import org.apache.spark.sql.Dataset
import org.json4s.jackson.{JsonMethods, Serialization}

object HPOEstimator extends MLReadable[HPOEstimator]{
  /**
   * Each call gets a new random uid and no iteration hook.
   */
  def apply() = {
    new HPOEstimator(Identifiable.randomUID("HPOEstimator"))
  }

  override def read: MLReader[HPOEstimator] = new HPOEstimatorReader
}

/**
  * Hyper parameter optimization estimator
  */
case class HPOEstimator(override val uid: String,
                        iterationHook : Option[Iteration => Unit] = None) extends Estimator[CADSModel]
  with ParamOps with CADSParams[HPOEstimator] with Stoppable with MLWritable {


  // Learner
  val learnerParam = new LearnerParam(this, "learner", "")
  def setLearner(value: Learner): HPOEstimator = set(learnerParam, value)

  // Hyper setings
  val hyperSetingsParam = new HyperParam(this, "hyperSetings", "")
  def setHyperParam(value: Seq[ParamMap]): HPOEstimator = set(hyperSetingsParam, value)

  /**
   * Single-argument constructor that leaves the iteration hook unset.
   */
  def this(uid: String) = this(uid, None)

  override def copy(extra: ParamMap): HPOEstimator = {
    HPOEstimator().setAllParams(extractParamMap(extra))
  }

  /**
   * Returns a new instance with the same uid and param values plus the hook, and leaves this
   * instance unchanged.
   */
  def withIterationHook(h : Iteration => Unit ) : HPOEstimator = {
    val ne = HPOEstimator(uid, Some(h))
    ne.setAllParams(extractParamMap())
    ne
  }

  /**
   * Volatile so that a stop call from another thread sees the CADS instance that fit is running;
   * it is None whenever no fit is in progress.
   */
  @volatile private var runningCADS: Option[CADSEstimator] = None

  override def fit(dataset: Dataset[_]): CADSModel = {

    val learner = $(learnerParam)
    val hyper  = $(hyperSetingsParam)

    // Create the models from the hyper parameters; names of models include the positional index
    val learners = hyper.zipWithIndex.map { case (p, i) =>
      // For a learner named "rf" and three maps, this yields "rf-0", "rf-1" and "rf-2", each with
      // its estimator copied using that map. An empty list yields no learners.
      learner.copy(s"${learner.name}-${i}", learner.estimator.copy(p))
    }

    // create CADS with iteration hook if it was set
    val cadsEst = CADSEstimator()
    val cads = iterationHook.map(h => cadsEst.withIterationHook(h)).getOrElse(cadsEst)

    // Set params on CADS and train
    cads.
      setLearners(learners).
      setEvaluator($(evaluatorParam)).
      setNumSampleFoldsParam($(numSampleFoldsParam)).
      setDataGrowthFactor($(dataGrowthFactorParam)).
      setNumSampleFoldsParam($(numSampleFoldsParam)).
      setRandomSeed($(randomSeedParam)).
      setInitialSampleSize($(initialSampleSizeParam)).
      setKeepBestNLearnersParam($(keepBestNLearnersParam)).
      setTarget($(targetParam)).
      setCombinatorialTransformers($(combinatorialTransformersParam))

    runningCADS = Some(cads)
    // The finally clears the reference even when training throws, so a later stop returns false.
    val model = try cads.fit(dataset) finally runningCADS = None

    model
  }

  override def transformSchema(schema: StructType): StructType = schema

  /**
   * Returns false when no fit is running, otherwise the result of stopping CADS.
   */
  override def stop(): Boolean = runningCADS.map(_.stop()).getOrElse(false)

  /**
    * Write the parameters
    */
  override def write: MLWriter = {
    new MLWriter{
      override protected def saveImpl(path: String): Unit = {

        Serialization.formats(org.json4s.NoTypeHints)

        val metadataPath = new Path(path, "metadata").toString

        val paramMap = extractParamMap().copy
        val json = JsonMethods.render(Utils.paramsToJson(HPOEstimator.this))
        // One slice writes one part file holding one line, which the reader takes with first().
        sc.parallelize(Seq(JsonMethods.compact(json)), numSlices = 1).saveAsTextFile(metadataPath)
      }
    }
  }
}
