package com.ibm.analytics.ngp.repository.model

/**
  * Array of model version outputs
  */
case class ArrayModelVersionOutput (
    /* Array of model version outputs */
    resources: List[ModelVersionOutput])
