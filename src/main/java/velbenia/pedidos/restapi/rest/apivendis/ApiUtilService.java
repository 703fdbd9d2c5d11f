/*
 * Fetches two lookup lists, order types and payment methods, as argument-free RxJava Singles.
 */
package velbenia.pedidos.restapi.rest.apivendis;

import io.reactivex.Single;

import retrofit2.http.GET;

import velbenia.pedidos.model.response.ResponseVelbenia;

public interface ApiUtilService {

    @GET("/api/order-types")
    Single<ResponseVelbenia> obtainOrderTypes();

    @GET("/api/payment-methods")
    Single<ResponseVelbenia> obtainPaymentMethods();

}
