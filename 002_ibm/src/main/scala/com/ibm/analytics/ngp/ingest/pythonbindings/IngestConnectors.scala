/*
 * Factory offering one getter per connector class from the dataworks package. Each getter builds a
 * new instance on every call, so separate calls never share connector state.
 */
package com.ibm.analytics.ngp.ingest.pythonbindings

// scalastyle:off
import com.ibm.analytics.ngp.ingest.dataworks._

object IngestConnectors {
  /**
   * Declared as a def rather than a val, so each call returns a fresh AmazonS3 connector.
   */
  def getAmazonS3 = new AmazonS3()
  def getAzureSQL = new AzureSQL()
  def getBluemixObjectStorage = new BluemixObjectStorage()
  def getCloudant = new Cloudant()
  def getDASHDB = new DASHDB()
  def getDB2 = new DB2()
  def getGreenplum = new Greenplum()
  def getHive = new Hive()
  def getImpala = new Impala()
  def getInformix = new Informix()
  def getLocalFS = new LocalFS()
  def getMySQL = new MySQL()
  def getNetezza = new Netezza()
  def getOracle = new Oracle()
  def getPostgreSQL = new PostgreSQL()
  def getPostgreSQLCompose = new PostgreSQLCompose()
  def getRedshift = new Redshift()
  def getSalesforce = new Salesforce()
  def getSoftLayerObjectStorage = new SoftLayerObjectStorage()
  def getSQLDB = new SQLDB()
  def getSqlServer = new SqlServer()
  def getSybase = new Sybase()
  def getSybaseIQ = new SybaseIQ()
  def getWatsonAnalytics = new WatsonAnalytics()
}
