/*
 * Collects card details for one order and confirms its payment intent with the Stripe SDK.
 * onCreate reads the order extras and the stored user JSON and fills the form. startCheckout then
 * asks the backend for the order's client secret on an OkHttp background thread and wires the pay
 * button. PayCallback delivers the server answer to onPaymentSuccess, which stores the secret;
 * until then the pay button does nothing. A press confirms the payment, the SDK reports back
 * through onActivityResult to PaymentResultCallback, and the outcome dialogs close the screen.
 * Both callbacks hold the activity weakly and return early when it has been collected.
 */
package velbenia.pedidos.activity.methodpayment.stripe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.PaymentMethodCreateParams;
import com.stripe.android.model.StripeIntent;
import com.stripe.android.view.CardInputWidget;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import velbenia.pedidos.R;
import velbenia.pedidos.activity.MainActivity;
import velbenia.pedidos.model.response.account.User;
import velbenia.pedidos.restapi.rest.utils.MyPreference;
import velbenia.pedidos.utils.DatosConexion;

public class CheckoutActivity extends AppCompatActivity {
  private final String TAG = CheckoutActivity.class.getName();
  private String idOrder, monto, moneda, orderTicket;
  /**
   * Assigned by onPaymentSuccess when the server sends a publishable key and again on every pay
   * press; onActivityResult uses whichever instance was assigned last.
   */
  private Stripe stripe;

  /**
   * Replaced by client_secret when the server's client-secret response has status "Success".
   */
  // Written on the OkHttp thread and read on the UI thread; "0" until the server's secret arrives.
  private volatile String paymentIntentClientSecret = "0";

  /**
   * One client for the whole activity, reused when startCheckout runs again from displayAlert.
   */
  private OkHttpClient httpClient = new OkHttpClient();
  private CardInputWidget cardInputWidget;
  /**
   * Parsed from the stored user_json preference; initComponents reads the identification number
   * and first name from it.
   */
  private User usuario;

