package com.ibm.analytics.oms.impl.util;

import com.ibm.analytics.oms.instance.IOMInstance;
import com.ibm.analytics.oms.model.OMClassType;

/**
 * The target of a reference: the modeled Java class and the class type it converts to.
 */
public class ReferenceConversionResult {
	private final Class<? extends IOMInstance> type_;
	private final OMClassType convertedType_;

	public ReferenceConversionResult(Class<? extends IOMInstance> type, OMClassType convertedType) {
		type_ = type;
		convertedType_ = convertedType;
	}

	public Class<? extends IOMInstance> getType() {
		return type_;
	}

	public OMClassType getConvertedType() {
		return convertedType_;
	}
}
