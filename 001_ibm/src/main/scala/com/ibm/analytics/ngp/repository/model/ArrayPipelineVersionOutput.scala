package com.ibm.analytics.ngp.repository.model

/**
  * Array of pipeline version outputs
  */
case class ArrayPipelineVersionOutput (
    /* Array of pipeline version outputs */
    resources: List[PipelineVersionOutput])
