package velbenia.pedidos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velbenia.pedidos.TestBackend.nextStarted;
import static velbenia.pedidos.TestBackend.waitFor;

import android.Manifest;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.stripe.android.view.CardInputWidget;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import velbenia.pedidos.activity.CompleteOrder;
import velbenia.pedidos.activity.DetailPage;
import velbenia.pedidos.activity.Login;
import velbenia.pedidos.activity.Menufragment;
import velbenia.pedidos.activity.ProductList;
import velbenia.pedidos.activity.methodpayment.ListPaymentMethodActivity;
import velbenia.pedidos.activity.methodpayment.qr.PaymentQrActivity;
import velbenia.pedidos.activity.methodpayment.stripe.CheckoutActivity;
import velbenia.pedidos.activity.pedido.EnviarPedidoActivity;
import velbenia.pedidos.activity.pedido.SelectLocationActivity;
import velbenia.pedidos.activity.utilview.VerPdfActivity;
import velbenia.pedidos.restapi.rest.utils.MyPreference;

import velbenia.pedidos.utils.sqliteHelper;

/** A business, its menu, the cart, placing an order and paying for it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceGeocoder.class)
public class OrderTest {

    @Rule
    public final TestBackend backend = new TestBackend();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = backend.app;
        backend.storeLocation(-17.7833, -63.1821);
    }

    private long rows(String table) {
        SQLiteDatabase db = new sqliteHelper(app).getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getLong(0);
        } finally {
            db.close();
        }
    }

    @Test
    public void detailPageShowsTheBusinessKeepsItAsFavouriteAndOpensItsMenu() {
        MyPreference.setValor(app, "accion_vista", "view");
        DetailPage detail = Robolectric.buildActivity(DetailPage.class, new Intent(app, DetailPage.class)
                .putExtra("res_id", "2").putExtra("distance", "1.70")).setup().get();
        TextView address = detail.findViewById(R.id.txtDireccionNegocio);
        waitFor(() -> address.getText().length() > 0);
        assertEquals("Av. Cañoto 210", address.getText().toString());
        assertEquals("Burger Oriente", ((TextView) detail.findViewById(R.id.txtNombreNegocio)).getText().toString());

        detail.findViewById(R.id.btnFavorito).performClick();
        assertEquals(1, rows("favourite"));
        assertFalse(detail.findViewById(R.id.btnFavorito).isEnabled());

        detail.findViewById(R.id.btnVerMenu).performClick();
        Intent menu = nextStarted(detail);
        assertEquals(ProductList.class.getName(), menu.getComponent().getClassName());
        assertEquals("2", menu.getStringExtra("detail_id"));
        assertEquals("Burger Oriente", menu.getStringExtra("restaurent_name"));
    }

    /** The menu of business 1 with its two category tabs loaded. */
    private ProductList openMenu() {
        MyPreference.setValor(app, "accion_vista", "view");
        ProductList menu = Robolectric.buildActivity(ProductList.class, new Intent(app, ProductList.class)
                .putExtra("detail_id", "1").putExtra("restaurent_name", "Pizzería Napoli")).setup().get();
        waitFor(() -> productRows(menu, 0).getCount() == 2 && productRows(menu, 1).getCount() == 2);
        return menu;
    }

    private static ListView productRows(ProductList menu, int tab) {
        List<Fragment> tabs = new java.util.ArrayList<>();
        for (Fragment f : menu.getSupportFragmentManager().getFragments()) if (f instanceof Menufragment) tabs.add(f);
        return tabs.size() <= tab || tabs.get(tab).getView() == null ? new ListView(menu)
                : tabs.get(tab).getView().findViewById(R.id.listProductos);
    }

    private static void tap(ProductList menu, int tab, int row, int button) {
        ListView list = productRows(menu, tab);
        list.getAdapter().getView(row, null, list).findViewById(button).performClick();
        waitFor(() -> true);
    }

    @Test
    public void menuTabsFillTheCartAndTheBadgeCountsItems() {
        ProductList menu = openMenu();
        TextView badge = menu.findViewById(R.id.text_count);
        assertEquals(View.GONE, badge.getVisibility());

        tap(menu, 0, 0, R.id.btnMasProducto);
        tap(menu, 0, 0, R.id.btnMasProducto);
        tap(menu, 1, 0, R.id.btnMasProducto);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
        assertEquals("2", velbenia.pedidos.utils.Config.cantidades.get("101").getFoodprice());
        assertEquals("12.00", velbenia.pedidos.utils.Config.cantidades.get("103").getRestcurrency());

        tap(menu, 1, 0, R.id.btnMenosProducto);
        assertEquals("2", badge.getText().toString());
        assertFalse(velbenia.pedidos.utils.Config.cantidades.containsKey("103"));

        menu.findViewById(R.id.fab).performClick();
        Intent login = nextStarted(menu);
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertEquals("PlaceOrder", login.getStringExtra("key"));
    }

    @Test
    public void belowTheMinimumTheCartShowsTheMinimumInsteadOfOrdering() throws Exception {
        backend.signIn("ana@example.com", "secreto1");
        ProductList menu = openMenu();
        tap(menu, 1, 1, R.id.btnMasProducto);
        menu.findViewById(R.id.fab).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("El monto mínimo de compra es: Bs 30", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.tvMensajeDialog)).getText().toString());
        assertEquals(null, nextStarted(menu));
    }

    /** The order screen after adding two Margaritas and a Limonada, signed in. */
    private EnviarPedidoActivity orderScreen() throws Exception {
        backend.signIn("ana@example.com", "secreto1");
        ProductList menu = openMenu();
        tap(menu, 0, 0, R.id.btnMasProducto);
        tap(menu, 0, 0, R.id.btnMasProducto);
        tap(menu, 1, 0, R.id.btnMasProducto);
        menu.findViewById(R.id.fab).performClick();
        Intent next = nextStarted(menu);
        assertEquals(EnviarPedidoActivity.class.getName(), next.getComponent().getClassName());
        EnviarPedidoActivity order = Robolectric.buildActivity(EnviarPedidoActivity.class, next).setup().get();
        TextView type = order.findViewById(R.id.tvTypeOrder);
        TextView nit = order.findViewById(R.id.tvTituloVatLabel);
        waitFor(() -> type.getText().length() > 0 && nit.getText().toString().equals("NIT")
                && ((TextView) order.findViewById(R.id.tvMetodoPago)).getText().length() > 0);
        return order;
    }

    @Test
    public void anOrderToAChosenPointIsStoredWithTheTotalTheAppShowed() throws Exception {
        EnviarPedidoActivity order = orderScreen();
        assertEquals("Entrega a domicilio", ((TextView) order.findViewById(R.id.tvTypeOrder)).getText().toString());

        order.findViewById(R.id.vistaBtnAgregarDireccion).performClick();
        Intent pick = nextStarted(order);
        assertEquals(SelectLocationActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SelectLocationActivity select = Robolectric.buildActivity(SelectLocationActivity.class, pick).setup().get();
        waitFor(() -> ((MapView) select.findViewById(R.id.mapFragment)).getMap().getMarkers().size() == 1);
        ((MapView) select.findViewById(R.id.mapFragment)).getMap().moveCamera(
                CameraUpdateFactory.newLatLngZoom(new LatLng(-17.8100, -63.1500), 17));
        waitFor(() -> true);
        ((com.google.android.material.textfield.TextInputLayout) select.findViewById(R.id.txt_notes_input))
                .getEditText().setText("Puerta verde");
        select.findViewById(R.id.btnConfirmLocation).performClick();
        assertTrue(select.isFinishing());
        shadowOf(order).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        waitFor(() -> true);
        assertEquals("Puerta verde", ((TextView) order.findViewById(R.id.tvReferenciaAddressLocation)).getText().toString());
        String shown = ((TextView) order.findViewById(R.id.tvTotalOrden)).getText().toString();

        order.findViewById(R.id.btnDeliverySend).performClick();
        waitFor(() -> !backend.server.orders().isEmpty() && order.isFinishing());
        JsonObject stored = backend.server.orders().get(0);
        assertEquals("-17.81", stored.get("lat").getAsString());
        assertEquals("Puerta verde", stored.get("shipping_details").getAsString());
        assertEquals("2", stored.get("order_type").getAsString());
        assertEquals(3, stored.getAsJsonArray("items").size() + 1);
        assertEquals("Bs " + stored.get("total_amount").getAsString(), shown);

        Intent done = nextStarted(order);
        assertEquals(CompleteOrder.class.getName(), done.getComponent().getClassName());
        CompleteOrder complete = Robolectric.buildActivity(CompleteOrder.class, done).setup().get();
        assertEquals("Pedido Nro P-00001", ((TextView) complete.findViewById(R.id.txtNumeroPedido)).getText().toString());
        assertEquals(1, rows("order_detail"));
        assertTrue(velbenia.pedidos.utils.Config.cantidades.isEmpty());
    }

    @Test
    public void aScheduledOrderSendsThePickedDate() throws Exception {
        EnviarPedidoActivity order = orderScreen();
        order.findViewById(R.id.btnAgendarPedido).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View schedule = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        schedule.findViewById(R.id.btnFechaSchedule).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2027, 0, 15);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        schedule.findViewById(R.id.btnTimeSchedule).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(13, 30);
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals("15/1/2027", ((TextView) schedule.findViewById(R.id.btnFechaSchedule)).getText().toString());
        schedule.findViewById(R.id.btnAceptarSchedule).performClick();
        waitFor(() -> !backend.server.orders().isEmpty());
        assertEquals("2027-1-15 13:30:00", backend.server.orders().get(0).get("scheduled_delivery").getAsString());
    }

    private Intent placedOrder() throws Exception {
        EnviarPedidoActivity order = orderScreen();
        order.findViewById(R.id.btnDeliverySend).performClick();
        waitFor(order::isFinishing);
        CompleteOrder complete = Robolectric.buildActivity(CompleteOrder.class, nextStarted(order)).setup().get();
        complete.findViewById(R.id.btnPagarPedido).performClick();
        return nextStarted(complete);
    }

    @Test
    public void payingShowsTheOrdersQrAndACardPaymentComesBackUnpaid() throws Exception {
        Intent pay = placedOrder();
        assertEquals(ListPaymentMethodActivity.class.getName(), pay.getComponent().getClassName());
        ListPaymentMethodActivity methods = Robolectric.buildActivity(ListPaymentMethodActivity.class, pay).setup().get();
        assertEquals(View.VISIBLE, methods.findViewById(R.id.btnQr).getVisibility());
        assertEquals(View.VISIBLE, methods.findViewById(R.id.btnTarjeta).getVisibility());

        methods.findViewById(R.id.btnQr).performClick();
        PaymentQrActivity qr = Robolectric.buildActivity(PaymentQrActivity.class, nextStarted(methods)).setup().get();
        android.widget.ImageView image = qr.findViewById(R.id.ivQrPayment);
        waitFor(() -> image.getDrawable() != null);
        assertEquals(200, image.getDrawable().getIntrinsicWidth());

        methods.findViewById(R.id.btnTarjeta).performClick();
        CheckoutActivity checkout = Robolectric.buildActivity(CheckoutActivity.class, nextStarted(methods)).setup().get();
        waitFor(() -> true);
        CardInputWidget card = checkout.findViewById(R.id.cardInputWidget);
        card.setCardNumber("4242424242424242");
        card.setExpiryDate(12, 2030);
        card.setCvcCode("123");
        checkout.findViewById(R.id.payButton).performClick();
        Intent relay = nextStarted(checkout);
        assertNotNull(relay);
        Intent result = new Intent().putExtras(relay);
        shadowOf(checkout).receiveResult(relay, android.app.Activity.RESULT_OK, result);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(BrowseTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Su pago no fue procesado."));
    }

    @Test
    public void theInvoiceIsDownloadedAndShown() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EnviarPedidoActivity order = orderScreen();
        order.findViewById(R.id.btnDeliverySend).performClick();
        waitFor(order::isFinishing);
        CompleteOrder complete = Robolectric.buildActivity(CompleteOrder.class, nextStarted(order)).setup().get();
        complete.findViewById(R.id.btnFacturaPedido).performClick();
        Intent[] pdf = new Intent[1];
        waitFor(() -> (pdf[0] = nextStarted(complete)) != null);
        assertEquals(VerPdfActivity.class.getName(), pdf[0].getComponent().getClassName());
        assertTrue(pdf[0].getStringExtra("pdf_url").endsWith("/files/invoice/1.pdf"));

        VerPdfActivity viewer = Robolectric.buildActivity(VerPdfActivity.class, pdf[0]).setup().get();
        TextView page = viewer.findViewById(R.id.pdfView);
        waitFor(() -> page.getText().length() > 0);
        assertEquals("PDF Factura P-00001\n1 / 1", page.getText().toString());
    }
}
