/*
 * Holds the names of a prediction field and a label field.
 */
package com.ibm.analytics

case class Target(predictionField:String,labelField:String)
