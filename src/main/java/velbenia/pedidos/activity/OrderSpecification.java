/*
 * Shows the items and amounts of one order, fetched from the server for the id passed in the
 * launching intent. onCreate reads the currency and the intent extras, then settingData queues a
 * Volley GET whose success listener parses the item list into data and calls updateUI, which
 * derives the subtotal as total minus delivery. The anonymous StringRequest also adds auth,
 * language and app-version headers and overrides the parse hooks to log traffic and turn error
 * bodies into dialogs. statusCodeResponse is shared between those hooks.
 */
package velbenia.pedidos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import velbenia.pedidos.Adapter.OrderDetailAdapter;
import velbenia.pedidos.Getset.orderDetailGetSet;
import velbenia.pedidos.R;
import velbenia.pedidos.restapi.rest.utils.ErrorResponse;
import velbenia.pedidos.restapi.rest.utils.MyPreference;
import velbenia.pedidos.utils.Config;
import velbenia.pedidos.utils.DatosConexion;
import velbenia.pedidos.utils.Preferences;

public class OrderSpecification extends AppCompatActivity
{
    /**
     * Receives the order total exactly as the server sent it, without reformatting.
     */
    private TextView txt_FinalAns;
    private ListView list_order;
    /**
     * Rebuilt from scratch on each successful response and handed to the list adapter by updateUI.
     */
    private ArrayList<orderDetailGetSet> data;

