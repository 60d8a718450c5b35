/*
 * Adds overloaded set methods to Spark's MetadataBuilder through an implicit class. Once
 * MetadataImplicits is imported, callers can write builder.set(key, value) for any supported value
 * type and chain the builder that comes back.
 */
package com.ibm.analytics.ngp.ingest.metadata

import org.apache.spark.sql.types.{Metadata, MetadataBuilder}

object MetadataImplicits {

  implicit class MetadataBuilderUtils(builder: MetadataBuilder) {
    def set(m: Metadata): MetadataBuilder = {
      // A null Metadata is ignored and the builder is returned unchanged. Otherwise withMetadata
      // copies in every entry of m, so callers can pass a column's metadata even when it may be
      // null.
      if (m != null) builder.withMetadata(m)
      else builder
    }

    /**
     * Each keyed overload calls the matching put method of MetadataBuilder and returns that same
     * builder, so calls can be chained.
     */
    def set(key: String, value: Metadata): MetadataBuilder = {
      builder.putMetadata(key, value)
    }

    def set(key: String, value: String): MetadataBuilder = {
      builder.putString(key, value)
    }

    def set(key: String, value: Long): MetadataBuilder = {
      builder.putLong(key, value)
    }

    def set(key: String, value: Double): MetadataBuilder = {
      builder.putDouble(key, value)
    }

    def set(key: String, value: Boolean): MetadataBuilder = {
      builder.putBoolean(key, value)
    }

    def set(key: String, value: Array[Long]): MetadataBuilder = {
      builder.putLongArray(key, value)
    }

    def set(key: String, value: Array[Double]): MetadataBuilder = {
      builder.putDoubleArray(key, value)
    }

    def set(key: String, value: Array[Boolean]): MetadataBuilder = {
      builder.putBooleanArray(key, value)
    }

    def set(key: String, value: Array[String]): MetadataBuilder = {
      builder.putStringArray(key, value)
    }
  }

}
