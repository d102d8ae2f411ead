/*
 * Runtime-visible field annotation that marks a many-to-one reference and takes an optional column
 * name.
 */
package com.syrebex.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ManyToOne {

	String column() default "";
}
