package velbenia.pedidos.activity;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;

import velbenia.pedidos.R;
import velbenia.pedidos.restapi.rest.utils.ErrorResponse;

/**
 * Turns a Volley error into the message and code the order screens show. Cart's checkout goes to
 * EnviarPedidoActivity, so this class has no screen of its own.
 */
public class PlaceOrder {

    /**
     * The server's error body ({"data":{"error_code","error_msg_client","error_detail"}}) when there
     * is one, else a message by kind of failure. Never null, and its error code is never null.
     */
    public static ErrorResponse procesarErrorVolley(VolleyError error, Context context, int statusCode, String tag) {
        NetworkResponse response = error == null ? null : error.networkResponse;
        if (response != null && response.data != null) {
            ErrorResponse parsed = Login.procesarErrorVolley(context, new String(response.data, StandardCharsets.UTF_8), tag);
            if (parsed != null && parsed.getErrorCode() != null) {
                parsed.setCodeHttp(statusCode);
                return parsed;
            }
        }
        ErrorResponse errorResponse = new ErrorResponse();
        errorResponse.setCodeHttp(statusCode);
        if (error instanceof TimeoutError) {
            errorResponse.setErrorCode(-700);
            errorResponse.setMensaje(context.getString(R.string.activiad_manejador_serviciosimpl2_verificar_si_hay_internet));
        } else if (error instanceof NoConnectionError) {
            errorResponse.setErrorCode(-501);
            errorResponse.setMensaje(context.getString(R.string.actividad_manejador_serviciosimpl_2do_intento_comunicarse));
        } else {
            errorResponse.setErrorCode(0);
            errorResponse.setMensaje("Código de error ERR-" + statusCode);
        }
        Log.i(tag, "procesarErrorVolley " + errorResponse.getErrorCode() + " " + errorResponse.getMensaje());
        return errorResponse;
    }
}
