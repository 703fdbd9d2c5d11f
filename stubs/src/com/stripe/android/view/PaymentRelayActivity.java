// Stand-in for the Stripe Android SDK (billing): the screen the SDK passes a confirmation
// through; it hands the confirmation straight back as its result.
package com.stripe.android.view;

import android.app.Activity;
import android.os.Bundle;

public class PaymentRelayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, getIntent());
        finish();
    }
}
