/*
 * Lists the delivery person's completed orders. One authenticated GET, filtered by
 * ESTADO_COMPLETADO, fills a list of DeliveryGetSet that DeliveryAdapter shows, and an empty-state
 * text appears when no order arrives. A tap passes that order's fields to DeliveryOrderDetail
 * under the extra keys that screen reads.
 */
package velbenia.pedidos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import velbenia.pedidos.Adapter.DeliveryAdapter;
import velbenia.pedidos.Getset.DeliveryGetSet;
import velbenia.pedidos.R;
import velbenia.pedidos.restapi.rest.utils.MyPreference;
import velbenia.pedidos.utils.DatosConexion;
import velbenia.pedidos.utils.Preferences;

/**
 * The delivery person's finished orders; a tap opens one, back returns to the dashboard.
 */
public class DeliveryOrderHistory extends PadreActivity {

    /**
     * Shared by the adapter and the click listener, so a tapped position indexes the same list the
     * row was drawn from.
     */
    private final ArrayList<DeliveryGetSet> data = new ArrayList<>();
    private ListView listHistorial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_order_history);
        getSupportActionBar().hide();
        MainActivity.changeStatsBarColor(this);

        ImageButton ibBack = findViewById(R.id.ib_back);
        ibBack.setOnClickListener(v -> onBackPressed());
        listHistorial = findViewById(R.id.listHistorial);
        // position indexes data directly; the id argument, which carries the adapter's order id,
        // is not used.
        listHistorial.setOnItemClickListener((parent, view, position, id) -> {
            DeliveryGetSet order = data.get(position);
            Intent intent = new Intent(this, DeliveryOrderDetail.class);
            intent.putExtra("id", order.getId());
            intent.putExtra("OrderNo", order.getOrderNo());
            intent.putExtra("OrderAmount", order.getOrderAmount());
            intent.putExtra("isComplete", order.getComplete());
            intent.putExtra("OrderQuantity", order.getOrderQuantity());
            intent.putExtra("OrderTimeDate", order.getOrderTimeDate());
            startActivity(intent);
        });
        cargarHistorial();
    }

    private void cargarHistorial() {
        // The status filter reuses the detail screen's constant, so both screens agree on the
        // completed status text.
        String url = DatosConexion.SERVIDOR_V4 + getString(R.string.servicepath) + "delivery-boy-order?status="
                + DeliveryOrderDetail.ESTADO_COMPLETADO;
        Volley.newRequestQueue(this).add(new StringRequest(Request.Method.GET, url, response -> {
            try {
                JSONArray orders = new JSONObject(response).getJSONArray("orders");
                // Clearing first keeps a repeated load from duplicating rows.
                data.clear();
                for (int i = 0; i < orders.length(); i++) {
                    JSONObject o = orders.getJSONObject(i);
                    DeliveryGetSet order = new DeliveryGetSet();
                    order.setId(o.getInt("id"));
                    order.setOrderNo(o.getString("order_ticket"));
                    order.setOrderTimeDate(o.getString("date"));
                    // Stored as text: the product count that DeliveryStatus.cantidadProductos
                    // derives from the order's items array.
                    order.setOrderQuantity("" + DeliveryStatus.cantidadProductos(o.getJSONArray("items")));
                    order.setOrderAmount(o.getString("total_amount"));
                    order.setComplete(o.getString("status"));
                    order.setCurrency(o.getString("currency"));
                    data.add(order);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A new adapter is set on each load instead of notifying an existing one.
            listHistorial.setAdapter(new DeliveryAdapter(data, this));
            // The empty-state text shows only when no order was parsed, which includes parsing
            // failing on the first order.
            findViewById(R.id.txtSinHistorial).setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
        }, error -> mostrarMensaje(PlaceOrder.procesarErrorVolley(error, getApplicationContext(),
                error.networkResponse != null ? error.networkResponse.statusCode : 0, "DeliveryOrderHistory").getMensaje(), this)) {
            // The same headers as the detail screen, app version and bearer token, built when
            // Volley sends the request.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("version-app-pedidos", new Preferences(getApplicationContext()).getValueFromPreferance("versionapp"));
                headers.put("Authorization", "Bearer " + MyPreference.getAccessToken(getApplicationContext()));
                return headers;
            }
        });
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, DeliveryStatus.class));
        finish();
    }
}
