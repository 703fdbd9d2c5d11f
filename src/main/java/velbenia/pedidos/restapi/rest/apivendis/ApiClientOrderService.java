/*
 * Reads a client's orders by numeric id: the detail of one order, the order history, a payment
 * client secret and a payment QR. Each is offered as a Call and as an RxJava Single that hit the
 * same URL.
 */
package velbenia.pedidos.restapi.rest.apivendis;

import io.reactivex.Single;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import velbenia.pedidos.model.response.ResponseVelbenia;

/**
 * orderId is an Integer that Retrofit converts with toString, so 42 becomes
 * /api/client-order-details/42, and /api/client-order?orderId=42 for the history.
 */
public interface ApiClientOrderService {

    @GET("/api/client-order-details/{orderId}")
    Call<ResponseVelbenia> getClientDetailOrderCall(@Path("orderId") Integer orderId);

    @GET("/api/client-order-details/{orderId}")
    Single<ResponseVelbenia> getClientDetailOrder(@Path("orderId") Integer orderId);

    /**
     * Unlike the detail endpoints, the id goes in the query string here. A null orderId makes
     * Retrofit leave the parameter out, which gives a bare /api/client-order request.
     */
    @GET("/api/client-order")
    Call<ResponseVelbenia> getHistoryOrdersCall(@Query("orderId") Integer orderId);

    @GET("/api/client-order")
    Single<ResponseVelbenia> getHistoryOrders(@Query("orderId") Integer orderId);

    @GET("/api/client-order/{orderId}/client-secret")
    Call<ResponseVelbenia> getIntentPaymentStripeCall(@Path("orderId") Integer orderId);

    @GET("/api/client-order/{orderId}/client-secret")
    Single<ResponseVelbenia> getIntentPaymentStripe(@Path("orderId") Integer orderId);

    @GET("/api/client-order/{orderId}/qr")
    Call<ResponseVelbenia> getPaymetQrCall(@Path("orderId") Integer orderId);

    @GET("/api/client-order/{orderId}/qr")
    Single<ResponseVelbenia> getPaymetQr(@Path("orderId") Integer orderId);
}
