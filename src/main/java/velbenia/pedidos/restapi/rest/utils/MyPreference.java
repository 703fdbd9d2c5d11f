/*
 * Wraps two private SharedPreferences files. The first holds only the access token. The second is
 * a general key/value store with string, boolean and int helpers. Setters write with apply() and
 * treat a null value as removal. Getters return null, false or 0 for absent keys. Both reset
 * methods wipe the token file, empty the order_detail table through sqliteHelper, then clear the
 * second file; reset first reads a fixed set of radius, version, server and location keys and
 * writes them back, while resetVersionNew keeps nothing.
 */
package velbenia.pedidos.restapi.rest.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import velbenia.pedidos.utils.sqliteHelper;

public class MyPreference {
    /**
     * File holding only the "ACCESSTOKEN" key; both reset methods clear it entirely.
     */
    public static final String PREF_FOOD1 = "Fooddelivery1";
    /**
     * File behind setValor/getValor and their typed variants, and the one reset partially
     * preserves.
     */
    public static final String PREF_FOOD2 = "Fooddelivery2";
    /**
     * Fallback radius used by reset when the second file has no "radius" entry; it is stored as a
     * string, so 100 becomes "100".
     */
    public static final int PREF_RADIUS = 100;

    public static void setAccessToken(Context c, String value) {
        SharedPreferences.Editor editor = c.getSharedPreferences(PREF_FOOD1,
                android.content.Context.MODE_PRIVATE).edit();
        // Removing before the conditional put means a null value leaves no token, while a non-null
        // one replaces the old token, both in a single apply.
        editor.remove("ACCESSTOKEN");
        if (value != null) editor.putString("ACCESSTOKEN", value);
        editor.apply();
    }

    /**
     * Returns null when no token was ever stored, or after setAccessToken(null) or a reset.
     */
    public static String getAccessToken(Context c) {
        SharedPreferences prefs = c.getSharedPreferences(PREF_FOOD1,
                android.content.Context.MODE_PRIVATE);
        return prefs.getString("ACCESSTOKEN", null);
    }

    /**
     * A null value removes the key, so getValor returns null for it afterwards.
     */
    public static void setValor(Context c, String KEY, String value) {
        SharedPreferences.Editor editor = c.getSharedPreferences(PREF_FOOD2,
                android.content.Context.MODE_PRIVATE).edit();
        if (value != null) editor.putString(KEY, value);
        else editor.remove(KEY);

        editor.apply();
    }

    public static void setValorAsBoolean(Context c, String KEY, Boolean value) {
        SharedPreferences.Editor editor = c.getSharedPreferences(PREF_FOOD2,
                android.content.Context.MODE_PRIVATE).edit();
        if (value != null) editor.putBoolean(KEY, value);
        else editor.remove(KEY);

        editor.apply();
    }

    /**
     * Reading a key back with a getter of a different type than it was stored with makes
     * SharedPreferences throw ClassCastException.
     */
    public static void setValorAsInt(Context c, String KEY, Integer value) {
        SharedPreferences.Editor editor = c.getSharedPreferences(PREF_FOOD2,
                android.content.Context.MODE_PRIVATE).edit();
        if (value != null) editor.putInt(KEY, value);
        else editor.remove(KEY);

        editor.apply();
    }

    public static String getValor(Context c, String KEY) {
        return c.getSharedPreferences(PREF_FOOD2, Context.MODE_PRIVATE).getString(KEY, null);
    }

    /**
     * Returns false both for a missing key and for a stored false, so callers cannot tell the two
     * apart.
     */
    public static Boolean getValorAsBoolean(Context c, String KEY) {
        return c.getSharedPreferences(PREF_FOOD2, Context.MODE_PRIVATE).getBoolean(KEY, false);
    }

    /**
     * Returns 0 both for a missing key and for a stored 0.
     */
    public static int getValorAsInt(Context c, String KEY) {
        return c.getSharedPreferences(PREF_FOOD2, Context.MODE_PRIVATE).getInt(KEY, 0);
    }


