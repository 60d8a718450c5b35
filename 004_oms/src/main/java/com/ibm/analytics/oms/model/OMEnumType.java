package com.ibm.analytics.oms.model;

/**
 * The OM definition of an Enum type
 */
public class OMEnumType extends OMDataType {

	public OMEnumType(String name) {
		// Enum types are compared only by name, as no other members are defined.
		super(name);
	}
}
