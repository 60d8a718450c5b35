package com.ibm.analytics.ngp.repository.model

/**
  * A composite object for the name and email of the artifact's creator.
  *
  * @param name name.
  * @param email email.
  */
case class ArtifactAuthor(name:String, email:String)
