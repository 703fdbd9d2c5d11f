/*
 * Fetches client order data by integer order id: the order detail, the history, a Stripe payment
 * intent and a payment QR. Each method asks ApiVelbeniaUtils for the client-order service bound to
 * the Context, builds a Single<ResponseVelbenia>, and returns the Disposable from the inherited
 * process, which calls back on the main thread. The methods share no state.
 */
package velbenia.pedidos.restapi.rest.apitask;

import android.content.Context;
import android.util.Log;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import velbenia.pedidos.model.response.ResponseVelbenia;
import velbenia.pedidos.restapi.rest.utils.ApiVelbeniaUtils;
import velbenia.pedidos.restapi.rest.utils.Callback;

public class ClientOrderTask extends PadreTask {
    private static final String TAG = ClientOrderTask.class.getCanonicalName();

    /**
     * obtener detalle de pedido
     **/
    public static Disposable obtenerDetallePedido(
            final Context context, final Callback<ResponseVelbenia> callback, final Integer orderId
    ) {
        // The id is concatenated into the log line, so a null orderId logs as the text null
        // instead of failing here.
        Log.i(TAG, "task obtenerDetallePedido ini " + orderId);
        Single<ResponseVelbenia> responseSingle =
                ApiVelbeniaUtils.getApiClientOrderServiceInstance(context)
                        .getClientDetailOrder(orderId);


        // If the response's status is null, process passes null to returnResult, so callers must
        // handle a null result as well as returnError.
        return process(responseSingle, callback);
    }


    /**
     * obtener historial pedido
     **/
    public static Disposable obtenerHistorialPedidos(
            final Context context, final Callback<ResponseVelbenia> callback, final Integer orderId
    ) {
        Log.i(TAG, "task obtenerHistorialPedidos ini " + orderId);
        Single<ResponseVelbenia> responseSingle =
                ApiVelbeniaUtils.getApiClientOrderServiceInstance(context)
                        .getHistoryOrders(orderId);
        return process(responseSingle, callback);
    }

    /**
     * obtener intent pago stripe
     **/
    public static Disposable obtenerIntentPagoStripe(
            final Context context, final Callback<ResponseVelbenia> callback, final Integer orderId
    ) {
        Log.i(TAG, "task obtenerIntentPagoStripe ini " + orderId);
        // The payment intent and the QR both come back as ResponseVelbenia through the same callback
        // type. The caller has to read the specific payload out of it.
        Single<ResponseVelbenia> responseSingle =
                ApiVelbeniaUtils.getApiClientOrderServiceInstance(context)
                        .getIntentPaymentStripe(orderId);
        return process(responseSingle, callback);
    }

    /**
     * obtener qr pago
     **/
    public static Disposable obtenerQrPago(
            final Context context,
            final Callback<ResponseVelbenia> callback, final Integer orderId
    ) {
        Log.i(TAG, "task obtenerQrPago ini " + orderId);
        Single<ResponseVelbenia> responseSingle =
                ApiVelbeniaUtils.getApiClientOrderServiceInstance(context)
                        .getPaymetQr(orderId);
        // Dispose the returned Disposable to stop the QR result from reaching a callback whose
        // screen is gone.
        return process(responseSingle, callback);
    }

}
