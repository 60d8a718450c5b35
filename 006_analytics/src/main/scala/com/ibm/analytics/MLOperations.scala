/*
 * Contract for splitting a DataFrame into seeded, stratified folds, each returned as a pair of
 * DataFrames.
 */
package com.ibm.analytics

import org.apache.spark.sql.DataFrame

trait MLOperations{
    def kFoldStratified(df:DataFrame, keyField:String, numFolds:Int, seed:Long):Array[(DataFrame, DataFrame)]
}
