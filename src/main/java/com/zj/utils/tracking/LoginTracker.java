/*
 * Forwards a login, with its method, to the same FacebookEvents.logRegistration call that
 * RegisterTracker uses for registrations.
 */
package com.zj.utils.tracking;

import android.content.Context;

import com.zj.utils.analytics.FacebookEvents;

public class LoginTracker {

    /** A login counts as the user's first event (FacebookEvents forwards it to AppsFlyer). */
    public static void trackLogin(Context context, String method) {
        FacebookEvents.logRegistration(context, method);
    }
}
