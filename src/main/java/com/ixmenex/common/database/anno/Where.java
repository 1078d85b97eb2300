package com.ixmenex.common.database.anno;

import com.ixmenex.common.database.Direction;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The parameter is the value of the parameter :value in the SQL, or of a condition on that column.
 * IN takes a list, LIKE matches the value at the side given by direction.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Where {
    String value();

    Type type() default Type.NORMAL;

    boolean equal() default true;

    Direction direction() default Direction.BOTH;

    enum Type {
        NORMAL, IN, LIKE
    }
}
