/*
 * Creates and versions the app's local SQLite database with six tables: cart, favourite,
 * menu_list, notification, order_detail and order_list. The SQLiteOpenHelper base calls onCreate
 * when the database file has no schema yet, and calls onUpgrade when the stored version is lower
 * than DB_VER. Upgrading drops every table and rebuilds it through onCreate, so no local rows
 * survive a version change.
 */
package velbenia.pedidos.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class sqliteHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "restaurant12.db";
    /**
     * Raising this number makes onUpgrade run on existing installs, which empties all six tables.
     */
    private static final int DB_VER = 4;

    public sqliteHelper(Context context) {
        super(context, DB_NAME, null, DB_VER);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // menuid is UNIQUE, so a second cart row with the same menuid violates the constraint
        // instead of adding a duplicate line.
        db.execSQL( "CREATE TABLE cart (resid INTEGER NOT NULL," +
                "menuid INTEGER NOT NULL UNIQUE,foodid INTEGER NOT NULL,foodname NUMERIC NOT NULL," +
                "foodprice INTEGER NOT NULL,fooddesc TEXT NOT NULL,restcurrency TEXT NOT NULL,kg TEXT);");

        db.execSQL( "CREATE TABLE favourite (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,name TEXT," +
                "category TEXT,timing TEXT,rating TEXT,distance TEXT,image TEXT,restaurent_id TEXT,address TEXT);");

        db.execSQL("CREATE TABLE menu_list (id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT);");

        db.execSQL("CREATE TABLE notification (id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE," +
                "title TEXT,message TEXT,bool TEXT);");

        db.execSQL("CREATE TABLE order_detail (id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE,restaurantName TEXT," +
                "restaurantAddress TEXT,orderId TEXT,orderAmount TEXT,orderTime TEXT,orderTicket TEXT,orderCurrency TEXT);");
        db.execSQL("CREATE TABLE order_list (id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT," +
                "`desc` TEXT,price TEXT,ref_id TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS cart;");
        db.execSQL("DROP TABLE IF EXISTS favourite;");
        db.execSQL("DROP TABLE IF EXISTS menu_list;");
        db.execSQL("DROP TABLE IF EXISTS notification;");
        db.execSQL("DROP TABLE IF EXISTS order_detail;");
        db.execSQL("DROP TABLE IF EXISTS order_list;");

        // Rebuilding through onCreate keeps an upgraded schema identical to a fresh install's.
        onCreate(db);
    }

}
