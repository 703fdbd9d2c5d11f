package velbenia.pedidos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.squareup.picasso.PicassoProvider;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import velbenia.pedidos.restapi.rest.ApiClient;
import velbenia.pedidos.restapi.rest.utils.ApiVelbeniaUtils;
import velbenia.pedidos.restapi.rest.utils.MyPreference;
import velbenia.pedidos.utils.Config;
import velbenia.pedidos.utils.DatosConexion;

/**
 * Test rule: a fresh backend stand-in per test, reached through the app's host_server setting,
 * with the app's process-wide caches emptied so they point at it.
 */
public final class TestBackend extends ExternalResource {

    public StandInServer server;
    public Application app;

    @Override
    protected void before() throws Exception {
        app = RuntimeEnvironment.getApplication();
        installProviders();
        server = new StandInServer(StandInServer.DEFAULT_DATA, 0).start();
        pointAppAt(app, server.baseUrl());
        MyPreference.setValor(app, "versionapp", BuildConfig.VERSION_NAME);
        Config.cantidades.clear();
        // As every launch leaves it (Splash).
        MyPreference.setValor(app, "SubCategoryId", "");
    }

    /**
     * Android creates the providers the manifest declares when the app starts; Robolectric leaves
     * that to the test.
     */
    public static void installProviders() throws Exception {
        // WorkManager is a process-wide singleton bound to the first test's application.
        for (String name : new String[]{"sDefaultInstance", "sDelegatedInstance"}) {
            Field f = WorkManagerImpl.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        Robolectric.setupContentProvider(PicassoProvider.class, "velbenia.pedidos.com.squareup.picasso");
        WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Sets the app's host_server and empties the API caches so the next calls go there. */
    public static void pointAppAt(Context app, String url) throws Exception {
        MyPreference.setValor(app, "host_server", url);
        DatosConexion.SERVIDOR_V4 = url;
        ApiClient.resetToNull();
        for (Field f : ApiVelbeniaUtils.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
    }

    /** Stores a chosen location as SettingPage does. */
    public void storeLocation(double lat, double lon) {
        MyPreference.setValor(app, "latitudecur", "" + lat);
        MyPreference.setValor(app, "longitudecur", "" + lon);
        MyPreference.setValor(app, "address_name", "Calle Sucre 1");
        MyPreference.setValor(app, "countryCode", "BO");
        MyPreference.setValor(app, "radius", "10");
    }

    /** The device's GPS is on and knows where it is. */
    public static void deviceLocation(Context app, double lat, double lon) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Runs the main looper until the condition holds, letting network threads answer. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger tap on a RecyclerView row, which RecyclerTouchListener turns into a click. */
    public static void tapRow(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The insertions an adapter announces from now on, each as "start+count". */
    public static List<String> insertions(RecyclerView.Adapter<?> adapter) {
        List<String> inserted = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start + "+" + count);
            }
        });
        return inserted;
    }

    /** Signs the user in as Login and MyWorker leave it: token, user_json and userid stored. */
    public void signIn(String email, String password) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("password", password);
        String token = http("POST", "/api/login", null, body).getAsJsonObject("data").get("token").getAsString();
        MyPreference.setAccessToken(app, token);
        JsonObject user = http("GET", "/api/profile", token, null).getAsJsonObject("data").getAsJsonObject("user");
        MyPreference.setValor(app, "user_json", user.toString());
        MyPreference.setValor(app, "userid", user.get("id").getAsString());
        MyPreference.setValor(app, "id_user", user.get("id").getAsString());
    }

    /** A request to the stand-in as any client would send it. */
    public JsonObject http(String method, String path, String token, JsonObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The next activity the given one started, or null. */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Builds, creates and shows the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        return controller.setup().get();
    }
}
