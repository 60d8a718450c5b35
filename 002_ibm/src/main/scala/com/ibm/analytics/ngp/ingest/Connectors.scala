/*
 * Gathers one instance of each connector class from the dataworks package under a single object,
 * so callers pick a connector by field name instead of constructing it. Every field is a plain
 * val, so each name yields the same shared instance for the life of the program.
 */
package com.ibm.analytics.ngp.ingest

/**
  * A collection of connectors
  */
object Connectors {
    /**
     * Scala initialises these vals in declaration order on the first reference to Connectors, so
     * touching any one field constructs every connector, and a constructor that throws leaves the
     * whole object unusable.
     */
    val AmazonS3 = new com.ibm.analytics.ngp.ingest.dataworks.AmazonS3
    val AzureSQL = new com.ibm.analytics.ngp.ingest.dataworks.AzureSQL
    val BluemixObjectStorage = new com.ibm.analytics.ngp.ingest.dataworks.BluemixObjectStorage
    val Cloudant = new com.ibm.analytics.ngp.ingest.dataworks.Cloudant
    val DASHDB = new com.ibm.analytics.ngp.ingest.dataworks.DASHDB
    val DB2 = new com.ibm.analytics.ngp.ingest.dataworks.DB2
    val Greenplum = new com.ibm.analytics.ngp.ingest.dataworks.Greenplum
    val Hive = new com.ibm.analytics.ngp.ingest.dataworks.Hive
    val Impala = new com.ibm.analytics.ngp.ingest.dataworks.Impala
    val Informix = new com.ibm.analytics.ngp.ingest.dataworks.Informix
    val LocalFS = new com.ibm.analytics.ngp.ingest.dataworks.LocalFS
    val MySQL = new com.ibm.analytics.ngp.ingest.dataworks.MySQL
    val Netezza = new com.ibm.analytics.ngp.ingest.dataworks.Netezza
    val Oracle = new com.ibm.analytics.ngp.ingest.dataworks.Oracle
    val PostgreSQL = new com.ibm.analytics.ngp.ingest.dataworks.PostgreSQL
    /**
     * PostgreSQLCompose is its own class and instance, separate from PostgreSQL above.
     */
    val PostgreSQLCompose = new com.ibm.analytics.ngp.ingest.dataworks.PostgreSQLCompose
    val Redshift = new com.ibm.analytics.ngp.ingest.dataworks.Redshift
    val Salesforce = new com.ibm.analytics.ngp.ingest.dataworks.Salesforce
    val SoftLayerObjectStorage = new com.ibm.analytics.ngp.ingest.dataworks.SoftLayerObjectStorage
    val SQLDB = new com.ibm.analytics.ngp.ingest.dataworks.SQLDB
    val SqlServer = new com.ibm.analytics.ngp.ingest.dataworks.SqlServer
    val Sybase = new com.ibm.analytics.ngp.ingest.dataworks.Sybase
    val SybaseIQ = new com.ibm.analytics.ngp.ingest.dataworks.SybaseIQ
    val WatsonAnalytics = new com.ibm.analytics.ngp.ingest.dataworks.WatsonAnalytics
}
