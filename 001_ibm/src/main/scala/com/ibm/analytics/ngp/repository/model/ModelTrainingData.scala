/*
 * Holds a training-data connection and schema as untyped Jackson JSON trees.
 */
package com.ibm.analytics.ngp.repository.model

import com.fasterxml.jackson.databind.JsonNode

case class ModelTrainingData(connection: JsonNode, schema: JsonNode)
