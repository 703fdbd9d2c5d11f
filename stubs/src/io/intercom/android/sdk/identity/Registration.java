// Stand-in for the Intercom SDK (a vendor's messaging service): who is registered.
package io.intercom.android.sdk.identity;

import io.intercom.android.sdk.UserAttributes;

public final class Registration {
    public String userId, email;
    public UserAttributes userAttributes;

    public static Registration create() { return new Registration(); }

    public Registration withUserId(String userId) { this.userId = userId; return this; }
    public Registration withEmail(String email) { this.email = email; return this; }
    public Registration withUserAttributes(UserAttributes attributes) { this.userAttributes = attributes; return this; }
}
