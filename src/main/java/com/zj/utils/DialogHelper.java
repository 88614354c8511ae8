package com.zj.utils;

import android.content.Context;
import android.util.Log;

/**
 * Logs at debug level, under tag DialogHelper, the simple class name of the context a dialog was
 * built on.
 */
public class DialogHelper {

    /** Called by each SDK dialog once it is built. */
    public static void onDialogCreated(Context context) {
        Log.d("DialogHelper", "dialog created on " + context.getClass().getSimpleName());
    }
}
