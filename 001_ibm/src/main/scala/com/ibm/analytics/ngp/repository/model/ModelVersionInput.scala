/*
 * Model version input that pairs typed training data with metrics kept as raw Jackson JSON.
 */
package com.ibm.analytics.ngp.repository.model

import com.fasterxml.jackson.databind.JsonNode

case class ModelVersionInput (
                           trainingData: ModelTrainingData,
                           modelMetrics: JsonNode
                          )
