package com.zj.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Reads the current orientation and converts dp to pixels by the display density.
 */
public class ScreenUtils {

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds: 7 dp at density 1.5 is 10.5, giving 11 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
