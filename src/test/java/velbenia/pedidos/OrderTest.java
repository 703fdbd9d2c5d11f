/*
 * Robolectric tests that drive the ordering flow screen by screen: a business page, its menu tabs,
 * the cart, the order screen, then payment and invoice screens. All requests go to the server held
 * by the TestBackend rule. Each step clicks a real view, reads the Intent the activity started
 * through nextStarted, and builds the next activity from that Intent. The tests share state
 * through the static Config.cantidades map (cart lines keyed by product id), MyPreference values
 * and the local SQLite tables, which the rows helper counts.
 */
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
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import velbenia.pedidos.activity.Cart;
import velbenia.pedidos.Adapter.VentaProductoAdapter;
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
import velbenia.pedidos.utils.DialogShowUtil;

import velbenia.pedidos.utils.sqliteHelper;

/** A business, its menu, the cart, placing an order and paying for it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceGeocoder.class)
public class OrderTest {

    /**
     * The rule provides the Application and the fake server; its server.orders() list holds the
     * JSON body of each order the app posted, in arrival order.
     */
    @Rule
    public final TestBackend backend = new TestBackend();
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Every test starts with a device location stored through the backend rule, before any
        // screen is built.
        app = backend.app;
        backend.storeLocation(-17.7833, -63.1821);
    }

    /**
     * Counts every row of a table in the app's own database; the cursor is closed by
     * try-with-resources and the database in finally, even when the query throws.
     */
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
        // DetailPage and ProductList read the accion_vista preference; with "view" set they build
        // their screen.
        MyPreference.setValor(app, "accion_vista", "view");
        DetailPage detail = Robolectric.buildActivity(DetailPage.class, new Intent(app, DetailPage.class)
                .putExtra("res_id", "2").putExtra("distance", "1.70")).setup().get();
        TextView address = detail.findViewById(R.id.txtDireccionNegocio);
        // The address arrives from the server after setup returns, so the test polls until the
        // TextView is filled.
        waitFor(() -> address.getText().length() > 0);
        assertEquals("Av. Cañoto 210", address.getText().toString());
        assertEquals("Burger Oriente", ((TextView) detail.findViewById(R.id.txtNombreNegocio)).getText().toString());

        detail.findViewById(R.id.btnFavorito).performClick();
        // One click on the favourite button writes one row to the favourite table and then
        // disables the button.
        assertEquals(1, rows("favourite"));
        assertFalse(detail.findViewById(R.id.btnFavorito).isEnabled());

        // The menu Intent carries the business id as detail_id and its display name as
        // restaurent_name, the same extras menuOf passes.
        detail.findViewById(R.id.btnVerMenu).performClick();
        Intent menu = nextStarted(detail);
        assertEquals(ProductList.class.getName(), menu.getComponent().getClassName());
        assertEquals("2", menu.getStringExtra("detail_id"));
        assertEquals("Burger Oriente", menu.getStringExtra("restaurent_name"));
    }

    /** A business's menu, opened from its page. */
    private ProductList menuOf(String id, String name) {
        // Sets the same view action as the detail page test so the menu screen builds its tabs.
        MyPreference.setValor(app, "accion_vista", "view");
        return Robolectric.buildActivity(ProductList.class, new Intent(app, ProductList.class)
                .putExtra("detail_id", id).putExtra("restaurent_name", name)).setup().get();
    }

    /** The menu of business 1 with its two category tabs loaded. */
    private ProductList openMenu() {
        ProductList menu = menuOf("1", "Pizzería Napoli");
        // Business 1 has two category tabs of two products each; waiting for both lists to be
        // filled keeps later taps from hitting an empty ListView.
        waitFor(() -> productRows(menu, 0).getCount() == 2 && productRows(menu, 1).getCount() == 2);
        return menu;
    }

    /**
     * Finds the menu tabs by type, in the order the fragment manager lists them, so tab 0 and tab
     * 1 are the first and second Menufragment.
     */
    private static ListView productRows(ProductList menu, int tab) {
        List<Fragment> tabs = new java.util.ArrayList<>();
        for (Fragment f : menu.getSupportFragmentManager().getFragments()) if (f instanceof Menufragment) tabs.add(f);
        // Returns a fresh, empty ListView while the tab or its view is not there yet, so a waitFor
        // condition reads a count of zero and never a null.
        return tabs.size() <= tab || tabs.get(tab).getView() == null ? new ListView(menu)
                : tabs.get(tab).getView().findViewById(R.id.listProductos);
    }

    /**
     * Clicks one button in one row of one tab.
     */
    private static void tap(ProductList menu, int tab, int row, int button) {
        ListView list = productRows(menu, tab);
        // Builds the row with a null convertView, so each tap gets a new row view bound to the
        // current data; then a waitFor whose condition already holds follows the click.
        list.getAdapter().getView(row, null, list).findViewById(button).performClick();
        waitFor(() -> true);
    }

    @Test
    public void aMenuWithoutItsShopDetailGoesBackInsteadOfCrashing() {
        // Opened with no view action, the screen is never built; back still leaves it.
        ProductList unbuilt = Robolectric.buildActivity(ProductList.class).setup().get();
        // Built with no Intent extras and no view action, back still starts DetailPage.
        unbuilt.onBackPressed();
        assertEquals(DetailPage.class.getName(), nextStarted(unbuilt).getComponent().getClassName());

        // A shop the server doesn't know: chat and share wait for the detail, which fails, and
        // the screen goes back to the shop page.
        MyPreference.setValor(app, "SubCategoryId", "");
        // Business 99 has an empty SubCategoryId preference and is unknown to the server; the chat
        // and share clicks depend on its detail, and the failed fetch finishes the screen.
        ProductList menu = menuOf("99", "Nadie");
        menu.findViewById(R.id.btnWhatsapp).performClick();
        menu.findViewById(R.id.btnCompartir).performClick();
        waitFor(menu::isFinishing);
        Intent back = nextStarted(menu);
        assertEquals(DetailPage.class.getName(), back.getComponent().getClassName());
        // The way back carries the shop id as res_id, the extra DetailPage reads.
        assertEquals("99", back.getStringExtra("res_id"));
    }

    @Test
    public void menuTabsFillTheCartAndTheBadgeCountsItems() {
        ProductList menu = openMenu();
        TextView badge = menu.findViewById(R.id.text_count);
        // The badge stays hidden while the cart is empty.
        assertEquals(View.GONE, badge.getVisibility());

        // Two taps on the first product of tab 0 and one on the first of tab 1 give three units
        // over two products, so the badge reads 3.
        tap(menu, 0, 0, R.id.btnMasProducto);
        tap(menu, 0, 0, R.id.btnMasProducto);
        tap(menu, 1, 0, R.id.btnMasProducto);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
        // Product 101 is the first row of tab 0; its entry's getFoodprice returns 2, the number of
        // taps, and the entry for 103 returns 12.00 from getRestcurrency.
        assertEquals("2", velbenia.pedidos.utils.Config.cantidades.get("101").getFoodprice());
        assertEquals("12.00", velbenia.pedidos.utils.Config.cantidades.get("103").getRestcurrency());

        // One minus tap on 103, which held one unit, removes its key from the map altogether and
        // drops the badge from 3 to 2.
        tap(menu, 1, 0, R.id.btnMenosProducto);
        assertEquals("2", badge.getText().toString());
        assertFalse(velbenia.pedidos.utils.Config.cantidades.containsKey("103"));

        // The cart button while signed out goes to Login with key PlaceOrder.
        menu.findViewById(R.id.fab).performClick();
        Intent login = nextStarted(menu);
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertEquals("PlaceOrder", login.getStringExtra("key"));

        // The order screen opened while signed out sends the user to Login too.
        EnviarPedidoActivity signedOut = Robolectric.buildActivity(EnviarPedidoActivity.class).setup().get();
        // No Intent and no session: the order screen starts Login as soon as it is set up.
        assertEquals(Login.class.getName(), nextStarted(signedOut).getComponent().getClassName());
    }

    @Test
    public void theCartChecksOutWithoutAStoredMinimumAndPricesAShopWithoutZones() throws Exception {
        backend.signIn("ana@example.com", "secreto1");
        ProductList menu = openMenu();
        tap(menu, 0, 0, R.id.btnMasProducto);
        // A null minimum amount must not block checkout.
        MyPreference.setValor(app, "monto_minimo", null);
        Cart cart = Robolectric.buildActivity(Cart.class).setup().get();
        // The checkout button gets its listener only after the cart has loaded, so the test waits
        // for it before clicking.
        waitFor(() -> cart.findViewById(R.id.btn_checkout).hasOnClickListeners());
        cart.findViewById(R.id.btn_checkout).performClick();
        assertEquals(EnviarPedidoActivity.class.getName(), nextStarted(cart).getComponent().getClassName());

        // A shop with no delivery zones and an empty minimum: its menu opens and the cart total
        // follows the items.
        velbenia.pedidos.utils.Config.cantidades.clear();
        // Clearing the cart map first keeps business 1's line out of this second cart.
        ProductList far = menuOf("4", "Pizzas del Altiplano");
        waitFor(() -> productRows(far, 0).getCount() == 1);
        tap(far, 0, 0, R.id.btnMasProducto);
        Cart farCart = Robolectric.buildActivity(Cart.class).setup().get();
        ListView rows = farCart.findViewById(R.id.list_cart);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        // The plus in the cart row raises the single product from one unit to two, and the total
        // shown is for the two units.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btn_plus).performClick();
        assertEquals("Bs 100.00", ((TextView) farCart.findViewById(R.id.tvTotalOrden)).getText().toString());
    }

    @Test
    public void belowTheMinimumTheCartShowsTheMinimumInsteadOfOrdering() throws Exception {
        backend.signIn("ana@example.com", "secreto1");
        ProductList menu = openMenu();
        // One unit of the second product on tab 1 stays below business 1's minimum, so the cart
        // button shows the minimum dialog instead of opening the order screen.
        tap(menu, 1, 1, R.id.btnMasProducto);
        menu.findViewById(R.id.fab).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("El monto mínimo de compra es: Bs 30", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.tvMensajeDialog)).getText().toString());
        // Nothing is started while the dialog is up.
        assertEquals(null, nextStarted(menu));
    }

    /** The order screen after adding two Margaritas and a Limonada, signed in. */
    private EnviarPedidoActivity orderScreen() throws Exception {
        // Signs in first, so the cart button leads to the order screen and not to Login.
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
        // The order type, the NIT label and the payment method each arrive from the server; the
        // screen is ready only when all three are shown.
        waitFor(() -> type.getText().length() > 0 && nit.getText().toString().equals("NIT")
                && ((TextView) order.findViewById(R.id.tvMetodoPago)).getText().length() > 0);
        return order;
    }

    @Test
    public void anOrderToAChosenPointIsStoredWithTheTotalTheAppShowed() throws Exception {
        EnviarPedidoActivity order = orderScreen();
        // Delivery is the order type this shop offers first.
        assertEquals("Entrega a domicilio", ((TextView) order.findViewById(R.id.tvTypeOrder)).getText().toString());

        order.findViewById(R.id.vistaBtnAgregarDireccion).performClick();
        Intent pick = nextStarted(order);
        assertEquals(SelectLocationActivity.class.getName(), pick.getComponent().getClassName());
        // Location permissions are granted before the picker is built, so it can place its marker
        // when it starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SelectLocationActivity select = Robolectric.buildActivity(SelectLocationActivity.class, pick).setup().get();
        // Waits until the map shows its single marker before moving the camera.
        waitFor(() -> ((MapView) select.findViewById(R.id.mapFragment)).getMap().getMarkers().size() == 1);
        ((MapView) select.findViewById(R.id.mapFragment)).getMap().moveCamera(
                CameraUpdateFactory.newLatLngZoom(new LatLng(-17.8100, -63.1500), 17));
        waitFor(() -> true);
        ((com.google.android.material.textfield.TextInputLayout) select.findViewById(R.id.txt_notes_input))
                .getEditText().setText("Puerta verde");
        // Confirming takes the camera centre and the note as the result and finishes the picker.
        select.findViewById(R.id.btnConfirmLocation).performClick();
        assertTrue(select.isFinishing());
        // Feeds the picker's result back to the order screen against the Intent that started it,
        // as the framework would on return.
        shadowOf(order).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        waitFor(() -> true);
        assertEquals("Puerta verde", ((TextView) order.findViewById(R.id.tvReferenciaAddressLocation)).getText().toString());
        String shown = ((TextView) order.findViewById(R.id.tvTotalOrden)).getText().toString();

        order.findViewById(R.id.btnDeliverySend).performClick();
        // The order is posted and the screen finishes; both must have happened before the stored
        // body is read.
        waitFor(() -> !backend.server.orders().isEmpty() && order.isFinishing());
        JsonObject stored = backend.server.orders().get(0);
        // The stored latitude is the camera centre, -17.8100, sent as -17.81.
        assertEquals("-17.81", stored.get("lat").getAsString());
        assertEquals("Puerta verde", stored.get("shipping_details").getAsString());
        assertEquals("2", stored.get("order_type").getAsString());
        // The stored items array holds two entries, one per product, so its size plus one is 3.
        assertEquals(3, stored.getAsJsonArray("items").size() + 1);
        // The total the screen showed is Bs followed by the exact total_amount the server stored,
        // so both come from the same figure.
        assertEquals("Bs " + stored.get("total_amount").getAsString(), shown);

        Intent done = nextStarted(order);
        assertEquals(CompleteOrder.class.getName(), done.getComponent().getClassName());
        CompleteOrder complete = Robolectric.buildActivity(CompleteOrder.class, done).setup().get();
        assertEquals("Pedido Nro P-00001", ((TextView) complete.findViewById(R.id.txtNumeroPedido)).getText().toString());
        // A placed order leaves one row in order_detail and an empty cart map.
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
        // DatePickerDialog months start at 0, so month 0 is shown and sent as month 1, as both
        // checks below expect.
        date.updateDate(2027, 0, 15);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        schedule.findViewById(R.id.btnTimeSchedule).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(13, 30);
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        // The date button shows the picked day as day/month/year, without zero padding.
        assertEquals("15/1/2027", ((TextView) schedule.findViewById(R.id.btnFechaSchedule)).getText().toString());
        schedule.findViewById(R.id.btnAceptarSchedule).performClick();
        waitFor(() -> !backend.server.orders().isEmpty());
        // The sent value joins the picked date and time, with seconds fixed at 00.
        assertEquals("2027-1-15 13:30:00", backend.server.orders().get(0).get("scheduled_delivery").getAsString());
    }

    @Test
    public void theOrderScreenWaitsForItsCartAndOrdersFromAShopWithoutInvoicing() throws Exception {
        backend.signIn("ana@example.com", "secreto1");
        ProductList far = menuOf("4", "Pizzas del Altiplano");
        waitFor(() -> productRows(far, 0).getCount() == 1);
        tap(far, 0, 0, R.id.btnMasProducto);
        far.findViewById(R.id.fab).performClick();
        Intent next = nextStarted(far);

        // The cart is read in the background, and here the screen resumes before that has run.
        List<Runnable> held = new ArrayList<>();
        // Every background task is put in the held list instead of running, so setup completes
        // while the cart is still unread.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        EnviarPedidoActivity order = Robolectric.buildActivity(EnviarPedidoActivity.class, next).setup().get();
        // Resuming before the cart is read must not finish the screen.
        assertFalse(order.isFinishing());
        ShadowPausedAsyncTask.reset();
        // Restores the normal executor, then runs the held tasks, which read the cart.
        held.forEach(Runnable::run);
        TextView type = order.findViewById(R.id.tvTypeOrder);
        waitFor(() -> type.getText().length() > 0 && order.findViewById(R.id.btnDeliverySend).hasOnClickListeners());

        order.findViewById(R.id.btnDeliverySend).performClick();
        waitFor(() -> !backend.server.orders().isEmpty());
        JsonObject stored = backend.server.orders().get(0);
        assertEquals("2", stored.get("order_type").getAsString());
        // One unit from business 4, which issues no invoices, is posted as a delivery order with a
        // total of 50.00.
        assertEquals("50.00", stored.get("total_amount").getAsString());
    }

    @Test
    public void aServiceRowHasNoPlusAndAppendedRowsAreAnnounced() throws Exception {
        backend.signIn("ana@example.com", "secreto1");
        ProductList pharmacy = menuOf("3", "Farmacia Central");
        waitFor(() -> productRows(pharmacy, 0).getCount() == 1 && productRows(pharmacy, 1).getCount() == 1);
        tap(pharmacy, 0, 0, R.id.btnMasProducto);
        tap(pharmacy, 1, 0, R.id.btnMasProducto);
        pharmacy.findViewById(R.id.fab).performClick();
        EnviarPedidoActivity order = Robolectric.buildActivity(EnviarPedidoActivity.class, nextStarted(pharmacy)).setup().get();
        RecyclerView rows = order.findViewById(R.id.rvListaCar);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        VentaProductoAdapter adapter = (VentaProductoAdapter) rows.getAdapter();

        // A holder that showed the medicine and is reused for the service keeps no plus button.
        List<String> ids = new ArrayList<>(velbenia.pedidos.utils.Config.cantidades.keySet());
        // One holder made for the view type of position 0 and bound twice, first to product 301
        // and then to 302, is how a RecyclerView reuses a row.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(rows, adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, ids.indexOf("301"));
        // Indexes come from the map's key order, which the adapter's positions are taken to
        // follow.
        adapter.onBindViewHolder(holder, ids.indexOf("302"));
        holder.itemView.findViewById(R.id.btn_plus).performClick();
        // After binding the service row, the plus click leaves the medicine 301 at one unit.
        assertEquals("1", velbenia.pedidos.utils.Config.cantidades.get("301").getFoodprice());

        // Records each insert the adapter announces, in the form the test helper writes.
        List<String> inserted = TestBackend.insertions(adapter);
        adapter.addItem(new ArrayList<>(velbenia.pedidos.utils.Config.cantidades.values()), 0);
        // Appending the two current lines to the adapter is announced once, as the single entry
        // 2+2.
        assertEquals(java.util.Collections.singletonList("2+2"), inserted);
    }

    /**
     * Places the standard two-product order, opens the confirmation, taps pay and returns the
     * Intent that tap started.
     */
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
        // Paying a placed order opens the method list, which offers both QR and card.
        Intent pay = placedOrder();
        assertEquals(ListPaymentMethodActivity.class.getName(), pay.getComponent().getClassName());
        ListPaymentMethodActivity methods = Robolectric.buildActivity(ListPaymentMethodActivity.class, pay).setup().get();
        assertEquals(View.VISIBLE, methods.findViewById(R.id.btnQr).getVisibility());
        assertEquals(View.VISIBLE, methods.findViewById(R.id.btnTarjeta).getVisibility());

        methods.findViewById(R.id.btnQr).performClick();
        PaymentQrActivity qr = Robolectric.buildActivity(PaymentQrActivity.class, nextStarted(methods)).setup().get();
        android.widget.ImageView image = qr.findViewById(R.id.ivQrPayment);
        waitFor(() -> image.getDrawable() != null);
        // The QR image for the order is 200 pixels wide.
        assertEquals(200, image.getDrawable().getIntrinsicWidth());

        methods.findViewById(R.id.btnTarjeta).performClick();
        Intent card = nextStarted(methods);
        // Without the server's client secret, here for an order it doesn't know, nothing is paid.
        CheckoutActivity unknown = Robolectric.buildActivity(CheckoutActivity.class, new Intent(card).putExtra("order_id", "99")).setup().get();
        // The card is filled the same way for both checkouts, so the outcome depends only on the
        // order id.
        fillCard(unknown);
        waitFor(() -> true);
        unknown.findViewById(R.id.payButton).performClick();
        // Order 99 gets no client secret from the server, so pay starts nothing.
        assertEquals(null, nextStarted(unknown));

        CheckoutActivity checkout = Robolectric.buildActivity(CheckoutActivity.class, card).setup().get();
        fillCard(checkout);
        Intent[] started = new Intent[1];
        // Pay is clicked on each poll until it starts an activity, since it can only proceed once
        // the server's data has arrived.
        waitFor(() -> {
            checkout.findViewById(R.id.payButton).performClick();
            return (started[0] = nextStarted(checkout)) != null;
        });
        Intent relay = started[0];
        // The reply copies the extras of the Intent that was started and is returned with
        // RESULT_OK.
        Intent result = new Intent().putExtras(relay);
        shadowOf(checkout).receiveResult(relay, android.app.Activity.RESULT_OK, result);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // After this RESULT_OK reply, the checkout shows a dialog saying the payment was not
        // processed.
        assertTrue(BrowseTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Su pago no fue procesado."));
    }

    /**
     * Sets number, expiry month and year, and CVC on the card widget.
     */
    private static void fillCard(CheckoutActivity checkout) {
        CardInputWidget card = checkout.findViewById(R.id.cardInputWidget);
        card.setCardNumber("4242424242424242");
        card.setExpiryDate(12, 2030);
        card.setCvcCode("123");
    }

    @Test
    public void theInvoiceIsDownloadedAndShown() throws Exception {
        EnviarPedidoActivity order = orderScreen();
        order.findViewById(R.id.btnDeliverySend).performClick();
        waitFor(order::isFinishing);
        CompleteOrder complete = Robolectric.buildActivity(CompleteOrder.class, nextStarted(order)).setup().get();
        complete.findViewById(R.id.btnFacturaPedido).performClick();
        Intent[] pdf = new Intent[1];
        // The invoice link is fetched from the server, so the test polls until the viewer is
        // started.
        waitFor(() -> (pdf[0] = nextStarted(complete)) != null);
        assertEquals(VerPdfActivity.class.getName(), pdf[0].getComponent().getClassName());
        // The viewer gets the invoice path for order 1.
        assertTrue(pdf[0].getStringExtra("pdf_url").endsWith("/files/invoice/1.pdf"));

        // The viewer asks for storage first and downloads once it is granted.
        VerPdfActivity viewer = Robolectric.buildActivity(VerPdfActivity.class, pdf[0]).setup().get();
        // Without storage permission the viewer stays open and waits for the permission answer.
        assertFalse(viewer.isFinishing());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission is granted on the shadow first, then the callback is sent with the
        // viewer's own request code.
        viewer.onRequestPermissionsResult(VerPdfActivity.REQUEST_WRITE_EXTERNAL_STORAGE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        TextView page = viewer.findViewById(R.id.pdfView);
        waitFor(() -> page.getText().length() > 0);
        assertEquals("PDF Factura P-00001\n1 / 1", page.getText().toString());

        // A download that can't connect shows no earlier invoice in its place and closes the progress.
        VerPdfActivity missing = Robolectric.buildActivity(VerPdfActivity.class,
                new Intent(pdf[0]).putExtra("pdf_url", "http://127.0.0.1:1/factura.pdf")).setup().get();
        // Nothing listens on port 1 of the loopback address, so the download fails; the progress
        // dialog is then no longer showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", ((TextView) missing.findViewById(R.id.pdfView)).getText().toString());

        // A loading dialog shown and closed from a worker thread does not stay up.
        DialogShowUtil dialogs = new DialogShowUtil(missing);
        // Showing and closing the progress dialog from one thread, back to back, must leave it
        // inactive once the main looper has run.
        Thread worker = new Thread(() -> {
            dialogs.mostrarProgressDialog();
            dialogs.cerrarProgressDialogDialog();
        });
        worker.start();
        worker.join();
        waitFor(() -> true);
        assertFalse(dialogs.isActivoProgressDialog());
    }
}
