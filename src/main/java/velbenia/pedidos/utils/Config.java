/*
 * Holds shared constants for push-notification broadcasts, preference storage and the topic name,
 * plus a process-wide map of cart entries keyed by string and a lazily built number format.
 */
package velbenia.pedidos.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Map;

import velbenia.pedidos.Getset.cartgetset;

public class Config {

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String PUSH_NOTIFICATION = "pushNotification";
    public static final String PUSH_NOTIFICATION_ABRIR = "pushNotificationAbrir";
    public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;
    public static final String COUNT_NOTIFICATION = "notificationCount";
    public static final String SHARED_PREF = "ah_firebase";
    public static final String TOPIC_GLOBAL = "global";
    private static DecimalFormat decimalFormat;
    /**
     * Public and non-final, so any code may change entries or replace the map.
     */
    public static Map<String, cartgetset> cantidades = new HashMap<>();

    public static DecimalFormat getMyDecimalFormat() {
        if (decimalFormat == null) {
            // Built on the first call and reused after that. With the symbols below, 1234567.5
            // formats as 1,234,567.50, and 0.5 formats as 0.50 because of the 0 before the point.
            decimalFormat = new DecimalFormat("###,###,###,###,###,##0.00");

            // Setting the separators explicitly keeps '.' and ',' fixed whatever the device locale
            // is.
            DecimalFormatSymbols simbolos = new DecimalFormatSymbols();
            simbolos.setDecimalSeparator('.');
            simbolos.setPerMill(',');
            simbolos.setGroupingSeparator(',');

            decimalFormat.setDecimalFormatSymbols(simbolos);
        }

        return decimalFormat;
    }
}