    private final String TAG = OrderSpecification.class.getName();
    /**
     * Currency prefix for every amount shown; falls back to "Bs" when no stored value exists.
     */
    private String moneda;
    private TextView tvMontoDelivery,tvSubTotal;
    private String strMontoTotal,strMontoDelivery;
    /**
     * Written by both parseNetworkResponse and parseNetworkError, so it holds the HTTP status of
     * whichever reply came last.
     */
    private int statusCodeResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_specification);
        if(getSupportActionBar() !=null)
        getSupportActionBar().hide();
        moneda = MyPreference.getValor(getApplicationContext(),"moneda");
        if (moneda ==null )
            moneda ="Bs";

        initViews();

        Intent intent = getIntent();
        String orderId = intent.getStringExtra("OrderId");
        strMontoTotal = intent.getStringExtra("monto_total");
        // Must be a numeric string, since updateUI parses it with Double.parseDouble to split the
        // total into subtotal and delivery.
        strMontoDelivery =  intent.getStringExtra("monto_total_delivery");

        // Called after initViews so the response listener finds list_order and the total views
        // already bound.
        settingData(orderId);
    }


    private void initViews()
    {

        ImageButton ib_back = findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        list_order = findViewById(R.id.list_order);

        TextView txt_total = findViewById(R.id.txt_total_tittle);
        TextView txt_title = findViewById(R.id.txt_title);
        txt_FinalAns = findViewById(R.id.txt_finalans);
        // Typefaces come from static fields of MainActivity, so that activity must have set them
        // before this screen opens.
        txt_total.setTypeface(MainActivity.tf_opensense_regular);
        txt_title.setTypeface(MainActivity.tf_opensense_medium);
        txt_FinalAns.setTypeface(MainActivity.tf_opensense_regular);
        tvMontoDelivery = findViewById(R.id.tvMontoDelivery);
        tvSubTotal = findViewById(R.id.tvSubTotal);

        MainActivity.changeStatsBarColor(this);
    }


    private void settingData(final String orderId) {
        // Builds the item endpoint from the server base and service path; for order id 57 the path
        // ends in "restaurant-order/57/item".
        String strURL =DatosConexion.SERVIDOR_V4 + getString(R.string.servicepath) + "restaurant-order/"+orderId+"/item";
        Log.w(this.getClass().getName(), strURL);
        final StringRequest req = new StringRequest(Request.Method.GET, strURL
                , new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                Log.e("Response", response);


                // Hidden as soon as any successful HTTP reply arrives, before the body is checked,
                // so a non-Success status or a parse failure also ends the spinner.
                findViewById(R.id.progressBar).setVisibility(View.GONE);

                try {
                    JSONObject obj = new JSONObject(response);
                    // Only the literal "Success" counts; any other status shows the body's "order"
                    // field as a toast instead of the items.
                    if (obj.getString("status").equals("Success"))
                    {
                        data = new ArrayList<>();
                        JSONObject order = obj.getJSONObject("Order");
                        String order_amount = order.getString("order_amount");
                        // Each element needs name, amount and qty; a missing key throws
                        // JSONException, which abandons the whole list and leaves the screen
                        // unchanged.
                        JSONArray jsonArray = order.getJSONArray("item_name");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            orderDetailGetSet item = new orderDetailGetSet();
                            JSONObject tempObj = jsonArray.getJSONObject(i);
                            item.setItemName(tempObj.getString("name"));
                            item.setItemPrice(tempObj.getString("amount"));
                            item.setItemQuantity(tempObj.getString("qty"));

                            // The note is optional, so it is only copied when the key is present.
                            if(tempObj.has("sell_line_note"))
                                item.setNota(tempObj.getString("sell_line_note"));

                            data.add(item);
                        }

                        updateUI(order_amount);
                    }
                    else
                    {
                        Toast.makeText(OrderSpecification.this, obj.getString("order"), Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e)
                {
                    // Parsing errors are only logged; no message reaches the user here.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // networkResponse is null for failures with no HTTP reply, such as timeouts, in
                // which case no toast is shown.
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null ) {
                    Log.e("Status code", String.valueOf(networkResponse.statusCode));
                    Toast.makeText(getApplicationContext(), String.valueOf(networkResponse.statusCode), Toast.LENGTH_SHORT).show();
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                Log.i(TAG, "++++++++++++++++++++++++ ---------------------------");
                Preferences itPreferences = new Preferences(getApplicationContext());
                headers.put("version-app-pedidos", itPreferences.getValueFromPreferance("versionapp"));
                if(MyPreference.getValor(getApplicationContext(),"idioma_sel")!=null){
                    headers.put("lang", MyPreference.getValor(getApplicationContext(),"idioma_sel"));
                }
                else
                {
                    headers.put("lang", Locale.getDefault().getLanguage()); //Se envia el idioma principal del lenguaje
                }
                Log.i(TAG, "getHeaders Enviando token");
                headers.put("Authorization","Bearer " + MyPreference.getAccessToken(getApplicationContext()));
                Log.i(TAG, "++++++++++++++++++++++++ ---------------------------");
                return headers;
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError)
            {
                // Logging is kept in its own try so a reply without networkResponse still reaches
                // the error-handling block below.
                try {
                    Log.i(TAG, "parseNetworkError Error datos{ ");
                    Log.i(TAG, "parseNetworkError error datos "+volleyError.networkResponse.headers.toString());
                    statusCodeResponse = volleyError.networkResponse.statusCode;
                    Log.i(TAG, "parseNetworkError error datos "+volleyError.networkResponse.statusCode);
                    String mensaje  = new String(volleyError.networkResponse.data);

                    Log.i(TAG, "parseNetworkError error datos "+mensaje);
                    Log.i(TAG, "parseNetworkError }");

                }catch (Exception ex){
                    ex.printStackTrace();
                }

                try {
                    ErrorResponse errorResponse = PlaceOrder.procesarErrorVolley(volleyError,getApplicationContext(),statusCodeResponse,TAG);
                    // Error code 129 shows the update-the-app dialog instead of the plain message
                    // with its HTTP code.
                    if(errorResponse.getErrorCode() == 129){
                        MainActivity.mostrarMensajeVersion(errorResponse.getMensaje(),OrderSpecification.this);
                    }
                    else {
                        mostrarMensaje(errorResponse.getMensaje()+"\nCódigo de error "+errorResponse.getCodeHttp(),OrderSpecification.this);

                    }
                }catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                // Returning the parent's result keeps normal delivery to the ErrorListener, so a
                // failure can produce both this dialog and a status-code toast.
                return super.parseNetworkError(volleyError);
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Purely diagnostic: it logs the reply and request details, and any exception they
                // raise is swallowed so decoding still goes to the parent.
                try {
                    statusCodeResponse = response.statusCode;
                    Log.i(TAG, "parseNetworkResponse datos{ ");
                    Log.i(TAG, "parseNetworkResponse datos "+response.headers.toString());
                    Log.i(TAG, " \n parseNetworkResponse datos fecha "+response.headers.get("Date"));
                    Log.i(TAG, " \n parseNetworkResponse datos "+response.statusCode);
                    Log.i(TAG, "parseNetworkResponse datos "+this.getUrl());
                    Log.i(TAG, "parseNetworkResponse datos "+new String(response.data));
                    Log.i(TAG, "parseNetworkResponse }");

                    Log.i(TAG, "parseNetworkResponse datos123 "+this.getHeaders().keySet().toString());
                    Log.i(TAG, "parseNetworkResponse datos1234 "+new String(this.getBody()));
                    Log.i(TAG, "parseNetworkResponse datos12345 "+this.getParamsEncoding());
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The parent decodes the body into the String that reaches onResponse.
                return super.parseNetworkResponse(response);
            }
        };
        // Creates a fresh request queue for this single request.
        Volley.newRequestQueue(this).add(req);
    }

    private void updateUI(String orderAmount) {
        OrderDetailAdapter adapterDetail = new OrderDetailAdapter(data,this);
        list_order.setAdapter(adapterDetail);

        // Example: order_amount "50.00" and a delivery amount of "10.00" give a subtotal of Bs 40
        // and delivery Bs 10, both in the app decimal format, while the total shows the raw "Bs
        // 50.00".
        String strAns=moneda+" "+orderAmount;
        // A non-numeric total or delivery string throws NumberFormatException here, which
        // onResponse does not catch.
        double montoTotal=Double.parseDouble(orderAmount);
        double montoDelivery=Double.parseDouble(strMontoDelivery);
        double montoSubtotal=montoTotal-montoDelivery;
        tvSubTotal.setText(String.format("%s %s",moneda,Config.getMyDecimalFormat().format(montoSubtotal)));
        tvMontoDelivery.setText(String.format("%s %s",moneda,Config.getMyDecimalFormat().format(montoDelivery)));
        txt_FinalAns.setText(strAns);
    }


    /**
     * Safe to call from Volley's worker thread because the dialog is built inside runOnUiThread.
     */
    public void mostrarMensaje(final String mensaje, final AppCompatActivity myActivity) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The dialog has no cancel path other than its single button, which only
                    // dismisses it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(myActivity,R.style.MyDialogandridx);
                    builder.setMessage(mensaje)
                            .setTitle(R.string.txt_sms)
                            .setPositiveButton(R.string.conti, (dialog, id) -> dialog.dismiss())
                            .setCancelable(false)
                            .create().show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }
}
