package com.ibm.analytics.cads

import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

import com.ibm.analytics.{CADSParams, History, Iteration, IterationResult, Learner, LearnersParam, MLOperations, ParamOps, Stoppable}
import com.ibm.analytics.util.Utils._
import com.ibm.analytics.util.InternalMLOperations
import org.apache.hadoop.fs.Path
import org.apache.spark.ml._
import org.apache.spark.ml.evaluation.{BinaryClassificationEvaluator, Evaluator, MulticlassClassificationEvaluator}
import org.apache.spark.ml.feature.{LabeledPoint => MLLabeledPoint}
import org.apache.spark.ml.linalg.{SQLDataTypes, Vectors => MLVectors}
import org.apache.spark.ml.param.ParamMap
import org.apache.spark.ml.regression.LinearRegression
import org.apache.spark.ml.util._
import org.apache.spark.mllib.linalg.{VectorUDT, Vectors}
import org.apache.spark.mllib.regression.LabeledPoint
import org.apache.spark.sql.types.{DoubleType, StructField, StructType}
import org.apache.spark.sql.{DataFrame, Dataset, Row, SQLContext}
import org.apache.spark.storage.StorageLevel
import org.json4s.NoTypeHints
import org.json4s.jackson.{JsonMethods, Serialization}

import scala.concurrent._
import scala.concurrent.duration.Duration

/**
  * The companion object to the [[CADSEstimator]].
  *
  */
object CADSEstimator extends MLReadable[CADSEstimator] {

  def apply() : CADSEstimator = new CADSEstimator(Identifiable.randomUID("CADS"))

  override def read: CADSEstimatorReader = new CADSEstimatorReader

  val mlOps: MLOperations = InternalMLOperations

}

/**
  * The CADS Estimator.
  *
  * -- Parameters used for tuning and searching for an appropriate algorithm ---
  *
  * l. The set of algorithms to search for an appropriate solution.
  * See `learnersParam`
  *
  * 2. The combinatorial transformation recipies to be applied on the input/dataframe.
  * Each transformation is combined with each learner into a pipeline.
  * See `combinatorialTransformersParam`
  *
  * 3. The hyper-parameter evaluator, metric used to identify the best hyper-parameters.
  * See `evaluatorParam`
  *
  * -- Parameters used for compising samples over the input dataframe. ---
  *
  * 4. The `target` or `labeled` being used for tuning the estimator.
  * See `targetParam`
  *
  * 5. The initialSampleSizeParam or the starting-size of the dataframe-sample upon which
  * the learning process is started.
  * See `initialSampleSizeParam`
  *
  * 6. The number of folds used for the stratified k-fold over each sample.
  * See `numSampleFoldsParam`
  *
  * 7. The data-growth factor to be used for creating the next-sized sample upon which the next iteration
  * per learner will be trained.
  * See `dataGrowthFactorParam`
  *
  * 8. The number of top ml-models to be taken at the beggining of each iteration
  * See `keepBestNLearnersParam`
  *
  * 9. The maximum number of data-points to take into account when predicting best candidates ml-models.
  * See `maxNumPointsForPredictionParam`
  *
  * Other parameters
  * 10. The number of estimators that will run in parallel at each iteration.
  * See `maxParallelEstimatorsParam`
  *
  * @param uid the unique id of the estimator
  * @param iterationHook an iteration-hook that can be used to inspect the system at the end of each iteration.
  */
