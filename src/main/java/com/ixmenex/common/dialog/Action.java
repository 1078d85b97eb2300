package com.ixmenex.common.dialog;

/**
 * Functional interfaces that return nothing, named by their parameter count.
 */
public interface Action {
    interface P0 {
        void apply();
    }

    interface P1<A> {
        void apply(A a);
    }

    interface P2<A, B> {
        void apply(A a, B b);
    }
}
