package com.ixmenex.common.database.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The method updates the table: @Set parameters are the new values, @Where parameters and the
 * whereEqual columns (valued from the settings) pick the rows.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface QueryUpdate {
    String[] table();

    String[] whereEqual() default {};
}
