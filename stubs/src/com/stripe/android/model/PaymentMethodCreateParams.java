// Stand-in for the Stripe Android SDK (billing): the card typed into CardInputWidget.
package com.stripe.android.model;

public final class PaymentMethodCreateParams {
    public final String number;
    public final int expMonth, expYear;
    public final String cvc;

    public PaymentMethodCreateParams(String number, int expMonth, int expYear, String cvc) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
    }
}
