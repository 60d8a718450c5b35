package com.ibm.analytics.ngp.repository.model

/**
  * Array of pipeline outputs
  */
case class ArrayPipelineOutput (
    /* Array of pipeline outputs */
    resources: List[PipelineOutput])