case class CADSEstimator(override val uid: String, val iterationHook: Option[Iteration => Unit] = None)
  extends Estimator[CADSModel]
  with ParamOps
  with CADSParams[CADSEstimator]
  with Stoppable with MLWritable {

  type IterationFunc = (Long, IterationResult, DataFrame) => IterationResult

  private val stopped: AtomicBoolean = new AtomicBoolean(false)

  /**
   * The pool is created on first use, so its size is taken from maxParallelEstimatorsParam at that
   * moment and later changes to the param do not resize it.
   */
  implicit private lazy val threadCtx: ExecutionContextExecutor = ExecutionContext.fromExecutor(
    // Daemon threads, so that the idle pool does not keep the program from exiting after a fit.
    Executors.newFixedThreadPool($(maxParallelEstimatorsParam), (r: Runnable) => {
      val t = new Thread(r); t.setDaemon(true); t
    })
  )

  def this(uid: String) = this(uid, None)

  val learnersParam: LearnersParam = new LearnersParam(this, "learners", "")

  def setLearners(value: Seq[Learner]): CADSEstimator = set(learnersParam, value)

  def withIterationHook(h: Iteration => Unit): CADSEstimator = {
    val ne = new CADSEstimator(uid, Some(h))
    // The new estimator gets this one's params and uid plus the hook, and this instance stays
    // unchanged.
    ne.setAllParams(this.extractParamMap())
    ne
  }

  /**
   * Returns true only for the call that flips the flag. fit clears the flag at its start, so a
   * stop issued before fit has no effect.
   */
  override def stop(): Boolean = stopped.compareAndSet(false, true)

  override def copy(extra: ParamMap): CADSEstimator = {
    // The copy gets a fresh random uid and no iteration hook.
    CADSEstimator()
      .setAllParams(extractParamMap(extra))
  }

  /**
   * Evaluated once, so changing the evaluator after the first use does not change this answer.
   */
  lazy val isClassificationProblem = {
    val evaluator = $(evaluatorParam)
    evaluator.isInstanceOf[BinaryClassificationEvaluator] || evaluator.isInstanceOf[MulticlassClassificationEvaluator]
  }

  private def computeLabelWeights(df: DataFrame, target: String): (Long, Map[Double, Double]) = {
    // TODO not efficient to use rdd[Row] here ..
    val pairs = df.rdd.map(_.getAs[Double](target)).countByValue().toMap
    val total = pairs.map(_._2).sum
    // Example: label counts {0.0 -> 30, 1.0 -> 70} give total 100 and weights {0.0 -> 0.3, 1.0 ->
    // 0.7}.
    total -> pairs.map(p => p._1 -> p._2.toDouble / total)
  }

  private def computeSample(dataset: DataFrame,
                            input: IterationMeta,
                            target: String): DataFrame = {
    if (input.sampleSize < input.total) {
      // TODO we take the initial-sample-size ignoring the class imbalance ..
      val ratio = input.sampleSize.toDouble / input.total
      if (isClassificationProblem) {
        // Each label's fraction is its weight times ratio. Example: weights 0.3/0.7 and ratio 0.1
        // give fractions 0.03/0.07 of each label's rows.
        val r = input.labelWeights.map(p => p._1 -> p._2 * ratio)
        log.info("Use the labels weights: " + r)
        // perform stratified sampling ..
        // TODO not efficient to use rdd[Row] here, requires to transform from df, select index and then access ..
        val s = dataset.rdd.map(r => r.getAs[Double](target) -> r).sampleByKey(false, r, $(randomSeedParam))
        dataset.sqlContext.createDataFrame(s.map(_._2), dataset.schema)
      } else {
        dataset.sample(false, ratio, $(randomSeedParam))
      }
    } else {
      dataset
    }
  }

  private case class IterationMeta(iterationNum: Int,
                                   total: Long,
                                   sampleSize: Long,
                                   labelWeights: Map[Double, Double])

  private def computeInitialHistories: IterationResult = {
    if ($(combinatorialTransformersParam).isEmpty) {
      // in case the user did not provide any feature-engineering recipes ..
      // just take the default and start tuning the learners ..
      IterationResult($(learnersParam).map(History(_, Option.empty, Option.empty, Seq.empty)))
    } else {
      // init the histories with the given set of combinatorial transfomers x learners ..
      // replicate the learners and add them to the pipelines ..
      IterationResult($(combinatorialTransformersParam).flatMap { t =>
        $(learnersParam).map { l =>
          val s = s"${t.uid} -> ${l.name}"
          val p = new Pipeline()
          p.setStages(Array(t, l.estimator))
          val newL = l.copy(s, p)
          History(newL, Option.empty, Option.empty, Seq.empty)
        }
      })
    }
  }

  override def fit(data: Dataset[_]): CADSModel = {
    val dataset = data.toDF()
    // The dataset is read on every iteration for counting and sampling, so it is kept persisted
    // until the finally block.
    dataset.persist(StorageLevel.MEMORY_AND_DISK)
    try {
      //reset the stopped flag ..
      stopped.set(false)
      val initialSize = $(initialSampleSizeParam)
      val (totalExamples, labelsWeights) = if (isClassificationProblem) {
        computeLabelWeights(dataset, $(targetParam).labelField)
      } else {
        dataset.count() -> Map.empty[Double, Double]
      }
      val input = IterationMeta(1, totalExamples, math.min(initialSize, totalExamples), labelsWeights)
      val result = computeInitialHistories

      val iteration = executeIteration(
        $(numSampleFoldsParam),
        $(randomSeedParam),
        $(evaluatorParam)) _

      def run(input: IterationMeta,
              prevResults: IterationResult,
              iteration: IterationFunc): IterationResult = {

        // A sample equal to total still runs, so the full dataset is trained once before stopping.
        def terminate: Boolean = input.sampleSize > input.total

        def allocateMore: Long = {
          // Example: total 1000, initial 100, growth 2 gives 100, 200, 400, 800, then 1000
          // (capped), then 2000, which terminates. A growth factor of 1 or less never exceeds
          // total, so only stop() ends the loop.
          val nextSampleSize = Math.round((input.sampleSize.toDouble * $(dataGrowthFactorParam)).toFloat).toLong
          if (input.sampleSize < input.total && nextSampleSize > input.total) input.total else nextSampleSize
        }

        log.info("Running iteration: " + input.iterationNum)
        if (!terminate && !stopped.get) {
          val sample = computeSample(dataset, input, $(targetParam).labelField)
          // From the fourth iteration on, only the top keepBestN by predicted metric are
          // retrained. The rest keep their previous histories.
          if (input.iterationNum > 3) {
            //TODO for now we do it after 3 iterations - fix that to be a parameter!
            val predicted = predictMostPromissing(dataset.sqlContext,
              input.total,
              prevResults.histories,
              $(evaluatorParam))
            val bestN = IterationResult(predicted.take($(keepBestNLearnersParam)))
            log.info(s"Running best learners: ${bestN}")
            // Retrained histories lose their cached prediction so the next round refits the
            // regression. Histories that were not retrained keep theirs.
            val results = discardOldPredictions(iteration(input.sampleSize, bestN, sample))
            // Matching is by learner name, so names must be unique. The pipeline variants get
            // unique names from "uid -> name".
            val merged = IterationResult(merge(predicted, results.histories))
            //call the iteration-hook
            iterationHook.map(h => h(Iteration(input.iterationNum, merged)))
            val meta = input.copy(iterationNum = input.iterationNum + 1,
              sampleSize = allocateMore)
            run(meta, merged, iteration)
          } else {
            val results = iteration(input.sampleSize, prevResults, sample)
            //call the iteration-hook
            iterationHook.map(h => h(Iteration(input.iterationNum, results)))
            val meta = input.copy(iterationNum = input.iterationNum + 1,
              sampleSize = allocateMore)
            run(meta, results, iteration)
          }
        } else {
          log.info("Terminate after " + input.iterationNum + " iterations.")
          prevResults
        }
      }

      val results = run(input, result, iteration)
      // Every history must hold a model. If initialSampleSize exceeds the row count the first
      // iteration trains on the full dataset.
      CADSModel()
        .setModels(results.histories.map(_.model.get))
    } finally {
      dataset.unpersist()
    }
  }

  // After each iteration, we need to null the `prediction` field,
  // in order to recompute it next iteration (since the models are re-trained)
  def discardOldPredictions(i: IterationResult): IterationResult = IterationResult(
    i.histories.map(h => h.copy(prediction = None)))

  def merge(old: Seq[History], currentBest: Seq[History]): Seq[History] = {
    //the new ones first, and then the old ones that were not retrained ..
    currentBest ++ old.filter(o => !currentBest
      .map(_.learner.name)
      .contains(o.learner.name))
  }

  override def transformSchema(schema: StructType): StructType = schema

  private def executeIteration(nFolds: Int, seed: Int, evaluator: Evaluator)
                              (sampleSize: Long, prevResults: IterationResult, sample: DataFrame): IterationResult = {
    val sql = sample.sqlContext

    def uncacheFolds(folds: Seq[(DataFrame, DataFrame)]): Unit = {
      for ((t, v) <- folds) {
        t.unpersist()
        v.unpersist()
      }
    }

    def trainAndScore(nFolds: Int,
                      seed: Int): Future[Seq[History]] = {
      import CADSEstimator.mlOps._
      //perform stratified k-fold on the sample set ..
      val folds = kFoldStratified(sample, $(targetParam).labelField, nFolds, seed).map {
        // The folds are reused by every learner, so they stay cached until all learner futures
        // finish.
        case (t, v) => t.cache() -> v.cache()
      }
      // There is one future per history, run on threadCtx, so at most maxParallelEstimators fits
      // run at once.
      val bestFoldMetrics = prevResults.histories.map(h => Future {
        val metrics = for ((train, validation) <- folds) yield {
          val model = h.learner.estimator.fit(train)
          val scorred = model.transform(validation)
          //transform the scored data based on the ml-algo specific transformation
          val transformedScoredData = h.learner.scoreTransformer.map(_.transform(scorred)).getOrElse(scorred)

          val metric = computeMetric(h.learner, transformedScoredData)

          // The x value of the point is the requested sampleSize, not the actual sampled row
          // count. Each fold yields its own copy of the history.
          h.copy(model = Some(model))
            .addPoint(LabeledPoint(metric, Vectors.dense(sampleSize)))

        }
        // Only the best fold's copy is kept, so each learner gains exactly one point per
        // iteration.
        if (evaluator.isLargerBetter) metrics.maxBy(_.lastEntry.label) else metrics.minBy(_.lastEntry.label)
      })
      Future.sequence(bestFoldMetrics)
        .andThen {
          //before we return we need to uncache the folds ..
          case _ => uncacheFolds(folds)
        }
    }

    def computeMetric(learner: Learner,
                      scorred: DataFrame): Double = {
      val target = $(targetParam)

      // fixup vectors in order to support the evaluator
      val prediction = target.predictionField
      val label = target.labelField
      val evalDF = scorred.select(scorred.col(prediction), scorred.col(label))

      // some evaluators may expect this column as Vector!
      // need to check if this is a binary-evaluator, if the column already in Vector type
      // TODO This is not efficient here.

      val normDF = if (evaluator.isInstanceOf[BinaryClassificationEvaluator] &&
        (evalDF.schema(prediction).dataType.typeName != new VectorUDT().typeName)) {
        val notNormalizedDF =
          // The binary evaluator expects a vector column, so the prediction is duplicated into two
          // equal elements. Whichever element it reads as the score equals the prediction.
          evalDF.rdd.map(row => Row(MLVectors.dense(row.getDouble(0), row.getDouble(0)), row.getDouble(1)))
        sql.createDataFrame(notNormalizedDF, StructType(Seq(
          StructField(prediction, SQLDataTypes.VectorType),
          StructField(label, DoubleType))))
      } else {
        evalDF
      }
      // compute the metric on the normalized scores
      evaluator.evaluate(normDF)
    }

    // Blocks with no timeout until every learner has been scored.
    val results = Await.result(trainAndScore(nFolds, seed), Duration.Inf)
    IterationResult(results)
  }

  private def predictMostPromissing(sql: SQLContext,
                                    totalExamplesNum: Long,
                                    his: Seq[History],
                                    evaluator: Evaluator): Seq[History] = {
    val ctx = sql.sparkContext
    //try to predict the next point for all models ..
    val predicted = for (history <- his if history != null) yield {
      if (history.prediction.isEmpty) {
        // TODO consider weighted regression based on the sample count ..
        val lr = new LinearRegression() //TODO consider isotonic regression ..
        val lastNPoints = {
          val num = $(maxNumPointsForPredictionParam)
          val points = history.points
          val size = points.size
          // Example: 7 points with a limit of 5 drop the oldest 2.
          if (size > num) points.drop(size - num) else points
        }
        import sql.implicits._
        val train = ctx.parallelize(lastNPoints.map(p => MLLabeledPoint(p.label, p.features.asML)), 1).toDF()
        val model = lr.fit(train)
        // The metric is extrapolated at the full dataset size. The label of this row is ignored by
        // transform.
        val testData = ctx.parallelize(Seq(MLLabeledPoint(0d, MLVectors.dense(totalExamplesNum))), 1).toDF()
        val pred = model.transform(testData).take(1)(0).getAs[Double]("prediction")
        history.copy(prediction = Some(pred))
      } else {
        history
      }
    }
    //sort the predictions
    predicted.sortWith((left, right) => {
      if (evaluator.isLargerBetter) {
        // The best predicted metric comes first. The get is safe because every non-null history
        // has a prediction by now.
        left.prediction.get > right.prediction.get
      } else {
        left.prediction.get < right.prediction.get
      }
    })
  }

  override def write: MLWriter = {

    new MLWriter {

      override protected def saveImpl(path: String): Unit = {
        implicit val formats = Serialization.formats(NoTypeHints)
        val metadataPath = new Path(path, "metadata").toString
        val extraMetadata = CADSEstimator.this.extractParamMap().copy

        val json = JsonMethods.compact(JsonMethods.render(paramsToJson(CADSEstimator.this)))
        // Written as a single partition so the metadata directory holds one JSON line.
        sc.parallelize(Seq(json), 1).saveAsTextFile(metadataPath)
      }
    }
  }
}
