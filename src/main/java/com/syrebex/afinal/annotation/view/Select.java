/*
 * Runtime-visible field annotation that holds a required selected string and an optional
 * noSelected string.
 */
package com.syrebex.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Select{
	
	String selected();
	String noSelected() default "";
}
