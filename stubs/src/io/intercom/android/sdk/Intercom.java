// Stand-in for the Intercom SDK (a vendor's messaging service that can't be had here): takes
// the calls and keeps who was registered and whether the launcher shows.
package io.intercom.android.sdk;

import io.intercom.android.sdk.identity.Registration;

public final class Intercom {
    public static final int VISIBLE = 0;
    public static final int GONE = 8;
    private static final Intercom client = new Intercom();

    public Registration registration;
    public boolean unidentified;
    public int launcherVisibility = GONE;

    public static Intercom client() { return client; }

    public void registerIdentifiedUser(Registration registration) {
        this.registration = registration;
        unidentified = false;
    }

    public void registerUnidentifiedUser() {
        registration = null;
        unidentified = true;
    }

    public void handlePushMessage() {
    }

    public void setLauncherVisibility(int visibility) {
        launcherVisibility = visibility;
    }
}
