/*
 * Picks a deployment environment name from two environment variables, then reads that
 * environment's OMS client URL, plus a URL key, from the envConf.conf configuration.
 */
package com.ibm.analytics.ngp.ingest.catalog

import com.typesafe.config.{Config, ConfigFactory}

class Utils {
  val conf: Config = ConfigFactory.load("envConf.conf")
  val ENV_DEV_NAME: String = "dev"
  val ENV_PROD_NAME: String = "prod"
  val ENV_FVT_NAME: String = "fvt"
  val ENV_SVT_NAME: String = "svt"
  def getEnvironment: String = {
    // An unset variable makes sys.env throw, so the environment falls back to dev.
    val environment: String = try {
      sys.env("APP_ENV_ENVIRONMENT")
    } catch {
      case ex: Throwable =>
        ENV_DEV_NAME
    }
    val domain: String = try {
      sys.env("APP_ENV_BM_DOMAIN")
    } catch {
        case ex: Throwable =>
          "stage1.ng.bluemix.net"
    }
    // Any pair not matched below stays dev, so environment prod with any other domain also gives
    // dev.
    var result: String = ENV_DEV_NAME
    if (environment.equalsIgnoreCase("prod") && domain.equalsIgnoreCase("ng.bluemix.net")) {
      result = ENV_PROD_NAME
    } else if (environment.equalsIgnoreCase("prod") && domain.equalsIgnoreCase("stage1.ng.bluemix.net")){
      result = ENV_FVT_NAME
    } else if (environment.equalsIgnoreCase(ENV_DEV_NAME) && domain.equalsIgnoreCase("stage1.ng.bluemix.net")){
      result = ENV_DEV_NAME
    } else if (environment.equalsIgnoreCase(ENV_SVT_NAME) && domain.equalsIgnoreCase("stage1.ng.bluemix.net")){
        result = ENV_SVT_NAME
      }
    result
  }

  def getOMSClientURLFromConf(env: String): String = {
    // Upper-case names are matched as constants by equality, and a name outside the four throws
    // MatchError.
    env match {
      case ENV_DEV_NAME => conf.getString("dev.oms.client.url")
      case ENV_PROD_NAME => conf.getString("prod.oms.client.url")
      case ENV_FVT_NAME => conf.getString("fvt.oms.client.url")
      case ENV_SVT_NAME => conf.getString("svt.oms.client.url")
    }
  }

  def getOMSClientURLKey: String = {
    // getString throws if the key is absent from the configuration.
    conf.getString("oms.client.url.key")
  }

}

object Utils {
  def apply()  =  new Utils()
}
