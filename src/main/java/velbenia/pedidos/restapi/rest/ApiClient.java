/*
 * Builds and caches one Retrofit instance for the app, backed by one OkHttp client whose
 * interceptors log traffic, add JSON, version, language and bearer-token headers, and rewrite
 * responses. Successful JSON bodies get their status field normalized to a boolean so response
 * models can test it directly. Non-200 responses, and 200 bodies whose status is "Failed", are
 * also broadcast as an in-app error intent. getClient creates both objects on first use, and
 * resetToNull discards them so the next call rebuilds them; every static method is synchronized on
 * the class, so concurrent first calls build one client.
 */
package velbenia.pedidos.restapi.rest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import velbenia.pedidos.restapi.rest.utils.MyPreference;
import velbenia.pedidos.utils.DatosConexion;

public class ApiClient {

    /**
     * Shared by every caller; null until the first getClient call and again after resetToNull.
     */
    private static Retrofit retrofit = null;

    private static OkHttpClient okHttpClient;

    private static String HTTP_HOST;
    private static int REQUEST_TIMEOUT = 20;

    @SuppressLint("LongLogTag")
    private static final String TAG = ApiClient.class.getName();

    @SuppressLint("LongLogTag")
    public static synchronized Retrofit getClient(final Context context) {

        // The interceptors capture this first context, so later calls with other contexts reuse it
        // until resetToNull.
        if (okHttpClient == null) {
            initOkHttp(context);
        }

        // The host is read on every call but only takes effect when retrofit is null, so after
        // changing host_server callers must call resetToNull first; without a stored value it
        // falls back to DatosConexion.SERVIDOR_V4.
        HTTP_HOST = MyPreference.getValor(context, "host_server");
        if (HTTP_HOST == null) {
            HTTP_HOST = DatosConexion.SERVIDOR_V4;
        }
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(HTTP_HOST)
                    .client(okHttpClient)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    /**
     * The next getClient rebuilds both objects from current settings; service instances already
     * created from the old Retrofit keep using the old client.
     */
    public synchronized static void resetToNull() {
        okHttpClient = null;
        retrofit = null;
    }

    private static synchronized void initOkHttp(final Context context) {
        OkHttpClient.Builder httpClient = new OkHttpClient().newBuilder()
                .connectTimeout(REQUEST_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(REQUEST_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(REQUEST_TIMEOUT, TimeUnit.SECONDS);

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // Added first, so as the outermost application interceptor it sees requests before the
        // headers below are added and responses after the body is rewritten.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        httpClient.addInterceptor(interceptor);

        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request original = chain.request();

                // A stored language choice wins; otherwise the device locale's language code, such
                // as "es" or "en", is sent.
                String lang_user ="";
                if(MyPreference.getValor(context,"idioma_sel")!=null){
                    lang_user = MyPreference.getValor(context,"idioma_sel");
                }else{
                    Locale locale = Locale.getDefault();
                    lang_user =  locale.getLanguage();
                }

                Request.Builder requestBuilder = original.newBuilder()
                        .addHeader("Accept", "application/json")
                        .addHeader("Content-Type", "application/json")
                        .addHeader("version-app-pedidos",MyPreference.getValor(context,"versionapp"))
                        .addHeader("lang",lang_user);

                // Add Authorization token
                Log.i(TAG,"Autorizaacion del rest "+!TextUtils.isEmpty(MyPreference.getAccessToken(context)));
                // The token is read on every request, so one saved after the client was built is
                // used without a rebuild; line breaks inside it are removed first.
                if (!TextUtils.isEmpty(MyPreference.getAccessToken(context)))
                    requestBuilder.addHeader("Authorization", "Bearer " + MyPreference.getAccessToken(context).replaceAll("\n",""));

                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });

        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {

            Response response = chain.proceed(chain.request());
                imprimirCadenaPorConsola(response.toString());

                if (response.code() == 200) {

                    String body = null;
                    try {
                        // string() consumes the body stream, which can be read only once, so the
                        // response is rebuilt below with the modified text.
                        body = response.body().string();
                        Log.i(TAG,"body "+ body);
                        JSONObject object = new JSONObject(body);

                        // Normalize the "status" field to a boolean
                        if (object.has("status")) {
                            // Only "Success" and "Failed" are converted; any other status text is
                            // left as a string.
                            if(object.getString("status").equals("Success")){
                                object.remove("status");
                                object.put("status", true);
                            }else if(object.getString("status").equals("Failed")){
                                object.remove("status");
                                object.put("status", false);

                                // A "Failed" body still reaches the caller with status false, and
                                // is also broadcast; setPackage limits delivery to this app's own
                                // package.
                                Intent i = new Intent();
                                i.setAction("velbenia.pedidos.mensaje_error");
                                i.setPackage(context.getPackageName());

                                if(object.has("Msg")){
                                    // quote escapes the server message so it stays a valid JSON
                                    // string inside the hand-built payload.
                                    i.putExtra("mensaje_json", "{\"status\":\"false\",\"data\":{\"error_msg_client\":"+JSONObject.quote(object.getString("Msg"))+", \"error_code\":1}}");
                                }else{
                                    i.putExtra("mensaje_json", "{\"status\":\"false\",\"data\":{\"error_msg_client\":\"Error al obtener el QR\", \"error_code\":1}}");
                                }
                                int codigoHTTP = 200;
                                i.putExtra("code_http",codigoHTTP);
                                context.sendBroadcast(i);

                            }

                        } else if (object.has("success")) {
                            // Here status is added next to success: "1" gives true and any other
                            // value gives false, so {"success":"0"} gets status false added.
                            if(object.getString("success").equals("1")){
                                object.put("status", true);
                            }else{
                                object.put("status", false);
                            }

                        } else {
                            // A body with neither field is treated as successful.
                            object.put("status", true);

                        }

                        body = object.toString();
                        Log.i(TAG,"body return normal mod "+body);

                        return response.newBuilder()
                                .body(ResponseBody.create(response.body().contentType(), body))
                                .build();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i(TAG,"body return error mod");
                        if (body != null) {
                            return response.newBuilder()
                                    .body(ResponseBody.create(response.body().contentType(), body))
                                    .build();
                        }

                    }
                }else{

                    // For any non-200 response, the raw body and HTTP code are broadcast for
                    // app-wide error handling, and the response is passed back to the caller
                    // with the body text put back, as it was consumed here.
                    Intent i = new Intent();
                    i.setAction("velbenia.pedidos.mensaje_error");
                    i.setPackage(context.getPackageName());
                    String bodyError = response.body().string();
                    Log.i(TAG,"response body string ");
                    imprimirCadenaPorConsola(bodyError);
                    int codigoHTTP = response.code();
                    i.putExtra("mensaje_json",bodyError);
                    i.putExtra("code_http",codigoHTTP);
                    context.sendBroadcast(i);
                    response = response.newBuilder()
                            .body(ResponseBody.create(response.body().contentType(), bodyError))
                            .build();
                }

                return response;
            }
        });

        okHttpClient = httpClient.build();
    }

    // Logs the text in chunks of 1500 characters
    @SuppressLint("LongLogTag")
    private static synchronized void imprimirCadenaPorConsola(String cadena){
        Log.i(TAG,"CADENA INI ??? ");
        // For 3200 characters the loop prints [0,1500), [1500,3000) and [3000,3200), with i
        // jumping to aux on each pass. Text of 1500 characters or fewer is printed in one entry.
        // Splitting keeps each entry short enough for Logcat's per-line limit.
        if(cadena.length()>1500) {

            int lengCadena = cadena.length();
            int aux = 1500;
            for (int i = 0; i < lengCadena; i=aux) {

                aux = i + 1500;

                if(aux>lengCadena){
                    Log.i(TAG,"- "+cadena.substring(i, lengCadena));
                }else{
                    Log.i(TAG,"- "+cadena.substring(i, aux));
                }

            }

        }else{
            Log.i(TAG,"- "+cadena);
        }

        Log.i(TAG,"CADENA FIN ??? ");
    }
}
