/*
 * Signs the user in or up through LoginViewModel and then moves to the screen the caller asked
 * for. A button tap validates the fields, disables both buttons behind a progress dialog and sends
 * one LoginRequest built from the form. The view model's LiveData delivers the result: login and
 * register data both reach terminar, and a Retrofit failure only re-enables the buttons. Server
 * errors instead arrive as an app broadcast, caught by a receiver registered in onCreate and
 * unregistered in onDestroy.
 */
package velbenia.pedidos.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import velbenia.pedidos.R;
import velbenia.pedidos.activity.pedido.EnviarPedidoActivity;
import velbenia.pedidos.model.request.LoginRequest;
import velbenia.pedidos.model.response.Data;
import velbenia.pedidos.restapi.rest.utils.ErrorResponse;
import velbenia.pedidos.viewmodel.login.LoginViewModel;

/**
 * Log in or register. On success the user goes back to where the "key" extra says: the order
 * screen for "PlaceOrder", the location screen for "setting", the home screen otherwise.
 */
public class Login extends AppCompatActivity {

    /**
     * Log tag handed to the error parser.
     */
    private static final String TAG = "velbenia.pedidos.activity.Login";

    private EditText etEmail, etPassword, etNombre, etTelefono;
    private Button btnIngresar, btnRegistrar;
    private ProgressDialog progressDialog;
    /**
     * Read once in onCreate; when the extra is absent it is null, and terminar then goes to the
     * home screen.
     */
    private String key;
    private BroadcastReceiver brMensajesRest;

    /**
     * Parses a server error body the way PadreActivity does; null when the body is not one.
     */
    public static ErrorResponse procesarErrorVolley(Context context, String response, String tag) {
        // A new PadreActivity is created only to reach its parser; it is never started, and the
        // Context it needs comes from the context argument.
        return new PadreActivity().procesarErrorVolley(context, response, tag);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().hide();
        key = getIntent().getStringExtra("key");

        etEmail = findViewById(R.id.etEmailLogin);
        etPassword = findViewById(R.id.etPasswordLogin);
        etNombre = findViewById(R.id.etNombreLogin);
        etTelefono = findViewById(R.id.etTelefonoLogin);
        btnIngresar = findViewById(R.id.btnIngresar);
        btnRegistrar = findViewById(R.id.btnRegistrar);

        LoginViewModel loginViewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        // Register results go to the same handler, so a successful registration leaves the screen
        // just as a login does.
        loginViewModel.loginRes().observe(this, this::terminar);
        loginViewModel.registerRes().observe(this, this::terminar);
        // A Retrofit failure only unlocks the form and shows no message.
        loginViewModel.failRetrofitOb().observe(this, throwable -> habilitar());

        btnIngresar.setOnClickListener(v -> {
            // Validation runs first, and enviando disables both buttons so a second tap cannot
            // send another request while one is out.
            if (validar(false)) {
                enviando();
                loginViewModel.loadlogin(request(), getApplicationContext(), this);
            }
        });
        btnRegistrar.setOnClickListener(v -> {
            if (validar(true)) {
                enviando();
                loginViewModel.loadregister(request(), getApplicationContext(), this);
            }
        });

        // Errors of the server arrive as the app-wide error broadcast sent by ApiClient.
        brMensajesRest = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent received) {
                ErrorResponse error = procesarErrorVolley(getApplicationContext(), received.getStringExtra("mensaje_json"), TAG);
                // Without a parsed message the HTTP code is shown instead: a code_http of 404
                // gives "Código de error\n ERR-404", and a missing extra gives ERR-0.
                String mensaje = error != null && error.getMensaje() != null ? error.getMensaje()
                        : "Código de error\n ERR-" + received.getIntExtra("code_http", 0);
                // The form is unlocked before the dialog so the user can retry at once.
                habilitar();
                mostrarMensaje(mensaje);
            }
        };
        // RECEIVER_NOT_EXPORTED keeps the receiver to broadcasts sent from within this app.
        ContextCompat.registerReceiver(this, brMensajesRest, new IntentFilter("velbenia.pedidos.mensaje_error"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private LoginRequest request() {
        LoginRequest request = new LoginRequest();
        request.setEmail(etEmail.getText().toString().trim());
        // The password is not trimmed like the other fields, so leading and trailing spaces count
        // as part of it.
        request.setPassword(etPassword.getText().toString());
        request.setFirstName(etNombre.getText().toString().trim());
        // The form has a single name field; it goes into the first name and the last name is
        // always sent empty.
        request.setLastName("");
        request.setPhone(etTelefono.getText().toString().trim());
        return request;
    }

    /**
     * Email and password are always needed; registering also needs the name.
     */
    private boolean validar(boolean registro) {
        // Each check runs even after one fails, so every empty field shows its error at the same
        // time.
        boolean valido = true;
        if (TextUtils.isEmpty(etEmail.getText().toString().trim())) {
            etEmail.setError(getString(R.string.dialog_email));
            valido = false;
        }
        if (TextUtils.isEmpty(etPassword.getText().toString())) {
            etPassword.setError(getString(R.string.txt_password_requ));
            valido = false;
        }
        if (registro && TextUtils.isEmpty(etNombre.getText().toString().trim())) {
            etNombre.setError(getString(R.string.dialog_name));
            valido = false;
        }
        return valido;
    }

    private void enviando() {
        btnIngresar.setEnabled(false);
        btnRegistrar.setEnabled(false);
        // A new dialog is made on each send; habilitar dismisses the latest one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.show();
    }

    private void habilitar() {
        btnIngresar.setEnabled(true);
        btnRegistrar.setEnabled(true);
        // The null check covers a failure or broadcast that arrives before any request has shown a
        // dialog.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    private void terminar(Data data) {
        habilitar();
        // Null data counts as a failure: the user sees a try-later message and stays on this
        // screen.
        if (data == null) {
            mostrarMensaje(getString(R.string.txt_try_later));
            return;
        }
        Intent intent;
        if ("PlaceOrder".equals(key)) {
            intent = new Intent(this, EnviarPedidoActivity.class);
        } else if ("setting".equals(key)) {
            intent = new Intent(this, SettingPage.class);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        startActivity(intent);
        // Finishing keeps back from returning to the login form after a successful sign-in.
        finish();
    }

    private void mostrarMensaje(String mensaje) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.txt_sms)
                .setMessage(mensaje)
                .setPositiveButton(R.string.btn_acept, (dialog, which) -> dialog.dismiss())
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the receiver lives exactly as long as this
        // activity.
        unregisterReceiver(brMensajesRest);
    }
}
