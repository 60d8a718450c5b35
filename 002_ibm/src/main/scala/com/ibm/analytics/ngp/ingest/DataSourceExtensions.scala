package com.ibm.analytics.ngp.ingest

import org.apache.spark.sql.{DataFrameReader, SQLContext}

/**
  * Extension methods for connecting data source (input) connectors. The input connectors
  * allow for defining the type of data source as well as properties associated with accessing
  * the data.
  */
object DataSourceExtensions {

    /**
      * Adds additional methods to the [[SQLContext]] enabling the caller to discover and
      * infer the schemas of the input data source.
      * @param sqlContext The SQL context to add to
      */
    implicit class SQLContextExtensions(val sqlContext: SQLContext) extends AnyVal {
        /**
          * @return The data frame reader associated with connectors (data sources)
          */
        def connect: DataFrameReader = {
            // Spark resolves this format name only at load time, so a wrong or unregistered
            // provider fails there rather than here.
            sqlContext.read.format("com.ibm.spark.discover")
        }
    }

}
