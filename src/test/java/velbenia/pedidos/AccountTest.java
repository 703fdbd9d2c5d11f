/*
 * Robolectric tests that drive the account screens end to end against the server run by the
 * TestBackend rule. They cover login and registration through Login, profile editing with a photo
 * pick and crop, adding, editing and deleting saved addresses and choosing one as the location,
 * and favourites read from the local SQLite table. Each test builds activities with Robolectric,
 * fills fields, clicks buttons and uses waitFor to wait for asynchronous work to settle. It then
 * checks both what the screen shows and what the server or MyPreference stored. nextStarted yields
 * the Intent a screen started, so moves between screens are checked by class name without running
 * the next screen.
 */
package velbenia.pedidos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velbenia.pedidos.TestBackend.nextStarted;
import static velbenia.pedidos.TestBackend.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import velbenia.pedidos.Adapter.AddressAdapter;
import velbenia.pedidos.activity.EditProfileActivity;
import velbenia.pedidos.activity.Favourite;
import velbenia.pedidos.activity.Login;
import velbenia.pedidos.activity.ProductList;
import velbenia.pedidos.activity.Profile;
import velbenia.pedidos.activity.SettingPage;
import velbenia.pedidos.activity.address_user.AmAddressActivity;
import velbenia.pedidos.activity.address_user.ListAddressActivity;
import velbenia.pedidos.activity.pedido.EnviarPedidoActivity;
import velbenia.pedidos.model.response.account.User;
import velbenia.pedidos.restapi.rest.utils.MyPreference;
import velbenia.pedidos.utils.sqliteHelper;

