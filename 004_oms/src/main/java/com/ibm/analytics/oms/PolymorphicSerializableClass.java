/*
 * Declares no members, so implementing it adds only a type tag.
 */
package com.ibm.analytics.oms;

public interface PolymorphicSerializableClass {
}
