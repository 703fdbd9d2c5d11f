/*
 * Robolectric tests cover a customer signing up as a delivery person, the delivery dashboard and
 * its assigned orders, the availability switch and the profile buttons, and the push messaging
 * service. setUp takes the application from the TestBackend rule and stores a device position.
 * dashboard signs in a second account, marks its delivery account active and saves a messaging
 * token before building DeliveryStatus. customerOrders places an order straight through the
 * backend's HTTP API so that the dashboard has one to list. The push tests feed RemoteMessages to
 * the service and read the saved intent of the single notification, emptying the tray each time.
 */
package velbenia.pedidos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velbenia.pedidos.TestBackend.nextStarted;
import static velbenia.pedidos.TestBackend.waitFor;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import velbenia.pedidos.activity.DeliveryOrderDetail;
import velbenia.pedidos.activity.DeliveryOrderHistory;
import velbenia.pedidos.activity.DeliveryStatus;
import velbenia.pedidos.activity.DeliveryUserProfile;
import velbenia.pedidos.activity.DetailPage;
import velbenia.pedidos.activity.EditProfileActivity;
import velbenia.pedidos.activity.MainActivity;
import velbenia.pedidos.activity.ProductList;
import velbenia.pedidos.activity.Profile;
import velbenia.pedidos.activity.Splash;
import velbenia.pedidos.restapi.rest.utils.MyPreference;
import velbenia.pedidos.utils.MyFirebaseMessagingService;

