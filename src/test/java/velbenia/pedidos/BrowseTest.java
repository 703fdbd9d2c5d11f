/*
 * Robolectric tests drive the intro, location-setting, home list, map, category and payment
 * screens against the TestBackend rule. They check the intents each screen starts, the preferences
 * it stores and the views it shows. Each test takes the application from the rule in setUp. The
 * home helper stores a position before building MainActivity, then waits until the list adapter
 * holds three rows. Results that depend on the network are awaited through waitFor conditions, and
 * started intents are read one at a time with nextStarted. Small helpers read adapter names, force
 * a sized layout before rows are tapped, and gather every text in a view tree.
 */
package velbenia.pedidos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velbenia.pedidos.TestBackend.nextStarted;
import static velbenia.pedidos.TestBackend.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import velbenia.pedidos.Adapter.CategoriasAdapter;
import velbenia.pedidos.Adapter.restaurentadapter;
import velbenia.pedidos.activity.DetailPage;
import velbenia.pedidos.activity.Intro2Activity;
import velbenia.pedidos.activity.IntroActivity;
import velbenia.pedidos.activity.Login;
import velbenia.pedidos.activity.Main02Activity;
import velbenia.pedidos.activity.MainActivity;
import velbenia.pedidos.activity.SettingPage;
import velbenia.pedidos.activity.methodpayment.qr.PaymentQrActivity;
import velbenia.pedidos.restapi.rest.utils.MyPreference;

