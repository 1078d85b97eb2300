package com.ixmenex.common.dialog;

/**
 * Functional interfaces that return a value, named by their parameter count.
 */
public interface Function {
    interface P0<R> {
        R apply();
    }

    interface P1<A, R> {
        R apply(A a);
    }
}
