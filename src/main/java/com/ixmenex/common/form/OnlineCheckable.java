package com.ixmenex.common.form;

/**
 * A LocalWork whose sent bills the server also keeps, so their state can be checked online.
 */
public interface OnlineCheckable extends LocalWork {
}
