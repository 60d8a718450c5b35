package com.ibm.analytics.ngp.ingest.discovery

import java.sql.Timestamp
import java.util.Date

import com.ibm.analytics.ngp.ingest.discovery.ValueType.ValueType

/**
  * Converts raw string values to the value type of a column, with the column's parameters
  * (locale, separators, time zone...), formats and dictionary.
  * Serializable: instances are captured in Spark UDFs.
  */
class ValueConverter(parameters: Map[String, Any], val valueType: ValueType,
                     val formats: Array[String] = Array[String](),
                     dictionary: Set[String] = Set[String]()) extends Serializable {

  // a "discovery" flag set to true is dropped: conversion takes any format, not only the
  // discovered ones
  private val _parameters: Map[String, Any] = parameters.getOrElse("discovery", None) match {
    case x: Boolean if x => parameters - "discovery"
    case _ => parameters
  }

  def parameters(): Map[String, Any] = _parameters

  @transient private lazy val booleanConverter = new BooleanConverter(_parameters, formats)
  @transient private lazy val longConverter = new LongConverter(_parameters, formats)
  @transient private lazy val doubleConverter = new DoubleConverter(_parameters, formats)
  @transient private lazy val dateConverter = new DateConverter(_parameters, formats)
  @transient private lazy val timestampConverter = new TimestampConverter(_parameters, formats)
  @transient private lazy val stringConverter = new StringConverter(_parameters, formats, dictionary)

  def toBoolean(value: String): ValueResult[java.lang.Boolean] =
    booleanConverter.getValueResult(value, valueType).asInstanceOf[ValueResult[java.lang.Boolean]]

  def toLong(value: String): ValueResult[java.lang.Long] = longConverter.getValueResult(value, valueType)

  def toDouble(value: String): ValueResult[java.lang.Double] = doubleConverter.getValueResult(value, valueType)

  def toDate(value: String): ValueResult[Date] = dateConverter.getValueResult(value, valueType)

  def toTimestamp(value: String): ValueResult[Timestamp] = timestampConverter.getValueResult(value, valueType)

  def toString(value: String): ValueResult[String] = stringConverter.getValueResult(value, valueType)
}

object ValueConverter {
  def apply(parameters: Map[String, Any], valueType: ValueType, formats: Array[String] = Array[String](),
            dictionary: Set[String] = Set[String]()): ValueConverter =
    new ValueConverter(parameters, valueType, formats, dictionary)
}
