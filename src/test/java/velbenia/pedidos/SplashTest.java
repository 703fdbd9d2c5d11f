/*
 * Robolectric tests of where Splash sends the user and which preferences it leaves stored. Each
 * test gets a fresh TestBackend rule, whose before() runs ahead of setUp. The test then starts
 * Splash, lets three seconds of fake main-looper time pass, and reads the first activity Splash
 * started. The expected target is IntroActivity on a first launch or after a version change,
 * MainActivity with a stored location, and DeliveryStatus for an active delivery account.
 */
package velbenia.pedidos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import velbenia.pedidos.activity.DeliveryStatus;
import velbenia.pedidos.activity.IntroActivity;
import velbenia.pedidos.activity.MainActivity;
import velbenia.pedidos.activity.Splash;
import velbenia.pedidos.restapi.rest.utils.MyPreference;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Rule
    public final TestBackend backend = new TestBackend();
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = backend.app;
        // The rule's before() stores the current version. Clearing it here, after the rule has
        // run, makes each test start as a fresh install unless the test stores a version itself.
        MyPreference.setValor(app, "versionapp", null);
    }

    /** Runs Splash as the launcher does, with the language already applied, and returns where it went. */
    private Intent launch() {
        Splash splash = Robolectric.buildActivity(Splash.class, new Intent(app, Splash.class).putExtra("hecho", "true"))
                .setup().get();
        // Moves the paused main looper three seconds ahead, so any delayed work Splash posted
        // within that time runs before the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstLaunchGoesToIntroAndStoresLanguageAndVersion() {
        // An English device keeps the default resources, so Splash goes on without a restart.
        Splash first = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(BuildConfig.VERSION_NAME, MyPreference.getValor(app, "versionapp"));
        assertEquals(backend.server.baseUrl(), MyPreference.getValor(app, "host_server"));
        // The first launch's reset clears the language, and the next launch stores it again.
        launch();
        assertEquals("en", MyPreference.getValor(app, "idioma_sel"));
    }

    @Test
    public void versionChangeResetsStoredSession() {
        // This stored version differs from BuildConfig.VERSION_NAME, so the launch counts as an
        // upgrade, and the session and location stored next are what its reset must clear.
        MyPreference.setValor(app, "versionapp", "1.00.58");
        MyPreference.setValor(app, "userid", "1");
        MyPreference.setAccessToken(app, "old");
        backend.storeLocation(-17.78, -63.18);

        Intent next = launch();
        assertNull(MyPreference.getValor(app, "userid"));
        assertNull(MyPreference.getAccessToken(app));
        assertNull(MyPreference.getValor(app, "latitudecur"));
        assertEquals(BuildConfig.VERSION_NAME, MyPreference.getValor(app, "versionapp"));
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void storedLocationGoesHomeAndDeliveryAccountToDashboard() {
        // A stored version that matches the current one avoids the reset seen in
        // versionChangeResetsStoredSession, so the location stored next stays in place.
        MyPreference.setValor(app, "versionapp", BuildConfig.VERSION_NAME);
        backend.storeLocation(-17.78, -63.18);
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());

        MyPreference.setValorAsBoolean(app, "isDeliverAccountActive", true);
        assertEquals(DeliveryStatus.class.getName(), launch().getComponent().getClassName());
    }
}
