/*
 * Stand-in for the connector library (Spark provider `com.ibm.is.drs.spark.connector`),
 * which no registry serves. It takes the connector options that `com.ibm.spark.discover` hands on
 * (`type`, `connection.*`, `source.*`, `target.*`) and hands the work on to Spark's own sources:
 * JDBC for the kinds that speak PostgreSQL's or MySQL's protocol, the file sources for `localfs`.
 * Any other kind is refused with a message naming it.
 */
package com.ibm.is.drs.spark.connector

import java.sql.DriverManager

import org.apache.spark.rdd.RDD
import org.apache.spark.sql.sources.{BaseRelation, CreatableRelationProvider, RelationProvider, TableScan}
import org.apache.spark.sql.types.StructType
import org.apache.spark.sql.{DataFrame, Row, SQLContext, SaveMode}

class DefaultSource extends RelationProvider with CreatableRelationProvider {

  override def createRelation(sqlContext: SQLContext, parameters: Map[String, String]): BaseRelation =
    new ConnectorRelation(read(sqlContext, parameters))(sqlContext)

  override def createRelation(sqlContext: SQLContext, mode: SaveMode, parameters: Map[String, String],
                              data: DataFrame): BaseRelation = {
    write(data, parameters)
    new ConnectorRelation(data)(sqlContext)
  }

  private def kind(parameters: Map[String, String]): String =
    parameters.getOrElse("type", throw new IllegalArgumentException("No connector type given")).trim.toLowerCase

  private def jdbcUrl(parameters: Map[String, String]): String = {
    def conn(key: String) = parameters.getOrElse(s"connection.$key",
      throw new IllegalArgumentException(s"Missing option connection.$key"))
    val (scheme, suffix) = kind(parameters) match {
      case "postgresql" | "postgresql-compose" | "greenplum" | "redshift" => ("postgresql", "")
      // the MariaDB driver speaks MySQL's protocol; the mysql scheme keeps Spark's MySQL dialect
      case "mysql" => ("mysql", "?permitMysqlScheme")
      case other => throw new UnsupportedOperationException(s"No server for connector type $other")
    }
    s"jdbc:$scheme://${conn("host")}:${conn("port")}/${conn("database")}$suffix"
  }

  private def credentials(parameters: Map[String, String]): Map[String, String] =
    Map("user" -> parameters.getOrElse("connection.username", ""),
      "password" -> parameters.getOrElse("connection.password", ""))

  private def fileOptions(parameters: Map[String, String], side: String): Map[String, String] = {
    val names = Map("firstlineheader" -> "header", "fielddelimiter" -> "sep", "nullvalue" -> "nullValue",
      "escapecharacter" -> "escape", "quotecharacter" -> "quote", "encoding" -> "encoding",
      "dateformat" -> "dateFormat", "timestampformat" -> "timestampFormat", "inferschema" -> "inferSchema")
    // flags come as "1"/"0" too (the catalog reloads with source.inferschema 1); Spark wants true/false
    val flag = Map("1" -> "true", "0" -> "false")
    for ((key, value) <- parameters if key.startsWith(s"$side.") && names.contains(key.stripPrefix(s"$side.")))
      yield names(key.stripPrefix(s"$side.")) match {
        case name @ ("header" | "inferSchema") => name -> flag.getOrElse(value, value)
        case name => name -> value
      }
  }

  private def fileFormat(parameters: Map[String, String], side: String): String =
    parameters.getOrElse(s"$side.fileformat", "csv").toLowerCase match {
      case "delimited" | "csv" => "csv"
      case other => other
    }

  private def read(sqlContext: SQLContext, parameters: Map[String, String]): DataFrame = kind(parameters) match {
    case "localfs" =>
      sqlContext.read.format(fileFormat(parameters, "source")).options(fileOptions(parameters, "source"))
        .load(parameters("source.filename"))
    case _ =>
      val url = jdbcUrl(parameters)
      val table = parameters.get("source.selectstatement").map("query" -> _)
        .orElse(parameters.get("source.tablename").map("dbtable" -> _))
        .getOrElse(throw new IllegalArgumentException("Missing option source.tablename or source.selectstatement"))
      sqlContext.read.format("jdbc").options(credentials(parameters) + ("url" -> url) + table).load()
  }

  private def write(data: DataFrame, parameters: Map[String, String]): Unit = kind(parameters) match {
    case "localfs" =>
      data.write.format(fileFormat(parameters, "target")).options(fileOptions(parameters, "target"))
        .mode(parameters.getOrElse("target.writemode", "errorifexists")).save(parameters("target.filename"))
    case _ =>
      val url = jdbcUrl(parameters)
      val creds = credentials(parameters)
      parameters.get("target.createstatement").foreach { statement =>
        val connection = DriverManager.getConnection(url, creds("user"), creds("password"))
        try connection.createStatement().execute(statement) finally connection.close()
      }
      val (mode, truncate) = parameters.getOrElse("target.tableaction", "append").toLowerCase match {
        case "replace" => (SaveMode.Overwrite, false)
        case "truncate" => (SaveMode.Overwrite, true)
        case "create" => (SaveMode.ErrorIfExists, false)
        case _ => (SaveMode.Append, false)
      }
      data.write.format("jdbc").options(creds).option("url", url).option("truncate", truncate)
        .option("dbtable", parameters("target.tablename")).mode(mode).save()
  }
}

class ConnectorRelation(data: DataFrame)(@transient val sqlContext: SQLContext) extends BaseRelation with TableScan {
  override def schema: StructType = data.schema

  override def buildScan(): RDD[Row] = data.rdd
}
