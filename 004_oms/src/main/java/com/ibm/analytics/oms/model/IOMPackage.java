/*
 * Lookup contract for a package's class and trait types, by name or as whole collections, where
 * each lookup may throw OMException.
 */
package com.ibm.analytics.oms.model;

import com.ibm.analytics.oms.exception.OMException;

import java.util.Collection;

public interface IOMPackage {

	public OMClassType getType(String typeName) throws OMException;

	public OMTraitType getTrait(String traitName) throws OMException;

	public Collection<OMClassType> getAllClassTypes() throws OMException;

	public Collection<OMTraitType> getAllTraitTypes() throws OMException;

	public OMPackageId getId();

}
