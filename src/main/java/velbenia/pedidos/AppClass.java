package velbenia.pedidos;

import android.app.Application;

import velbenia.pedidos.utils.Preferences;

/**
 * The application: holds the process-wide preferences every screen reads.
 */
public class AppClass extends Application {

    public static Preferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = new Preferences(this);
    }
}
