/*
 * Lists the payment methods a business accepts for one order and opens the chosen payment screen
 * with the order's data. onCreate reads the intent extras into fields before wiring the buttons,
 * so the click handlers and the visibility check use values that are already parsed. The JSON list
 * in payment_methods_business decides which buttons show: "qr" reveals the QR button and "card"
 * reveals the card button. Pressing back returns RESULT_OK to the caller.
 */
package velbenia.pedidos.activity.methodpayment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import velbenia.pedidos.R;
import velbenia.pedidos.activity.PadreActivity;
import velbenia.pedidos.activity.methodpayment.qr.PaymentQrActivity;
import velbenia.pedidos.activity.methodpayment.stripe.CheckoutActivity;
import velbenia.pedidos.utils.DialogShowUtil;

public class ListPaymentMethodActivity extends PadreActivity {
  private final String TAG = ListPaymentMethodActivity.class.getName();

  /*---------------------------
   *       Variables
   *---------------------------*/
  private Integer idPedido;
  private Button btnQr, btnTarjeta;
  private String monto, moneda, orderTicket, base64;
  private List<String> paymentMethodsBusiness;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_list_payment_method);
    getSupportActionBar().hide();
    obtenerDatosIntent();
    initComponents();

    dialogShowUtil = new DialogShowUtil(ListPaymentMethodActivity.this);
  }

  /**
   * Each key is read only when it is present, and idPedido is reset to null first, so a missing
   * id_pedido leaves it null rather than holding an old value.
   */
  private void obtenerDatosIntent() {
    Bundle b = getIntent().getExtras();
    idPedido = null;
    if (b != null) {
      if (b.containsKey("id_pedido")) {
        // The id arrives as a string and is parsed here, so a non-numeric value throws
        // NumberFormatException.
        idPedido = Integer.parseInt(b.getString("id_pedido"));
      }
      if (b.containsKey("monto")) {
        monto = b.getString("monto");
      }
      if (b.containsKey("moneda")) {
        moneda = b.getString("moneda");
      }
      if (b.containsKey("order_ticket")) {
        orderTicket = b.getString("order_ticket");
      }
      if (b.containsKey("payment_methods_business")) {
        // The anonymous TypeToken subclass keeps the generic List<String> type at runtime so Gson
        // builds a list of strings, e.g. ["qr","card"] becomes a two-element list.
        Type listType = new TypeToken<List<String>>() {
        }.getType();
        paymentMethodsBusiness = new Gson().fromJson(b.getString("payment_methods_business"), listType);
      }
    }
  }


  private void initComponents() {

    btnQr = findViewById(R.id.btnQr);
    btnTarjeta = findViewById(R.id.btnTarjeta);

    ImageButton ib_back = findViewById(R.id.ib_back);
    ib_back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });

    btnQr.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent i = new Intent(getApplicationContext(), PaymentQrActivity.class);
        // The id is sent as a string because the QR screen reads it with getString and parses it
        // itself.
        i.putExtra("id_pedido", "" + idPedido);
        i.putExtra("monto", monto);
        i.putExtra("moneda", moneda);
        i.putExtra("order_ticket", orderTicket);
        // Started for a result; the QR screen sets RESULT_OK when it closes.
        startActivityForResult(i, 1200);
      }
    });

    btnTarjeta.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent i = new Intent(getApplicationContext(), CheckoutActivity.class);
        // The card screen reads the id under "order_id" and keeps it as a string, unlike the QR
        // screen's "id_pedido".
        i.putExtra("order_id", "" + idPedido);
        i.putExtra("monto", monto);
        i.putExtra("moneda", moneda);
        i.putExtra("order_ticket", orderTicket);
        startActivity(i);
      }
    });

    // Both buttons are hidden first, so only the methods named in the list appear; List.contains
    // uses equals, so "QR" would not match "qr".
    btnQr.setVisibility(View.GONE);
    btnTarjeta.setVisibility(View.GONE);

    if (paymentMethodsBusiness.contains("qr")) {
      btnQr.setVisibility(View.VISIBLE);
    }
    if (paymentMethodsBusiness.contains("card")) {
      btnTarjeta.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onBackPressed() {
    // Set before super finishes the activity, so the caller receives it.
    setResult(android.app.Activity.RESULT_OK);
    super.onBackPressed();
    finish();
  }

}
