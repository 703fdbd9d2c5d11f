// Stand-in for the Stripe Android SDK (billing, a vendor's service that can't be had here). It
// charges nothing: confirmPayment goes through the relay screen like the SDK does, and the
// result it delivers is always unpaid (the intent still requires a payment method).
package com.stripe.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.StripeIntent;
import com.stripe.android.view.PaymentRelayActivity;

public class Stripe {
    public static final int PAYMENT_REQUEST_CODE = 50000;
    static final String EXTRA_CLIENT_SECRET = "client_secret";

    private final String publishableKey;

    public Stripe(Context context, String publishableKey) {
        this.publishableKey = publishableKey;
    }

    public void confirmPayment(Activity activity, ConfirmPaymentIntentParams params) {
        Intent relay = new Intent(activity, PaymentRelayActivity.class)
                .putExtra(EXTRA_CLIENT_SECRET, params.getClientSecret());
        activity.startActivityForResult(relay, PAYMENT_REQUEST_CODE);
    }

    public boolean onPaymentResult(int requestCode, Intent data, ApiResultCallback<PaymentIntentResult> callback) {
        if (requestCode != PAYMENT_REQUEST_CODE || data == null || !data.hasExtra(EXTRA_CLIENT_SECRET)) {
            return false;
        }
        PaymentIntent intent = new PaymentIntent(data.getStringExtra(EXTRA_CLIENT_SECRET),
                StripeIntent.Status.RequiresPaymentMethod);
        callback.onSuccess(new PaymentIntentResult(intent));
        return true;
    }
}
