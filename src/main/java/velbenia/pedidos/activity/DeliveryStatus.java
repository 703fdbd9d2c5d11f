/*
 * Shows a courier's assigned orders and lets the courier switch their delivery availability on or
 * off. onCreate runs once per creation: it builds location query parameters, loads the cached user
 * from preferences, registers a receiver for "pushNotification" broadcasts and starts
 * RegisterMobile to report the device token. onResume calls initViews on every resume, which binds
 * views and listeners, fetches orders through settingData and registers the user with Intercom.
 * The fields usuario and data are shared state: validarVistaPedidos reads both to choose between
 * the order list and two empty-state views, and the switch listener, obtenerProfile and the order
 * request all update them.
 */
package velbenia.pedidos.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import io.intercom.android.sdk.Company;
import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UserAttributes;
import io.intercom.android.sdk.identity.Registration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import velbenia.pedidos.Adapter.DeliveryAdapter;
import velbenia.pedidos.Getset.DeliveryGetSet;
import velbenia.pedidos.R;
import velbenia.pedidos.model.request.ProfileRequest;
import velbenia.pedidos.model.response.ResponseVelbenia;
import velbenia.pedidos.model.response.account.User;
import velbenia.pedidos.restapi.rest.apitask.ProfileTask;
import velbenia.pedidos.restapi.rest.utils.Callback;
import velbenia.pedidos.restapi.rest.utils.ErrorResponse;
import velbenia.pedidos.restapi.rest.utils.MyPreference;
import velbenia.pedidos.utils.DatosConexion;
import velbenia.pedidos.utils.Preferences;
import velbenia.pedidos.utils.RoundedImageView;

public class DeliveryStatus extends AppCompatActivity {

    private final String TAG = DeliveryStatus.class.getName();
    private ListView listView_delivery;
    /**
     * Orders from the last successful "Success" reply, replaced as a whole on each one; the item
     * click handler indexes into it by list position.
     */
    private ArrayList<DeliveryGetSet> data;
    private String regId;
    /**
     * Query-string fragment of location parameters, filled once in onCreate and appended to the
     * device-token URL; it stays empty when no location preference is stored.
     */
    private String adicionales;
    // The orders request queue, stopped in onDestroy.
    private RequestQueue requestQueue;
    /**
     * HTTP status of the latest order reply or error, written in parseNetworkResponse and
     * parseNetworkError and passed to PlaceOrder.procesarErrorVolley.
     */
    private int statusCodeResponse;
    private String status;