  private EditText etTitularPay;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_checkout);

    // The order id stays a string here because it is only placed in the request URL path.
    Bundle b = getIntent().getExtras();
    if (b != null) {
      if (b.containsKey("monto")) {
        monto = b.getString("monto");
      }
      if (b.containsKey("moneda")) {
        moneda = b.getString("moneda");
      }
      if (b.containsKey("order_id")) {
        idOrder = b.getString("order_id");
      }
      if (b.containsKey("order_ticket")) {
        orderTicket = b.getString("order_ticket");
      }
    }

    usuario = new Gson().fromJson(MyPreference.getValor(getApplicationContext(), "user_json"), User.class);

    initComponents();
    startCheckout();
  }


  private void initComponents() {
    getSupportActionBar().hide();
    ImageButton ib_back = findViewById(R.id.ib_back);
    ib_back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
    etTitularPay = findViewById(R.id.etTitularPay);
    TextView txt_title = findViewById(R.id.txt_title);
    txt_title.setTypeface(MainActivity.tf_opensense_regular);
    // The pay_nro format string takes the order ticket as its single argument.
    txt_title.setText(String.format(getString(R.string.pay_nro), orderTicket));

    TextView tvDetalleDebito = findViewById(R.id.tvDetalleDebito);
    tvDetalleDebito.setTypeface(MainActivity.tf_opensense_regular);
    tvDetalleDebito.setText(getText(R.string.texto_detalle_debito));

    TextView tvDetalle = findViewById(R.id.tvDetalle);
    tvDetalle.setTypeface(MainActivity.tf_opensense_regular);
    tvDetalle.setText(getText(R.string.texto_descripcion_pago_tc));

    cardInputWidget = findViewById(R.id.cardInputWidget);
    // Only the card number, expiry and CVC are collected; the postal code field is turned off.
    cardInputWidget.setPostalCodeEnabled(false);
    cardInputWidget.setCardHint(getString(R.string.number_card));

    TextInputLayout tilEmailPay = findViewById(R.id.tilEmailPay);
    // The email comes from the email_user preference; the next fields are filled from the stored
    // user, with the first name used twice.
    tilEmailPay.getEditText().setText(MyPreference.getValor(getApplicationContext(), "email_user"));

    TextInputLayout tilNitPay = findViewById(R.id.tilNitPay);
    tilNitPay.getEditText().setText(usuario.getIdentificationNumber());

    TextInputLayout tilRazonSocialPay = findViewById(R.id.tilRazonSocialPay);
    tilRazonSocialPay.getEditText().setText(usuario.getFirstName());

    TextInputLayout tilTitularPay = findViewById(R.id.tilTitularPay);
    tilTitularPay.getEditText().setText(usuario.getFirstName());

    // Focus goes to the holder field because it is the only field the pay button checks.
    etTitularPay.requestFocus();
  }

  private void startCheckout() {


    // Uses the saved idioma_sel language when there is one, otherwise the device language, and
    // sends it in the lang header.
    String idioma = MyPreference.getValor(getApplicationContext(), "idioma_sel") != null ? MyPreference.getValor(getApplicationContext(), "idioma_sel") : Locale.getDefault().getLanguage();

    // Request the payment intent client secret for this order
    Request request = new Request.Builder()
            .url(DatosConexion.SERVIDOR_V4 + "/api/client-order/" + idOrder + "/client-secret")
            .addHeader("Authorization", "Bearer " + MyPreference.getAccessToken(getApplicationContext()))
            .addHeader("version-app-pedidos", MyPreference.getValor(this, "versionapp"))
            .addHeader("lang", idioma)
            .addHeader("Accept", "application/json")
            .get()
            .build();
    // enqueue runs the call on an OkHttp worker thread, so the callbacks run off the UI thread;
    // this is why the secret field is volatile and the dialogs go through runOnUiThread.
    httpClient.newCall(request)
            .enqueue(new PayCallback(this));

    // Hook up the pay button to the card widget and stripe instance
    Button payButton = findViewById(R.id.payButton);
    payButton.setOnClickListener((View view) -> {

      // Clears any earlier holder error before checking again.
      etTitularPay.setError(null);
      // The holder name must have at least one non-whitespace character before the card fields are
      // read; otherwise an error is shown on the field.
      if (etTitularPay.getText().toString().trim().length() > 0) {
        // Returns null while the card input is incomplete or invalid, and the click then does
        // nothing, as it does while the client secret has not arrived.
        PaymentMethodCreateParams params = cardInputWidget.getPaymentMethodCreateParams();
        if (params != null && !"0".equals(paymentIntentClientSecret)) {
          ConfirmPaymentIntentParams confirmParams = ConfirmPaymentIntentParams
                  .createWithPaymentMethodCreateParams(params, paymentIntentClientSecret);
          final Context context = getApplicationContext();
          // Built for each press from the key in PaymentConfiguration rather than the key the
          // server sent.
          stripe = new Stripe(
                  context,
                  PaymentConfiguration.getInstance(context).getPublishableKey()
          );
          // Starts the SDK confirmation flow; its result comes back through onActivityResult.
          stripe.confirmPayment(this, confirmParams);
        }
      } else {
        etTitularPay.setError(getString(R.string.holder_titular));
      }
    });

    // The txt_payment format string takes the amount as its single argument.
    payButton.setText(String.format(getString(R.string.txt_payment), monto));
  }

  /**
   * Runs on the OkHttp thread. The body is read once with string(), which also closes it, and
   * parsed as a flat map of strings. For example, status "Success" with client_secret and
   * publishableKey stores the secret. Any other status shows Msg, or a generic message when Msg is
   * absent, and a missing status key also shows the generic message.
   */
  private void onPaymentSuccess(@NonNull final Response response) throws IOException {
    Log.i(TAG, "onPaymentSuccess: response code " + response.code());

    String jsonPayment = response.body().string();
    Map<String, String> responseMap = new Gson().fromJson(
            jsonPayment,
            new TypeToken<Map<String, String>>() {
            }.getType()
    );
    Log.i(TAG, "onPaymentSuccess: responseMap keys " + responseMap.keySet());
    if (responseMap.containsKey("status")) {
      // The comparison is exact and case-sensitive, so "success" takes the failure branch.
      if (responseMap.get("status").equals("Success")) {
        final String publishableKey = responseMap.get("publishableKey");
        paymentIntentClientSecret = responseMap.get("client_secret");
        if (publishableKey != null) {
          stripe = new Stripe(
                  getApplicationContext(),
                  Objects.requireNonNull(publishableKey)
          );
        }
      } else {
        if (responseMap.containsKey("Msg")) {
          mostrarMensajeVolverAtras(responseMap.get("Msg"), this);
        } else {
          mostrarMensajeVolverAtras("Surgio un problema, por favor intente nuevamente.", this);
        }
      }
    } else {
      mostrarMensajeVolverAtras("Surgio un problema, por favor intente nuevamente.", this);
    }
  }

  /**
   * With restartDemo true, the button clears the card widget and runs startCheckout again, which
   * requests a new secret and rebinds the pay button; with false it only offers Ok. The only call
   * here passes false.
   */
  private void displayAlert(@NonNull String title, @Nullable String message, boolean restartDemo) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message);
    if (restartDemo) {
      builder.setPositiveButton("Restart demo", (dialog, index) -> {
        cardInputWidget = findViewById(R.id.cardInputWidget);
        cardInputWidget.clear();

        startCheckout();
      });
    } else {
      builder.setPositiveButton("Ok", null);
    }
    builder.create().show();
  }

  /**
   * Shows a non-cancelable dialog from any thread; its button dismisses the dialog and calls
   * onBackPressed, closing the checkout. It is used when the secret request returns a failure.
   */
  public void mostrarMensajeVolverAtras(final String mensaje, final AppCompatActivity appCompatActivity) {
    appCompatActivity.runOnUiThread(new Runnable() {
      public void run() {
        try {
          // Any exception while building or showing the dialog is printed and not passed on.
          new AlertDialog.Builder(appCompatActivity, R.style.MyDialogandridx)
                  .setMessage(mensaje)
                  .setTitle(R.string.txt_sms)
                  .setPositiveButton(R.string.conti, (dialog, which) -> {
                    dialog.dismiss();
                    onBackPressed();
                  })
                  .setCancelable(false)
                  .create()
                  .show();

        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

  }


  /**
   * Builds the same dialog as mostrarMensajeVolverAtras and is used for the payment outcome
   * messages.
   */
  public void mostrarMensaje(final String mensaje, final AppCompatActivity appCompatActivity) {
    appCompatActivity.runOnUiThread(new Runnable() {
      public void run() {
        try {
          new AlertDialog.Builder(appCompatActivity, R.style.MyDialogandridx)
                  .setMessage(mensaje)
                  .setTitle(R.string.txt_sms)
                  .setPositiveButton(R.string.conti, (dialog, which) -> {
                            dialog.dismiss();
                            onBackPressed();
                          }
                  )
                  .setCancelable(false)
                  .create()
                  .show();

        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Every result is passed on, and the SDK uses the request code to decide whether it belongs to
    // confirmPayment.
    super.onActivityResult(requestCode, resultCode, data);

    // Handle the result of stripe.confirmPayment
    stripe.onPaymentResult(requestCode, data, new PaymentResultCallback(this));
  }

  /**
   * Static, with a weak reference, so a pending HTTP call does not keep a closed activity alive.
   */
  private static final class PayCallback implements Callback {
    @NonNull
    private final WeakReference<CheckoutActivity> activityRef;

    PayCallback(@NonNull CheckoutActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
      final CheckoutActivity activity = activityRef.get();
      if (activity == null) {
        return;
      }

      // OkHttp calls onFailure on its worker thread, so the toast is posted to the UI thread.
      activity.runOnUiThread(() ->
              Toast.makeText(
                      activity,
                      "Error: " + e.toString(), Toast.LENGTH_LONG
              ).show());
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull final Response response) throws IOException {
      final CheckoutActivity activity = activityRef.get();
      if (activity == null) {
        return;
      }

      // Non-2xx responses produce no message, leave the secret unchanged and are closed.
      if (response.isSuccessful()) {
        // onPaymentSuccess runs on this worker thread and posts its own dialogs to the UI thread.
        activity.onPaymentSuccess(response);
      } else {
        response.close();
      }
    }
  }

  /**
   * Turns the final payment intent status into a dialog for the user.
   */
  private static final class PaymentResultCallback
          implements ApiResultCallback<PaymentIntentResult> {
    @NonNull
    private final WeakReference<CheckoutActivity> activityRef;

    PaymentResultCallback(@NonNull CheckoutActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onSuccess(@NonNull PaymentIntentResult result) {
      final CheckoutActivity activity = activityRef.get();
      if (activity == null) {
        return;
      }

      PaymentIntent paymentIntent = result.getIntent();
      StripeIntent.Status status = paymentIntent.getStatus();
      // Any status other than Succeeded or RequiresPaymentMethod shows no dialog.
      if (status == StripeIntent.Status.Succeeded) {
        // Payment completed successfully
        // Both result dialogs close the screen when their button is pressed.
        activity.mostrarMensaje("Su pago fue procesado.", activity);
      } else if (status == StripeIntent.Status.RequiresPaymentMethod) {
        // Payment failed
        activity.mostrarMensaje("Su pago no fue procesado.", activity);
      }

    }

    @Override
    public void onError(@NonNull Exception e) {
      final CheckoutActivity activity = activityRef.get();
      if (activity == null) {
        return;
      }

      // Payment request failed
      activity.displayAlert("Error", e.toString(), false);
    }
  }
}