/** Start, location and browsing the businesses. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceGeocoder.class)
public class BrowseTest {

    @Rule
    public final TestBackend backend = new TestBackend();
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Read here rather than at field setup, since JUnit runs @Before methods inside the rule's
        // statement, after the rule has started.
        app = backend.app;
    }

    /**
     * Both location permissions, in the order the denial and grant results below report them.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    @Test
    public void introAsksForLocationAndExplainsARefusal() {
        // setup() takes the activity through create, start and resume, so its button is attached
        // and can be clicked.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        Button continuar = intro.findViewById(R.id.btnContinuarIntro);

        continuar.performClick();
        // The first click must request location, with fine location first in the requested array.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(intro).getLastRequestedPermission().requestedPermissions[0]);
        // The result uses the request code the activity itself sent, so its handler treats it as
        // the answer to that request; both permissions are denied.
        intro.onRequestPermissionsResult(shadowOf(intro).getLastRequestedPermission().requestCode, LOCATION,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // With a rationale now due, the second click is expected to show an explaining dialog
        // rather than open settings.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        continuar.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // A non-null result means none of the queued intents opened SettingPage, so the refusal
        // did not move the user on.
        assertNotNull(nextStartedIsNot(intro, SettingPage.class));

        // The shadow grant makes later permission checks pass, which agrees with the granted
        // result delivered next.
        shadowOf(app).grantPermissions(LOCATION);
        intro.onRequestPermissionsResult(shadowOf(intro).getLastRequestedPermission().requestCode, LOCATION,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(SettingPage.class.getName(), nextStarted(intro).getComponent().getClassName());

        Intro2Activity intro2 = Robolectric.buildActivity(Intro2Activity.class).setup().get();
        intro2.findViewById(R.id.btnContinuarIntro2).performClick();
        assertEquals(SettingPage.class.getName(), nextStarted(intro2).getComponent().getClassName());
        intro2 = Robolectric.buildActivity(Intro2Activity.class).setup().get();
        // Going back from the second intro reopens the first intro.
        intro2.onBackPressed();
        assertEquals(IntroActivity.class.getName(), nextStarted(intro2).getComponent().getClassName());
    }

    /**
     * Reads started intents until nextStarted gives null; it returns null as soon as one targets
     * cls, and a plain Object when none does. Intents with no component are skipped.
     */
    private static Object nextStartedIsNot(Activity activity, Class<?> cls) {
        for (Intent next = nextStarted(activity); next != null; next = nextStarted(activity)) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) return null;
        }
        return new Object();
    }

    @Test
    public void settingPageStoresLocationAndRadiusThenOpensHome() {
        // A refusal the system no longer asks about is not asked again; a grant restarts the
        // screen in the back stack, so a chosen saved address can come back to it.
        SettingPage asking = Robolectric.buildActivity(SettingPage.class).setup().get();
        // The request made on startup is kept so its identity can be compared after the denial.
        ShadowActivity.PermissionsRequest asked = shadowOf(asking).getLastRequestedPermission();
        asking.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // The same request object means the denial did not trigger a second request.
        assertSame(asked, shadowOf(asking).getLastRequestedPermission());
        shadowOf(app).grantPermissions(LOCATION);
        asking.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The restart after a grant must not carry FLAG_ACTIVITY_NO_HISTORY, so this screen stays
        // in the back stack.
        assertEquals(0, nextStarted(asking).getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY);

        // Every SettingPage built after this reads this device position.
        TestBackend.deviceLocation(app, -17.7833, -63.1821);
        // The radius let go of before the map is ready is drawn once the map comes.
        SettingPage early = Robolectric.buildActivity(SettingPage.class).create().get();
        // create() alone leaves the activity unresumed, so releasing the seek bar here runs the
        // path where the map is not ready; the test fails if that throws.
        SeekBar bar = early.findViewById(R.id.radius_seekBar);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);

        // Cleared so the wait below can only be satisfied by the lookup this new screen starts.
        ShadowDeviceGeocoder.lookupThread = null;
        SettingPage setting = Robolectric.buildActivity(SettingPage.class).setup().get();
        waitFor(() -> ShadowDeviceGeocoder.lookupThread != null);
        // The address lookup blocks, so it runs off the main thread.
        assertNotSame(Looper.getMainLooper().getThread(), ShadowDeviceGeocoder.lookupThread);
        ((SeekBar) setting.findViewById(R.id.radius_seekBar)).setProgress(4);
        // Progress 4 is shown as "8 Km", and the same 8 is saved as the radius below.
        assertEquals("8 Km", ((TextView) setting.findViewById(R.id.txt_radius)).getText().toString());

        setting.findViewById(R.id.btnSeleccionarDireccion).performClick();
        Intent login = nextStarted(setting);
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        // The Login intent carries key "setting" to mark where the choice of address came from.
        assertEquals("setting", login.getStringExtra("key"));

        SettingPage saving = Robolectric.buildActivity(SettingPage.class).setup().get();
        ((SeekBar) saving.findViewById(R.id.radius_seekBar)).setProgress(4);
        // Save answers once the address lookup has come back.
        waitFor(() -> {
            // The click is repeated inside the condition, so saving is retried until the lookup
            // has answered and the latitude is stored.
            saving.findViewById(R.id.btn_ib_save).performClick();
            return MyPreference.getValor(app, "latitudecur") != null;
        });
        List<String> started = new ArrayList<>();
        // Every started component is collected, because saving may start other screens besides
        // MainActivity.
        for (Intent next = nextStarted(saving); next != null; next = nextStarted(saving)) started.add(String.valueOf(next.getComponent()));
        assertEquals("-17.7833", MyPreference.getValor(app, "latitudecur"));
        assertEquals("-63.1821", MyPreference.getValor(app, "longitudecur"));
        assertEquals("8", MyPreference.getValor(app, "radius"));
        // The country code and address come from the address lookup for the device position, not
        // from the seek bar or the map.
        assertEquals("BO", MyPreference.getValor(app, "countryCode"));
        assertEquals("Calle Sucre 1, Santa Cruz de la Sierra", MyPreference.getValor(app, "address_name"));
        assertTrue(started.contains(String.valueOf(new ComponentName(app, MainActivity.class))));
    }

    /**
     * Names are read from the adapter's backing list rather than from views, so this works before
     * any row is laid out.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((restaurentadapter) list.getAdapter()).restaurantList.get(i).getName());
        }
        return names;
    }

    /**
     * An exact measure followed by a layout gives the list a real size, so rows are bound and
     * placed before a row is tapped.
     */
    private static void layout(android.view.View view, int width, int height) {
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(width, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(height, android.view.View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private MainActivity home() {
        // The position is stored before the activity is built so that its first load already has
        // one.
        backend.storeLocation(-17.7833, -63.1821);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.listview);
        // Three is the count of businesses the backend answers with here; every caller of home
        // relies on that.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        return main;
    }

    @Test
    public void listShowsNearbyBusinessesSearchNarrowsAndTapOpensDetail() {
        MainActivity main = home();
        RecyclerView list = main.findViewById(R.id.listview);
        assertEquals(List.of("Pizzería Napoli", "Farmacia Central", "Burger Oriente"), names(list));

        EditText search = main.findViewById(R.id.edit_search);
        search.setText("farmacia");
        // Setting the text is followed by the IME search action, which is what the test uses to
        // run the query.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Farmacia Central"), names(list));

        // Closing the search brings back all three rows.
        main.findViewById(R.id.img_MainActivity_closeSearch).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 3);

        // 1600 pixels of height leave room for all three rows, so position 2 can be tapped.
        layout(list, 480, 1600);
        TestBackend.tapRow(list, 2);
        Intent detail = nextStarted(main);
        assertEquals(DetailPage.class.getName(), detail.getComponent().getClassName());
        // Row 2 opens the business whose id is "2", and the preference below marks the detail as a
        // view.
        assertEquals("2", detail.getStringExtra("res_id"));
        assertEquals("view", MyPreference.getValor(app, "accion_vista"));

        // A row reused for a closed business shows no closing time of the open one before it.
        restaurentadapter rows = (restaurentadapter) list.getAdapter();
        // The business at position 1 is marked closed before binding.
        rows.restaurantList.get(1).setRes_status("closed");
        RecyclerView.ViewHolder holder = rows.onCreateViewHolder(list, rows.getItemViewType(0));
        // One holder binds open position 0 and then closed position 1, so the time text left by
        // the first bind must be cleared by the second.
        rows.onBindViewHolder(holder, 0);
        rows.onBindViewHolder(holder, 1);
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.time)).getText().toString());

        // Appending a page announces every row it adds, for businesses and categories alike.
        List<String> rowsInserted = TestBackend.insertions(rows);
        // Adding two rows to the three already held must produce one insertion event, recorded as
        // "3+2".
        rows.addItem(new ArrayList<>(rows.restaurantList.subList(0, 2)), 0);
        assertEquals(List.of("3+2"), rowsInserted);
        CategoriasAdapter categories = (CategoriasAdapter) ((RecyclerView) main.findViewById(R.id.rvCategorias)).getAdapter();
        // Four categories are expected from the backend before copying two of them.
        waitFor(() -> categories.getItemCount() == 4);
        List<String> categoriesInserted = TestBackend.insertions(categories);
        categories.addItem(new ArrayList<>(categories.categoryList.subList(0, 2)), 0);
        assertEquals(List.of("4+2"), categoriesInserted);
    }

    @Test
    public void aFailedListLoadIsLoadedAgainByPullingToRefresh() throws Exception {
        // Port 0 lets the system choose a free port; every path answers status 200 with an HTML
        // body instead of the data the list reads.
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", ex -> {
            byte[] bytes = "<html>no disponible</html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        broken.start();
        try {
            backend.storeLocation(-17.7833, -63.1821);
            // The app is pointed at the broken server after the location is stored and before the
            // screen loads.
            TestBackend.pointAppAt(app, "http://127.0.0.1:" + broken.getAddress().getPort());
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The failed load shows a toast and leaves the list empty.
            waitFor(() -> ShadowToast.getLatestToast() != null);
            RecyclerView list = main.findViewById(R.id.listview);
            assertEquals(0, list.getAdapter().getItemCount());

            // The working server must be restored before the refresh, or it would fail the same
            // way.
            TestBackend.pointAppAt(app, backend.server.baseUrl());
            SwipeRefreshLayout refresh = main.findViewById(R.id.swipeRefreshLayout);
            // setRefreshing(true) shows the spinner a pull would show; the wait below needs the
            // refresh handler to turn it off.
            refresh.setRefreshing(true);
            // SwipeRefreshLayout does not call its listener when refreshing is set in code, so the
            // private mListener field is read by reflection and called directly.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
            waitFor(() -> list.getAdapter().getItemCount() == 3 && !refresh.isRefreshing());
        } finally {
            // stop(0) closes the broken server without waiting, even when an assertion fails.
            broken.stop(0);
        }
    }

    @Test
    public void mapShowsTheBusinessesAsMarkersAndAnInfoWindowOpensDetail() {
        MainActivity main = home();
        GoogleMap map = ((MapView) main.findViewById(R.id.mapView)).getMap();
        // One marker per business is expected, three in all.
        waitFor(() -> map.getMarkers().size() == 3);
        // The title is colon-separated with the name first; its third field is the distance text
        // the info window must show.
        assertTrue(map.getMarkers().get(0).getTitle().startsWith("Pizzería Napoli:1:"));
        android.view.View window = map.showInfoWindow(map.getMarkers().get(0));
        assertEquals(map.getMarkers().get(0).getTitle().split(":")[2],
                ((TextView) window.findViewById(R.id.txt_distance)).getText().toString());
        // A business without a rating shows its window with the rating empty.
        Marker unrated = map.addMarker(new MarkerOptions().position(new LatLng(-17.78, -63.18))
                .title("Sin nota:9:1.00:Calle 1:-17.78:-63.18")
                .snippet("Sin nota-:Pizza-:1.00-:00:00-:23:59-:30-:null-:null-:open-:Bs"));
        // The snippet separates its fields with "-:" and holds null entries; the window must show
        // an empty rating rather than fail.
        window = map.showInfoWindow(unrated);
        assertEquals("", ((TextView) window.findViewById(R.id.txt_rating)).getText().toString());

        // The info window of the second marker opens the detail of the business with id "3".
        map.clickInfoWindow(map.getMarkers().get(1));
        Intent detail = nextStarted(main);
        assertEquals(DetailPage.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("res_id"));
    }

    @Test
    public void aCategoryOpensItsBusinessesAndCachesOrderOptions() {
        MainActivity main = home();
        RecyclerView categories = main.findViewById(R.id.rvCategorias);
        waitFor(() -> categories.getAdapter().getItemCount() == 4);
        // A wide, short area of 1600 by 200 gives the category row room for all four items.
        layout(categories, 1600, 200);
        TestBackend.tapRow(categories, 2);
        Intent intent = nextStarted(main);
        assertEquals(Main02Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Bebidas", intent.getStringExtra("name_category"));
        // The chosen category is stored as a ready-made query fragment that the next screen reads.
        assertEquals("&category_id=3", MyPreference.getValor(app, "SubCategoryId"));

        // Main02Activity is built with the very intent MainActivity started, so it receives the
        // category name.
        Main02Activity category = Robolectric.buildActivity(Main02Activity.class, intent).setup().get();
        RecyclerView list = category.findViewById(R.id.listview);
        // The wait also covers the order types and payment methods that this screen caches in
        // preferences.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2
                && MyPreference.getValor(app, "order_types_list") != null && MyPreference.getValor(app, "payment_method_list") != null);
        assertEquals(List.of("Pizzería Napoli", "Burger Oriente"), names(list));
        // The rows are laid out on the screen, not only held by the adapter.
        assertTrue(list.isShown() && texts(list).containsAll(List.of("Pizzería Napoli", "Burger Oriente")));
        // The title shows the category name passed in the intent.
        assertEquals("Bebidas", ((TextView) category.findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void serverErrorsShowTheirMessageAndCode129TheUpdateDialog() throws Exception {
        backend.storeLocation(-17.7833, -63.1821);
        backend.signIn("ana@example.com", "secreto1");
        // The stored token is replaced by one the server rejects; the dialog puts the server
        // message and "ERR-401" on separate lines.
        MyPreference.setAccessToken(app, "expired");
        Robolectric.buildActivity(PaymentQrActivity.class, qrIntent()).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Su sesión no es válida, ingrese nuevamente\n ERR-401"));
        // Dismissing matters: the next wait needs a dialog that is showing, and a dismissed one no
        // longer is.
        ShadowDialog.getLatestDialog().dismiss();

        // Requiring version 9.0 is what the test expects to make the server answer with code 129
        // and bring up the update dialog.
        backend.server.setMinAppVersion("9.0");
        PaymentQrActivity qr = Robolectric.buildActivity(PaymentQrActivity.class, qrIntent()).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        android.view.View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Hay una nueva versión de la aplicación, por favor actualícela.",
                ((TextView) dialog.findViewById(R.id.tvMensajeDialogUpdate)).getText().toString());
        dialog.findViewById(R.id.btnUpdateApp).performClick();
        Intent store = nextStarted(qr);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=velbenia.pedidos", store.getDataString());
    }

    private Intent qrIntent() {
        // The order id, amount, currency and ticket are the extras this screen is started with.
        return new Intent(app, PaymentQrActivity.class).putExtra("id_pedido", "1").putExtra("monto", "10")
                .putExtra("moneda", "Bs").putExtra("order_ticket", "P-00001");
    }

    /**
     * Depth-first, parent before children; Buttons and EditTexts count as well, since they extend
     * TextView.
     */
    static List<String> texts(android.view.View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts.addAll(texts(group.getChildAt(i)));
        }
        return texts;
    }
}
