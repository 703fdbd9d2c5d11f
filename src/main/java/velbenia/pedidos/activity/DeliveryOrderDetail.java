/*
 * Shows one order assigned to the delivery person from the extras sent by the list screens, draws
 * a three-step progress timeline, and makes two authenticated Volley calls. A GET reads the
 * order's shipping charge, and only after it succeeds is the items button enabled, since that
 * charge is passed on to OrderSpecification. A POST sends the arrival notice. When it is answered
 * with status Success, the button is hidden, estado becomes completed, and the timeline is
 * rebuilt. estado drives both the timeline and the arrival button's visibility, and back always
 * goes to DeliveryStatus.
 */
package velbenia.pedidos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import velbenia.pedidos.R;
import velbenia.pedidos.restapi.rest.utils.ErrorResponse;
import velbenia.pedidos.restapi.rest.utils.MyPreference;
import velbenia.pedidos.timeline.OrderStatus;
import velbenia.pedidos.timeline.TimeLineAdapter;
import velbenia.pedidos.utils.DatosConexion;
import velbenia.pedidos.utils.Preferences;

/**
 * One order of the delivery person: its data and progress, its items (OrderSpecification) and
 * the arrival notice that closes the delivery.
 */
public class DeliveryOrderDetail extends PadreActivity {

    /**
     * Status text for a finished order. It is compared with the isComplete extra, and the history
     * screen also uses it as its status filter.
     */
    static final String ESTADO_COMPLETADO = "completed";

