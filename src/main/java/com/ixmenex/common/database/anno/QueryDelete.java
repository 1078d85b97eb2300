package com.ixmenex.common.database.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The method deletes from each table the rows its @Where parameters and the whereEqual columns
 * (valued from the settings) pick.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface QueryDelete {
    String[] table();

    String[] whereEqual() default {};
}
