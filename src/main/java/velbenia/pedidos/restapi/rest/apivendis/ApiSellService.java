/*
 * Retrofit endpoints for sales under a business: listing with filters, reading, creating,
 * updating, revoking, finalizing a draft, fetching a PDF link and recording payments, plus an
 * orders listing by status. All of them return RxJava Singles except createSellCall, which returns
 * a Call and takes a Sell rather than a SellsRequest. The operations fall into two families: one
 * keyed by business id alone, and one also keyed by location id, where the location variants add a
 * device-id header. Every path id is a String that Retrofit percent-encodes, so a slash inside an
 * id does not create an extra path segment.
 */
package velbenia.pedidos.restapi.rest.apivendis;

import io.reactivex.Single;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import velbenia.pedidos.model.request.sells.Payment;
import velbenia.pedidos.model.request.sells.SellsRequest;
import velbenia.pedidos.model.response.ResponseVelbenia;
import velbenia.pedidos.model.response.sell.Sell;

public interface ApiSellService {

    /**
     * Only the sell id is substituted here, because the business segment is part of the literal
     * path. getUrlPdf below instead takes the business id as an argument for the same getPDF
     * resource.
     */
    @GET("/api/business/123123123/sells/{id}/getPDF")
    Single<ResponseVelbenia> getUrlPdfPedidos(@Path("id") String id);


    /**
     * Posts a Sell model to the same URL as createSell, which sends a SellsRequest instead. As a
     * Call it can run only once; sending it again needs clone().
     */
    @POST("/api/business/{businessId}/sells")
    Call<ResponseVelbenia> createSellCall(@Body Sell body,
                                        @Path("businessId") String businessId);


    /**
     * Any filter argument that is null is left out of the query string. Passing null for
     * everything except businessId therefore requests /api/business/{businessId}/sells with no
     * query string. Boolean values are written as true or false.
     */
    @GET("/api/business/{businessId}/sells")
    Single<ResponseVelbenia> listSells(@Path("businessId") String businessId,
                                     @Query("payment_status") String paymentStatus,
                                     @Query("location_id") Integer locationId,
                                     @Query("customer_id") Integer customerId,
                                     @Query("start_date") String startDate,
                                     @Query("end_date") String endDate,
                                     @Query("only_sell_notes") Boolean only_sell_notes,
                                     @Query("user_id") Integer user_id,
                                     @Query("status") String status,
                                     @Query("is_direct_sale") Boolean is_direct_sale,
                                     @Query("only_suspended") Boolean only_suspended);

    /**
     * Overloads the method above with three more trailing parameters for paging and ordering, and
     * Java picks between the two by argument count. Here the page size is named per_page, while
     * listBusinessSells uses records_per_page. For example, per_page 20 and current_page 2 add
     * per_page=20&current_page=2 after the other filters.
     */
    @GET("/api/business/{businessId}/sells")
    Single<ResponseVelbenia> listSells(@Path("businessId") String businessId,
                                     @Query("payment_status") String paymentStatus,
                                     @Query("location_id") Integer locationId,
                                     @Query("customer_id") Integer customerId,
                                     @Query("start_date") String startDate,
                                     @Query("end_date") String endDate,
                                     @Query("only_sell_notes") Boolean only_sell_notes,
                                     @Query("user_id") Integer user_id,
                                     @Query("status") String status,
                                     @Query("is_direct_sale") Boolean is_direct_sale,
                                     @Query("only_suspended") Boolean only_suspended,
                                     @Query("per_page") Integer per_page,
                                     @Query("current_page") Integer current_page,
                                     @Query("order") String order);


    @GET("/api/business/{businessId}/sells/{sellId}")
    Single<ResponseVelbenia> getSell(@Path("businessId") String businessId,
                                   @Path("sellId") String sellId);

    /**
     * Uses the same URL as createSellCall, but with a SellsRequest body and a Single result.
     */
    @POST("/api/business/{businessId}/sells")
    Single<ResponseVelbenia> createSell(@Body SellsRequest body,
                                      @Path("businessId") String businessId);

    /**
     * Replaces the sell identified by businessId and sellId. Both path values are required; a null
     * in either fails with IllegalArgumentException when Retrofit builds the request.
     */
    @PUT("/api/business/{businessId}/sells/{sellId}")
    Single<ResponseVelbenia> updateSell(@Body SellsRequest body,
                                      @Path("businessId") String businessId,
                                      @Path("sellId") String sellId);