    /**
     * Each step catches its own exceptions, so a failure in clearing preferences, deleting rows or
     * closing the database still lets the later steps run.
     */
    public static void reset(Context context) {
        // DELETE FROM PREFERENCES
        SharedPreferences prefs;
        SharedPreferences.Editor editor;
        try {
            editor = context.getSharedPreferences(
                    PREF_FOOD1, android.content.Context.MODE_PRIVATE).edit();
            editor.clear();
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // DELETE FROM SQLITE
        sqliteHelper sqlite = new sqliteHelper(context);
        // Opening the database sits outside any try, so an exception here propagates to the caller
        // and the second preference file is left as it was.
        SQLiteDatabase db = sqlite.getWritableDatabase();
        try {
            db.execSQL("DELETE FROM order_detail;");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Each close is guarded separately, so one failing close does not skip the other or
            // the preference cleanup that follows.
            if (null != db && db.isOpen())
                db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            sqlite.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // DELETE FROM PREFERENCES 2, keeping the radius, version, server and location values
        try {
            prefs = context.getSharedPreferences(
                    PREF_FOOD2, Context.MODE_PRIVATE);

            String radius = "100";
            try {
                // Every preserved key is read in its own ClassCastException catch, so a wrongly
                // typed value falls back to its default and the other keys are still kept; for
                // example, an int stored under "radius" is written back as "100".
                radius = prefs.getString("radius", PREF_RADIUS + "");
            } catch (ClassCastException e) {
                radius = "100";
                e.printStackTrace();
            }

            boolean radius_act = false;
            try {
                radius_act = prefs.getBoolean("radius_act", false);
            } catch (ClassCastException e) {
                radius_act = false;
                e.printStackTrace();
            }

            // The default here is "", so a missing version is written back as an empty string,
            // whereas a type mismatch yields null.
            String versionapp = null;
            try {
                versionapp = prefs.getString("versionapp", "");
            } catch (ClassCastException e) {
                versionapp = null;
                e.printStackTrace();
            }

            String hostServer = null;
            try {
                hostServer = prefs.getString("host_server", null);
            } catch (ClassCastException e) {
                hostServer = null;
                e.printStackTrace();
            }

            String countryName = null;
            try {
                countryName = prefs.getString("countryName", null);
            } catch (ClassCastException e) {
                countryName = null;
                e.printStackTrace();
            }

            String countryCode = null;
            try {
                countryCode = prefs.getString("countryCode", null);
            } catch (ClassCastException e) {
                countryCode = null;
                e.printStackTrace();
            }

            String cityName = null;
            try {
                cityName = prefs.getString("cityName", null);
            } catch (ClassCastException e) {
                cityName = null;
                e.printStackTrace();
            }

            String stateName = null;
            try {
                stateName = prefs.getString("stateName", null);
            } catch (ClassCastException e) {
                stateName = null;
                e.printStackTrace();
            }

            String latitude = null;
            try {
                latitude = prefs.getString("latitudecur", null);
            } catch (ClassCastException e) {
                latitude = null;
                e.printStackTrace();
            }

            String longitude = null;
            try {
                longitude = prefs.getString("longitudecur", null);
            } catch (ClassCastException e) {
                longitude = null;
                e.printStackTrace();
            }

            // All values are read before this point because the same editor now clears and
            // rewrites the file; SharedPreferences applies clear() before the puts regardless of
            // call order, so the puts survive.
            editor = prefs.edit();
            editor.clear();

            editor.putString("radius", radius);
            // radius_act goes back as a boolean while radius stays a string, matching the types
            // they were read with.
            editor.putBoolean("radius_act", radius_act);
            // The search text is never preserved; it always comes back as an empty string.
            editor.putString("buscar_txt", "");
            editor.putString("versionapp", versionapp);

            if (hostServer != null)
                editor.putString("host_server", hostServer);

            // putString with a null value acts as a removal, so location keys that were absent
            // before reset remain absent.
            editor.putString("countryName", countryName);
            editor.putString("countryCode", countryCode);
            editor.putString("cityName", cityName);
            editor.putString("stateName", stateName);
            editor.putString("latitudecur", latitude);
            editor.putString("longitudecur", longitude);

            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same first two steps as reset, but the second file is cleared completely, so radius,
     * version, server and location values are lost too.
     */
    public static void resetVersionNew(Context context) {
        // DELETE FROM PREFERENCES
        SharedPreferences.Editor editor;
        try {
            editor = context.getSharedPreferences(
                    PREF_FOOD1, android.content.Context.MODE_PRIVATE).edit();
            editor.clear();
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // DELETE FROM SQLITE
        sqliteHelper sqlite = new sqliteHelper(context);
        SQLiteDatabase db = sqlite.getWritableDatabase();
        try {
            db.execSQL("DELETE FROM order_detail;");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (null != db && db.isOpen())
                db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            sqlite.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // DELETE FROM PREFERENCES 2
        try {
            // With nothing preserved, the typed getters afterwards return null, false or 0 for
            // every key.
            editor = context.getSharedPreferences(
                    PREF_FOOD2, Context.MODE_PRIVATE).edit();
            editor.clear();
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
