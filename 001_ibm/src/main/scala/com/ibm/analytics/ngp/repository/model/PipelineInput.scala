/*
 * Four-string pipeline input record; backticks allow a field named with Scala's reserved word
 * type.
 */
package com.ibm.analytics.ngp.repository.model

case class PipelineInput(name:String, description:String, `type`:String, runtimeEnvironment:String)
