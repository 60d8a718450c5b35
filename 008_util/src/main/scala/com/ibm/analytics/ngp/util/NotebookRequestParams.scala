/*
 * Keeps identity and routing values for notebook requests (tokens, org, tenant, space, git host,
 * user, batch secret, project guid and token) in one process-wide singleton. Every getter returns
 * the last value stored by its setter, so all callers share the same state.
 */
package com.ibm.analytics.ngp.util

import com.ibm.analytics.projectNotebookIntegration.ProjectContext

object NotebookRequestParams {

  /**
   * Each field starts as null because of the default initializer and stays null until its setter
   * runs.
   */
  private var blueIdToken: String = _
  private var bluemixIdToken: String = _
  private var orgId: String = _
  private var tenant: String = _
  private var space: String = _
  private var gitHost: String = _
  private var userId: String = _
  private var batchSecret: String = _
  private var projectGuid: String = _
  private var projectToken: String = _

  def getGitHost: String = gitHost

  def setGitHost(value: String): Unit = {
    gitHost = value
  }

  def getUserId: String = userId

  def setUserId(value: String): Unit = {
    userId = value
  }


  def getBatchSecret = batchSecret

  def setBatchSecret(value: String): Unit = {
    batchSecret = value
  }

  def getBlueIdToken: String = blueIdToken

  def setBlueIdToken(token: String): Unit = {
    blueIdToken = token
  }

  def getBlueMixIdToken: String = bluemixIdToken

  def setBlueMixIdToken(token: String): Unit = {
    bluemixIdToken = token
  }

  /**
   * A null context throws before any field changes, so the earlier guid and token stay in place;
   * otherwise the project ID and access token are copied.
   */
  def setProjectContext(pc : ProjectContext) : Unit = {
    if(pc == null){
      throw new NullPointerException("Project Context is null")
    }

    setProjectGuid(pc.projectID)

    setProjectToken(pc.accessToken)
  }

  def setProjectGuid(projectGuid : String) : Unit = {
    this.projectGuid = projectGuid
  }

  def setProjectToken(projectToken : String) : Unit = {
    this.projectToken  = projectToken
  }

  def getProjectGuid : String = projectGuid

  def getProjectToken : String = projectToken

  def getOrgId: String = {
    orgId
  }

  def setOrgId(organizationId: String): Unit = {
    orgId = organizationId
  }

  def getTenant: String = {
    tenant
  }

  /**
   * The parameter shadows the field, so this is needed to assign it.
   */
  def setTenant(tenant: String): Unit = {
    this.tenant = tenant
  }

  def getSpace: String = {
    space
  }

  def setSpace(space: String): Unit = {
    this.space = space
  }


}
