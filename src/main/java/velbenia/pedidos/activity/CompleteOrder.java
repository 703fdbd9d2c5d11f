/*
 * Shows the confirmation of an order just placed, using values passed in the starting intent. It
 * clears Config.cantidades and, on first creation only, inserts the order into the local
 * order_detail table. The pay button hands the order id, amount, currency, ticket and the
 * business's payment methods to the payment-method list. The invoice button asks the server for a
 * PDF address and opens it in the PDF viewer. Back and the home button both return to MainActivity
 * with the screens above it cleared.
 */
package velbenia.pedidos.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import velbenia.pedidos.R;
import velbenia.pedidos.activity.methodpayment.ListPaymentMethodActivity;
import velbenia.pedidos.activity.utilview.VerPdfActivity;
import velbenia.pedidos.model.response.ResponseVelbenia;
import velbenia.pedidos.restapi.rest.apitask.SellTask;
import velbenia.pedidos.restapi.rest.utils.Callback;
import velbenia.pedidos.utils.Config;
import velbenia.pedidos.utils.sqliteHelper;

/**
 * Confirmation of a placed order: it shows the order, keeps it in the order_detail table, and
 * leads to paying it and to its invoice.
 */
public class CompleteOrder extends PadreActivity {

    /**
     * All five are read from the intent once in onCreate, then reused by the pay button, the
     * invoice request and the local insert.
     */
    private String orderId, amount, currency, ticket, paymentMethodsBusiness;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_order);
        getSupportActionBar().hide();
        MainActivity.changeStatsBarColor(this);

        Intent intent = getIntent();
        // Extras are looked up by these exact keys. A missing one yields null, which string
        // concatenation shows as the text "null", as in the amount line.
        orderId = intent.getStringExtra("orderid");
        amount = intent.getStringExtra("order_amount");
        currency = intent.getStringExtra("moneda");
        ticket = intent.getStringExtra("orderTicket");
        paymentMethodsBusiness = intent.getStringExtra("payment_methods_business");
        String restName = intent.getStringExtra("restName");
        String resAddress = intent.getStringExtra("resAddress");
        String orderTime = intent.getStringExtra("ordertime");

        ((TextView) findViewById(R.id.txtNumeroPedido)).setText(getString(R.string.txt_pedido_nro, ticket));
        ((TextView) findViewById(R.id.txtNegocioPedido)).setText(restName);
        ((TextView) findViewById(R.id.txtDireccionPedido)).setText(resAddress);
        ((TextView) findViewById(R.id.txtMontoPedido)).setText(currency + " " + amount);
        ((TextView) findViewById(R.id.txtFechaPedido)).setText(orderTime);

        // The order was sent, so the cart is emptied.
        Config.cantidades.clear();
        // Inserting only when there is no saved state stops a rotation or state restore from
        // writing the same order a second time.
        if (savedInstanceState == null) {
            guardarPedido(restName, resAddress, orderTime);
        }

        Button btnPagar = findViewById(R.id.btnPagarPedido);
        // Passes the order on under different keys (id_pedido, monto, order_ticket) from the ones
        // this screen received, while moneda and payment_methods_business keep their names.
        btnPagar.setOnClickListener(v -> {
            Intent pago = new Intent(this, ListPaymentMethodActivity.class);
            pago.putExtra("id_pedido", orderId);
            pago.putExtra("monto", amount);
            pago.putExtra("moneda", currency);
            pago.putExtra("order_ticket", ticket);
            pago.putExtra("payment_methods_business", paymentMethodsBusiness);
            startActivity(pago);
        });

        Button btnFactura = findViewById(R.id.btnFacturaPedido);
        btnFactura.setOnClickListener(v -> verFactura());

        Button btnInicio = findViewById(R.id.btnInicioPedido);
        btnInicio.setOnClickListener(v -> onBackPressed());
    }

    /**
     * Opens a fresh helper, writes one row with the order's seven values, and closes the database,
     * all on the calling thread.
     */
    private void guardarPedido(String restName, String resAddress, String orderTime) {
        ContentValues values = new ContentValues();
        values.put("restaurantName", restName);
        values.put("restaurantAddress", resAddress);
        values.put("orderId", orderId);
        values.put("orderAmount", amount);
        values.put("orderTime", orderTime);
        values.put("orderTicket", ticket);
        values.put("orderCurrency", currency);
        SQLiteDatabase db = new sqliteHelper(this).getWritableDatabase();
        db.insert("order_detail", null, values);
        db.close();
    }

    /**
     * Asks the server for the invoice's address and shows the PDF.
     */
    private void verFactura() {
        // The progress dialog opens first, so each of the two callbacks below closes it.
        openDialogProgress(this);
        mDisposable.add(SellTask.obtenerUrlPdfPedido(this, new Callback<ResponseVelbenia>() {
            @Override
            public void returnResult(ResponseVelbenia resultado) {
                closeDialogProgress(CompleteOrder.this);
                // Only an answer with data and a non-null url opens the viewer. Any other answer
                // just closes the dialog, with no message.
                if (resultado != null && resultado.getData() != null && resultado.getData().getUrl() != null) {
                    Intent pdf = new Intent(CompleteOrder.this, VerPdfActivity.class);
                    pdf.putExtra("pdf_url", resultado.getData().getUrl());
                    // The viewer's title reuses the order-number text built from the ticket, the
                    // same text as the screen's header.
                    pdf.putExtra("titulo", getString(R.string.txt_pedido_nro, ticket));
                    startActivity(pdf);
                }
            }

            @Override
            public void returnError(Throwable throwable) {
                closeDialogProgress(CompleteOrder.this);
                mostrarMensaje(throwable, CompleteOrder.this);
            }
        }, orderId));
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity to the front and removes the
        // screens above it. Together with finish, this keeps back from the home screen from
        // returning here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
