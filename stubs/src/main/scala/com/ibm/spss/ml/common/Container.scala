/*
 * Stand-in for the containers of the statistics library's Spark estimators, which no registry
 * serves: a fitted model keeps its results as named text entries in containers, and its container
 * manager hands them out by the uid of the estimator that made them.
 */
package com.ibm.spss.ml.common

case class ContainerEntry(name: String, stringContent: String)

class Container(entries: Seq[ContainerEntry]) {
  def containerEntriesNames: Seq[String] = entries.map(_.name)
  def containerEntry(name: String): Option[ContainerEntry] = entries.find(_.name == name)
}

class ContainerManager(containers: Map[String, Seq[Container]]) {
  def importContainers(uid: String): Option[Seq[Container]] = containers.get(uid)
}
