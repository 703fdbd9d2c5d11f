/*
 * Lazily creates and caches one Retrofit proxy per API service interface, so the rest of the app
 * shares one instance of each service. Each getter checks its own static field. On the first call
 * it asks ApiClient.getClient for a Retrofit instance built from the given context and creates the
 * proxy from that. Later calls skip ApiClient entirely and return the cached proxy.
 */
package velbenia.pedidos.restapi.rest.utils;

import android.content.Context;

import retrofit2.Retrofit;
import velbenia.pedidos.restapi.rest.ApiClient;
import velbenia.pedidos.restapi.rest.apivendis.ApiAddressUserService;
import velbenia.pedidos.restapi.rest.apivendis.ApiBusinessService;
import velbenia.pedidos.restapi.rest.apivendis.ApiClientOrderService;
import velbenia.pedidos.restapi.rest.apivendis.ApiLoginService;
import velbenia.pedidos.restapi.rest.apivendis.ApiProfileService;
import velbenia.pedidos.restapi.rest.apivendis.ApiSellService;
import velbenia.pedidos.restapi.rest.apivendis.ApiUtilService;

public class ApiVelbeniaUtils {

    /**
     * Each field stays null until its getter first runs, then keeps its proxy for the life of the
     * process; nothing in this class clears them.
     */
    private static ApiLoginService apiLoginService;
    private static ApiProfileService apiProfileService;
    private static ApiBusinessService apiBusinessService;
    private static ApiAddressUserService apiAddressUserService;
    private static ApiClientOrderService apiClientOrderService;
    private static ApiSellService apiSellService;
    private static ApiUtilService apiUtilService;

    /**
     * The context matters only on the first call; after that any context, including a different
     * one, gets the same cached proxy.
     */
    public static ApiLoginService getApiLoginServiceInstance(final Context context) {
        if (apiLoginService == null) {
            Retrofit retrofit = ApiClient.getClient(context);
            apiLoginService = retrofit.create(ApiLoginService.class);
        }
        return apiLoginService;
    }
    public static ApiProfileService getApiProfileServiceInstance(final Context context) {
        if (apiProfileService == null) {
            Retrofit retrofit = ApiClient.getClient(context);
            apiProfileService = retrofit.create(ApiProfileService.class);
        }
        return apiProfileService;
    }

    public static ApiBusinessService getApiBusinessServiceInstance(final Context context){
        if(apiBusinessService == null){
            Retrofit retrofit = ApiClient.getClient(context);
            apiBusinessService = retrofit.create(ApiBusinessService.class);
        }
        return apiBusinessService;
    }

    /**
     * Unlike its siblings this getter has no "Instance" suffix, but it follows the same
     * create-once-then-cache pattern.
     */
    public static ApiAddressUserService getApiAddressUserService(final Context context){
        if(apiAddressUserService == null){
            Retrofit retrofit = ApiClient.getClient(context);
            apiAddressUserService = retrofit.create(ApiAddressUserService.class);
        }
        return apiAddressUserService;
    }

    public static ApiClientOrderService getApiClientOrderServiceInstance(final Context context){
        if(apiClientOrderService == null){
            Retrofit retrofit = ApiClient.getClient(context);
            apiClientOrderService = retrofit.create(ApiClientOrderService.class);
        }
        return apiClientOrderService;
    }
    public static ApiSellService getApiSellServiceInstance(final Context context){
        if(apiSellService == null){
            Retrofit retrofit = ApiClient.getClient(context);
            apiSellService = retrofit.create(ApiSellService.class);
        }
        return apiSellService;
    }
    public static ApiUtilService getApiUtilServiceInstance(final Context context){
        if(apiUtilService == null){
            Retrofit retrofit = ApiClient.getClient(context);
            apiUtilService = retrofit.create(ApiUtilService.class);
        }
        return apiUtilService;
    }
}
