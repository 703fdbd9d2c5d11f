package velbenia.pedidos;

import android.app.Application;

import androidx.core.content.res.ResourcesCompat;

import com.stripe.android.PaymentConfiguration;

import velbenia.pedidos.activity.MainActivity;
import velbenia.pedidos.utils.Preferences;

/**
 * The application: holds the process-wide preferences, loads the shared typefaces and sets up
 * card payments before any screen runs.
 */
public class AppClass extends Application {

    /** Publishable key of the card payment service; the server may send another with each payment. */
    private static final String STRIPE_PUBLISHABLE_KEY = "pk_test_standin";

    public static Preferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = new Preferences(this);
        MainActivity.tf_opensense_regular = ResourcesCompat.getFont(this, R.font.roboto_regular);
        MainActivity.tf_opensense_medium = ResourcesCompat.getFont(this, R.font.roboto_medium);
        PaymentConfiguration.init(this, STRIPE_PUBLISHABLE_KEY);
    }
}
