/*
 * Wraps the four address-user endpoints as static calls that each get the address service for the
 * given Context, build a Single<ResponseVelbenia> and hand it to the inherited process method.
 * process runs the request on the io scheduler, delivers to the callback on the Android main
 * thread, and returns a Disposable the caller can dispose to stop delivery. The log tag is the
 * only state the methods share.
 */
package velbenia.pedidos.restapi.rest.apitask;

import android.content.Context;
import android.util.Log;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import velbenia.pedidos.model.response.ResponseVelbenia;
import velbenia.pedidos.model.response.address_user.AddressUser;
import velbenia.pedidos.restapi.rest.utils.ApiVelbeniaUtils;
import velbenia.pedidos.restapi.rest.utils.Callback;

public class AddressUserTask extends PadreTask {

    /**
     * getCanonicalName gives the fully qualified class name, so log lines from this class carry
     * the whole package path as their tag.
     */
    private static final String TAG = AddressUserTask.class.getCanonicalName();

    /**
     * listado Address Users
     **/
    public static Disposable listarDirecciones(
            final Context context, final Callback<ResponseVelbenia> callback
    ) {
        Log.i(TAG, "task listarDirecciones ini");
        Single<ResponseVelbenia> responseSingle =
                ApiVelbeniaUtils.getApiAddressUserService(context)
                        .listAddress();
        // process calls callback.returnResult with the response only when its status is non-null
        // and with null otherwise; errors signalled by the Single go to returnError instead.
        return process(responseSingle, callback);
    }

    /**
     * crear addressUser
     **/
    public static Disposable crearDireccion(
            final Context context,
            final AddressUser addressUser,
            final Callback<ResponseVelbenia> callback
    ) {
        // The log line includes the string form of addressUser, whatever its toString produces.
        Log.i(TAG, "task crearDireccion ini " + addressUser);
        Single<ResponseVelbenia> responseSingle =
                ApiVelbeniaUtils.getApiAddressUserService(context)
                        .createAddress(addressUser);

        return process(responseSingle, callback);
    }

    /**
     * actualizar addressUser
     **/
    public static Disposable actualizarDireccion(
            final Context context,
            final AddressUser addressUser,
            final String id,
            final Callback<ResponseVelbenia> callback
    ) {
        Log.i(TAG, "task actualizarDireccion ini " + addressUser + " " + id);
        Single<ResponseVelbenia> responseSingle =
                ApiVelbeniaUtils.getApiAddressUserService(context)
                        .updateAddress(addressUser, id);

        return process(responseSingle, callback);
    }

    /**
     * eliminar addressUser por id
     **/
    public static Disposable eliminarDireccion(
            final Context context, final Callback<ResponseVelbenia> callback, final String id
    ) {
        Log.i(TAG, "task eliminarDireccion ini " + id);
        Single<ResponseVelbenia> responseSingle =
                ApiVelbeniaUtils.getApiAddressUserService(context)
                        .deleteAddress(id);
        return process(responseSingle, callback);
    }
}
