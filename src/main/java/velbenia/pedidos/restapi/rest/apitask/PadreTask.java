package velbenia.pedidos.restapi.rest.apitask;

import android.util.Log;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import velbenia.pedidos.model.response.ResponseVelbenia;
import velbenia.pedidos.restapi.rest.utils.Callback;

/**
 * Base class for all task classes; process is the only logic they share.
 */
public class PadreTask {
    private static final String TAG = PadreTask.class.getCanonicalName();

    /**
     * Subscribes immediately. The request runs on the io scheduler and both outcomes run on the
     * main thread, so callbacks may touch views. The returned Disposable cancels delivery.
     */
    public static Disposable process(
            Single<ResponseVelbenia> responseSingle, final Callback<ResponseVelbenia> callback
    ) {
        Log.i(TAG, "task process ini");
        return responseSingle.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<ResponseVelbenia>() {
                    @Override
                    public void onSuccess(@NonNull ResponseVelbenia response) {
                        Log.i(TAG, "velbenia api response " + (response != null));
                        Boolean status = null;
                        try {
                            // A null response throws here and lands in the catch; a null response
                            // or status passes null to the callback.
                            status = response.getStatus();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // A false status reaches the callback too, which reads it.
                            callback.returnResult(status == null ? null : response);
                        } catch (Exception e) {
                            // A failure in the callback itself is printed, and it is not called
                            // again.
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Log.i(TAG, "velbenia api error ");
                        e.printStackTrace();
                        // Network and parse failures arrive here rather than in onSuccess, as a
                        // Throwable for returnError.
                        callback.returnError(e);
                    }
                });

    }

}
