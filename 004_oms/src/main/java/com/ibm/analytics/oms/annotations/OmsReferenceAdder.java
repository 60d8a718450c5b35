/*
 * Documented, runtime-retained annotation for methods with one optional element, the reference
 * name, which defaults to the empty string.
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
public @interface OmsReferenceAdder {
	String referenceName() default "";
}
