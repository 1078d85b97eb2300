package com.ixmenex.common.utils;

/**
 * A background task whose work is all in doInBackground; its result is not used.
 */
public abstract class OnExecuteReturnableCallback extends UsAsync.OnExecuteCallback<Object> {
}
