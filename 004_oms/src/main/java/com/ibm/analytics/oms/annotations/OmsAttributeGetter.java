/*
 * Documented, runtime-retained annotation for methods that carries an attribute name, a
 * description and unique and required flags; every element has a default, so the bare annotation
 * is valid.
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
public @interface OmsAttributeGetter {
	String attributeName() default "";
	boolean unique() default false;
	String description() default "";
	boolean required() default false;
}
