/*
 * Fetches the lists of payment methods and order types, which need nothing beyond the Context and
 * the callback. Both go through the inherited process, so the request runs on the io scheduler and
 * the callback fires on the main thread with the response, with null, or with an error.
 */
package velbenia.pedidos.restapi.rest.apitask;

import android.content.Context;
import android.util.Log;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import velbenia.pedidos.model.response.ResponseVelbenia;
import velbenia.pedidos.restapi.rest.utils.ApiVelbeniaUtils;
import velbenia.pedidos.restapi.rest.utils.Callback;

public class UtilTask extends PadreTask {
    private static final String TAG = UtilTask.class.getCanonicalName();

    /**
     * obtener metodos de pago
     **/
    public static Disposable obtenerMetodosDePago(
            final Context context, final Callback<ResponseVelbenia> callback
    ) {
        Log.i(TAG, "task obtenerMetodosDePago ini");
        Single<ResponseVelbenia> responseSingle =
                ApiVelbeniaUtils.getApiUtilServiceInstance(context)
                        .obtainPaymentMethods();
        return process(responseSingle, callback);
    }

    /**
     * obtener tipos de orden
     **/
    public static Disposable obtenerTiposOrdenes(
            final Context context, final Callback<ResponseVelbenia> callback
    ) {
        Log.i(TAG, "task obtenerTiposOrdenes ini");
        Single<ResponseVelbenia> responseSingle =
                ApiVelbeniaUtils.getApiUtilServiceInstance(context)
                        .obtainOrderTypes();
        // Keep the returned Disposable to stop delivery if the caller goes away before the list
        // arrives.
        return process(responseSingle, callback);
    }
}
