/*
 * Documented, runtime-retained annotation for methods with the same elements and defaults as
 * OmsReference: names, description, containment, a lower bound of 0 and an upper bound of 1.
 */
package com.ibm.analytics.oms.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface OmsReferenceGetter {
	
	String referenceName() default "";
	String reverseReferenceName() default "";
	String description() default "";
	int lowerBound() default 0;
	int upperBound() default 1;
	boolean isContainment() default false;
	
}
