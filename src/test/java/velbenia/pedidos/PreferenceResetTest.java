/*
 * Tests that MyPreference.reset and resetVersionNew clear session preferences and order rows to
 * different extents, and that sqliteHelper.onUpgrade leaves every table empty. The storeSession
 * helper stores the same preferences and rows before each test; the count helper reads table sizes
 * back.
 */
package velbenia.pedidos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import velbenia.pedidos.restapi.rest.utils.MyPreference;
import velbenia.pedidos.utils.sqliteHelper;

/**
 * Each test fills the app's preferences and database through storeSession before acting.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceResetTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Stores a token, a user id, settings kept across resets, a location, one order_detail row and
     * one favourite row.
     */
    private void storeSession() {
        MyPreference.setAccessToken(context, "token");
        MyPreference.setValor(context, "userid", "7");
        MyPreference.setValor(context, "radius", "40");
        MyPreference.setValor(context, "versionapp", "1.00.59");
        MyPreference.setValor(context, "host_server", "http://127.0.0.1:1");
        MyPreference.setValor(context, "latitudecur", "-17.78");
        MyPreference.setValor(context, "cityName", "Santa Cruz");
        SQLiteDatabase db = new sqliteHelper(context).getWritableDatabase();
        ContentValues order = new ContentValues();
        order.put("orderId", "5");
        db.insert("order_detail", null, order);
        ContentValues fav = new ContentValues();
        fav.put("name", "Pizzeria");
        db.insert("favourite", null, fav);
        db.close();
    }

    /**
     * Counts all rows of a table, then closes the cursor and the database.
     */
    private long count(String table) {
        SQLiteDatabase db = new sqliteHelper(context).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
        c.moveToFirst();
        long n = c.getLong(0);
        c.close();
        db.close();
        return n;
    }

    @Test
    public void resetKeepsRadiusVersionServerAndLocationOnly() {
        storeSession();
        // reset keeps radius, version, host and location, clears the token, user id and order
        // rows, leaves buscar_txt as an empty string and keeps favourites.
        MyPreference.reset(context);

        assertNull(MyPreference.getAccessToken(context));
        assertNull(MyPreference.getValor(context, "userid"));
        assertEquals("40", MyPreference.getValor(context, "radius"));
        assertEquals("1.00.59", MyPreference.getValor(context, "versionapp"));
        assertEquals("http://127.0.0.1:1", MyPreference.getValor(context, "host_server"));
        assertEquals("-17.78", MyPreference.getValor(context, "latitudecur"));
        assertEquals("Santa Cruz", MyPreference.getValor(context, "cityName"));
        assertEquals("", MyPreference.getValor(context, "buscar_txt"));
        assertEquals(0, count("order_detail"));
        assertEquals(1, count("favourite"));
    }

    @Test
    public void resetVersionNewKeepsNothing() {
        storeSession();
        // resetVersionNew also drops radius and host_server, and radius_act reads as false
        // afterwards.
        MyPreference.resetVersionNew(context);

        assertNull(MyPreference.getAccessToken(context));
        assertNull(MyPreference.getValor(context, "radius"));
        assertNull(MyPreference.getValor(context, "host_server"));
        assertFalse(MyPreference.getValorAsBoolean(context, "radius_act"));
        assertEquals(0, count("order_detail"));
    }

    @Test
    public void upgradeRebuildsEveryTableEmpty() {
        storeSession();
        sqliteHelper helper = new sqliteHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Upgrading from version 3 to 4 must leave all six tables empty, including the rows stored
        // just before.
        helper.onUpgrade(db, 3, 4);
        db.close();

        for (String table : new String[]{"cart", "favourite", "menu_list", "notification", "order_detail", "order_list"}) {
            assertEquals(table, 0, count(table));
        }
    }
}
