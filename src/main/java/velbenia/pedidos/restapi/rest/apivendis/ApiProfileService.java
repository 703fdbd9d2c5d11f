/*
 * Covers the signed-in user's profile, the businesses listed for them, a password change, a bucket
 * request, and invitations they can accept or reject. Most endpoints appear in both Call and
 * Single form; getBucket has only a Single. Invitation ids are Integers placed in the path, so 7
 * becomes /api/invitations/7/accept.
 */
package velbenia.pedidos.restapi.rest.apivendis;

import io.reactivex.Single;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import velbenia.pedidos.model.request.ChangePasswordRequest;
import velbenia.pedidos.model.request.ProfileRequest;
import velbenia.pedidos.model.response.ResponseVelbenia;

public interface ApiProfileService {

    @GET("/api/profile")
    Call<ResponseVelbenia> profileCall();

    @GET("/api/profile")
    Single<ResponseVelbenia> profile();

    @GET("/api/business-list")
    Call<ResponseVelbenia> businessListCall();

    @GET("/api/business-list")
    Single<ResponseVelbenia> businessList();

    @PUT("/api/profile")
    Call<ResponseVelbenia> updateProfileCall(@Body ProfileRequest body);

    /**
     * Sends a PATCH to /api/bucket carrying a ProfileRequest. It shares its body type with
     * updateProfile but targets a separate resource.
     */
    @PATCH("/api/bucket")
    Single<ResponseVelbenia> getBucket(@Body ProfileRequest body);

    @PUT("/api/profile")
    Single<ResponseVelbenia> updateProfile(@Body ProfileRequest body);

    @PUT("/api/change-password")
    Call<ResponseVelbenia> changePasswordCall(@Body ChangePasswordRequest body);

    @PUT("/api/change-password")
    Single<ResponseVelbenia> changePassword(@Body ChangePasswordRequest body);

    @GET("/api/invitations")
    Call<ResponseVelbenia> invitationsCall();

    @GET("/api/invitations")
    Single<ResponseVelbenia> invitations();

    /**
     * There is no body parameter, so Retrofit sends a PATCH with an empty body. The action is
     * chosen only by the accept or reject path segment.
     */
    @PATCH("/api/invitations/{idInvitation}/accept")
    Call<ResponseVelbenia> acceptInvitationCall(@Path("idInvitation") Integer idInvitation);

    @PATCH("/api/invitations/{idInvitation}/accept")
    Single<ResponseVelbenia> acceptInvitation(@Path("idInvitation") Integer idInvitation);

    @PATCH("/api/invitations/{idInvitation}/reject")
    Call<ResponseVelbenia> rejectInvitationCall(@Path("idInvitation") Integer idInvitation);

    @PATCH("/api/invitations/{idInvitation}/reject")
    Single<ResponseVelbenia> rejectInvitation(@Path("idInvitation") Integer idInvitation);
}
