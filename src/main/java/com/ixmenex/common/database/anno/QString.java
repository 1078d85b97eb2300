package com.ixmenex.common.database.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The method runs the SQL held in a string resource: the one with this id, or without an id the one
 * named InterfaceName_methodName (StaticQuery.getQuery). Parameters appear in the SQL as :NAME.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface QString {
    int value() default 0;
}
