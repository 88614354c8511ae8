package com.paypal.android.sdk.payments;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Stand-in for the PayPal SDK's PayPalService: started and stopped by the caller, does nothing here. */
public class PayPalService extends Service {
    public static final String EXTRA_PAYPAL_CONFIGURATION = "paypal_configuration";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