    /**
     * No body is declared, so Retrofit sends the PATCH with an empty body.
     * convertSellDraftToSellFinal below behaves the same way.
     */
    @PATCH("/api/business/{businessId}/sells/{sellId}/revocate")
    Single<ResponseVelbenia> revocateSell(@Path("businessId") String businessId,
                                        @Path("sellId") String sellId);

    /**
     * Location-scoped revoke. The device-id header comes from deviceId and is omitted entirely
     * when deviceId is null, while all three path values must be non-null.
     */
    @PATCH("/api/business/{businessId}/locations/{locationId}/sells/{sellId}/revocate")
    Single<ResponseVelbenia> revocateLocationSell(@Path("businessId") String businessId,
                                                @Path("locationId") String locationId,
                                                @Path("sellId") String sellId,
                                                @Header("device-id") String deviceId);

    @POST("/api/business/{businessId}/locations/{locationId}/sells")
    Single<ResponseVelbenia> createLocationSell(@Body SellsRequest body,
                                              @Path("businessId") String businessId,
                                              @Path("locationId") String locationId,
                                              @Header("device-id") String deviceId);

    @PUT("/api/business/{businessId}/locations/{locationId}/sells/{sellId}")
    Single<ResponseVelbenia> updateLocationSell(@Body SellsRequest body,
                                              @Path("businessId") String businessId,
                                              @Path("locationId") String locationId,
                                              @Path("sellId") String sellId,
                                              @Header("device-id") String deviceId);

    @PATCH("/api/business/{businessId}/sells/{sellId}/final")
    Single<ResponseVelbenia> convertSellDraftToSellFinal(@Path("businessId") String businessId,
                                                       @Path("sellId") String sellId);

    /**
     * Uses the same URL as listSells with a different filter set: it adds customer_address_id and
     * document_types and pages with current_page and records_per_page. As with the other lists,
     * null arguments are dropped from the query.
     */
    @GET("/api/business/{businessId}/sells")
    Single<ResponseVelbenia> listBusinessSells(@Path("businessId") String businessId,
                                               @Query("payment_status") String paymentStatus,
                                               @Query("location_id") Integer locationId,
                                               @Query("customer_id") Integer customerId,
                                               @Query("customer_address_id") Integer customerAddressId,
                                               @Query("start_date") String startDate,
                                               @Query("end_date") String endDate,
                                               @Query("document_types") String documentTypes,
                                               @Query("current_page") Integer currentPage,
                                               @Query("records_per_page") Integer recordsPerPage);

    /**
     * The order status is a path segment here rather than a filter. The startDateEnd argument is
     * sent as end_date, and createdBy and assignedTo are sent as created_by and assigned_to.
     */
    @GET("/api/business/{businessId}/orders/{orderStatus}")
    Single<ResponseVelbenia> listBusinessOrders(@Path("businessId") String businessId,
                                                 @Path("orderStatus") String orderStatus,
                                                 @Query("payment_status") String paymentStatus,
                                                 @Query("location_id") Integer locationId,
                                                 @Query("customer_id") Integer customerId,
                                                 @Query("start_date") String startDate,
                                                 @Query("end_date") String startDateEnd,
                                                 @Query("created_by") String createdBy,
                                                 @Query("assigned_to") String assignedTo,
                                                 @Query("current_page") Integer currentPage,
                                                 @Query("records_per_page") Integer recordsPerPage);

    @GET("/api/business/{businessId}/sells/{sellId}/getPDF")
    Single<ResponseVelbenia> getUrlPdf(@Path("businessId") String businessId,
                                     @Path("sellId") String sellId);

    @GET("/api/business/{businessId}/sells/{sellId}/payments")
    Single<ResponseVelbenia> getPaymentsSell(@Path("businessId") String businessId,
                                             @Path("sellId") String sellId);

    /**
     * Posts one Payment to the sell's payments collection, the same URL that getPaymentsSell
     * queries with GET.
     */
    @POST("/api/business/{businessId}/sells/{sellId}/payments")
    Single<ResponseVelbenia> addPaymentSell(@Body Payment body,
                                            @Path("businessId") String businessId,
                                            @Path("sellId") String sellId);

    @POST("/api/business/{businessId}/locations/{locationId}/sells/{sellId}/payments")
    Single<ResponseVelbenia> addPaymentLocationSell(@Body Payment body,
                                                  @Path("businessId") String businessId,
                                                  @Path("locationId") String locationId,
                                                  @Path("sellId") String sellId,
                                                  @Header("device-id") String deviceId);


}
