/*
 * Robolectric shadow that replaces Geocoder for tests: geocoding always reports as present, and
 * any coordinates give one fixed address in Santa Cruz de la Sierra, Bolivia, carrying the
 * latitude and longitude that were asked for.
 */
package velbenia.pedidos;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoding service for tests and the start: every point is in Santa Cruz, Bolivia.
 */
@Implements(Geocoder.class)
public class ShadowDeviceGeocoder {

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    /** The thread of the latest lookup. */
    static volatile Thread lookupThread;

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // Overwritten on each call, so after a lookup a test can read from the volatile field
        // which thread made the latest one.
        lookupThread = Thread.currentThread();
        Address address = new Address(new Locale("es", "BO"));
        address.setAddressLine(0, "Calle Sucre 1, Santa Cruz de la Sierra");
        address.setCountryName("Bolivia");
        address.setCountryCode("BO");
        address.setLocality("Santa Cruz de la Sierra");
        address.setAdminArea("Santa Cruz");
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return Collections.singletonList(address);
    }
}
