package com.ibm.analytics.projectNotebookIntegration

/**
 * Stand-in for the notebook platform's project context, which the platform hands to a notebook:
 * the project's id and its access token.
 */
class ProjectContext(val projectID: String, val accessToken: String)
