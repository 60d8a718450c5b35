package com.ibm.analytics.ngp.repository.model

/**
  * Array of model outputs
  */
case class ArrayModelOutput (
    /* Array of model outputs */
    resources: List[ModelOutput])
