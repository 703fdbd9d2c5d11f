/*
 * Shows a payment QR image for one order and lets the user save it as a PNG file. onCreate reads
 * the order extras and leaves at once when no id_pedido was passed; otherwise it creates the
 * disposable container before the network request so the request can be tracked and disposed in
 * onDestroy. The server returns the image as Base64 text, which is decoded into a bitmap for
 * display and also kept in base64 for saving. Saving takes three steps: a storage-permission
 * check, a system document-creation picker, and onActivityResult writing the decoded bytes to the
 * chosen URI before closing the screen.
 */
package velbenia.pedidos.activity.methodpayment.qr;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.reactivex.disposables.CompositeDisposable;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import velbenia.pedidos.R;
import velbenia.pedidos.activity.MainActivity;
import velbenia.pedidos.activity.PadreActivity;
import velbenia.pedidos.model.response.ResponseVelbenia;
import velbenia.pedidos.restapi.rest.apitask.ClientOrderTask;
import velbenia.pedidos.restapi.rest.utils.Callback;
import velbenia.pedidos.utils.DialogShowUtil;

public class PaymentQrActivity extends PadreActivity {
    private final String TAG = PaymentQrActivity.class.getName();

    /*---------------------------
     *       Variables
     *---------------------------*/
    private Integer idPedido;
    private String monto, moneda, orderTicket, base64;
    /**
     * Links createFile to onActivityResult; results with any other request code are ignored there.
     */
    private static final int WRITE_REQUEST_CODE = 43;

    /*---------------------------
     *       Views
     *---------------------------*/
    private ImageView ivQrPayment;
    private Button btnSaveQr;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_qr);
        dialogShowUtil = new DialogShowUtil(PaymentQrActivity.this);
        getSupportActionBar().hide();
        obtenerDatosIntent();

        // Without an id there is nothing to request, so the screen closes with RESULT_OK and
        // returns before mDisposable or any view is set up.
        if (idPedido == null) {
            onBackPressed();
            return;
        }
        // Must exist before obtenerImagenQr, which adds the request to it.
        mDisposable = new CompositeDisposable();

        initComponents();
        obtenerImagenQr();

    }

    private void initComponents() {
        ImageButton ib_back = findViewById(R.id.ib_back);
        btnSaveQr = findViewById(R.id.btnSaveQr);
        ivQrPayment = findViewById(R.id.ivQrPayment);

        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnSaveQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the permission is missing it is requested with code 4524;
                // onRequestPermissionsResult then clicks this button again, so the save continues
                // without a second tap.
                if (ContextCompat.checkSelfPermission(PaymentQrActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(PaymentQrActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4524);
                } else {


                    // The timestamp uses only digits and hyphens, so the suggested name "PayQr" +
                    // yyyy-MM-dd-HH-mm-ss + ".png" differs for presses made in different seconds.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                    Calendar c = Calendar.getInstance();
                    String currentDate = simpleDateFormat.format(c.getTime());

                    createFile("image/png", "PayQr" + currentDate + ".png");
                }
            }
        });

        TextView txt_title = findViewById(R.id.txt_title);
        txt_title.setTypeface(MainActivity.tf_opensense_regular);
        // The amount fills the first %s and the order ticket the second.
        txt_title.setText(String.format("%s, Pedido Nro %s", monto, orderTicket));
    }

    private void obtenerDatosIntent() {
        Bundle b = getIntent().getExtras();
        idPedido = null;
        if (b != null) {
            if (b.containsKey("id_pedido")) {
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
        }
    }


    private void obtenerImagenQr() {
        if (idPedido != null) {
            mDisposable.add(ClientOrderTask.obtenerQrPago(
                    this, new Callback<ResponseVelbenia>() {
                        @Override
                        public void returnResult(ResponseVelbenia response) {
                            // Show the QR image or the server message
                            Log.i(TAG, "response " + response);
                            // A status of false shows the server message when there is one; a
                            // status of true with no QR leaves the image empty.
                            if (response != null) {
                                if (response.getStatus()) {
                                    if (response.getQr() != null) {

                                        // BitmapFactory returns null for bytes that are not an
                                        // image, and setImageBitmap(null) leaves the view blank.
                                        byte[] decodedString = Base64.decode(response.getQr().getBytes(), Base64.DEFAULT);

                                        // The raw Base64 text is kept so onActivityResult can
                                        // decode it again when saving.
                                        base64 = response.getQr();
                                        Log.i(TAG, "b64 " + base64);
                                        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                        ivQrPayment.setImageBitmap(decodedByte);
                                        Log.i(TAG, "set image");
                                    }
                                } else {
                                    if (response.getMessage() != null) {
                                        dialogShowUtil.mostrarDialogMensaje(response.getMessage());
                                    }
                                }
                            }
                        }

                        @Override
                        public void returnError(Throwable t) {
                            Log.e(TAG, "error " + t);
                            // Hands the error to the shared handler inherited from the parent
                            // activity.
                            procesarMensajeError(t, PaymentQrActivity.this);
                        }
                    },
                    idPedido));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the early return in onCreate, where mDisposable is never created;
        // disposing stops a pending QR request from delivering into a destroyed screen.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the result set here is the one the caller gets.
        setResult(Activity.RESULT_OK);
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data.getData() is the URI the user picked in the document-creation picker.
        if (resultCode == Activity.RESULT_OK && requestCode == WRITE_REQUEST_CODE) {
            Uri uri = data.getData();
            // If the QR never loaded, base64 is null, nothing is written and the screen stays
            // open.
            if (base64 != null) {
                byte[] bytesqr = Base64.decode(base64, Base64.DEFAULT);
                guardarImagenQr(uri, bytesqr);
                // The screen closes after the write attempt, because guardarImagenQr catches and
                // logs any failure.
                onBackPressed();
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 4524) {
            // Only the first result is checked because one permission was requested; a denial
            // leaves the screen as it is.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                btnSaveQr.callOnClick();
            }
        }
    }

    /**
     * ACTION_CREATE_DOCUMENT lets the user choose the location; CATEGORY_OPENABLE asks only for
     * URIs that can be opened as streams, and EXTRA_TITLE is the suggested file name.
     */
    private void createFile(String mimeType, String fileName) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        startActivityForResult(intent, WRITE_REQUEST_CODE);
    }


    /**
     * Writes the bytes to the picked URI through the content resolver; failures are only logged,
     * so the user gets no message.
     */
    private void guardarImagenQr(Uri pickerInitialUri, byte[] bytesqr) {

        try {
            FileOutputStream fileOutputStream =
                    (FileOutputStream) this.getApplication().getContentResolver().
                            openOutputStream(pickerInitialUri);
            fileOutputStream.write(bytesqr);
            fileOutputStream.close();
        } catch (Exception e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }
}
