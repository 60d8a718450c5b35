/*
 * Names an estimator whose fitted model is some Model subtype, plus an optional score transformer
 * that defaults to None.
 */
package com.ibm.analytics

import org.apache.spark.ml.{Estimator, Model, Transformer}

case class Learner(name:String, estimator:Estimator[T] forSome {type T <: Model[T]}, scoreTransformer:Option[Transformer]=None)
