/*
 * Holds a model's name, description, pipeline version reference, type, runtime environment and
 * input and output schemas as one immutable value.
 */
package com.ibm.analytics.ngp.repository.model

/**
 * The field `type` needs backticks because type is a reserved word in Scala.
 */
case class ModelInput(
                         name: String,
                         description: String,
                         pipelineVersionHref: String,
                         `type`: String,
                         runtimeEnvironment: String,
                         inputSchema: Metadata.Map,
                         outputSchema: Metadata.Map) {

}
