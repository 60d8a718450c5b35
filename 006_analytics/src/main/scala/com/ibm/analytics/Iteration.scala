/*
 * Pairs an iteration number with its IterationResult.
 */
package com.ibm.analytics

case class Iteration(num:Int,result:IterationResult)
