/*
 * Contract for a stop request that reports its outcome as a Boolean.
 */
package com.ibm.analytics

trait Stoppable {
  def stop():Boolean
}
