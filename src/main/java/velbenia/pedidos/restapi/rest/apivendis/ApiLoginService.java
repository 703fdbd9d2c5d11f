/*
 * Account endpoints for login, registration, password recovery and logout, offered only as RxJava
 * Singles. The first three share the LoginRequest body type.
 */
package velbenia.pedidos.restapi.rest.apivendis;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.POST;

import velbenia.pedidos.model.request.LoginRequest;
import velbenia.pedidos.model.response.ResponseVelbenia;

public interface ApiLoginService {

    @POST("/api/login")
    Single<ResponseVelbenia> login(@Body LoginRequest body);

    @POST("/api/register")
    Single<ResponseVelbenia> register(@Body LoginRequest body);

    @POST("/api/forgot-password")
    Single<ResponseVelbenia> forgotPassword(@Body LoginRequest body);

    /**
     * There is no body parameter, so Retrofit sends an empty POST body.
     */
    @POST("/api/logout")
    Single<ResponseVelbenia> logout();
}
