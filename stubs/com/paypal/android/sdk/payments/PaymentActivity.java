package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the PayPal SDK's PaymentActivity: it ends at once with RESULT_CANCELED (unpaid).
 * A payment happens only when a result carrying a PaymentConfirmation under
 * EXTRA_RESULT_CONFIRMATION is delivered to the caller.
 */
public class PaymentActivity extends Activity {
    public static final String EXTRA_PAYMENT = "payment";
    public static final String EXTRA_RESULT_CONFIRMATION = "confirmation";
    public static final int RESULT_EXTRAS_INVALID = RESULT_FIRST_USER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
