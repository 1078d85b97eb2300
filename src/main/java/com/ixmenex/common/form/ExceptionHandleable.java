package com.ixmenex.common.form;

import android.content.Context;

/**
 * A LocalWork that acts on the data of a failed send (the data-transfer screen hands it over).
 */
public interface ExceptionHandleable {
    void onExceptionAction(Context context, Object data);
}
