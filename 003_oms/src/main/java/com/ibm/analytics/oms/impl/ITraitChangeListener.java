package com.ibm.analytics.oms.impl;

import com.ibm.analytics.oms.model.OMTraitType;

/**
 * Interface to notify a trait cache that a trait type
 * has changed, so that it can update itself.
 * 
 *
 *
 */
interface ITraitChangeListener {

	/**
	 * Called when a trait type changes so the listener can refresh its state.
	 */
	void traitChanged(OMTraitType trait);

}
