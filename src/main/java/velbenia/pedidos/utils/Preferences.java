package velbenia.pedidos.utils;

import android.content.Context;
import android.content.SharedPreferences;

import velbenia.pedidos.restapi.rest.utils.MyPreference;

/**
 * Key/value store over the same preference file MyPreference writes, so values such as
 * "versionapp" read here are the ones Splash stored.
 */
public class Preferences {

    private final SharedPreferences prefs;

    public Preferences(Context context) {
        prefs = context.getSharedPreferences(MyPreference.PREF_FOOD2, Context.MODE_PRIVATE);
    }

    public void storeDataIntoPreFerance(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getValueFromPreferance(String key) {
        return prefs.getString(key, null);
    }

    /**
     * The currency text of the last business list, never null so callers can strip it from prices.
     */
    public String getCurrency() {
        return prefs.getString("CURRENCY", "");
    }
}