/** Delivery people and push notifications. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryTest {

    /**
     * JUnit creates a new rule for each test, so server orders and preferences do not carry over
     * between tests.
     */
    @Rule
    public final TestBackend backend = new TestBackend();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = backend.app;
        // Every test starts with a stored latitude; the push test clears it later to change which
        // screen a message opens.
        backend.storeLocation(-17.7833, -63.1821);
    }

    private JsonObject serverUser() throws Exception {
        // Reads the account as the server holds it, with the token the app stored at sign-in, so
        // the assertions check what was saved on the server and not only local state.
        return backend.http("GET", "/api/profile", MyPreference.getAccessToken(app), null).getAsJsonObject("data").getAsJsonObject("user");
    }

    @Test
    public void aCustomerBecomesADeliveryPersonFromTheProfile() throws Exception {
        backend.signIn("ana@example.com", "secreto1");
        Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
        profile.findViewById(R.id.btnRepartidor).performClick();
        Intent edit = nextStarted(profile);
        // Becoming a delivery person opens the editor with accion 3, while the dashboard's own
        // profile button uses 2.
        assertEquals(3, edit.getIntExtra("accion", 0));

        EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class, edit).setup().get();
        waitFor(() -> true);
        ((EditText) editor.findViewById(R.id.etNumeroIdentificacion)).setText("7654321");
        ((EditText) editor.findViewById(R.id.etTipoVehiculo)).setText("Bicicleta");
        ((EditText) editor.findViewById(R.id.etPlacaVehiculo)).setText("S/N");
        ((EditText) editor.findViewById(R.id.etObservaciones)).setText("Solo mañanas");
        // The accept click brings up an AlertDialog whose positive button confirms the request.
        editor.findViewById(R.id.ivAceptar).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The editor finishes only after the change has been saved, and it then starts
        // DeliveryStatus.
        waitFor(editor::isFinishing);

        assertEquals(DeliveryStatus.class.getName(), nextStarted(editor).getComponent().getClassName());
        assertTrue(MyPreference.getValorAsBoolean(app, "isDeliverAccountActive"));
        JsonObject user = serverUser();
        assertEquals(1, user.get("is_delivery").getAsInt());
        // A new delivery account starts out inactive on the server.
        assertEquals("inactive", user.get("delivery_status").getAsString());
        assertEquals("7654321", user.get("identification_number").getAsString());
        // The vehicle details are kept in "custom" as a JSON string, so it is parsed a second time
        // to reach the plate.
        assertEquals("S/N", com.google.gson.JsonParser.parseString(user.get("custom").getAsString())
                .getAsJsonObject().get("placa_vehiculo").getAsString());
    }

    /** Ana orders two Margaritas from business 1; the server gives the order to an active delivery person. */
    private void customerOrders() throws Exception {
        JsonObject login = new JsonObject();
        login.addProperty("email", "ana@example.com");
        login.addProperty("password", "secreto1");
        // The login token is used directly for the order request instead of going through the app.
        String token = backend.http("POST", "/api/login", null, login).getAsJsonObject("data").get("token").getAsString();
        JsonObject line = new JsonObject();
        line.addProperty("ItemId", "101");
        // A quantity of 2 becomes the "2" OrderQuantity extra and the "2 productos" history text.
        line.addProperty("ItemQty", "2");
        line.addProperty("ItemKG", "1");
        JsonArray lines = new JsonArray();
        lines.add(line);
        JsonObject order = new JsonObject();
        order.add("food_desc", lines);
        // A shipping charge of "5" is shown formatted as 5.00 in the order detail.
        order.addProperty("shipping_charges", "5");
        backend.http("POST", "/api/restaurant/1/order", token, order);
    }

    private DeliveryStatus dashboard() throws Exception {
        backend.signIn("luis@example.com", "secreto2");
        // Set locally so the dashboard opens in its active state; the switch test relies on it
        // starting checked.
        MyPreference.setValorAsBoolean(app, "isDeliverAccountActive", true);
        // Saved in the same preferences and key where onNewToken stores the token.
        app.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).edit().putString("regId", "token-luis").commit();
        return Robolectric.buildActivity(DeliveryStatus.class).setup().get();
    }

    @Test
    public void theDashboardListsAssignedOrdersAndAnArrivalClosesOne() throws Exception {
        customerOrders();
        DeliveryStatus status = dashboard();
        ListView orders = status.findViewById(R.id.list_order_info);
        waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 1);
        // A null convertView makes the adapter build a new row to read the order number from.
        TextView number = orders.getAdapter().getView(0, null, orders).findViewById(R.id.txtNumeroOrden);
        assertEquals("P-00001", number.getText().toString());

        orders.performItemClick(orders.getAdapter().getView(0, null, orders), 0, 0);
        Intent open = nextStarted(status);
        assertEquals(DeliveryOrderDetail.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getStringExtra("OrderQuantity"));
        DeliveryOrderDetail detail = Robolectric.buildActivity(DeliveryOrderDetail.class, open).setup().get();
        // The products button becomes enabled once the detail has loaded, so it is used as the
        // signal to go on.
        waitFor(() -> detail.findViewById(R.id.btnVerProductos).isEnabled());
        assertEquals("Costo de envío: 5.00", ((TextView) detail.findViewById(R.id.txtEnvioOrden)).getText().toString());
        detail.findViewById(R.id.btnVerProductos).performClick();
        // The products screen receives the shipping charge as monto_total_delivery.
        assertEquals("5.00", nextStarted(detail).getStringExtra("monto_total_delivery"));

        detail.findViewById(R.id.btnNotificarLlegada).performClick();
        // Reporting arrival marks the first server order completed.
        waitFor(() -> "completed".equals(backend.server.orders().get(0).get("status").getAsString()));

        DeliveryOrderHistory history = Robolectric.buildActivity(DeliveryOrderHistory.class).setup().get();
        ListView finished = history.findViewById(R.id.listHistorial);
        waitFor(() -> finished.getAdapter() != null && finished.getAdapter().getCount() == 1);
        TextView count = finished.getAdapter().getView(0, null, finished).findViewById(R.id.txtCantidadOrden);
        // The finished order shows its product count in the history.
        assertEquals("2 productos", count.getText().toString());
        DeliveryStatus again = Robolectric.buildActivity(DeliveryStatus.class).setup().get();
        ListView pending = again.findViewById(R.id.list_order_info);
        // With no pending orders, the empty-state view is shown and the adapter is empty.
        waitFor(() -> pending.getAdapter() != null && again.findViewById(R.id.vistaNoTienePedido).isShown());
        assertEquals(0, pending.getAdapter().getCount());
    }

    @Test
    public void availabilitySwitchUpdatesTheServerAndTheProfileButtonsOpenTheProfiles() throws Exception {
        DeliveryStatus status = dashboard();
        SwitchCompat available = status.findViewById(R.id.Sw_radius_onoff);
        assertTrue(available.isChecked());
        available.performClick();
        // The switch is disabled while the request runs, so its being enabled again means the
        // server has answered.
        waitFor(() -> available.isEnabled());
        assertFalse(available.isChecked());
        assertEquals("inactive", serverUser().get("delivery_status").getAsString());
        assertTrue(status.findViewById(R.id.vistaActivarPedido).isShown());

        status.findViewById(R.id.btn_deilverb).performClick();
        Intent profile = nextStarted(status);
        assertEquals(DeliveryUserProfile.class.getName(), profile.getComponent().getClassName());
        DeliveryUserProfile delivery = Robolectric.buildActivity(DeliveryUserProfile.class, profile).setup().get();
        // The vehicle number comes from the second account's server profile.
        assertEquals("2345ABC", ((TextView) delivery.findViewById(R.id.txt_vehicle_no)).getText().toString());

        status = Robolectric.buildActivity(DeliveryStatus.class).setup().get();
        status.findViewById(R.id.btn_my_profile).performClick();
        assertEquals(2, nextStarted(status).getIntExtra("accion", 0));
    }

    private MyFirebaseMessagingService service() {
        // setupService creates the service so its callbacks can be called directly.
        return Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    /**
     * Arguments are read as key, value pairs that overwrite the default title and message; an odd
     * count throws ArrayIndexOutOfBoundsException.
     */
    private static RemoteMessage message(String... keyValues) {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Pedidos");
        data.put("message", "Hay novedades");
        for (int i = 0; i < keyValues.length; i += 2) data.put(keyValues[i], keyValues[i + 1]);
        return new RemoteMessage("server", data, null);
    }

    /**
     * Makes this package the only running process, at cached importance in the background case and
     * at foreground importance otherwise; the last push case depends on this.
     */
    private void appInBackground(boolean background) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.pkgList = new String[]{app.getPackageName()};
        process.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /** What a tap on the one notification shown opens; the tray is then emptied. */
    private Intent trayIntent() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        java.util.List<Notification> all = shadowOf(manager).getAllNotifications();
        assertEquals(1, all.size());
        // The PendingIntent's saved intent is the intent a tap would start.
        Intent opens = shadowOf(all.get(0).contentIntent).getSavedIntent();
        // Emptying the tray lets the next call's size check see only the next message's
        // notification.
        manager.cancelAll();
        return opens;
    }

    @Test
    public void pushMessagesOpenTheScreenTheyNameAndKeepTheToken() {
        MyFirebaseMessagingService service = service();
        service.onNewToken("nuevo-token");
        assertEquals("nuevo-token", app.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("regId", null));

        appInBackground(true);
        // A restaurant_id opens the product list, passing that id on as detail_id.
        service.onMessageReceived(message("restaurant_id", "2", "name", "Burger Oriente"));
        Intent opens = trayIntent();
        assertEquals(ProductList.class.getName(), opens.getComponent().getClassName());
        assertEquals("2", opens.getStringExtra("detail_id"));
        service.onMessageReceived(message("view_restaurant_id", "3"));
        assertEquals(DetailPage.class.getName(), trayIntent().getComponent().getClassName());
        // A message with neither id opens the home screen.
        service.onMessageReceived(message());
        assertEquals(MainActivity.class.getName(), trayIntent().getComponent().getClassName());
        MyPreference.setValor(app, "latitudecur", null);
        service.onMessageReceived(message("restaurant_id", "2"));
        // With no stored latitude, the message opens Splash instead of the product list.
        assertEquals(Splash.class.getName(), trayIntent().getComponent().getClassName());

        appInBackground(false);
        service.onMessageReceived(message("restaurant_id", "2"));
        // In the foreground the tap intent carries the pushNotificationAbrir action.
        assertEquals("pushNotificationAbrir", trayIntent().getAction());
    }

    @Test
    public void aPushMessageReloadsTheDashboard() throws Exception {
        DeliveryStatus status = dashboard();
        ListView orders = status.findViewById(R.id.list_order_info);
        // The empty state must show before the order is placed, so the single row found later
        // comes from the reload the push message causes.
        waitFor(() -> status.findViewById(R.id.vistaNoTienePedido).isShown());
        customerOrders();
        // The message key overrides the default text; no order id is sent, only the signal to
        // reload.
        service().onMessageReceived(message("message", "Nuevo pedido"));
        waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 1);
    }
}
