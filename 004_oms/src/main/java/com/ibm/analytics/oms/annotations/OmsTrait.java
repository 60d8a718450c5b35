/*
 * Documented, runtime-retained annotation for types that records a trait name, a package name and
 * a description, each defaulting to the empty string.
 */
package com.ibm.analytics.oms.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface OmsTrait {
	String traitName() default "";
	String packageName() default "";
	String description() default "";
}
