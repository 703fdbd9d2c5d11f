// Stand-in for the Stripe Android SDK's card field (billing): three plain text fields (number,
// MM/YY expiry, CVC); its payment params come from what was typed, null while incomplete.
package com.stripe.android.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.PaymentMethodCreateParams;

public class CardInputWidget extends LinearLayout {
    private final EditText number, expiry, cvc;

    public CardInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        number = field(context, "1234 5678 9012 3456", 3);
        expiry = field(context, "MM/YY", 1);
        cvc = field(context, "CVC", 1);
    }

    private EditText field(Context context, String hint, int weight) {
        EditText e = new EditText(context);
        e.setHint(hint);
        e.setInputType(InputType.TYPE_CLASS_NUMBER);
        addView(e, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return e;
    }

    /**
     * Ignored, since no postal code field exists here, whereas the SDK widget shows or hides one.
     */
    public void setPostalCodeEnabled(boolean enabled) {
    }

    public void setCardHint(String hint) {
        number.setHint(hint);
    }

    public void setCardNumber(String text) { number.setText(text); }
    public void setExpiryDate(int month, int year) { expiry.setText(String.format("%02d/%02d", month, year % 100)); }
    public void setCvcCode(String text) { cvc.setText(text); }

    public void clear() {
        number.setText("");
        expiry.setText("");
        cvc.setText("");
    }

    public PaymentMethodCreateParams getPaymentMethodCreateParams() {
        String digits = number.getText().toString().replaceAll("\\s", "");
        String exp = expiry.getText().toString().trim();
        String code = cvc.getText().toString().trim();
        // An expiry date in the past still passes here, unlike the SDK widget, which rejects it.
        if (!digits.matches("\\d{13,19}") || !luhn(digits) || !exp.matches("(0[1-9]|1[0-2])/\\d{2}")
                || !code.matches("\\d{3,4}")) {
            return null;
        }
        return new PaymentMethodCreateParams(digits, Integer.parseInt(exp.substring(0, 2)),
                2000 + Integer.parseInt(exp.substring(3)), code);
    }

    private static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }
}
