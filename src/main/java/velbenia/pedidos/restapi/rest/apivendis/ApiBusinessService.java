/*
 * Maps business-level operations onto Retrofit: reading, creating, replacing and deleting a
 * business by id, a PATCH to its bucket resource, and a read of its permissions. The first six
 * methods return Call objects, and the last six repeat the same endpoints as RxJava Singles, so a
 * change to a path or parameter has to be made in both places. Paths start with a slash, so
 * Retrofit resolves them from the host of the base URL and drops any path segments the base URL
 * carries.
 */
package velbenia.pedidos.restapi.rest.apivendis;

import io.reactivex.Single;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import velbenia.pedidos.model.request.BusinessRequest;
import velbenia.pedidos.model.response.ResponseVelbenia;

public interface ApiBusinessService {

    @GET("/api/business/{businessId}")
    Call<ResponseVelbenia> getBusinessCall(@Path("businessId") String businessId);

    @POST("/api/business")
    Call<ResponseVelbenia> createBusinessCall(@Body BusinessRequest body);

    @PUT("/api/business/{businessId}")
    Call<ResponseVelbenia> updateBusinessCall(@Body BusinessRequest body,
                                            @Path("businessId") String businessId);

    @DELETE("/api/business/{businessId}")
    Call<ResponseVelbenia> deleteBusinessCall(@Path("businessId") String businessId);

    /**
     * Sends a PATCH, not a GET, to the business's bucket resource, with the BusinessRequest as the
     * body. Whatever the server returns arrives in the ResponseVelbenia.
     */
    @PATCH("/api/business/{businessId}/bucket")
    Call<ResponseVelbenia> getBusinessUrlS3Call(@Body BusinessRequest request,
                                              @Path("businessId") String businessId);

    @GET("/api/business/{businessId}/permissions")
    Call<ResponseVelbenia> listPermisionsBusinessCall(@Path("businessId") String businessId);

    @GET("/api/business/{businessId}")
    Single<ResponseVelbenia> getBusiness(@Path("businessId") String businessId);

    @POST("/api/business")
    Single<ResponseVelbenia> createBusiness(@Body BusinessRequest body);

    @PUT("/api/business/{businessId}")
    Single<ResponseVelbenia> updateBusiness(@Body BusinessRequest body,
                                            @Path("businessId") String businessId);

    @DELETE("/api/business/{businessId}")
    Single<ResponseVelbenia> deleteBusiness(@Path("businessId") String businessId);

    @PATCH("/api/business/{businessId}/bucket")
    Single<ResponseVelbenia> getBusinessUrlS3(@Body BusinessRequest request,
                                              @Path("businessId") String businessId);

    @GET("/api/business/{businessId}/permissions")
    Single<ResponseVelbenia> listPermisionsBusiness(@Path("businessId") String businessId);
}
