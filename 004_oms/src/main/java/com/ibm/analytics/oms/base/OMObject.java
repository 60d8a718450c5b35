/*
 * Defines the root class type of the model as a lazily created singleton in the base package. Its
 * constructor attaches six system attributes: container id, creating and modifying user, creation
 * and modification timestamps, and an optimistic lock id. It then freezes the type, so the
 * attributes have to be added before setImmutable is called.
 */
package com.ibm.analytics.oms.base;

import com.ibm.analytics.oms.model.OMAttribute;
import com.ibm.analytics.oms.model.OMClassType;
import com.ibm.analytics.oms.model.OMPrimitiveType;

public final class OMObject extends OMClassType {
	
	public static final String ATTRIBUTE_OM_CONTAINER_ID         = "containerId";
	public static final String ATTRIBUTE_OM_CREATED_BY_USER      = "createdByUser";
	public static final String ATTRIBUTE_OM_MODIFIED_BY_USER     = "modifiedByUser";
	public static final String ATTRIBUTE_OM_CREATION_TIMESTAMP   = "creationTimestamp";
	public static final String ATTRIBUTE_OM_MODIFICATION_TIMESTAMP = "modificationTimestamp";
	public static final String ATTRIBUTE_OM_OPTIMISTIC_LOCK_ID = "optimisticLockId";
	
	
	
	private static OMObject instance_ = null;
	
	private OMObject(){
		super(OMBasePackage.getInstance(),"OMObject");		
		addSystemAttributes();
		setImmutable();
	}
	
	/**
	 * Returns null because this type is the top of the hierarchy and has no supertype.
	 */
	@Override
	public OMClassType getSuperType() {
		return null;
	}
	
	public synchronized static OMObject getInstance(){
		if ( instance_ == null ){
			instance_ = new OMObject();
		}
		return instance_;
	}
	
	// Each attribute registers itself with this type on construction
	private void addSystemAttributes() {
		// The two timestamps use DATE and the lock id uses INTEGER; the other three are strings,
		// and all six get the same trailing true flag.
		new OMAttribute(this, ATTRIBUTE_OM_CONTAINER_ID, OMPrimitiveType.STRING,true);
		new OMAttribute(this, ATTRIBUTE_OM_CREATED_BY_USER, OMPrimitiveType.STRING,true);
		new OMAttribute(this, ATTRIBUTE_OM_MODIFIED_BY_USER, OMPrimitiveType.STRING,true);
		new OMAttribute(this, ATTRIBUTE_OM_CREATION_TIMESTAMP, OMPrimitiveType.DATE,true);
		new OMAttribute(this, ATTRIBUTE_OM_MODIFICATION_TIMESTAMP, OMPrimitiveType.DATE,true);
		new OMAttribute(this, ATTRIBUTE_OM_OPTIMISTIC_LOCK_ID, OMPrimitiveType.INTEGER,true);
	}
}
