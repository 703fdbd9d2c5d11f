/*
 * Runs as a WorkManager background job that fetches the signed-in user's profile from the REST API
 * and caches its fields in preferences through MyPreference. doWork builds the API service from
 * ApiClient and executes the call synchronously. It writes the user data only when the HTTP code
 * is 200 and the body's status is true. Every other outcome, including any thrown exception, ends
 * in a failure result, and success is returned only after all values are stored and a short pause.
 */
package velbenia.pedidos.restapi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import retrofit2.Call;
import retrofit2.Response;

import velbenia.pedidos.model.response.ResponseVelbenia;
import velbenia.pedidos.model.response.account.User;
import velbenia.pedidos.restapi.rest.ApiClient;
import velbenia.pedidos.restapi.rest.apivendis.ApiProfileService;
import velbenia.pedidos.restapi.rest.utils.MyPreference;

@SuppressLint("LongLogTag")
public class MyWorker extends Worker {

    public final static String KEY_LLAVE_ARG = "mllave";
    public final static String KEY_BUSINESS_ARG = "idbusiness";

    private String TAG = MyWorker.class.getName();

    public MyWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @SuppressWarnings("deprecation")
    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        Log.i(TAG, "doWork");

        try {

            // An exception from building the client goes to the outer catch, which reports
            // failure.
            ApiProfileService apiProfileService = ApiClient.getClient(getApplicationContext()).create(ApiProfileService.class);
            try {

                Call<ResponseVelbenia> call = apiProfileService.profileCall();
                // execute blocks the calling thread, which is acceptable here because WorkManager
                // runs doWork off the main thread, so no callback is needed.
                Response<ResponseVelbenia> response = call.execute();

                if(response.code() == 200) {

                    ResponseVelbenia responseVelbenia = response.body();

                    // status is a boolean here because ApiClient's response interceptor rewrites
                    // the server's status or success field to true or false before Gson parses the
                    // body.
                    if (responseVelbenia.getStatus()) {

                        User user = responseVelbenia.getData().getUser();
                        Log.i(TAG,"User name "+user.getFirstName()+" "+user.getLastName());
                        // First and last names are joined with no separator, so "Ana" and "Ruiz"
                        // are stored as "AnaRuiz"; the same joined form is stored under username
                        // below.
                        MyPreference.setValor(getApplicationContext(), "name_user",  user.getFirstName() + user.getLastName());
                        MyPreference.setValor(getApplicationContext(), "first_name_user",  user.getFirstName());
                        MyPreference.setValor(getApplicationContext(), "last_name_user",  user.getLastName());
                        MyPreference.setValor(getApplicationContext(), "email_user",  user.getEmail());
                        MyPreference.setValor(getApplicationContext(), "user_json",  user.toString());
                        MyPreference.setValor(getApplicationContext(), "role_user",  user.getRole());
                        // The empty-string prefix turns the id into text before it is stored.
                        MyPreference.setValor(getApplicationContext(), "id_user",  "" + user.getId());

                        //Datos de usuario para Mapeos
                        MyPreference.setValor(getApplicationContext(),"userid",""+user.getId ());
                        MyPreference.setValor(getApplicationContext(),"username",""+ user.getFirstName()+user.getLastName());
                        MyPreference.setValor(getApplicationContext(),"usermailid",""+user.getEmail());
                        MyPreference.setValor(getApplicationContext(),"usermobileno",""+user.getPhone ());
                        MyPreference.setValor(getApplicationContext(),"userphoto",""+user.getPhotoUrl());

                    } else {
                        return ListenableWorker.Result.failure();

                    }

                } else {
                    return ListenableWorker.Result.failure();
                }

            } catch (Exception e) {
                e.printStackTrace();
                return ListenableWorker.Result.failure();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return ListenableWorker.Result.failure();
        }

        // Reached after the profile is saved. The pause delays only the success result.
        SystemClock.sleep(1111);
        return ListenableWorker.Result.success();
    }
}
