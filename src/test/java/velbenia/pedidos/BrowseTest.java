package velbenia.pedidos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velbenia.pedidos.TestBackend.nextStarted;
import static velbenia.pedidos.TestBackend.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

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
        app = backend.app;
    }

    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    @Test
    public void introAsksForLocationAndExplainsARefusal() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        Button continuar = intro.findViewById(R.id.btnContinuarIntro);

        continuar.performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(intro).getLastRequestedPermission().requestedPermissions[0]);
        intro.onRequestPermissionsResult(shadowOf(intro).getLastRequestedPermission().requestCode, LOCATION,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        continuar.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(nextStartedIsNot(intro, SettingPage.class));

        shadowOf(app).grantPermissions(LOCATION);
        intro.onRequestPermissionsResult(shadowOf(intro).getLastRequestedPermission().requestCode, LOCATION,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(SettingPage.class.getName(), nextStarted(intro).getComponent().getClassName());

        Intro2Activity intro2 = Robolectric.buildActivity(Intro2Activity.class).setup().get();
        intro2.findViewById(R.id.btnContinuarIntro2).performClick();
        assertEquals(SettingPage.class.getName(), nextStarted(intro2).getComponent().getClassName());
        intro2 = Robolectric.buildActivity(Intro2Activity.class).setup().get();
        intro2.onBackPressed();
        assertEquals(IntroActivity.class.getName(), nextStarted(intro2).getComponent().getClassName());
    }

    private static Object nextStartedIsNot(Activity activity, Class<?> cls) {
        for (Intent next = nextStarted(activity); next != null; next = nextStarted(activity)) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) return null;
        }
        return new Object();
    }

    @Test
    public void settingPageStoresLocationAndRadiusThenOpensHome() {
        shadowOf(app).grantPermissions(LOCATION);
        TestBackend.deviceLocation(app, -17.7833, -63.1821);
        SettingPage setting = Robolectric.buildActivity(SettingPage.class).setup().get();
        waitFor(() -> true);
        ((SeekBar) setting.findViewById(R.id.radius_seekBar)).setProgress(4);
        assertEquals("8 Km", ((TextView) setting.findViewById(R.id.txt_radius)).getText().toString());

        setting.findViewById(R.id.btnSeleccionarDireccion).performClick();
        Intent login = nextStarted(setting);
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertEquals("setting", login.getStringExtra("key"));

        setting = Robolectric.buildActivity(SettingPage.class).setup().get();
        waitFor(() -> true);
        ((SeekBar) setting.findViewById(R.id.radius_seekBar)).setProgress(4);
        setting.findViewById(R.id.btn_ib_save).performClick();
        assertEquals("-17.7833", MyPreference.getValor(app, "latitudecur"));
        assertEquals("-63.1821", MyPreference.getValor(app, "longitudecur"));
        assertEquals("8", MyPreference.getValor(app, "radius"));
        assertEquals("BO", MyPreference.getValor(app, "countryCode"));
        assertEquals("Calle Sucre 1, Santa Cruz de la Sierra", MyPreference.getValor(app, "address_name"));
        assertEquals(MainActivity.class.getName(), nextStarted(setting).getComponent().getClassName());
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((restaurentadapter) list.getAdapter()).moviesList.get(i).getName());
        }
        return names;
    }

    private static void layout(android.view.View view, int width, int height) {
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(width, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(height, android.view.View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private MainActivity home() {
        backend.storeLocation(-17.7833, -63.1821);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.listview);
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
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Farmacia Central"), names(list));

        main.findViewById(R.id.img_MainActivity_closeSearch).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 3);

        layout(list, 480, 1600);
        TestBackend.tapRow(list, 2);
        Intent detail = nextStarted(main);
        assertEquals(DetailPage.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("res_id"));
        assertEquals("view", MyPreference.getValor(app, "accion_vista"));
    }

    @Test
    public void mapShowsTheBusinessesAsMarkersAndAnInfoWindowOpensDetail() {
        MainActivity main = home();
        GoogleMap map = ((MapView) main.findViewById(R.id.mapView)).getMap();
        waitFor(() -> map.getMarkers().size() == 3);
        assertTrue(map.getMarkers().get(0).getTitle().startsWith("Pizzería Napoli:1:"));
        assertNotNull(map.showInfoWindow(map.getMarkers().get(0)));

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
        layout(categories, 1600, 200);
        TestBackend.tapRow(categories, 2);
        Intent intent = nextStarted(main);
        assertEquals(Main02Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Bebidas", intent.getStringExtra("name_category"));
        assertEquals("&category_id=3", MyPreference.getValor(app, "SubCategoryId"));

        Main02Activity category = Robolectric.buildActivity(Main02Activity.class, intent).setup().get();
        RecyclerView list = category.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2
                && MyPreference.getValor(app, "order_types_list") != null && MyPreference.getValor(app, "payment_method_list") != null);
        assertEquals(List.of("Pizzería Napoli", "Burger Oriente"), names(list));
        // The rows are laid out on the screen, not only held by the adapter.
        assertTrue(list.isShown() && texts(list).containsAll(List.of("Pizzería Napoli", "Burger Oriente")));
        assertEquals("Bebidas", ((TextView) category.findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void serverErrorsShowTheirMessageAndCode129TheUpdateDialog() throws Exception {
        backend.storeLocation(-17.7833, -63.1821);
        backend.signIn("ana@example.com", "secreto1");
        MyPreference.setAccessToken(app, "expired");
        Robolectric.buildActivity(PaymentQrActivity.class, qrIntent()).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Su sesión no es válida, ingrese nuevamente\n ERR-401"));
        ShadowDialog.getLatestDialog().dismiss();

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
        return new Intent(app, PaymentQrActivity.class).putExtra("id_pedido", "1").putExtra("monto", "10")
                .putExtra("moneda", "Bs").putExtra("order_ticket", "P-00001");
    }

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
