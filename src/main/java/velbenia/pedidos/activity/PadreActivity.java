/*
 * Base activity with three helpers that share its fields: error parsing that turns a server JSON
 * body or a network exception into an ErrorResponse, a receiver for
 * "velbenia.pedidos.mensaje_error" broadcasts that shows the matching dialog, and a single
 * progress dialog whose open and close are both posted to the UI thread. The receiver is
 * registered in onCreate and unregistered in onDestroy. procesarMensajeError links the exception
 * parser to mostrarMensaje, and error code 129 always leads to the update dialog from
 * mostrarMensajeVersion instead of a plain message.
 */
package velbenia.pedidos.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.reactivex.disposables.CompositeDisposable;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import velbenia.pedidos.R;
import velbenia.pedidos.restapi.rest.utils.ErrorResponse;
import velbenia.pedidos.utils.DialogShowUtil;

/**
 * Base activity. It listens for "velbenia.pedidos.mensaje_error" broadcasts and turns them into
 * dialogs. It also parses server error bodies and manages a single progress dialog.
 */
public class PadreActivity extends AppCompatActivity  {
    /**Logger*/
    private final String TAG = PadreActivity.class.getName();
    protected FragmentManager fragmentManager;
    protected Button btnToolbarPrincipal;
    /**
     * Only one progress dialog exists at a time; null means none is open, and closeDialogProgress
     * resets it so the next open creates a new one.
     */
    protected ProgressDialog progressDialog;
    protected CompositeDisposable mDisposable = new CompositeDisposable();

    protected DialogShowUtil dialogShowUtil;

    // BroadCast
    protected BroadcastReceiver brMensajesRest;

    protected FirebaseAnalytics mFirebaseAnalytics;

    protected AppEventsLogger logger;