    private SwitchCompat sw_radius_onoff;
    /**
     * Registered in onCreate and unregistered in onDestroy, so its lifetime matches the activity
     * instance.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private View vistaActivarPedido;
    private View vistaNoTienePedido;
    /**
     * Cached profile, parsed in onCreate and replaced by obtenerProfile; its delivery status
     * drives the switch and the choice of empty-state view.
     */
    private User usuario;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_status);

        getSupportActionBar().hide();
        // Starting from an empty string lets each optional parameter below be appended without a
        // null check on the accumulator.
        adicionales = "";
        // Each present preference adds a "&name=value" fragment with the value encoded. The result
        // is appended to the device-token URL, and missing values are skipped.
        if (MyPreference.getValor(getApplicationContext(), "countryName") != null) {
            adicionales = adicionales + "&country_name=" + Uri.encode(MyPreference.getValor(getApplicationContext(), "countryName"));
        }
        if (MyPreference.getValor(getApplicationContext(), "countryCode") != null) {
            adicionales = adicionales + "&country_code=" + Uri.encode(MyPreference.getValor(getApplicationContext(), "countryCode"));
        }
        if (MyPreference.getValor(getApplicationContext(), "cityName") != null) {
            adicionales = adicionales + "&city_name=" + Uri.encode(MyPreference.getValor(getApplicationContext(), "cityName"));

        }
        if (MyPreference.getValor(getApplicationContext(), "stateName") != null) {
            adicionales = adicionales + "&state_name=" + Uri.encode(MyPreference.getValor(getApplicationContext(), "stateName"));
        }

        // Later code in onCreate and initViews calls methods on usuario, so a stored "user_json"
        // value is expected when this screen opens.
        usuario = new Gson().fromJson(MyPreference.getValor(getApplicationContext(), "user_json"), User.class);
        Log.i(TAG, "user = " + usuario);

        // Reloads the order list on each "pushNotification" broadcast; settingData uses
        // listView_delivery, which initViews assigns.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (Objects.equals(intent.getAction(), "pushNotification")) {
                    settingData();
                }
            }
        };

        registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("pushNotification"));

        // Token saved under "regId" in the "ah_firebase" preferences; RegisterMobile sends it as
        // the token parameter.
        regId = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("regId", null);

        Log.d("checksfds", regId + ":::" + usuario.getId());

        // Runs once per activity creation, not on each resume, so the token is reported once per
        // time this screen is opened.
        new RegisterMobile().execute();

    }

    /**
     * Called from onResume, so views, listeners, the order fetch and Intercom registration are all
     * redone each time the screen returns to the foreground.
     */
    private void initViews() {

        TextView txt_head = findViewById(R.id.txt_header);
        TextView txt_name = findViewById(R.id.txt_name);
        TextView btn_deilverb = findViewById(R.id.btn_deilverb);
        TextView btn_signout = findViewById(R.id.btn_signout);
        TextView txt_presenceOn = findViewById(R.id.txt_presenceOn);
        TextView list_order_none = findViewById(R.id.list_order_none);
        LinearLayout btn_order_history = findViewById(R.id.btn_order_history);
        TextView btn_order_history1 = findViewById(R.id.btn_order_history1);
        LinearLayout btn_my_profile = findViewById(R.id.btn_my_profile);
        TextView btn_my_profile1 = findViewById(R.id.btn_my_profile1);
        sw_radius_onoff = findViewById(R.id.Sw_radius_onoff);
        listView_delivery = findViewById(R.id.list_order_info);
        vistaNoTienePedido = findViewById(R.id.vistaNoTienePedido);
        vistaActivarPedido = findViewById(R.id.vistaActivarPedido);

        // The fonts are static fields on MainActivity and must already be loaded there before this
        // screen is shown.
        txt_head.setTypeface(MainActivity.tf_opensense_medium);
        txt_name.setTypeface(MainActivity.tf_opensense_regular);
        btn_deilverb.setTypeface(MainActivity.tf_opensense_regular);
        btn_signout.setTypeface(MainActivity.tf_opensense_regular);
        txt_presenceOn.setTypeface(MainActivity.tf_opensense_regular);
        list_order_none.setTypeface(MainActivity.tf_opensense_regular);
        btn_order_history1.setTypeface(MainActivity.tf_opensense_regular);
        btn_my_profile1.setTypeface(MainActivity.tf_opensense_regular);

        RoundedImageView ivPhotoUser = findViewById(R.id.ivPhotoUser);
        // With no photo URL, the image view keeps whatever the layout gives it.
        if (usuario.getPhotoUrl() != null) {
            Picasso.get()
                    .load(usuario.getPhotoUrl()).into(ivPhotoUser);
        }

        // A null last name becomes an empty string, so first name "Ana" with no last name shows
        // "Ana " with a trailing space.
        txt_name.setText(String.format("%s %s", usuario.getFirstName(), usuario.getLastName() != null ? usuario.getLastName() : ""));

        // Any delivery status other than exactly "active" shows the switch as off.
        sw_radius_onoff.setChecked(usuario.getDeliveryStatus().equals("active"));

        // A click listener is used rather than a checked-change listener, so the setChecked calls
        // here and in obtenerProfile do not send status updates of their own.
        sw_radius_onoff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The switch is disabled while an update is in flight and re-enabled only in
                // obtenerProfile's callbacks, which every outcome of the update reaches.
                if (sw_radius_onoff.isEnabled()) {
                    sw_radius_onoff.setEnabled(false);
                    // When onClick runs, the switch has already toggled, so isChecked gives the
                    // state the courier asked for, not the previous one.
                    ProfileRequest profileRequest = new ProfileRequest();
                    // Is the toggle on?
                    if (sw_radius_onoff.isChecked()) {
                        profileRequest.setDeliveryStatus("active");
                    } else {
                        profileRequest.setDeliveryStatus("inactive");
                    }

                    // The update reply is not inspected; the profile is re-read so the switch ends
                    // up showing the status the server holds.
                    ProfileTask.actualizatProfile(DeliveryStatus.this, profileRequest, new Callback<ResponseVelbenia>() {
                        @Override
                        public void returnResult(ResponseVelbenia response) {
                            // Every reply reloads the profile, one without a user id too, as on
                            // error.
                            obtenerProfile();

                        }

                        @Override
                        public void returnError(Throwable t) {
                            Log.i(TAG, "error response " + t);
                            obtenerProfile();
                        }
                    });
                }
            }
        });

        // Signing out only clears the isDeliverAccountActive flag and returns to MainActivity;
        // finish removes this screen from the back stack.
        btn_signout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyPreference.setValorAsBoolean(getApplicationContext(), "isDeliverAccountActive", false);
                Intent intent = new Intent(DeliveryStatus.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        btn_deilverb.setOnClickListener(v -> {
            startActivity(new Intent(DeliveryStatus.this, DeliveryUserProfile.class));
            finish();
        });

        // Each navigation button finishes this activity after starting the next one, so coming
        // back recreates it and runs onCreate again.
        btn_my_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), EditProfileActivity.class);
                intent.putExtra("accion", 2);
                startActivity(intent);
                finish();
            }
        });

        btn_order_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeliveryStatus.this, DeliveryOrderHistory.class);
                DeliveryStatus.this.startActivity(intent);
                finish();
            }
        });

        ImageButton ib_back = findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Before any orders load, the adapter set at the start of settingData is empty, so
        // positions here come from the same data list the adapter was given.
        listView_delivery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(DeliveryStatus.this, DeliveryOrderDetail.class);
                intent.putExtra("id", data.get(position).getId());
                intent.putExtra("OrderNo", data.get(position).getOrderNo());
                intent.putExtra("OrderAmount", data.get(position).getOrderAmount());
                intent.putExtra("isComplete", data.get(position).getComplete());
                intent.putExtra("OrderQuantity", data.get(position).getOrderQuantity());
                intent.putExtra("OrderTimeDate", data.get(position).getOrderTimeDate());
                DeliveryStatus.this.startActivity(intent);
            }
        });
        // Orders load before Intercom registration; if registration fails, initIntercom finishes
        // the activity while the order request may still be pending.
        settingData();

        initIntercom();
    }

    /**
     * Re-reads the server profile after a status update and re-enables the switch on every
     * outcome, so the switch can be used again.
     */
    private void obtenerProfile() {
        ProfileTask.obtenerProfile(DeliveryStatus.this, new Callback<ResponseVelbenia>() {
            @Override
            public void returnResult(ResponseVelbenia data) {
                // Re-enabled before data is checked, so a reply without a user still releases the
                // switch.
                sw_radius_onoff.setEnabled(true);
                if (data != null && data.getData().getUser() != null) {
                    usuario = data.getData().getUser();
                    // Stores the user's toString() output under "user_json", the key onCreate
                    // parses with Gson when the screen is next created.
                    MyPreference.setValor(DeliveryStatus.this, "user_json", data.getData().getUser().toString());

                    // Resets the switch from the server value; if the update did not take effect,
                    // the switch returns to its previous state.
                    sw_radius_onoff.setChecked(usuario.getDeliveryStatus().equals("active"));

                    // Rerun because the delivery status decides which empty-state view appears
                    // when there are no orders.
                    validarVistaPedidos();

                }
            }

            @Override
            public void returnError(Throwable t) {
                Log.i(TAG, "errorResponse " + t);
                sw_radius_onoff.setEnabled(true);
            }
        });
    }

    /**
     * Picks what the body shows: the list is shown and both placeholders hidden, and then, if
     * there are no orders, the list is hidden and one placeholder is shown. For example, zero
     * orders with status "inactive" leaves only vistaActivarPedido visible, and three orders leave
     * only the list visible.
     */
    private void validarVistaPedidos() {
        // Returns with nothing changed until initViews has bound the list and a user is loaded,
        // for example when a broadcast or callback arrives earlier.
        if (listView_delivery == null || usuario == null) {
            return;
        }
        listView_delivery.setVisibility(View.VISIBLE);
        vistaActivarPedido.setVisibility(View.GONE);
        vistaNoTienePedido.setVisibility(View.GONE);

        // Treats orders that have not loaded yet as an empty list, so the empty-state branch
        // applies.
        if (data == null) {
            data = new ArrayList<>();
        }

        if (data.size() == 0) {
            listView_delivery.setVisibility(View.GONE);
            if (usuario.getDeliveryStatus().equals("active")) {
                vistaNoTienePedido.setVisibility(View.VISIBLE);

            } else {
                vistaActivarPedido.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Back, including the header back button, asks whether to quit instead of going to the
     * previous screen.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initViews();

    }

    private void showExitDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle(getString(R.string.Quit));
        builder.setMessage(getString(R.string.statementquit));
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.btn_acept), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // finishAffinity closes this activity and the ones below it in the same task,
                // which exits the app's screens in that task.
                finishAffinity();

            }
        });
        builder.setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * True only for the exact string "yes"; null or any other value, such as "Yes", gives false.
     */
    private boolean returnBool(String s) {
        return Objects.equals(s, "yes");
    }

    /**
     * Posts the dialog to the UI thread because it is called from parseNetworkError, which Volley
     * runs on its network thread. It is not cancelable, so the user must press the button, and
     * failures while showing it are only printed.
     */
    public void mostrarMensaje(final String mensaje, final AppCompatActivity appCompatActivity) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    new androidx.appcompat.app.AlertDialog.Builder(appCompatActivity, R.style.MyDialogandridx)
                            .setMessage(mensaje)
                            .setTitle(R.string.txt_sms)
                            .setPositiveButton(R.string.conti, (dialog, which) -> dialog.dismiss()).setCancelable(false).create().show();
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stopping the queue ends its dispatcher threads.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so that error is caught and printed.
        if (mRegistrationBroadcastReceiver != null) {
            try {
                this.unregisterReceiver(mRegistrationBroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * With a loaded user, registers an identified Intercom user with a company and custom
     * attributes, then handles any pending push and shows the launcher; without a user, registers
     * an unidentified user. If identified registration throws, the error goes to Crashlytics and
     * the activity finishes, skipping the later steps.
     */
    private void initIntercom() {
        Log.i(TAG, "USUARIO " + usuario);
        if (usuario != null) {

            try {
                // The company id is the user id turned into a string by concatenation, so each
                // courier is also their own company record.
                Company company = new Company.Builder()
                        .withName("PEDIDOS-DELIVERY")
                        .withCompanyId("" + usuario.getId())
                        .withCustomAttribute("taxnumber", "No definido")
                        .withCustomAttribute("taxlabel", "No definido")
                        .build();
                // Sent as an empty string when the user has no email-verified value.
                String email_verified = "";

                if (usuario.getEmailVerified() != null) {
                    email_verified = usuario.getEmailVerified().toString();
                }

                // Location attributes come directly from preferences and can be null when a
                // location was never stored.
                UserAttributes userAttributes = new UserAttributes.Builder()
                        .withName(usuario.getFirstName() + " " + usuario.getLastName())
                        .withCompany(company)
                        .withPhone(usuario.getPhone())
                        .withCustomAttribute("email_verified", email_verified)
                        .withCustomAttribute("register_type", usuario.getRegisterType())
                        .withCustomAttribute("isactive", "1")
                        .withCustomAttribute("locationname", "PEDIDOS-DELIVERY")
                        .withCustomAttribute("locationid", "00002")
                        .withCustomAttribute("pais", MyPreference.getValor(getApplicationContext(), "countryName"))
                        .withCustomAttribute("estado", MyPreference.getValor(getApplicationContext(), "stateName"))
                        .withCustomAttribute("ciudad", MyPreference.getValor(getApplicationContext(), "cityName"))
                        .withCustomAttribute("plan", "")
                        .withCustomAttribute("celularsucursal", "")
                        .withCustomAttribute("user_type", "contact")
                        .withCustomAttribute("version_app_comercio", MyPreference.getValor(getApplicationContext(), "versionapp"))
                        .build();

                Registration registration = Registration.create()
                        .withUserId("" + usuario.getId())
                        .withEmail(usuario.getEmail())
                        .withUserAttributes(userAttributes);

                Intercom.client().registerIdentifiedUser(registration);
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().log("delivery error al procesar intercom");
                FirebaseCrashlytics.getInstance().recordException(e);
                // Returns after finish so the push and launcher steps do not run for an activity
                // that is closing.
                finish();
                return;
            }

            // Each of these two steps has its own try, so a failure in one does not skip the
            // other.
            try {
                Intercom.client().handlePushMessage();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Intercom.client().setLauncherVisibility(Intercom.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                Intercom.client().registerUnidentifiedUser();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports the Firebase token, user id and location parameters to the device-token endpoint off
     * the main thread; the reply is only logged.
     */
    public class RegisterMobile extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // user_id comes from the "id_user" preference, not from usuario, and fixed app
                // package and app name parameters come before the location fragment.
                URL url;
                // The values in adicionales are already encoded. For example, city "San José"
                // becomes "&city_name=San%20Jos%C3%A9".
                url = new URL(DatosConexion.SERVIDOR_V4 + getString(R.string.servicepath) + "restaurant/device-token?token=" + regId
                        + "&type=android&user_id=" + MyPreference.getValor(getApplicationContext(), "id_user") + "&app_package_name=velbenia.pedidos" + "&app_name=VELBENIA-DELIVERY" + adicionales.replace(" ", "%20"));
                Log.d("URL4564", "" + url);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();


                // Sends the same headers as the order request: bearer token, app version, and
                // language from "idioma_sel" or the device locale when that preference is absent.
                urlConnection.setRequestProperty("Authorization", "Bearer " + MyPreference.getAccessToken(getApplicationContext()));
                urlConnection.setRequestProperty("version-app-pedidos", MyPreference.getValor(DeliveryStatus.this, "versionapp"));
                if (MyPreference.getValor(getApplicationContext(), "idioma_sel") != null) {
                    urlConnection.setRequestProperty("lang", MyPreference.getValor(getApplicationContext(), "idioma_sel"));
                } else {
                    urlConnection.setRequestProperty("lang", Locale.getDefault().getLanguage());
                }
                urlConnection.connect();
                InputStream input;
                int resCode = urlConnection.getResponseCode();
                // A non-200 reply reads the error stream, so the server's error body is still
                // logged. A null error stream makes the reader constructor throw
                // NullPointerException, which the catch below absorbs.
                if (resCode == HttpURLConnection.HTTP_OK) {
                    input = urlConnection.getInputStream();
                } else {
                    input = urlConnection.getErrorStream();
                }
                Log.d("input", "code = " + resCode + "input = " + input);
                BufferedReader responseOutput = new BufferedReader(new InputStreamReader(input));
                String line = responseOutput.readLine();
                StringBuilder sb = new StringBuilder();
                while (line != null) {
                    sb.append(line);
                    line = responseOutput.readLine();
                }
                responseOutput.close();
                urlConnection.disconnect();
                Log.d("URL", "" + sb);


                // Parsing only checks that the body is JSON and logs it; a non-JSON body ends in
                // the JSONException catch.
                JSONObject jsonObject = new JSONObject(sb.toString());
                Log.d("URL12", "" + jsonObject);

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }
    }

    /**
     * Clears the list by giving it an empty adapter, then sends a GET to delivery-boy-order with
     * auth headers. A "Success" reply rebuilds data and a new adapter. Any other status keeps the
     * previous data and only re-evaluates the views. Each call queues a new request, so several
     * broadcasts can leave several requests in flight.
     */
    private void settingData() {
        final DeliveryAdapter adapter = new DeliveryAdapter(new ArrayList<DeliveryGetSet>(), this);
        listView_delivery.setAdapter(adapter);

        String call_order = DatosConexion.SERVIDOR_V4 + getString(R.string.servicepath) + "delivery-boy-order";
        Log.w(getClass().getName(), call_order);

        StringRequest get_order = new StringRequest(Request.Method.GET, call_order, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Response123", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // This local status hides the field of the same name.
                    String status = jsonObject.getString("status");
                    if (status.equals("Success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("orders");
                        // A new list, so the adapter built in an earlier call keeps its own list
                        // untouched.
                        data = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject order_obj = jsonArray.getJSONObject(i);
                            DeliveryGetSet deliveryGetSet = new DeliveryGetSet();
                            // Any missing required field throws. The outer catch then drops the
                            // rest of the response and updates the views from what data holds.
                            deliveryGetSet.setId(order_obj.getInt("id"));
                            deliveryGetSet.setOrderNo(order_obj.getString("order_ticket"));
                            deliveryGetSet.setOrderTimeDate(order_obj.getString("date"));
                            // Stores the raw items value first, so it remains if counting fails
                            // below.
                            deliveryGetSet.setOrderQuantity(order_obj.getString("items"));
                            try {
                                // When items is an array, replaces the raw value with the product
                                // count. For example, quantities 2 and 1.5 give 3.5, which is cut
                                // to "3".
                                deliveryGetSet.setOrderQuantity("" + cantidadProductos(order_obj.getJSONArray("items")));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            deliveryGetSet.setOrderAmount(order_obj.getString("total_amount"));
                            // The order's status string is kept as the completion value and passed
                            // to the detail screen as "isComplete".
                            deliveryGetSet.setComplete(order_obj.getString("status"));
                            deliveryGetSet.setCurrency(order_obj.getString("currency"));
                            Log.d("Chehdfsf", "" + order_obj.getString("status"));
                            data.add(deliveryGetSet);
                        }
                        DeliveryAdapter adapter = new DeliveryAdapter(data, DeliveryStatus.this);
                        listView_delivery.setAdapter(adapter);
                        // Called after the new adapter is set, so with zero orders the empty-state
                        // view replaces the freshly cleared list.
                        validarVistaPedidos();
                    } else {
                        // A status other than "Success" is not treated as an error; the views only
                        // follow whatever data already holds.
                        validarVistaPedidos();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The views still follow what data holds after a malformed reply.
                    validarVistaPedidos();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A toast appears only when the server replied; timeouts and connection failures
                // carry no networkResponse and show nothing here.
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    Log.e("Status code", String.valueOf(networkResponse.statusCode));

                    Toast.makeText(getApplicationContext(), String.valueOf(networkResponse.statusCode), Toast.LENGTH_SHORT).show();

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                Log.i(TAG, "++++++++++++++++++++++++ ---------------------------");

                Preferences preferences = new Preferences(getApplicationContext());
                params.put("version-app-pedidos", preferences.getValueFromPreferance("versionapp"));
                if (MyPreference.getValor(getApplicationContext(), "idioma_sel") != null) {
                    params.put("lang", MyPreference.getValor(getApplicationContext(), "idioma_sel"));
                } else {
                    params.put("lang", Locale.getDefault().getLanguage());
                }
                Log.i(TAG, "getHeaders Enviando token");
                params.put("Authorization", "Bearer " + MyPreference.getAccessToken(getApplicationContext()));

                Log.i(TAG, "++++++++++++++++++++++++ ---------------------------");
                return params;
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                try {
                    Log.i(TAG, "parseNetworkError Error datos{ ");
                    Log.i(TAG, "parseNetworkError error datos " + volleyError.networkResponse.headers.toString());
                    statusCodeResponse = volleyError.networkResponse.statusCode;
                    Log.i(TAG, "parseNetworkError error datos " + volleyError.networkResponse.statusCode);
                    String jsonError = new String(volleyError.networkResponse.data);
                    Log.i(TAG, "parseNetworkError error datos " + jsonError);
                    Log.i(TAG, "parseNetworkError }");


                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    ErrorResponse mensajeError = PlaceOrder.procesarErrorVolley(volleyError, getApplicationContext(), statusCodeResponse, TAG);

                    if (mensajeError.getErrorCode() == 129) {
                        MainActivity.mostrarMensajeVersion(mensajeError.getMensaje(), DeliveryStatus.this);
                    } else {
                        mostrarMensaje(mensajeError.getMensaje() + "\nCódigo de error " + mensajeError.getCodeHttp(), DeliveryStatus.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                return super.parseNetworkError(volleyError);
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    statusCodeResponse = response.statusCode;
                    Log.i(TAG, "parseNetworkResponse datos{ ");

                    Log.i(TAG, "parseNetworkResponse datos " + response.headers.toString());
                    Log.i(TAG, " \n parseNetworkResponse datos fecha " + response.headers.get("Date"));
                    Log.i(TAG, " \n parseNetworkResponse datos " + response.statusCode);
                    Log.i(TAG, "parseNetworkResponse datos " + getUrl());
                    Log.i(TAG, "parseNetworkResponse datos " + new String(response.data));
                    Log.i(TAG, "parseNetworkResponse }");

                    // only header names are logged, the values carry the access token
                    Log.i(TAG, "parseNetworkResponse datos123 " + getHeaders().keySet().toString());
                    Log.i(TAG, "parseNetworkResponse datos1234 " + new String(getBody()));
                    Log.i(TAG, "parseNetworkResponse datos12345 " + getParamsEncoding());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The default StringRequest parsing decodes the body with the charset given in the
                // response headers.
                return super.parseNetworkResponse(response);
            }
        };
        // The queue is created and started on the first call and reused after that.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(get_order);
    }

    /** An order's product count: each item's ItemQty summed, the sum cut to a whole number. */
    static int cantidadProductos(JSONArray items) throws JSONException {
        // A double keeps fractional quantities until the end. The cast cuts toward zero, an empty
        // array gives 0, and a missing ItemQty throws to the caller.
        double cantidad_items = 0;
        for (int j = 0; j < items.length(); j++) {
            JSONObject itemInfo = items.getJSONObject(j);
            cantidad_items += itemInfo.getDouble("ItemQty");
        }
        return (int) cantidad_items;
    }
}
