package com.ixmenex.common.app;

import java.util.Collection;

/**
 * A form that asks before it closes while getCollection() holds unsaved work.
 */
public interface ConfirmCloseable {
    Collection<?> getCollection();
}
