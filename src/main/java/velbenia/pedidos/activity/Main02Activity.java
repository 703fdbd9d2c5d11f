/*
 * Shows a category screen titled from the launching intent and, on first use, fills the preference
 * cache for payment methods and order types. Each list is fetched through UtilTask only while its
 * preference key is missing, and is stored as a Gson JSON array once a callback brings non-null
 * data. The fragment listener methods only log. Back always leads to MainActivity, whatever screen
 * came before.
 */
package velbenia.pedidos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import java.util.List;

import velbenia.pedidos.R;
import velbenia.pedidos.listener.OnFragmentInteractionListener3;
import velbenia.pedidos.model.response.Data;
import velbenia.pedidos.model.response.ResponseVelbenia;
import velbenia.pedidos.model.response.util.OrderType;
import velbenia.pedidos.model.response.util.PaymentMethod;
import velbenia.pedidos.restapi.rest.apitask.UtilTask;
import velbenia.pedidos.restapi.rest.utils.Callback;
import velbenia.pedidos.restapi.rest.utils.MyPreference;

public class Main02Activity extends AppCompatActivity implements OnFragmentInteractionListener3 {

    private static final String TAG = "velbenia.pedidos.activity.Main02Activity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main02);
        getSupportActionBar().hide();

        TextView title = findViewById(R.id.txt_title);
        ImageView btn_back = findViewById(R.id.img_DetailPage_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Bundle bundle = getIntent().getExtras();

        // The title keeps its layout value when the extra is missing.
        if(bundle != null && bundle.containsKey("name_category")){
            title.setText(bundle.getString("name_category"));
        }

        // A null value means the list has not yet been saved, so the fetch runs at most until the
        // first successful save.
        if( MyPreference.getValor( this , "payment_method_list") == null ){
            obtenerMetodosDePago();
        }

        if( MyPreference.getValor( this , "order_types_list") == null ){
            obtenerTiposDeOrdenes();
        }
    }

    @Override
    public void onAccionFragment(View v, int op, Object obj) {
        // Fragment actions are only logged here and are not handled.
        Log.i(TAG,"onAccionFragment("+v+", "+op+", "+obj+");");
    }

    @Override
    public String obtenerArchivo() {
        Log.i(TAG,"obtenerArchivo()");
        // No file path is supplied to fragments; callers get null.
        return null;
    }

    @Override
    public void onBackPressed() {
        // Goes to MainActivity and finishes this screen, instead of popping the back stack.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void obtenerMetodosDePago(){
        UtilTask.obtenerMetodosDePago(Main02Activity.this,new Callback<ResponseVelbenia>() {
            @Override
            public void returnResult(ResponseVelbenia resultado) {
                Log.e(TAG, "resultado " + resultado);

                // A missing response or data leaves the key unset, so the next onCreate fetches
                // again.
                if (resultado != null && resultado.getData() != null) {
                    Data data = resultado.getData();

                    if( data.getPaymentMethods() != null ){
                        List<PaymentMethod> methodList = data.getPaymentMethods();
                        // Stored as a JSON array string; readers must parse it back into a list of
                        // PaymentMethod.
                        MyPreference.setValor(Main02Activity.this, "payment_method_list" ,  new Gson().toJson(methodList));
                    }
                }
            }

            @Override
            public void returnError(Throwable throwable) {
                // Errors are only logged, so the key stays unset and the fetch runs again on the
                // next onCreate.
                Log.e(TAG, "Error obtain paymet ", throwable);
            }
        });
    }

    private void obtenerTiposDeOrdenes(){
        UtilTask.obtenerTiposOrdenes(Main02Activity.this,new Callback<ResponseVelbenia>() {
            @Override
            public void returnResult(ResponseVelbenia resultado) {
                Log.e(TAG, "resultado " + resultado);
                if (resultado != null && resultado.getData() != null) {
                    Data data = resultado.getData();

                    if( data.getOrderTypes() != null ){
                        List<OrderType> orderTypeList = data.getOrderTypes();
                        // Stored as a JSON array of OrderType under the key checked in onCreate,
                        // which stops later fetches.
                        MyPreference.setValor(Main02Activity.this, "order_types_list" ,  new Gson().toJson(orderTypeList));
                    }
                }
            }

            @Override
            public void returnError(Throwable throwable) {
                // A failure leaves the key unset, so the fetch runs again the next time the
                // activity is created.
                Log.e(TAG, "Error obtain paymet ", throwable);
            }
        });
    }

}
