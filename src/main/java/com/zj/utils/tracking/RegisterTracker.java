/*
 * Reports a registration and its method through FacebookEvents.logRegistration, the same call
 * LoginTracker makes.
 */
package com.zj.utils.tracking;

import android.content.Context;

import com.zj.utils.analytics.FacebookEvents;

public class RegisterTracker {

    public static void trackRegister(Context context, String method) {
        FacebookEvents.logRegistration(context, method);
    }
}