    /**
     * Expects a body like {"data":{"error_code":..,"error_msg_client":..,"error_detail":..}};
     * without a "data" key it returns null, and when the message stays empty the returned object
     * carries no message or code.
     */
    public ErrorResponse procesarErrorVolley(Context mContext, String response, String TAG){
        ErrorResponse errorResponse = null;
        String mensaje = "";
        JSONObject objErrors = null;
        Integer errorCode = null;
        try {
            Log.i(TAG," V3 onErrorResponse error{ "+ response+" }");
            JSONObject jErrorResponse = new JSONObject(response);

            if(jErrorResponse.has("data")){

                JSONObject respData = jErrorResponse.getJSONObject("data");
                if(respData.has("error_code")) {
                    errorCode = respData.getInt("error_code");
                    // Code 112 also broadcasts "velbenia.pedidos.pantallinicio". The message is
                    // still built after that.
                    if(errorCode ==112){
                        if(mContext!=null){
                            Intent intent=new Intent();
                            intent.setAction("velbenia.pedidos.pantallinicio");
                            mContext.sendBroadcast(intent);
                        }
                    }
                }
                if(errorCode !=null) {
                    // This default text for code 500 is replaced if the body also carries
                    // error_msg_client.
                    if(errorCode == 500) {
                        mensaje =  "Código de error "+errorCode + "Error en el servicio, por favor intente nuevamente. Si no es la primera vez contáctese al numero (+591)70000000 e indique el código de error.";
                    }
                }

                if(respData.has("error_msg_client")){
                    mensaje =respData.getString("error_msg_client"); //Mensaje para el usuario Final
                    // Only this exact text under code 103 is replaced by the shorter instruction.
                    if(errorCode != null && errorCode == 103 && mensaje.equals("No existe una caja registradora abierta")){
                        mensaje = "Debe iniciar ruta";
                    }
                }
                errorResponse = new ErrorResponse();

                if (respData.has("error_detail")) {
                    try {
                        // For code 111 the detail is appended as plain text and the method returns
                        // at once, skipping the per-field breakdown.
                        if(errorCode != null && errorCode == 111){
                            mensaje = mensaje + "\n---" + respData.getString("error_detail");
                            errorResponse.setErrorCode(errorCode);
                            errorResponse.setMensaje(mensaje);
                            return errorResponse;
                        }
                        objErrors = respData.getJSONObject("error_detail");
                    }catch (JSONException e){
                        // When error_detail is a string, it is appended unless it reads "null";
                        // objErrors stays null, so the loop below gets an empty iterator.
                        e.printStackTrace();//No es un JSON es un string o un bolean
                        try {
                            String detalle = respData.getString("error_detail");
                            if(!detalle.equals("null")) {
                                mensaje = mensaje + "\n " + detalle;
                            }
                        }catch (JSONException ex){
                            ex.printStackTrace();
                        }
                    }
                    ArrayList<String> keyList = new ArrayList<>();
                    Iterator<String> keys = objErrors !=null?objErrors.keys():keyList.iterator();
                    // Each key must map to an array; for {"email":["is required","is invalid"]}
                    // this appends "\n email detalle error:  is required, is invalid\n". A
                    // non-array value throws, and the outer catch keeps the text built so far.
                    while (keys.hasNext()) {
                        String element = keys.next();
                        Log.i(TAG, "element " + element);
                        if (objErrors.has(element)) {
                            JSONArray objArrErrors = objErrors.getJSONArray(element);
                            int cantidad = objArrErrors.length();
                            if(cantidad > 0){
                                mensaje =mensaje + "\n " + element + " detalle error: ";
                            }
                            for (int i = 0; i < cantidad; i++){
                                if(i > 0) mensaje = mensaje + ",";
                                mensaje =mensaje + " " +objArrErrors.getString(i);
                            }
                            mensaje = mensaje+"\n";
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // An empty message leaves the object as created, with its fields unset.
        if(mensaje.length()>0){
            errorResponse.setMensaje(mensaje);
            errorResponse.setErrorCode(errorCode);
        }
        return errorResponse;
    }

    /**
     * Procesamos error de volley
     * @param throwable Throwable
     * @return ErrorResponse con el mensaje y el código de error
     */
    public ErrorResponse procesarErrorVolley(Throwable throwable, Context mContext, String TAG){
        String mensaje = "";
        Integer errorCode =0;
        ErrorResponse errorResponse = new ErrorResponse();
        try {
            if(throwable instanceof SocketTimeoutException) {
                mensaje = mContext.getString(R.string.activiad_manejador_serviciosimpl2_verificar_si_hay_internet);
                errorCode =-700;
            }
            if(throwable instanceof UnknownHostException){
                mensaje =mContext.getString(R.string.actividad_manejador_serviciosimpl_2do_intento_comunicarse);
                try {
                    mensaje = throwable.getMessage();

                }catch (Exception ex){
                    ex.printStackTrace();
                }
                errorCode =-501;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        errorResponse.setMensaje(mensaje);
        errorResponse.setErrorCode(errorCode);
        return errorResponse;
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_padre);

        brMensajesRest = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent received) {
                // Extras may carry code_http (default 0), mensaje_json with a server error body,
                // and mensaje with ready text; both text keys may be present, giving two dialogs.
                if(received!=null){
                    try {
                        Bundle data = received.getExtras();
                        if(data!=null){
                            int codeHttp = 0;
                            if(data.containsKey("code_http")){
                                codeHttp = data.getInt("code_http");
                            }
                            if(data.containsKey("mensaje_json")) {
                                String mensajeJSON = data.getString("mensaje_json");
                                ErrorResponse errorResponse = Login.procesarErrorVolley(getApplicationContext(),mensajeJSON,"PADRE");
                                // When the body cannot be parsed into an error, the dialog text
                                // depends only on the HTTP code.
                                if(errorResponse==null) {
                                    switch (codeHttp) {
                                        case 500:
                                            mostrarMensaje("Error en el servicio, por favor intente nuevamente. Si no es la primera vez contáctese al numero (+591)70000000.\n ERR-" + codeHttp, PadreActivity.this);
                                            break;
                                        case 404:
                                            mostrarMensaje("Servicio no encontrado\nCódigo de error\n ERR-" + codeHttp, PadreActivity.this);
                                            break;
                                        default:
                                            mostrarMensaje("Código de error\n ERR-" + codeHttp, PadreActivity.this);
                                            break;
                                    }
                                }
                                else {
                                    if(errorResponse.getErrorCode() == 129){
                                        mostrarMensajeVersion(errorResponse.getMensaje(),PadreActivity.this);
                                        // Returning here also skips the plain "mensaje" extra, so
                                        // the update dialog is the only one shown.
                                        return;
                                    }else {
                                        errorResponse.setCodeHttp(codeHttp);
                                        mostrarMensaje(errorResponse.getMensaje()+"\n ERR-" + codeHttp, PadreActivity.this);
                                    }
                                }
                            }
                            if(data.containsKey("mensaje")){
                                mostrarMensaje(data.getString("mensaje")+"\n ERR-" + codeHttp, PadreActivity.this);
                            }

                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        };
        IntentFilter intFil = new IntentFilter("velbenia.pedidos.mensaje_error");
        // Not exported, so only broadcasts sent from within this app reach the receiver.
        ContextCompat.registerReceiver(this, brMensajesRest, intFil, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Abrir ProgressBar
     * @param act AppCompatActivity
     */
    protected void openDialogProgress(final AppCompatActivity act){
        // The outer check avoids posting when a dialog already exists.
        if(progressDialog==null){
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again here, as another open may have run first.
                    if(progressDialog!=null) return;
                    progressDialog = new ProgressDialog(act);
                    progressDialog.setMessage(getString(R.string.loading));
                    progressDialog.setCancelable(true);
                    progressDialog.show();
                }
            });
        }
    }

    /**
     * Cerrar ProgressBar
     * @param act AppCompatActivity
     */
    protected void closeDialogProgress(AppCompatActivity act){
        // Posted even when no dialog is set yet, so it runs after an open posted just before.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Setting the field to null below happens even when nothing was showing, so a
                // later open always starts fresh.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        });
    }

    /**
     * Builds the dialog directly without posting, so it must be called on the UI thread, unlike
     * mostrarMensajeVersion.
     */
    protected void mostrarMensaje(String mensaje, AppCompatActivity myActivity){
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
            builder.setMessage(mensaje)
                    .setTitle(R.string.txt_sms)
                    .setPositiveButton(R.string.btn_acept, (dialog, id) -> {
                        dialog.dismiss();
                    })
                    .setCancelable(false)
                    .create().show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Strings are shown as text and Throwables go through the exception parser; null and any other
     * type are ignored.
     */
    protected void mostrarMensaje(Object objMensaje, AppCompatActivity myActivity){
        Log.i(TAG,"Padre mensaje object "+objMensaje);
        if(objMensaje!=null) {
            if (objMensaje instanceof String) {
                mostrarMensaje(String.valueOf(objMensaje), myActivity);
            }else if(objMensaje instanceof Throwable){
                procesarMensajeError((Throwable) objMensaje,myActivity);
            }
        }
    }

    protected void procesarMensajeError(Throwable throwable, AppCompatActivity myActivity){
        ErrorResponse errorResponse = procesarErrorVolley(throwable ,getApplicationContext(),TAG);
        if(errorResponse!=null) {
            String msgError = "";
            // Only the negative codes set for timeout and unknown host produce a dialog, so other
            // exceptions (code 0) show nothing.
            if(errorResponse.getErrorCode()!=null && errorResponse.getErrorCode() <0){
                msgError =errorResponse.getMensaje();
                if(errorResponse.getErrorCode() == -700) { //Time out
                    msgError = msgError+"\n ERR-TIMEOUT";
                }else if(errorResponse.getErrorCode() == -501){
                    msgError = msgError+"\n ERR-UNKNOWNHOST";
                }
                mostrarMensaje(msgError, myActivity);
            }
        }
    }

    /**
     * Static so any activity can show it; it posts itself to that activity's UI thread.
     */
    public static void mostrarMensajeVersion(final String msg, final AppCompatActivity activity){
        activity.runOnUiThread(() -> {
            try {
                View view = activity.getLayoutInflater().inflate(R.layout.dialog_update_version, null);
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
                builder.setView(view);
                Button btnUpdateVersion = view.findViewById(R.id.btnUpdateApp);
                TextView tvTittle = view.findViewById(R.id.tvMensajeDialogUpdate);
                tvTittle.setText(msg);
                final android.app.AlertDialog dialog = builder.create();
                // The transparent window lets the inflated layout supply the dialog's own
                // background shape.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                btnUpdateVersion.setOnClickListener(view1 -> {
                    // The button opens the store listing and then closes the dialog.
                    MainActivity.openStorePedidos(activity);
                    dialog.dismiss();
                });
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering is wrapped because it throws if the receiver was never registered.
        try {
            //Desregistro los broadcasts
            if (brMensajesRest != null)
                unregisterReceiver(brMensajesRest);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
