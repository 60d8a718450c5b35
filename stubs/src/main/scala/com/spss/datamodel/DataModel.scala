/*
 * Stand-in for the data model of the statistics library, which no registry serves. It holds the
 * field summaries of a descriptives run and reads them from, or writes them to, a small XML form:
 *
 *   <DataModel>
 *     <FieldSummary name=".." validCount=".." missingCount="..">
 *       <ContinuousStatistics minimum=".." maximum=".." ..><Cluster mean=".." count=".."/>..</ContinuousStatistics>
 *       <DiscreteStatistics mode=".."><Category value=".." count=".." percentage=".."/>..</DiscreteStatistics>
 *     </FieldSummary>
 *   </DataModel>
 *
 * A statistic that is undefined for the data is left out, and reads back as null.
 */
package com.spss.datamodel

import javax.xml.stream.{XMLStreamConstants, XMLStreamReader, XMLStreamWriter}

import com.spss.datamodel.dataSummaries._

import scala.collection.JavaConverters._

class DataModel(private var dataSummaries: DataSummaries) {

  def this() = this(new DataSummaries(new java.util.ArrayList[FieldSummary]()))

  def getDataSummaries(): DataSummaries = dataSummaries

  /** Replaces the summaries with those of the document under `reader`. */
  def read(reader: XMLStreamReader): Unit = {
    val fields = new java.util.ArrayList[FieldSummary]()
    var field: Map[String, String] = Map()
    var continuous: Map[String, java.lang.Double] = null
    var mode: String = null
    val clusters = new java.util.ArrayList[Cluster]()
    val categories = new java.util.ArrayList[Category]()
    def attributes: Map[String, String] =
      (0 until reader.getAttributeCount).map(i => reader.getAttributeLocalName(i) -> reader.getAttributeValue(i)).toMap
    while (reader.hasNext) {
      reader.next() match {
        case XMLStreamConstants.START_ELEMENT => reader.getLocalName match {
          case "FieldSummary" =>
            field = attributes; continuous = null; mode = null; clusters.clear(); categories.clear()
          case "ContinuousStatistics" => continuous = attributes.map { case (k, v) => k -> java.lang.Double.valueOf(v) }
          case "Cluster" => val a = attributes; clusters.add(new Cluster(a("mean").toDouble, a("count").toLong))
          case "DiscreteStatistics" => mode = attributes.getOrElse("mode", null)
          case "Category" =>
            val a = attributes; categories.add(new Category(a("value"), a("count").toInt, a("percentage").toDouble))
          case _ =>
        }
        case XMLStreamConstants.END_ELEMENT if reader.getLocalName == "FieldSummary" =>
          val c = if (continuous == null) null else
            new ContinuousStat(continuous, new DistributionSummary(new java.util.ArrayList(), new java.util.ArrayList(clusters)))
          val d = if (mode == null && categories.isEmpty) null else
            new DiscreteStat(mode, new DistributionSummary(new java.util.ArrayList(categories), new java.util.ArrayList()))
          fields.add(new FieldSummary(field("name"), field("validCount").toLong, field("missingCount").toLong, c, d))
        case _ =>
      }
    }
    dataSummaries = new DataSummaries(fields)
  }

  /** Writes the summaries in the form `read` takes. */
  def write(writer: XMLStreamWriter): Unit = {
    def element(name: String, attributes: Seq[(String, Any)])(content: => Unit): Unit = {
      writer.writeStartElement(name)
      for ((k, v) <- attributes if v != null) writer.writeAttribute(k, v.toString)
      content
      writer.writeEndElement()
    }
    writer.writeStartDocument()
    element("DataModel", Nil) {
      for (f <- dataSummaries.getFieldSummaries().asScala) {
        element("FieldSummary", Seq("name" -> f.getFieldName(), "validCount" -> f.getValidCount(),
          "missingCount" -> f.getMissingCount())) {
          val c = f.getContinuousStatisticsExt()
          if (c != null) element("ContinuousStatistics", ContinuousStat.NAMES.map(n => n -> c.stats.getOrElse(n, null))) {
            for (cl <- c.getDistributionSummary().getClusters().asScala)
              element("Cluster", Seq("mean" -> cl.getMean(), "count" -> cl.getCount()))()
          }
          val d = f.getDiscreteStatisticsExt()
          if (d != null) element("DiscreteStatistics", Seq("mode" -> d.getMode())) {
            for (ca <- d.getDistributionSummary().getCategories().asScala)
              element("Category", Seq("value" -> ca.getValue(), "count" -> ca.getCount(), "percentage" -> ca.getPercentage()))()
          }
        }
      }
    }
    writer.writeEndDocument()
  }
}
