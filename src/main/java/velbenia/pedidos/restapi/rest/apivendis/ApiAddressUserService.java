/*
 * Declares Retrofit endpoints for a user's saved addresses: list, create, update and delete under
 * /api/addresses. Each operation appears twice, once as a Call that the caller must execute or
 * enqueue itself, and once as an RxJava Single. Both forms map to the same HTTP request and yield
 * a ResponseVelbenia.
 */
package velbenia.pedidos.restapi.rest.apivendis;

import io.reactivex.Single;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import velbenia.pedidos.model.response.ResponseVelbenia;
import velbenia.pedidos.model.response.address_user.AddressUser;

public interface ApiAddressUserService {

    @GET("/api/addresses")
    Call<ResponseVelbenia> listAddressCall();

    @GET("/api/addresses")
    Single<ResponseVelbenia> listAddress();

    @POST("/api/addresses")
    Call<ResponseVelbenia> createAddressCall(@Body AddressUser body);

    @POST("/api/addresses")
    Single<ResponseVelbenia> createAddress(@Body AddressUser body);

    /**
     * Retrofit puts the id into the path and serializes the body separately. A null in either one
     * fails with IllegalArgumentException when Retrofit builds the request, before anything is
     * sent.
     */
    @PUT("/api/addresses/{userAddressId}")
    Call<ResponseVelbenia> updateAddressCall(@Body AddressUser body,
                                         @Path("userAddressId") String userAddressId);

    @PUT("/api/addresses/{userAddressId}")
    Single<ResponseVelbenia> updateAddress(@Body AddressUser body,
                                              @Path("userAddressId") String userAddressId);

    @DELETE("/api/addresses/{userAddressId}")
    Call<ResponseVelbenia> deleteAddressCall(@Path("userAddressId") String userAddressId);

    @DELETE("/api/addresses/{userAddressId}")
    Single<ResponseVelbenia> deleteAddress(@Path("userAddressId") String userAddressId);
}