/** Log in or register, profile, saved addresses and favourites. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceGeocoder.class)
public class AccountTest {

    /**
     * The rule supplies the application and a running server; its http helper queries that server
     * directly so tests can check what was persisted.
     */
    @Rule
    public final TestBackend backend = new TestBackend();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = backend.app;
        backend.storeLocation(-17.7833, -63.1821);
    }

    /**
     * Login reads the "key" extra to pick where it goes after success: "PlaceOrder" ends at
     * EnviarPedidoActivity and "setting" at SettingPage, as the tests below assert.
     */
    private Login login(String key) {
        return Robolectric.buildActivity(Login.class, new Intent(app, Login.class).putExtra("key", key)).setup().get();
    }

    private static void fill(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void loginChecksFieldsShowsTheServersRefusalAndReturnsToTheOrder() {
        Login login = login("PlaceOrder");
        fill(login, R.id.etEmailLogin, "ana@example.com");
        login.findViewById(R.id.btnIngresar).performClick();
        // An empty password is refused on the form itself with a field error, before any dialog
        // appears.
        assertEquals("Ingrese su contraseña", ((EditText) login.findViewById(R.id.etPasswordLogin)).getError().toString());
        assertNull(ShadowDialog.getLatestDialog());

        fill(login, R.id.etPasswordLogin, "equivocada");
        login.findViewById(R.id.btnIngresar).performClick();
        // A wrong password reaches the server, whose refusal text is shown in a dialog, and no
        // token is stored.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && BrowseTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Correo o contraseña incorrectos"));
        assertNull(MyPreference.getAccessToken(app));
        ShadowDialog.getLatestDialog().dismiss();

        fill(login, R.id.etPasswordLogin, "secreto1");
        login.findViewById(R.id.btnIngresar).performClick();
        // Success finishes Login and starts the screen chosen by the "PlaceOrder" key, with the
        // token and user fields saved in MyPreference.
        waitFor(login::isFinishing);
        assertEquals(EnviarPedidoActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertNotNull(MyPreference.getAccessToken(app));
        assertEquals("1", MyPreference.getValor(app, "userid"));
        assertEquals("Ana", MyPreference.getValor(app, "first_name_user"));
    }

    @Test
    public void registeringCreatesTheAccountAndReturnsToTheLocationScreen() throws Exception {
        Login login = login("setting");
        fill(login, R.id.etEmailLogin, "nuevo@example.com");
        fill(login, R.id.etPasswordLogin, "clave123");
        login.findViewById(R.id.btnRegistrar).performClick();
        // Registration checks the name field before sending, even with email and password filled.
        assertEquals("Ingrese su nombre", ((EditText) login.findViewById(R.id.etNombreLogin)).getError().toString());

        fill(login, R.id.etNombreLogin, "Carla");
        fill(login, R.id.etTelefonoLogin, "70000003");
        login.findViewById(R.id.btnRegistrar).performClick();
        waitFor(login::isFinishing);
        assertEquals(SettingPage.class.getName(), nextStarted(login).getComponent().getClassName());
        // The whole user is kept as JSON under "user_json", so reading it back with Gson checks
        // the registered data.
        User user = new com.google.gson.Gson().fromJson(MyPreference.getValor(app, "user_json"), User.class);
        assertEquals("Carla", user.getFirstName());
        assertEquals("70000003", user.getPhone());
    }

    @Test
    public void profileEditSavesTheDataAndANewPhoto() throws Exception {
        // With no stored user the form asks for the missing data instead of failing.
        EditProfileActivity empty = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        empty.findViewById(R.id.ivAceptar).performClick();
        assertEquals("Ingrese su nombre", ((EditText) empty.findViewById(R.id.etNombres)).getError().toString());

        backend.signIn("ana@example.com", "secreto1");
        Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
        assertEquals("Ana Rojas", ((EditText) profile.findViewById(R.id.input_name)).getText().toString());
        profile.findViewById(R.id.btnEditar).performClick();
        Intent edit = nextStarted(profile);
        // The profile's edit button opens the editor with "accion" set to 1.
        assertEquals(1, edit.getIntExtra("accion", 0));

        // Camera and storage permissions are granted up front so the editor opens without asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class, edit).setup().get();
        waitFor(() -> true);
        fill(editor, R.id.etNombres, "Ana Lucía Rojas");
        fill(editor, R.id.etTelefono, "76543210");

        // A real 8×8 PNG on disk gives the picker result something decodable for the crop step.
        File picked = new File(app.getCacheDir(), "foto.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A picked image that can't be read is let go, and the form stays usable.
        editor.findViewById(R.id.ivPhotoUser).performClick();
        ShadowActivity.IntentForResult unreadable = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).receiveResult(unreadable.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), "no-existe.png"))));
        // Drains every activity started after the unreadable result and checks that none is a crop
        // request.
        for (ShadowActivity.IntentForResult next = shadowOf(editor).getNextStartedActivityForResult(); next != null;
                next = shadowOf(editor).getNextStartedActivityForResult()) {
            assertNotEquals("com.android.camera.action.CROP", next.intent.getAction());
        }

        editor.findViewById(R.id.ivPhotoUser).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // A readable pick makes the editor start a crop request, whose result carries the same
        // file back.
        ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        shadowOf(editor).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        editor.findViewById(R.id.ivAceptar).performClick();
        JsonObject[] user = new JsonObject[1];
        // The upload and the local user update finish asynchronously, so this polls the server
        // profile until its photo URL ends in .jpg and the stored user JSON has caught up too.
        waitFor(() -> {
            try {
                user[0] = backend.http("GET", "/api/profile", MyPreference.getAccessToken(app), null)
                        .getAsJsonObject("data").getAsJsonObject("user");
            } catch (Exception e) {
                // Wrapping in AssertionError lets a failed request fail the test from inside the
                // lambda, which cannot throw checked exceptions.
                throw new AssertionError(e);
            }
            return user[0].get("photo_url").getAsString().endsWith(".jpg")
                    && MyPreference.getValor(app, "user_json").contains(".jpg");
        });
        assertEquals("Ana Lucía Rojas", user[0].get("first_name").getAsString());
        assertEquals("76543210", user[0].get("phone").getAsString());
        assertTrue(user[0].get("photo_url").getAsString().endsWith(".jpg"));
        // The photo URL must actually be served, not only stored.
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(user[0].get("photo_url").getAsString()).openConnection()).getResponseCode());
    }

    /** The add or edit screen started from the list, filled and saved, its result handed back; typeButton 0 keeps the loaded type. */
    private void saveAddress(ListAddressActivity list, String address, String notes, int typeButton) {
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        // Clearing lookupThread means the check below sees the thread of this form's own lookup
        // and not an earlier one.
        ShadowDeviceGeocoder.lookupThread = null;
        AmAddressActivity form = Robolectric.buildActivity(AmAddressActivity.class, started.intent).setup().get();
        EditText addressField = ((TextInputLayout) form.findViewById(R.id.tilAddress)).getEditText();
        // The map's address lookup runs off the main thread and then fills the address field.
        waitFor(() -> addressField.getText().toString().equals("Calle Sucre 1, Santa Cruz de la Sierra"));
        // Fails if the address lookup ran on the main thread.
        assertNotSame(Looper.getMainLooper().getThread(), ShadowDeviceGeocoder.lookupThread);
        addressField.setText(address);
        TextInputLayout tilNotas = form.findViewById(R.id.tilNotas);
        // Notes are emptied so the first save always meets the missing-reference check, whatever
        // the form loaded.
        tilNotas.getEditText().setText("");
        // 0 keeps the type the form loaded.
        if (typeButton != 0) form.findViewById(typeButton).performClick();
        // A first try without a reference is refused; once it is filled the form can be sent again.
        form.findViewById(R.id.btnGuardarDireccion).performClick();
        assertEquals("Ingrese una referencia", tilNotas.getError().toString());
        tilNotas.getEditText().setText(notes);
        // A refused request leaves the form to be sent again as well.
        backend.server.setMinAppVersion("9.0");
        // Raising the server's minimum app version makes it refuse the save; the button being
        // enabled again shows the form recovered.
        form.findViewById(R.id.btnGuardarDireccion).performClick();
        waitFor(() -> form.findViewById(R.id.btnGuardarDireccion).isEnabled());
        // The version is lowered back so the next save is accepted.
        backend.server.setMinAppVersion("1.00.00");
        form.findViewById(R.id.btnGuardarDireccion).performClick();
        waitFor(form::isFinishing);
        // Separately built activities don't exchange results, so the form's result code is handed
        // to the list by hand.
        shadowOf(list).receiveResult(started.intent, shadowOf(form).getResultCode(), null);
    }

    /**
     * Reads the addresses as the server holds them, for comparing with what the list shows.
     */
    private JsonArray serverAddresses() throws Exception {
        return backend.http("GET", "/api/addresses", MyPreference.getAccessToken(app), null)
                .getAsJsonObject("data").getAsJsonArray("addresses");
    }

    @Test
    public void savedAddressesAreAddedEditedDeletedAndOneBecomesTheLocation() throws Exception {
        backend.signIn("ana@example.com", "secreto1");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TestBackend.deviceLocation(app, -17.7900, -63.1700);
        ListAddressActivity list = Robolectric.buildActivity(ListAddressActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rvListaDirecciones);

        // A refusal the system no longer asks about is not asked again.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AmAddressActivity refused = Robolectric.buildActivity(AmAddressActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(refused).getLastRequestedPermission();
        refused.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The same request object still being the last one shows the screen asked nothing more
        // after the denial.
        assertSame(asked, shadowOf(refused).getLastRequestedPermission());
        // Location is granted again so the add forms below can read the device position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        list.findViewById(R.id.btnAgregar).performClick();
        saveAddress(list, "Calle Warnes 10", "Casa azul", R.id.btnHome);
        list.findViewById(R.id.btnAgregar).performClick();
        saveAddress(list, "Av. Busch 500", "Piso 3", R.id.btnOffice);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        // The second address, saved with the office button, is stored with type "office".
        assertEquals("office", serverAddresses().get(1).getAsJsonObject().get("type").getAsString());

        list.findViewById(R.id.rvListaDirecciones).measure(0, 0);
        // The RecyclerView is measured and laid out by hand so findViewByPosition has row views to
        // return.
        rows.layout(0, 0, 480, 800);
        rows.getLayoutManager().findViewByPosition(1).findViewById(R.id.ivMenuActionsAddress).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's edit item is passed straight to the activity's menu handler.
        list.onMenuItemClick(menu.getMenu().findItem(R.id.action_edit_address));
        // typeButton 0 keeps the loaded type, checked below as still "office".
        saveAddress(list, "Av. Busch 520", "Piso 4", 0);
        waitFor(() -> {
            try {
                return serverAddresses().get(1).getAsJsonObject().get("notes").getAsString().equals("Piso 4");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("office", serverAddresses().get(1).getAsJsonObject().get("type").getAsString());


        // The same popup, still tied to row 1, now delivers its delete item.
        list.onMenuItemClick(menu.getMenu().findItem(R.id.action_delete_address));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAceptarDialog2).performClick();
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals(1, serverAddresses().size());

        // Laid out again after the deletion so position 0 is a current view.
        rows.layout(0, 0, 480, 800);
        rows.getLayoutManager().findViewByPosition(0).performClick();
        list.findViewById(R.id.btnSeleccionar).performClick();
        assertTrue(list.isFinishing());
        // Choosing the remaining address stores its latitude and id as the current location, and
        // the list closes.
        assertEquals("-17.79", MyPreference.getValor(app, "latitudecur"));
        assertEquals("" + serverAddresses().get(0).getAsJsonObject().get("id").getAsInt(), MyPreference.getValor(app, "address_id"));

        // Appending addresses announces every row added.
        AddressAdapter adapter = (AddressAdapter) rows.getAdapter();
        List<String> inserted = TestBackend.insertions(adapter);
        // With one row present, appending a one-element list must produce exactly one insertion
        // notice, recorded as "1+1".
        adapter.addItem(new ArrayList<>(adapter.addressUserList), 0);
        assertEquals(List.of("1+1"), inserted);
    }

    @Test
    public void favouritesListTheKeptBusinessesAndReopenTheirMenu() {
        // Two favourites go straight into the local favourite table: one with an empty image and
        // one whose image the server serves.
        ContentValues values = new ContentValues();
        values.put("name", "Farmacia Central");
        values.put("distance", "0.95");
        values.put("image", "");
        values.put("restaurent_id", "3");
        values.put("address", "Calle Junín 12");
        SQLiteDatabase db = new sqliteHelper(app).getWritableDatabase();
        db.insert("favourite", null, values);
        values.put("name", "Burger Oriente");
        values.put("distance", "1.70");
        values.put("image", backend.server.baseUrl() + "/files/category/2.png");
        values.put("restaurent_id", "2");
        db.insert("favourite", null, values);
        db.close();

        Favourite favourite = Robolectric.buildActivity(Favourite.class).setup().get();
        ListView list = favourite.findViewById(R.id.listFavoritos);
        assertEquals(2, list.getAdapter().getCount());
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.txt_name);
        assertEquals("Farmacia Central", name.getText().toString());
        // A row reused from one with a photo shows none for a business without one.
        android.view.View row = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list);
        assertEquals(android.view.View.GONE, row.findViewById(R.id.ivPhotoRestaurant).getVisibility());

        // Tapping a favourite opens ProductList with the row's restaurent_id as detail_id and
        // marks the view as opened from favourites.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent menu = nextStarted(favourite);
        assertEquals(ProductList.class.getName(), menu.getComponent().getClassName());
        assertEquals("3", menu.getStringExtra("detail_id"));
        assertEquals("viewfav", MyPreference.getValor(app, "accion_vista"));

        ProductList products = Robolectric.buildActivity(ProductList.class, menu).setup().get();
        waitFor(() -> true);
        // Back from a menu opened this way starts Favourite again.
        products.onBackPressed();
        assertEquals(Favourite.class.getName(), nextStarted(products).getComponent().getClassName());
    }
}
