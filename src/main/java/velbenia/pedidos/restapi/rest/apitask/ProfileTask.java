/*
 * Groups profile calls: reading and updating the profile, changing the password, listing
 * businesses and invitations, accepting or rejecting an invitation by its team id, and requesting
 * a bucket with a ProfileRequest. Each method gets the profile service for the Context, builds a
 * Single<ResponseVelbenia>, and returns the Disposable from the inherited process. process
 * subscribes on the io scheduler, so the request itself runs off the main thread, and the callback
 * runs back on the main thread.
 */
package velbenia.pedidos.restapi.rest.apitask;

import android.content.Context;
import android.util.Log;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import velbenia.pedidos.model.request.ChangePasswordRequest;
import velbenia.pedidos.model.request.ProfileRequest;
import velbenia.pedidos.model.response.ResponseVelbenia;
import velbenia.pedidos.restapi.rest.utils.ApiVelbeniaUtils;
import velbenia.pedidos.restapi.rest.utils.Callback;

/**
 * Profile, lista invitaciones, lista business
 **/
public class ProfileTask extends PadreTask {
    private static final String TAG = ProfileTask.class.getCanonicalName();

    /**
     * obtener profile
     **/
    public static Disposable obtenerProfile(final Context context, final Callback<ResponseVelbenia> callback) {
        Log.i(TAG, "task obtenerProfile ini");
        Single<ResponseVelbenia> responseSingle =
                ApiVelbeniaUtils.getApiProfileServiceInstance(context).profile();
        // A null status in the response makes process hand null to returnResult, so the callback
        // receives null rather than a profile.
        return process(responseSingle, callback);
    }

    /**
     * actualiza profile
     **/
    public static Disposable actualizatProfile(
            final Context context, final ProfileRequest profileRequest,
            final Callback<ResponseVelbenia> callback
    ) {
        // The string form of the ProfileRequest is written to the log together with the start
        // message.
        Log.i(TAG, "task actualizatProfile ini " + profileRequest);
        Single<ResponseVelbenia> responseSingle =
                ApiVelbeniaUtils.getApiProfileServiceInstance(context).updateProfile(profileRequest);
        return process(responseSingle, callback);
    }

    /**
     * change clave
     **/
    public static Disposable cambiarClave(
            final Context context, final ChangePasswordRequest changePasswordRequest,
            final Callback<ResponseVelbenia> callback
    ) {
        // Logs the text changeClave rather than cambiarClave, and does not write the
        // ChangePasswordRequest to the log.
        Log.i(TAG, "task changeClave ini");

        Single<ResponseVelbenia> responseSingle =
                ApiVelbeniaUtils.getApiProfileServiceInstance(context).changePassword(changePasswordRequest);

        return process(responseSingle, callback);
    }

    /**
     * listado business
     **/
    public static Disposable listaBusiness(
            final Context context, final Callback<ResponseVelbenia> callback
    ) {
        Log.i(TAG, "task listaBusiness ini");
        Single<ResponseVelbenia> responseSingle =
                ApiVelbeniaUtils.getApiProfileServiceInstance(context).businessList();
        return process(responseSingle, callback);
    }

    /**
     * listado de invitaciones
     **/
    public static Disposable listaInvitaciones(
            final Context context, final Callback<ResponseVelbenia> callback
    ) {
        Log.i(TAG, "task listaInvitaciones ini");
        Single<ResponseVelbenia> responseSingle =
                ApiVelbeniaUtils.getApiProfileServiceInstance(context).invitations();
        return process(responseSingle, callback);
    }

    /**
     * Aceptar invitaciones
     **/
    public static Disposable aceptarInvitacion(
            final Context context, final Integer invitationTeamId, final Callback<ResponseVelbenia> callback
    ) {
        // The invitation team id goes to acceptInvitation as given, and a null Integer is passed
        // through unchanged.
        Log.i(TAG, "task aceptarInvitacion ini");
        Single<ResponseVelbenia> responseSingle =
                ApiVelbeniaUtils.getApiProfileServiceInstance(context).acceptInvitation(invitationTeamId);
        return process(responseSingle, callback);
    }

    /**
     * Rechazar invitaciones
     **/
    public static Disposable rechazarInvitacion(
            final Context context, final Integer invitationTeamId,
            final Callback<ResponseVelbenia> callback
    ) {
        Log.i(TAG, "task rechazarInvitacion ini");
        Single<ResponseVelbenia> responseSingle =
                ApiVelbeniaUtils.getApiProfileServiceInstance(context).rejectInvitation(invitationTeamId);
        // Accept and reject take the same arguments in the same order and differ only in the
        // service call, so swapping one for the other changes the server action without any
        // compile error.
        return process(responseSingle, callback);
    }

    /**
     * obtener bucket
     **/
    public static Disposable obtenerBucket(
            final Context context, final ProfileRequest profileRequest,
            final Callback<ResponseVelbenia> callback
    ) {
        Log.i(TAG, "task obtenerBucket ini");

        // Uses the same ProfileRequest type as actualizatProfile but sends it to getBucket.
        Single<ResponseVelbenia> responseSingle =
                ApiVelbeniaUtils.getApiProfileServiceInstance(context).getBucket(profileRequest);
        return process(responseSingle, callback);
    }
}