    /**
     * Read from the "id" extra, defaulting to 0 when absent. That value then goes into both
     * request URLs.
     */
    private int orderId;
    /**
     * Starts from the isComplete extra and becomes ESTADO_COMPLETADO after a successful arrival
     * notice.
     */
    private String estado;
    /**
     * Null until cargarEnvio succeeds. The items button stays disabled until then, so it is never
     * passed on as null.
     */
    private String montoDelivery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_order_detail);
        getSupportActionBar().hide();
        MainActivity.changeStatsBarColor(this);

        Intent intent = getIntent();
        orderId = intent.getIntExtra("id", 0);
        estado = intent.getStringExtra("isComplete");
        String amount = intent.getStringExtra("OrderAmount");

        ((TextView) findViewById(R.id.txt_title)).setText(getString(R.string.txt_pedido_nro, intent.getStringExtra("OrderNo")));
        ((TextView) findViewById(R.id.txtFechaOrden)).setText(intent.getStringExtra("OrderTimeDate"));
        ((TextView) findViewById(R.id.txtCantidadOrden)).setText(getString(R.string.txt_cantidad_items, intent.getStringExtra("OrderQuantity")));
        ((TextView) findViewById(R.id.txtMontoOrden)).setText(amount);

        RecyclerView rvTimeline = findViewById(R.id.rvTimeline);
        rvTimeline.setLayoutManager(new LinearLayoutManager(this));
        rvTimeline.setAdapter(new TimeLineAdapter(pasos(intent.getStringExtra("OrderTimeDate"))));

        ImageButton ibBack = findViewById(R.id.ib_back);
        ibBack.setOnClickListener(v -> onBackPressed());

        Button btnProductos = findViewById(R.id.btnVerProductos);
        // Disabled until the shipping charge arrives. If that request or its parsing fails, the
        // button stays disabled for the life of the screen.
        btnProductos.setEnabled(false);
        btnProductos.setOnClickListener(v -> {
            Intent items = new Intent(this, OrderSpecification.class);
            items.putExtra("OrderId", String.valueOf(orderId));
            items.putExtra("monto_total", amount);
            items.putExtra("monto_total_delivery", montoDelivery);
            startActivity(items);
        });
        cargarEnvio(btnProductos);

        Button btnLlegada = findViewById(R.id.btnNotificarLlegada);
        // An order that arrives already completed gets no arrival button.
        btnLlegada.setVisibility(ESTADO_COMPLETADO.equals(estado) ? View.GONE : View.VISIBLE);
        btnLlegada.setOnClickListener(v -> {
            // Disabling the button before the request stops a second tap from sending a duplicate
            // notice. Every failure path below enables it again.
            btnLlegada.setEnabled(false);
            notificarLlegada(btnLlegada);
        });
    }

    /**
     * Builds the three steps. "Assigned" is always completed and carries the order date. "En
     * route" is completed once delivered, active otherwise. "Delivered" is active once delivered,
     * inactive otherwise. For example, with estado "completed" the states are COMPLETED,
     * COMPLETED, ACTIVE; with any other value they are COMPLETED, ACTIVE, INACTIVE.
     */
    private List<TimeLineAdapter.Paso> pasos(String fecha) {
        boolean entregado = ESTADO_COMPLETADO.equals(estado);
        List<TimeLineAdapter.Paso> pasos = new ArrayList<>();
        pasos.add(new TimeLineAdapter.Paso(getString(R.string.txt_paso_asignado), fecha, OrderStatus.COMPLETED));
        pasos.add(new TimeLineAdapter.Paso(getString(R.string.txt_paso_en_camino), "", entregado ? OrderStatus.COMPLETED : OrderStatus.ACTIVE));
        pasos.add(new TimeLineAdapter.Paso(getString(R.string.txt_paso_entregado), "", entregado ? OrderStatus.ACTIVE : OrderStatus.INACTIVE));
        return pasos;
    }

    /**
     * Reads the order's delivery charge, which the item screen needs to split the total.
     */
    private void cargarEnvio(Button btnProductos) {
        // The path is servicepath plus restaurant-order/{id}/item; order 42 gives
        // …restaurant-order/42/item. From the answer, only the Order object's shipping_charges is
        // read.
        String url = DatosConexion.SERVIDOR_V4 + getString(R.string.servicepath) + "restaurant-order/" + orderId + "/item";
        // Each call creates its own request queue for this single request.
        Volley.newRequestQueue(this).add(new StringRequest(Request.Method.GET, url, response -> {
            try {
                JSONObject order = new JSONObject(response).getJSONObject("Order");
                montoDelivery = order.getString("shipping_charges");
                ((TextView) findViewById(R.id.txtEnvioOrden)).setText(getString(R.string.costo_delivery) + ": " + montoDelivery);
                btnProductos.setEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> Log.e("DeliveryOrderDetail", "cargarEnvio " + error)) {
            @Override
            public Map<String, String> getHeaders() {
                return headers();
            }
        });
    }

    /**
     * Both requests send the app version from preferences and a bearer access token. Volley asks
     * for headers when it sends, so they carry the token stored at that moment.
     */
    private Map<String, String> headers() {
        Map<String, String> headers = new HashMap<>();
        headers.put("version-app-pedidos", new Preferences(getApplicationContext()).getValueFromPreferance("versionapp"));
        headers.put("Authorization", "Bearer " + MyPreference.getAccessToken(getApplicationContext()));
        return headers;
    }

    /**
     * Tells the client the order has arrived; the server then counts it as delivered.
     */
    private void notificarLlegada(Button btnLlegada) {
        // URL_NOTIFICATION_CLIENT is a format string filled with the numeric order id.
        String url = DatosConexion.SERVIDOR_V4 + String.format(DatosConexion.URL_NOTIFICATION_CLIENT, orderId);
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            try {
                // Only a status exactly equal to "Success" counts. Any other status, or an answer
                // that fails to parse, falls through and re-enables the button without a message.
                if (new JSONObject(response).getString("status").equals("Success")) {
                    Toast.makeText(this, R.string.txt_llegada_notificada, Toast.LENGTH_SHORT).show();
                    btnLlegada.setVisibility(View.GONE);
                    // estado is set before the timeline is rebuilt so that pasos marks the
                    // delivered step active.
                    estado = ESTADO_COMPLETADO;
                    ((RecyclerView) findViewById(R.id.rvTimeline)).setAdapter(new TimeLineAdapter(pasos(getIntent().getStringExtra("OrderTimeDate"))));
                    // Returning here keeps the hidden button from being re-enabled below.
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            btnLlegada.setEnabled(true);
        }, error -> {
            btnLlegada.setEnabled(true);
            // An error with no HTTP response, such as a failed connection, has no networkResponse,
            // so 0 is passed as the code.
            int code = error.networkResponse != null ? error.networkResponse.statusCode : 0;
            // The error is decoded by PlaceOrder's shared helper, tagged with this screen's name,
            // and only its message is shown.
            ErrorResponse errorResponse = PlaceOrder.procesarErrorVolley(error, getApplicationContext(), code, "DeliveryOrderDetail");
            mostrarMensaje(errorResponse.getMensaje(), this);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return headers();
            }
        };
        Volley.newRequestQueue(this).add(request);
    }

    @Override
    public void onBackPressed() {
        // Back starts DeliveryStatus again and finishes this screen, whichever list opened it.
        startActivity(new Intent(this, DeliveryStatus.class));
        finish();
    }
}
