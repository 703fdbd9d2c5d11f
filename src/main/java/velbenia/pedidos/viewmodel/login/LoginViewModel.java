/*
 * Runs login and registration requests and hands their outcome to observers through LiveData. Each
 * flow sends the request through LoginTask. When the response carries Data, the flow stores its
 * token in MyPreference, enqueues a one-off MyWorker job and watches that job's WorkInfo. It
 * publishes the Data only when the work succeeds, and clears the token and publishes null when it
 * fails. Errors from either request go to the shared failRetrofit stream.
 */
package velbenia.pedidos.viewmodel.login;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import velbenia.pedidos.model.request.LoginRequest;
import velbenia.pedidos.model.response.Data;
import velbenia.pedidos.model.response.ResponseVelbenia;
import velbenia.pedidos.restapi.MyWorker;
import velbenia.pedidos.restapi.rest.apitask.LoginTask;
import velbenia.pedidos.restapi.rest.utils.Callback;
import velbenia.pedidos.restapi.rest.utils.MyPreference;

public class LoginViewModel extends ViewModel {

    /**
     * Both loadlogin and loadregister write their errors here, so an observer cannot tell from
     * this value alone which request failed.
     */
    private MutableLiveData<Throwable> failRetrofit = new MutableLiveData<>();

    public LiveData<Throwable> failRetrofitOb(){
        return failRetrofit;
    }

    private MutableLiveData<Data> loginres = new MutableLiveData<>();

    public LiveData<Data> loginRes(){ return loginres; }

    /**
     * context serves the token preference and WorkManager, while contextCompat is the lifecycle
     * owner for watching the worker. A null response publishes nothing, so observers of loginRes
     * see no change at all in that case.
     */
    public void loadlogin(LoginRequest logsend, Context context, AppCompatActivity contextCompat) {

        LoginTask.login(context, logsend, new Callback<ResponseVelbenia>() {

            @Override
            public void returnResult(ResponseVelbenia response) {
                Log.i("LOGIN", "loadlogin mi data "+response);
                if (response != null){
                    Data data= response.getData();
                    if (data != null){
                        // The token is saved before the work is enqueued, so it is already in
                        // preferences when MyWorker starts.
                        MyPreference.setAccessToken(context, data.getToken());

                        final OneTimeWorkRequest workSyncImages = new OneTimeWorkRequest.Builder(MyWorker.class).build();
                        WorkManager.getInstance(context).enqueue(workSyncImages);

                        // Observing by this request's id ignores other work. States such as
                        // ENQUEUED or RUNNING match neither check below and publish nothing, so
                        // the result arrives only once the job ends. Updates reach the observer
                        // only while contextCompat is at least started.
                        WorkManager.getInstance(context).getWorkInfoByIdLiveData(workSyncImages.getId() ).observe(contextCompat, new Observer<WorkInfo>() {
                            @Override
                            public void onChanged(WorkInfo workInfo) {
                                Log.i("APIREST","work sync !! ---- "+ workInfo);
                                if (workInfo != null && workInfo.getState() == WorkInfo.State.SUCCEEDED){
                                    Log.i("APIREST","work sync images finished!!");
                                    loginres.setValue(data);
                                }
                                if (workInfo != null && workInfo.getState() == WorkInfo.State.FAILED){
                                    Log.i("APIREST","Work sync images failed!!");
                                    // Clearing the token undoes the store made above, so a failed
                                    // job leaves no token saved.
                                    MyPreference.setAccessToken(context, null);
                                    loginres.setValue(null);
                                }
                            }
                        });
                    }else {
                        // A response without Data is reported as null, the same value the
                        // failed-work case publishes.
                        loginres.setValue(null);
                    }
                }
            }

            @Override
            public void returnError(Throwable throwable) {
                // setValue must run on the main thread, so this relies on LoginTask delivering the
                // error callback there.
                failRetrofit.setValue(throwable);
            }
        });

    }

    private MutableLiveData<Data> registeres = new MutableLiveData<>();

    public LiveData<Data> registerRes(){ return registeres; }

    /**
     * Follows the same steps as loadlogin but calls LoginTask.registrar and publishes to
     * registeres. Its errors still land in the shared failRetrofit. Unlike the login observer,
     * this one does not log each WorkInfo change.
     */
    public void loadregister(LoginRequest logsend, Context context, AppCompatActivity contextCompat) {

        LoginTask.registrar(context,logsend, new Callback<ResponseVelbenia>() {

            @Override
            public void returnResult(ResponseVelbenia response) {
                Log.i("LOGIN", "loadregister mi data "+response);
                if (response != null){
                    Data data= response.getData();
                    if (data != null){
                        MyPreference.setAccessToken(context, data.getToken());

                        final OneTimeWorkRequest workSyncImages = new OneTimeWorkRequest.Builder(MyWorker.class).build();
                        WorkManager.getInstance(context).enqueue( workSyncImages );

                        WorkManager.getInstance(context).getWorkInfoByIdLiveData( workSyncImages.getId() ).observe(contextCompat , new Observer<WorkInfo>() {
                            @Override
                            public void onChanged(WorkInfo workInfo) {
                                if (workInfo != null && workInfo.getState() == WorkInfo.State.SUCCEEDED){
                                    Log.i("APIREST","work sync images finished!!");
                                    registeres.setValue(data);
                                }
                                if (workInfo != null && workInfo.getState() == WorkInfo.State.FAILED){
                                    Log.i("APIREST","Work sync images failed!!");
                                    // Clearing the token undoes the store made above, so a failed
                                    // job leaves no token saved after registration.
                                    MyPreference.setAccessToken(context, null);
                                    registeres.setValue(null);
                                }
                            }
                        });
                    }else {
                        registeres.setValue(null);
                    }
                }
            }

            @Override
            public void returnError(Throwable throwable) {
                failRetrofit.setValue(throwable);
            }
        });

    }
}
