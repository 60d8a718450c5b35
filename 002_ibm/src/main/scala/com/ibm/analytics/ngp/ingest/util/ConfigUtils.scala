/*
 * Picks a Hadoop file system for a location string and caches it in shared mutable fields. It
 * reads the scheme before the first colon. "file" locations get a local file system built once.
 * Every other scheme shares a single cached file system, made from the Spark context's Hadoop
 * configuration when sqlContext has been assigned.
 */
package com.ibm.analytics.ngp.ingest.util

import java.io.IOException

import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.fs.{FileSystem, LocalFileSystem, Path}
import org.apache.spark.sql.SQLContext

import java.net.URI
import org.apache.hadoop.fs.RawLocalFileSystem

object ConfigUtils {

  var config: Configuration = null
  var hdfs: FileSystem = null
  var localfs: FileSystem = null
  var sqlContext: SQLContext = null

  /**
   * Returns a fresh Configuration on each call while config is unset, and never stores it.
   */
  def getConfiguration(): Configuration ={
    if (config == null) {
      new Configuration()
    } else {
      config
    }
  }

  def getFileSystem(location:Option[String]) : FileSystem ={
    // if location is file:/// use LocalFileSystem.
    val index = location.get.indexOf(":")
    val protocol = if(index>0) location.get.substring(0,index) else ""
    if("file".equals(protocol)){
      if (localfs == null) {
        var conf:Configuration = getConfiguration
        conf.set("fs.file.impl","org.apache.hadoop.fs.LocalFileSystem")
        val rawLocalFileSystem = new RawLocalFileSystem
        rawLocalFileSystem.setConf(conf)
        rawLocalFileSystem.initialize(new URI(location.get), conf)
        localfs = new LocalFileSystem(rawLocalFileSystem)
      }
      localfs
    }else {
      // After the first success, later non-file locations reuse this instance whatever their
      // scheme.
      if (hdfs == null) {
        location match {
          case Some(p) =>
            val path = new Path(p)
            hdfs = try {
              if (sqlContext != null) {
                path.getFileSystem(sqlContext.sparkContext.hadoopConfiguration)
              } else {
                // without a Spark context no file system is built for swift
                if (!"swift".equals(protocol)) {
                  path.getFileSystem(getConfiguration)
                } else {
                  null
                }
              }
            } catch {
              case ex: Exception =>
                // A failure leaves hdfs null, so the next call tries again.
                null
            }
          case None =>
            throw new IOException("Cannot INSERT into table with no path defined")
        }
      }
      hdfs
    }

  }
}
