// Stand-in for the Stripe Android SDK (billing): the result callback.
package com.stripe.android;

public interface ApiResultCallback<T> {
    void onSuccess(T result);

    void onError(Exception e);
}
