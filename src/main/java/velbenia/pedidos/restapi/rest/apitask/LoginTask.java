/*
 * Sends login, registration, logout and password-recovery requests through the login service from
 * ApiVelbeniaUtils. Login, registration and recovery send a LoginRequest body, while logout sends
 * only the call itself. Each returns the Disposable from the inherited process, which runs the
 * call on the io scheduler and posts the ResponseVelbenia or the error to the callback on the main
 * thread.
 */
package velbenia.pedidos.restapi.rest.apitask;

import android.content.Context;
import android.util.Log;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import velbenia.pedidos.model.request.LoginRequest;
import velbenia.pedidos.model.response.ResponseVelbenia;
import velbenia.pedidos.restapi.rest.utils.ApiVelbeniaUtils;
import velbenia.pedidos.restapi.rest.utils.Callback;

/**
 * Login
 **/
public class LoginTask extends PadreTask {
    private static final String TAG = LoginTask.class.getCanonicalName();

    /**
     * login
     **/
    public static Disposable login(
            final Context context,
            final LoginRequest loginRequest,
            final Callback<ResponseVelbenia> callback
    ) {
        // This line logs the text task profile rather than login, so search for that string to
        // find login calls.
        Log.i(TAG, "task profile ini");
        Single<ResponseVelbenia> responseSingle =
                ApiVelbeniaUtils.getApiLoginServiceInstance(context).login(loginRequest);

        return process(responseSingle, callback);
    }

    /**
     * Registro
     **/
    public static Disposable registrar(
            final Context context,
            final LoginRequest loginRequest,
            final Callback<ResponseVelbenia> callback
    ) {
        // Unlike the address and profile tasks, which log their request objects, this method does
        // not write the LoginRequest to the log.
        Log.i(TAG, "task registrar ini");
        Single<ResponseVelbenia> responseSingle =
                ApiVelbeniaUtils.getApiLoginServiceInstance(context).register(loginRequest);

        return process(responseSingle, callback);
    }

    /**
     * Cerrar sesion
     **/
    public static Disposable logout(
            final Context context,
            final Callback<ResponseVelbenia> callback
    ) {
        Log.i(TAG, "task logout ini");
        Single<ResponseVelbenia> responseSingle =
                ApiVelbeniaUtils.getApiLoginServiceInstance(context).logout();
        return process(responseSingle, callback);
    }

    /**
     * Recuperar clave
     **/
    public static Disposable recuperarClave(
            final Context context,
            final Callback<ResponseVelbenia> callback,
            final LoginRequest loginRequest
    ) {
        // recuperarClave takes the callback before the request, the reverse of the order in login
        // and registrar.
        Log.i(TAG, "task recuperarClave ini");
        Single<ResponseVelbenia> responseSingle =
                ApiVelbeniaUtils.getApiLoginServiceInstance(context)
                        .forgotPassword(loginRequest);
        return process(responseSingle, callback);

    }
}
