/*
 * Documented, runtime-retained annotation for types that records a class name, a package name, a
 * description and builtIn and isAbstract flags; each element is optional and defaults to empty or
 * false.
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
public @interface OmsClass {
	String className() default "";
	String packageName() default "";
	String description() default "";
	boolean builtIn() default false;
	boolean isAbstract() default false;
}
