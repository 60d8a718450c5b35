package com.ibm.analytics.oms.exception;

import com.ibm.analytics.oms.model.OMTraitId;

/**
 * This exception should be thrown whenever a Trait ID is looked up and returns null
 */
public class TraitNotFoundException extends OMException 
{
	private static final long serialVersionUID = 3437263628817221050L;
	/**
	 * Fixed at construction; may be null.
	 */
	private final OMTraitId trait_;
	
	public TraitNotFoundException(String message, OMTraitId trait, Throwable cause)
	{
		super(message, cause);
		trait_ = trait;
	}
	
	public TraitNotFoundException(String message, OMTraitId trait)
	{
		super(message);
		trait_ = trait;
	}
	
	/**
	 * Typed as Object although it always holds an OMTraitId or null.
	 */
	public Object getTrait()
	{
		return trait_;
	}
}
