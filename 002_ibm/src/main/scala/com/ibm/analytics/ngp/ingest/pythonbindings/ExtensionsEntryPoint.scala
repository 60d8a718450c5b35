package com.ibm.analytics.ngp.ingest.pythonbindings

import com.ibm.analytics.ngp.ingest.ExtensionUtils
import py4j.GatewayServer

object ExtensionsEntryPoint {
  def main(args: Array[String]) {
    def getTransformers = ExtensionUtils

    // Makes this object the py4j entry point, so Python callers can reach it.
    val gatewayServer = new GatewayServer(this)
    gatewayServer.start()
  }
}
