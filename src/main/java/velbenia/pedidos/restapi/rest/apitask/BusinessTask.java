/*
 * Exposes calls to create, fetch, update and delete a business, get an S3 file URL and list
 * permissions. Each takes a Context to get the business service from ApiVelbeniaUtils and a
 * callback that receives the outcome. Every method only builds a Single<ResponseVelbenia> and
 * returns the Disposable from the inherited process, which subscribes on the io scheduler and
 * calls back on the main thread. The methods differ only in the service call they make and the
 * order of their arguments.
 */
package velbenia.pedidos.restapi.rest.apitask;

import android.content.Context;
import android.util.Log;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import velbenia.pedidos.model.request.BusinessRequest;
import velbenia.pedidos.model.response.ResponseVelbenia;
import velbenia.pedidos.restapi.rest.utils.ApiVelbeniaUtils;
import velbenia.pedidos.restapi.rest.utils.Callback;

public class BusinessTask extends PadreTask {
    private static final String TAG = BusinessTask.class.getCanonicalName();


    /**
     * crear business
     **/
    public static Disposable crearEmpresa(
            final Context context,
            final Callback<ResponseVelbenia> callback,
            final BusinessRequest businessRequest
    ) {
        Log.i(TAG, "task crearEmpresa ini");
        Single<ResponseVelbenia> responseSingle =
                ApiVelbeniaUtils.getApiBusinessServiceInstance(context)
                        .createBusiness(businessRequest);

        // The returned Disposable can be disposed to keep the callback from firing, for example
        // when the screen that started the request is gone.
        return process(responseSingle, callback);
    }

    /**
     * obtener business por id
     **/
    public static Disposable obtenerEmpresa(
            final Context context, final Callback<ResponseVelbenia> callback, final String id
    ) {
        Log.i(TAG, "task obtenerEmpresa ini");
        Single<ResponseVelbenia> responseSingle =
                ApiVelbeniaUtils.getApiBusinessServiceInstance(context)
                        .getBusiness(id);
        return process(responseSingle, callback);
    }

    /**
     * actualizar business
     *
     **/
    public static Disposable actualizarEmpresa(
            final Context context,
            final Callback<ResponseVelbenia> callback,
            final String id,
            final BusinessRequest businessRequest
    ) {
        Log.i(TAG, "task actualizarEmpresa ini");
        Single<ResponseVelbenia> responseSingle =
                ApiVelbeniaUtils.getApiBusinessServiceInstance(context)
                        .updateBusiness(businessRequest, id);
        return process(responseSingle, callback);
    }

    /**
     * eliminar business
     **/
    public static Disposable eliminarEmpresa(
            final Context context, final Callback<ResponseVelbenia> callback, final String id
    ) {
        // This method logs the text eliminarLocation, so search the log for that string to find
        // its calls.
        Log.i(TAG, "task eliminarLocation ini");
        Single<ResponseVelbenia> responseSingle =
                ApiVelbeniaUtils.getApiBusinessServiceInstance(context)
                        .deleteBusiness(id);
        return process(responseSingle, callback);
    }


    /**
     * obtener url file business s3
     **/
    public static Disposable urlFileS3Business(
            final Context context, final Callback<ResponseVelbenia> callback,
            final String id, final BusinessRequest businessRequest
    ) {
        // Logs the text urlLogoBusiness rather than this method's name.
        Log.i(TAG, "task urlLogoBusiness ini");
        // Same body-then-id order as updateBusiness. Any URL returned comes back inside
        // ResponseVelbenia.
        Single<ResponseVelbenia> responseSingle =
                ApiVelbeniaUtils.getApiBusinessServiceInstance(context)
                        .getBusinessUrlS3(businessRequest, id);
        return process(responseSingle, callback);
    }


    /**
     * Lista de permisos
     **/
    public static Disposable listaPermisosEmpresa(
            final Context context, final Callback<ResponseVelbenia> callback, String id
    ) {
        Log.i(TAG, "task listaPermisosEmpresa ini");
        Single<ResponseVelbenia> responseSingle =
                ApiVelbeniaUtils.getApiBusinessServiceInstance(context)
                        .listPermisionsBusiness(id);
        return process(responseSingle, callback);
    }
}
