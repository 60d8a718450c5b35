/*
 * Serves this object over a Py4J gateway so Python can reach ExtensionUtils.
 */
package com.ibm.analytics.ngp.ingest.pythonbindings

import com.ibm.analytics.ngp.ingest.ExtensionUtils
import py4j.GatewayServer

object ExtensionsEntryPoint {
  def getTransformers = ExtensionUtils

  def main(args: Array[String]) {
    // Port is the py4j.port system property, else Py4J's default.
    val gatewayServer = new GatewayServer(this, Integer.getInteger("py4j.port", GatewayServer.DEFAULT_PORT))
    gatewayServer.start()
  }
}
