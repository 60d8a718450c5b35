/*
 * Immutable record grouping a model reference, content link, training data and metrics.
 */
package com.ibm.analytics.ngp.repository.model

import com.fasterxml.jackson.databind.JsonNode

/**
 * Metrics stay an untyped Jackson JsonNode tree.
 */
case class ModelVersionOutputEntity(model:ModelVersionOutputEntityModel,
                                     contentHref:String,
                                     trainingData:ModelTrainingData,
                                     modelMetrics:JsonNode)
