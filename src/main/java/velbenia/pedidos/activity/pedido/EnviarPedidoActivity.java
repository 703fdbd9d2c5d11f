/*
 * Runs the checkout step for the cart kept in Config.cantidades: it prices the items, adds a
 * delivery charge chosen from distance zones, lets the user pick payment method, order type,
 * address, billing data and an optional schedule, and posts the order as JSON with Volley.
 * onCreate calls initData, which redirects to Login when no user is stored, then initComponentes
 * to bind views and initActions. initActions loads payment methods and order types (from
 * preferences or the network), fills the address and starts getList, whose onPostExecute does the
 * first pricing and builds the list adapter. The fields total, subtotal, montoDelivery,
 * positionTypeDelivery and positionPaymentMethod are shared by the dialogs, the pricing methods
 * and the request body. Sending goes onClick → validation → optionally a profile update → PostData
 * → updateUI, which opens CompleteOrder on success.
 */
package velbenia.pedidos.activity.pedido;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import velbenia.pedidos.Adapter.VentaProductoAdapter;
import velbenia.pedidos.AppClass;
import velbenia.pedidos.Getset.cartgetset;
import velbenia.pedidos.Getset.myOrderGetSet;
import velbenia.pedidos.Getset.placeordergetset;
import velbenia.pedidos.R;
import velbenia.pedidos.activity.CompleteOrder;
import velbenia.pedidos.activity.Login;
import velbenia.pedidos.activity.MainActivity;
import velbenia.pedidos.activity.PadreActivity;
import velbenia.pedidos.activity.PlaceOrder;
import velbenia.pedidos.activity.ProductList;
import velbenia.pedidos.listener.OnFragmentInteractionListener3;
import velbenia.pedidos.model.request.ProfileRequest;
import velbenia.pedidos.model.response.Data;
import velbenia.pedidos.model.response.ResponseVelbenia;
import velbenia.pedidos.model.response.account.User;
import velbenia.pedidos.model.response.account.VatIdentificationNumberInfo;
import velbenia.pedidos.model.response.parametric.VatIdentificationNumber;
import velbenia.pedidos.model.response.restaurant.RestaurantDetail;
import velbenia.pedidos.model.response.restaurant.ZoneDeliveryCost;
import velbenia.pedidos.model.response.util.OrderType;
import velbenia.pedidos.model.response.util.PaymentMethod;
import velbenia.pedidos.restapi.rest.apitask.ProfileTask;
import velbenia.pedidos.restapi.rest.apitask.UtilTask;
import velbenia.pedidos.restapi.rest.utils.Callback;
import velbenia.pedidos.restapi.rest.utils.ErrorResponse;
import velbenia.pedidos.restapi.rest.utils.MyPreference;
import velbenia.pedidos.utils.Config;
import velbenia.pedidos.utils.DatosConexion;
import velbenia.pedidos.utils.Preferences;

/**
 * Clase EnviarPedidoActivity
 */
public class EnviarPedidoActivity extends PadreActivity implements View.OnClickListener {


    private final String TAG = EnviarPedidoActivity.class.getName();
    private RecyclerView rvListaCar;
    private Button btnDeliverySend, btn_cart, btnAgendarPedido, btnFechaSchedule, btnTimeSchedule;
    /**
     * Sum of the integer quantities parsed from each cart entry's getFoodprice; getList shows it
     * on btn_cart, and calcularTotalAndDelivery recomputes it.
     */
    private int cantidad;
    private RestaurantDetail restaurantDetail;
    private TextView tvCambiarMetodoPago, tvAddressLocation, tvReferenciaAddressLocation,
            tvCambiarTypeOrder, tvCambiarClienteFacturacion;
    private TextView txt_title, tvMontoDelivery, tvTotalOrden, tvMetodoPago, tvSubTotal, tvTitleCostDelivery, tvTypeOrder;

    private ImageView img_DetailPage_back;
    private ImageButton btnMenuOrder;
    private View vistaAgregarProducto, vistaBtnAgregarDireccion, vistaDatosCliente, vistaFormaEntrega, vistaDireccionPedido;

    private EditText etNotaPedido;
    /**
     * allresid is overwritten by every cart item in PostData, so the last item's getResid decides
     * the order URL and the res_id field.
     */
    private String menuid, allresid, montoMinimoReal;
    private final int CODE_AMDIR = 123;
    /**
     * Filled by PostData's response listener when the order succeeds and read by updateUI to build
     * the CompleteOrder extras.
     */
    private myOrderGetSet data;
    private ArrayList<placeordergetset> placeorderlist = new ArrayList<>();
    /**
     * Static, so one list is shared by every instance of this screen; getDataProducts and
     * calcularTotalAndDelivery replace it with a new list, and getList fills it on a worker
     * thread.
     */
    private static ArrayList<cartgetset> cartlist;
    // The task filling cartlist; until it has finished, onResume leaves the pricing to its
    // onPostExecute.
    private getList getdata;
    /**
     * status and mesaje carry the server's status text and error message from PostData's listener
     * to updateUI.
     */
    private String status = "";
    private String mesaje = "";
    /**
     * total is the sum of quantity times unit price for all items, without delivery; subtotal
     * copies it after each recount; montoDelivery holds the charge picked by
     * calculateAndUpdateViewDelivery and is sent as shipping_charges.
     */
    private float total = 0, subtotal = 0, montoDelivery;
    /**
     * Starts true in each getList run and turns false as soon as one cart entry has getIsService()
     * equal to 0, so an empty cart leaves it true.
     */
    private boolean esOnlyService = false;
    /**
     * Created on the first getBody call and kept for this activity instance, so every rebuild of
     * the same request body (Volley retries, the body logging in parseNetworkResponse) sends the
     * same hash_code.
     */
    private String hashcodeSend;

    /**
     * Index into restaurantDetail.getPaymentMethods(), not into the map; -1 until a method has
     * been chosen or preselected.
     */
    private int positionPaymentMethod = -1;
    /**
     * Index into orderTypesList; index 0 is handled as pickup (no delivery charge, restaurant
     * address sent) and every other index as delivery; -1 until the types are processed.
     */
    private int positionTypeDelivery = -1;
    /**
     * Maps a payment method id to its PaymentMethod so the ids listed by the restaurant can be
     * shown by name; null until procesarMetodosPago runs.
     */
    private Map<String, PaymentMethod> paymentMethodListMap = null;
    private String metodoPago;
    /**
     * Billing tax number and business name; the billing dialog and validation write them, and
     * validation compares them with the saved profile.
     */
    private String numberUser, businessNameUser;
    private List<OrderType> orderTypesList = null;
    private int isSchedule;
    private Integer idAddressSel;
    private String myMoneda;
    /**
     * Delivery coordinates used for the distance price and sent as lat and long; initData reads
     * them from preferences, and the address picker or actualizarVistaBotton replace them.
     */
    private double latitudecur, longitudecur;
    private User usuario;
    private VatIdentificationNumber vatIdentificationNumber;
    /**
     * Last HTTP status seen by either request's parse hooks; handed to
     * PlaceOrder.procesarErrorVolley when a request fails.
     */
    private int statusCodeResponse;
    /**
     * fechaAgendado is year-month-day and horaAgendado is hour:minute:00, both unpadded; null
     * until picked, and the schedule dialog's cancel button clears them again.
     */
    private String fechaAgendado, horaAgendado;
    /**
     * True only for the schedule flow; getBody adds scheduled_delivery only when it is set.
     */
    private boolean esSchedule;
    private Integer position;
    /**
     * Both pickers are built once in initComponentes and reused by every schedule dialog; their
     * callbacks write into the schedule fields and buttons.
     */
    private TimePickerDialog timePickerDialog;
    private DatePickerDialog datePickerDialog;

    /**
     * Read from the note field when PostData starts, so getBody sends the text as it stood when
     * sending began, even if the body is rebuilt later.
     */
    private String notaPedido;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enviar_pedido);
        // When initData has sent a signed-out user to Login it has already called finish(), so the
        // check below skips binding views that would otherwise need restaurant and user data.
        initData();
        // A signed-out user has been sent to Login and this screen is finishing.
        if (isFinishing()) {
            return;
        }
        initComponentes();
        initActions();
    }

    /**
     * Either redirects to Login or loads the cached restaurant, currency, user and coordinates
     * that the rest of the screen reads; it must run before initComponentes and initActions.
     */
    private void initData() {
        if (!checkingSignIn()) {
            // The extra key "PlaceOrder" tells Login where the request came from, and
            // FLAG_ACTIVITY_CLEAR_TOP reuses a Login already on the back stack instead of stacking
            // a new one.
            Intent i = new Intent(this, Login.class);
            i.putExtra("key", "PlaceOrder");
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            Toast.makeText(this, R.string.loginmsg, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            cantidad = 0;
            String restaurantDetailJson = MyPreference.getValor(getApplicationContext(), "restaurant_detail");
            Log.d(TAG, "restaurant_detail = " + restaurantDetailJson);
            // Without the cached detail, restaurantDetail stays null and only the currency gets a
            // default; onBackPressed, the payment dialog and the pricing code read
            // restaurantDetail directly, so they rely on this preference being present.
            if (restaurantDetailJson != null) {
                restaurantDetail = new Gson().fromJson(restaurantDetailJson, RestaurantDetail.class);
                myMoneda = restaurantDetail.getCurrency();
                menuid = restaurantDetail.getId() + "";
                montoMinimoReal = restaurantDetail.getDeliveryTime();
            } else {
                myMoneda = "Bs";
            }

            if (MyPreference.getValor(getApplicationContext(), "user_json") != null) {
                usuario = new Gson().fromJson(MyPreference.getValor(getApplicationContext(), "user_json"), User.class);
            }
            // Both coordinate preferences must hold numeric strings: Double.parseDouble throws
            // NullPointerException on a missing value and NumberFormatException on text, and
            // nothing here catches either, unlike actualizarVistaBotton.
            latitudecur = Double.parseDouble(MyPreference.getValor(getApplicationContext(), "latitudecur"));
            longitudecur = Double.parseDouble(MyPreference.getValor(getApplicationContext(), "longitudecur"));
        }
    }

    /**
     * Reads the payment methods from the "payment_method_list" preference when present, otherwise
     * fetches them with UtilTask and caches the JSON; once cached, nothing in this screen
     * refreshes the list.
     */
    private void obtenerMetodosDePago() {
        if (MyPreference.getValor(this, "payment_method_list") == null) {
            UtilTask.obtenerMetodosDePago(this, new Callback<ResponseVelbenia>() {
                @Override
                public void returnResult(ResponseVelbenia mResponse) {
                    Log.e(TAG, "resultado " + mResponse);
                    if (mResponse != null && mResponse.getData() != null) {
                        Data data = mResponse.getData();
                        if (data.getPaymentMethods() != null) {
                            // The list is processed before it is cached, so the dropdown works
                            // even if writing the preference fails; the async callback runs after
                            // initComponentes, so tvMetodoPago is already bound.
                            procesarMetodosPago(data.getPaymentMethods());
                            MyPreference.setValor(EnviarPedidoActivity.this, "payment_method_list", new Gson().toJson(data.getPaymentMethods()));
                        }
                    }
                }

                @Override
                public void returnError(Throwable throwable) {
                    Log.e(TAG, "Error obtain paymet ", throwable);
                }
            });
        } else {
            // A TypeToken subclass keeps the generic List<PaymentMethod> type for Gson, which
            // would otherwise build untyped maps instead of PaymentMethod objects.
            Type listType = new TypeToken<List<PaymentMethod>>() {
            }.getType();
            List<PaymentMethod> paymentMethods = new Gson().fromJson(MyPreference.getValor(this, "payment_method_list"), listType);
            procesarMetodosPago(paymentMethods);
        }
    }

    /**
     * Builds the id-to-method map and preselects the restaurant's first listed method. For
     * example, if the restaurant lists ids A then B and A is in the map, tvMetodoPago shows A's
     * name, positionPaymentMethod becomes 0 and metodoPago becomes A's id; if A is unknown,
     * nothing is preselected.
     */
    private void procesarMetodosPago(List<PaymentMethod> paymentMethods) {
        paymentMethodListMap = new HashMap<>();
        for (Iterator<PaymentMethod> iterator = paymentMethods.iterator(); iterator.hasNext(); ) {
            PaymentMethod paymentMethod = iterator.next();
            paymentMethodListMap.put(paymentMethod.getId(), paymentMethod);
        }
        // get(0) needs the restaurant's payment list to have at least one entry; an empty list
        // throws IndexOutOfBoundsException here.
        if (restaurantDetail != null && restaurantDetail.getPaymentMethods() != null
                && paymentMethodListMap.containsKey(restaurantDetail.getPaymentMethods().get(0))) {
            tvMetodoPago.setText(paymentMethodListMap.get(restaurantDetail.getPaymentMethods().get(0)).getName());
            positionPaymentMethod = 0;
            metodoPago = paymentMethodListMap.get(restaurantDetail.getPaymentMethods().get(positionPaymentMethod)).getId();
        }
    }


    /**
     * Uses the same cache-first pattern as obtenerMetodosDePago, under the "order_types_list"
     * preference; the cached value is the list stored in orderTypesList after processing.
     */
    private void obtenerTiposDeOrdenes() {
        if (MyPreference.getValor(this, "order_types_list") == null) {
            UtilTask.obtenerTiposOrdenes(this, new Callback<ResponseVelbenia>() {
                @Override
                public void returnResult(ResponseVelbenia mResponse) {
                    Log.e(TAG, "resultado " + mResponse);
                    if (mResponse != null && mResponse.getData() != null && mResponse.getData().getOrderTypes() != null) {
                        procesarOrderTypes(mResponse.getData().getOrderTypes());
                        MyPreference.setValor(EnviarPedidoActivity.this, "order_types_list", new Gson().toJson(orderTypesList));
                    }
                }

                @Override
                public void returnError(Throwable throwable) {
                    Log.e(TAG, "Error obtain paymet ", throwable);
                }
            });
        } else {
            Type listType = new TypeToken<List<OrderType>>() {
            }.getType();
            List<OrderType> orderTypes = new Gson().fromJson(MyPreference.getValor(this, "order_types_list"), listType);
            procesarOrderTypes(orderTypes);
        }
    }

    /**
     * Stores the order types and selects a default: index 0 (pickup) for a cart of services only,
     * otherwise index 1, so a mixed cart needs at least two types or get throws.
     */
    private void procesarOrderTypes(List<OrderType> orderTypes) {
        orderTypesList = orderTypes;
        // esOnlyService is set by getList; when the types come from the cache this runs before
        // getList has even started and sees the field's initial false, which is why
        // getList.onPostExecute applies the services-only choice again itself.
        if (esOnlyService) {
            positionTypeDelivery = 0;
            tvCambiarTypeOrder.setVisibility(View.GONE);
            vistaFormaEntrega.setVisibility(View.GONE);
        } else {
            positionTypeDelivery = 1;
        }
        tvTypeOrder.setText(orderTypesList.get(positionTypeDelivery).getName());
    }



    /**
     * Binds the views from the activity layout and creates the date and time pickers;
     * btnFechaSchedule and btnTimeSchedule are not here because they belong to the schedule dialog
     * and are bound in abrirAgendarPedido.
     */
    private void initComponentes() {
        rvListaCar = findViewById(R.id.rvListaCar);
        vistaAgregarProducto = findViewById(R.id.vistaAgregarProducto);
        vistaBtnAgregarDireccion = findViewById(R.id.vistaBtnAgregarDireccion);
        vistaDatosCliente = findViewById(R.id.vistaDatosCliente);
        tvMetodoPago = findViewById(R.id.tvMetodoPago);

        tvTotalOrden = findViewById(R.id.tvTotalOrden);
        tvMontoDelivery = findViewById(R.id.tvMontoDelivery);
        btnDeliverySend = findViewById(R.id.btnDeliverySend);
        btnAgendarPedido = findViewById(R.id.btnAgendarPedido);
        btnMenuOrder = findViewById(R.id.btnMenuOrder);
        tvSubTotal = findViewById(R.id.tvSubTotal);
        tvTitleCostDelivery = findViewById(R.id.tvTitleCostDelivery);
        btn_cart = findViewById(R.id.btn_cart);
        txt_title = findViewById(R.id.txt_title);
        img_DetailPage_back = findViewById(R.id.img_DetailPage_back);
        etNotaPedido = findViewById(R.id.etNotaPedido);
        tvCambiarMetodoPago = findViewById(R.id.tvCambiarMetodoPago);
        tvCambiarTypeOrder = findViewById(R.id.tvCambiarTypeOrder);

        tvCambiarClienteFacturacion = findViewById(R.id.tvCambiarClienteFacturacion);
        tvTypeOrder = findViewById(R.id.tvTypeOrder);
        tvAddressLocation = findViewById(R.id.tvAddressLocation);
        tvReferenciaAddressLocation = findViewById(R.id.tvReferenciaAddressLocation);
        vistaFormaEntrega = findViewById(R.id.vistaFormaEntrega);
        vistaDireccionPedido = findViewById(R.id.vistaDireccionPedido);

        // A 24-hour picker starting at 00:00. Minutes are not zero-padded, so 9 h 5 min gives
        // horaAgendado "9:5:00" and a button label "9:5".
        timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                horaAgendado = selectedHour + ":" + selectedMinute + ":00";
                btnTimeSchedule.setText(selectedHour + ":" + selectedMinute);
            }
        }, 0, 0, true);
        Calendar calendar = Calendar.getInstance();
        // Opens on today's date from the device calendar; the listener only fills the fields, and
        // the schedule dialog's accept button checks that both a date and a time were picked.
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months count from 0, so January is sent and shown as 1.
                fechaAgendado = year + "-" + (month + 1) + "-" + dayOfMonth;
                btnFechaSchedule.setText(dayOfMonth + "/" + (month + 1) + "/" + year);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Wires the click handlers, starts the loaders, and shows the billing block only when the
     * restaurant's invoicing value is 1, in which case it also fetches the tax-id type for the
     * stored country code.
     */
    private void initActions() {
        // getSupportActionBar() must return an action bar for this theme; the screen uses its own
        // title and back button instead.
        getSupportActionBar().hide();
        img_DetailPage_back.setOnClickListener(this);
        vistaAgregarProducto.setOnClickListener(this);
        vistaBtnAgregarDireccion.setOnClickListener(this);
        btnDeliverySend.setOnClickListener(this);
        btnAgendarPedido.setOnClickListener(this);
        btnMenuOrder.setOnClickListener(this);
        tvCambiarMetodoPago.setOnClickListener(this);
        tvCambiarTypeOrder.setOnClickListener(this);
        tvCambiarClienteFacturacion.setOnClickListener(this);

        // Both loaders write to views bound in initComponentes, so they have to start after it;
        // getDataProducts starts last and does the first price calculation when its task ends.
        obtenerMetodosDePago();
        obtenerTiposDeOrdenes();
        cargarDatosDireccion();

        getDataProducts();
        vistaDatosCliente.setVisibility(View.GONE);
        if (restaurantDetail != null && restaurantDetail.getInvoicing() != null
                && restaurantDetail.getInvoicing() == 1) {
            vistaDatosCliente.setVisibility(View.VISIBLE);
            obtenerIdentificationNumbers(MyPreference.getValor(getApplicationContext(), "countryCode"));
        }
    }

    /**
     * Each action button disables itself before acting, so a second tap during the work is
     * ignored; validation also checks those disabled states, and the success, failure and cancel
     * paths re-enable the buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDeliverySend:
                if (!btnDeliverySend.isEnabled())
                    break;
                btnDeliverySend.setEnabled(false);
                // Clears the schedule flag so an earlier schedule attempt cannot add
                // scheduled_delivery to an immediate order.
                esSchedule = false;
                validation();
                break;
            case R.id.btnAgendarPedido:
                if (!btnAgendarPedido.isEnabled())
                    break;
                btnAgendarPedido.setEnabled(false);
                abrirAgendarPedido();
                break;
            case R.id.btnMenuOrder:
                if (!btnMenuOrder.isEnabled())
                    break;
                btnMenuOrder.setEnabled(false);
                // Clearing Config.cantidades empties the cart shared with other screens; the
                // pickup flag and the saved order note are reset at the same time before returning
                // to MainActivity.
                Config.cantidades.clear();
                MyPreference.setValorAsBoolean(this, "order_pickup", false);
                MyPreference.setValor(getApplicationContext(), "nota_pedido", "");

                Intent mainIntent = new Intent(this, MainActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
                finish();
                break;
            // Both the add-product row and the back arrow go through onBackPressed, which always
            // opens ProductList for the current restaurant.
            case R.id.vistaAgregarProducto:
            case R.id.img_DetailPage_back:
                onBackPressed();
                break;
            case R.id.tvCambiarClienteFacturacion:
                // Shows the billing dialog, labelled with the tax-id type from
                // obtenerIdentificationNumbers. If that response has not arrived yet,
                // vatIdentificationNumber is null, the call to getAbbreviation throws, and the
                // catch below swallows it, so no dialog appears.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LayoutInflater inflater = getLayoutInflater();
                            final View dialogView = inflater.inflate(R.layout.dialog_client_invoice, null);
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(EnviarPedidoActivity.this);
                            dialogBuilder.setView(dialogView);

                            final Button btnAceptar = dialogView.findViewById(R.id.btnAceptarDialog2);
                            final Button btnCancelar = dialogView.findViewById(R.id.btnCancelarDialog2);

                            final AlertDialog alertDialog = dialogBuilder.create();

                            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                                    android.graphics.Color.TRANSPARENT));

                            final TextInputLayout tilNumber = dialogView.findViewById(R.id.tilNumberUser);
                            tilNumber.setHint(vatIdentificationNumber.getAbbreviation());
                            if (vatIdentificationNumber.getBusinessName() != null)
                                dialogView.<TextInputLayout>findViewById(R.id.tilBusinessNameUser).setHint(vatIdentificationNumber.getBusinessName());

                            btnAceptar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The accept button disables itself while checking so repeated
                                    // taps do nothing; each failed check re-enables it.
                                    if (!btnAceptar.isEnabled())
                                        return;
                                    btnAceptar.setEnabled(false);

                                    dialogView.<TextInputLayout>findViewById(R.id.tilNumberUser).setError(null);
                                    dialogView.<TextInputLayout>findViewById(R.id.tilBusinessNameUser).setError(null);
                                    numberUser = dialogView.<TextInputLayout>findViewById(R.id.tilNumberUser).getEditText().getText().toString();
                                    businessNameUser = dialogView.<TextInputLayout>findViewById(R.id.tilBusinessNameUser).getEditText().getText().toString();

                                    // Both fields are required; a blank value (spaces count as
                                    // blank) marks the field, moves focus to it with the keyboard
                                    // shown, and keeps the dialog open.
                                    if (numberUser.trim().isEmpty()) {
                                        dialogView.<TextInputLayout>findViewById(R.id.tilNumberUser).setError("Campo requerido");
                                        btnAceptar.setEnabled(true);
                                        btnAgendarPedido.setEnabled(true);
                                        requestFocus(dialogView.<TextInputLayout>findViewById(R.id.tilNumberUser));
                                        return;
                                    }
                                    if (businessNameUser.trim().isEmpty()) {
                                        dialogView.<TextInputLayout>findViewById(R.id.tilBusinessNameUser).setError("Campo requerido");
                                        btnAceptar.setEnabled(true);
                                        btnAgendarPedido.setEnabled(true);
                                        requestFocus(dialogView.<TextInputLayout>findViewById(R.id.tilBusinessNameUser));
                                        return;
                                    }
                                    // Accepted values are written into the billing block's text
                                    // views; validation reads them back from those views, not from
                                    // the dialog.
                                    TextView tvVatNitCliente = vistaDatosCliente.<TextView>findViewById(R.id.tvVatNitCliente);
                                    Objects.requireNonNull(tvVatNitCliente).setText(numberUser);
                                    TextView tvVatBusinessNameCliente = vistaDatosCliente.<TextView>findViewById(R.id.tvVatBusinessNameCliente);
                                    Objects.requireNonNull(tvVatBusinessNameCliente).setText(businessNameUser);
                                    alertDialog.dismiss();
                                }
                            });
                            btnCancelar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.show();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


                break;
            // Lists the restaurant's payment methods by name in the restaurant's order; an id
            // missing from paymentMethodListMap leaves a null entry at that position, and the map
            // must already be filled by procesarMetodosPago.
            case R.id.tvCambiarMetodoPago:

                AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);

                int cantidadMetodos = restaurantDetail.getPaymentMethods().size();
                String[] arraySpinner = new String[cantidadMetodos];
                for (int i = 0; i < cantidadMetodos; ++i) {
                    if (paymentMethodListMap.containsKey(restaurantDetail.getPaymentMethods().get(i))) {
                        arraySpinner[i] = paymentMethodListMap.get(restaurantDetail.getPaymentMethods().get(i)).getName();
                    }
                }

                // With nothing selected yet, the first method is shown as checked.
                if (positionPaymentMethod == -1)
                    positionPaymentMethod = 0;

                // The list has no item listener; the chosen position is read only when the
                // positive button is pressed, so Cancel leaves the previous method and index
                // unchanged.
                builderSingle.setSingleChoiceItems(arraySpinner, positionPaymentMethod, null)
                        .setPositiveButton(R.string.conti, (dialog, which) -> {
                            ListView lw = ((AlertDialog) dialog).getListView();
                            positionPaymentMethod = lw.getCheckedItemPosition();
                            tvMetodoPago.setText(paymentMethodListMap.get(restaurantDetail.getPaymentMethods().get(positionPaymentMethod)).getName());
                            metodoPago = paymentMethodListMap.get(restaurantDetail.getPaymentMethods().get(positionPaymentMethod)).getId();
                            calculateAndUpdateViewDelivery();
                        })
                        .setNegativeButton(R.string.cancle, (dialog, which) -> dialog.dismiss());

                builderSingle.show();
                break;

            // Lists every order type; when nothing has been chosen yet, index 1 is shown as
            // checked, matching the default in procesarOrderTypes.
            case R.id.tvCambiarTypeOrder:

                AlertDialog.Builder builderTypeOrder = new AlertDialog.Builder(this);

                String[] arrayTypeOrder = new String[orderTypesList.size()];

                for (int i = 0; i < orderTypesList.size(); ++i) {
                    arrayTypeOrder[i] = orderTypesList.get(i).getName();
                }
                if (positionTypeDelivery == -1)
                    positionTypeDelivery = 1;
                builderTypeOrder.setSingleChoiceItems(arrayTypeOrder, positionTypeDelivery, null)
                        .setPositiveButton(R.string.conti, (dialog, which) -> {
                            ListView lw = ((AlertDialog) dialog).getListView();
                            positionTypeDelivery = lw.getCheckedItemPosition();
                            tvTypeOrder.setText(orderTypesList.get(positionTypeDelivery).getName());
                            // The price is recalculated because moving to or from index 0 turns
                            // the delivery charge off or on.
                            calculateAndUpdateViewDelivery();
                        })
                        .setNegativeButton(R.string.cancle, (dialog, which) -> dialog.dismiss());

                builderTypeOrder.show();
                break;

            // Opens the location picker at the current coordinates, passed as strings; the result
            // returns to onActivityResult under CODE_AMDIR.
            case R.id.vistaBtnAgregarDireccion:
                Intent intent = new Intent(getApplicationContext(), SelectLocationActivity.class);
                intent.putExtra("latitud", "" + latitudecur);
                intent.putExtra("longitud", "" + longitudecur);
                startActivityForResult(intent, CODE_AMDIR);
                break;
        }
    }

    /**
     * For pickup, relabels the send button and title and moves the coordinates to the
     * restaurant's; otherwise restores the stored coordinates. A missing or non-numeric value is
     * caught and the previous coordinates stay.
     */
    private void actualizarVistaBotton(boolean isOrderPickup) {
        if (isOrderPickup) {
            btnDeliverySend.setText(R.string.txt_pedir_intr);
            txt_title.setText(R.string.txt_recojer_ubica);
            try {
                latitudecur = Double.parseDouble(restaurantDetail.getLat());
                longitudecur = Double.parseDouble(restaurantDetail.getLon());
            } catch (NullPointerException | NumberFormatException e) {
                e.printStackTrace();
            }
        } else {
            btnDeliverySend.setText(R.string.txt_order_proce);
            txt_title.setText(getString(R.string.delivery_information));
            try {
                latitudecur = Double.parseDouble(MyPreference.getValor(getApplicationContext(), "latitudecur"));
                longitudecur = Double.parseDouble(MyPreference.getValor(getApplicationContext(), "longitudecur"));
            } catch (NullPointerException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the address row from getAddress, or with an empty text when there is none; the
     * reference row always starts empty until the location picker returns one.
     */
    private void cargarDatosDireccion() {
        String direccion = getAddress();
        if (direccion != null) {
            tvAddressLocation.setText(direccion);
        } else {
            tvAddressLocation.setText("");
        }
        tvReferenciaAddressLocation.setText("");
    }

    /**
     * Recomputes the delivery charge and the shown totals from total, positionTypeDelivery and the
     * distance between the delivery point and the restaurant. Pickup costs nothing; delivery is
     * free when the restaurant's free-delivery threshold is reached, otherwise it is priced by
     * zone. An empty cart leaves the screen instead.
     */
    private void calculateAndUpdateViewDelivery() {
        if (cartlist.size() == 0) {
            onBackPressed();
            return;
        }

        // The charge is reset before the cases below, so a path that picks no charge (for example
        // a restaurant with no zone list) ends at 0; in that path tvTotalOrden keeps whatever it
        // showed before.
        montoDelivery = 0f;
        tvMontoDelivery.setText(String.format("%s %s",
                MyPreference.getValor(getApplicationContext(), "moneda"), Config.getMyDecimalFormat().format(montoDelivery)));

        tvSubTotal.setText(myMoneda + " " + Config.getMyDecimalFormat().format(total));
        Log.d(TAG, "calculateAndUpdateViewDelivery");
        // Index 0 is pickup: the total shown is the item total alone, in the restaurant's
        // currency.
        if (positionTypeDelivery == 0) {
            Log.d(TAG, "calculateAndUpdateViewDelivery pickup");
            tvMontoDelivery.setText("0");
            montoDelivery = 0;
            tvTotalOrden.setText(String.format("%s %s",
                    restaurantDetail.getCurrency(), Config.getMyDecimalFormat().format(total)));
        } else {
            // DELIVERY
            Log.d(TAG, "calculateAndUpdateViewDelivery delivery");

            Log.d(TAG, "calculateAndUpdateViewDelivery latitud = " + latitudecur + " longitud = " + longitudecur);
            // Location.distanceTo returns metres, so dividing by 1000 gives kilometres to compare
            // with the zone distances; the restaurant's lat and lon must parse as doubles or
            // parseDouble throws.
            Location inicio = new Location("");
            inicio.setLatitude(latitudecur);
            inicio.setLongitude(longitudecur);

            Location fin = new Location("");
            fin.setLatitude(Double.parseDouble(restaurantDetail.getLat()));
            fin.setLongitude(Double.parseDouble(restaurantDetail.getLon()));
            Log.d(TAG, "calculateAndUpdateViewDelivery latitud1 = " + restaurantDetail.getLat() + " longitud1 = " + restaurantDetail.getLon());

            // distance in kilometers
            double distancia = inicio.distanceTo(fin) / 1000.0;
            Log.d(TAG, "calculateAndUpdateViewDelivery distancia = " + distancia);

            // Free delivery applies only when the flag is exactly "1" and a threshold is set.
            // Example: threshold "50" and items totalling 60 give a charge of 0 and a shown total
            // of 60, and the zone step is skipped.
            if (restaurantDetail.getDeliveryForFree() != null) {
                Log.d(TAG, "calculateAndUpdateViewDelivery delivery for free");
                if (restaurantDetail.getDeliveryForFree().equals("1")) {
                    Log.d(TAG, "calculateAndUpdateViewDelivery delivery for free true");
                    if (restaurantDetail.getDeliveryForFreeAmount() != null) {
                        Log.d(TAG, "calculateAndUpdateViewDelivery deliveryforfree amount = " + restaurantDetail.getDeliveryForFreeAmount());
                        float monto = Float.parseFloat(restaurantDetail.getDeliveryForFreeAmount());
                        if (total >= monto) {
                            Log.d(TAG, "calculateAndUpdateViewDelivery");
                            tvMontoDelivery.setText("0");
                            montoDelivery = 0;
                            total = subtotal;
                            tvTotalOrden.setText(String.format("%s %s",
                                    restaurantDetail.getCurrency(), Config.getMyDecimalFormat().format(total)));
                            return;
                        }
                    }
                }
            }

            // Takes the first zone, in list order, whose distance reaches the delivery distance,
            // so the order of the list matters. With zones (3 km, 10) then (6 km, 15), a distance
            // of 4.2 km costs 15. With the order reversed, a distance of 2 km costs 15, because
            // the 6 km zone comes first.
            if (restaurantDetail.getZoneDeliveryCost() != null) {
                Log.d(TAG, "calculateAndUpdateViewDelivery zone delivery cost " + restaurantDetail.getZoneDeliveryCost());

                boolean tieneZona = false;
                ZoneDeliveryCost zLarge = null;
                for (ZoneDeliveryCost zone : restaurantDetail.getZoneDeliveryCost()) {
                    Log.d(TAG, "calculateAndUpdateViewDelivery for zonedelivery " + zone);
                    // While scanning, zLarge tracks the zone with the greatest distance; ties keep
                    // the earlier zone.
                    if (zLarge == null || zLarge.getDistance() < zone.getDistance())
                        zLarge = zone;
                    if (distancia <= zone.getDistance()) {
                        tieneZona = true;
                        Log.d(TAG, "calculateAndUpdateViewDelivery menor ");
                        montoDelivery = Float.parseFloat(zone.getAmount());
                        tvMontoDelivery.setText(String.format("%s %s",
                                MyPreference.getValor(getApplicationContext(), "moneda"), Config.getMyDecimalFormat().format(montoDelivery)));


                        tvTotalOrden.setText(String.format("%s %s",
                                restaurantDetail.getCurrency(), Config.getMyDecimalFormat().format(total + montoDelivery)));
                        break;
                    }
                }

                // Beyond every zone, the widest zone's amount is charged. With zones 3 km and 6
                // km, a distance of 8 km pays the 6 km zone's amount; an empty zone list gives 0.
                if (!tieneZona) {
                    Log.d(TAG, "calculateAndUpdateViewDelivery ninguna zona aplica");
                    if (zLarge != null)
                        montoDelivery = Float.parseFloat(zLarge.getAmount());
                    else
                        montoDelivery = 0f;

                    tvMontoDelivery.setText(String.format("%s %s",
                            MyPreference.getValor(getApplicationContext(), "moneda"), Config.getMyDecimalFormat().format(montoDelivery)));

                    tvTotalOrden.setText(String.format("%s %s",
                            restaurantDetail.getCurrency(), Config.getMyDecimalFormat().format(total + montoDelivery)));
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When returning from the location picker, onActivityResult has already updated the
        // coordinates, so this recalculation prices the new address.
        if (getdata != null && getdata.getStatus() == AsyncTask.Status.FINISHED) {
            calculateAndUpdateViewDelivery();
        }
        // etNotaPedido is null only when initComponentes has not run; otherwise focus is taken
        // from the note field and the keyboard is hidden so it does not reappear on return.
        if (etNotaPedido != null) {
            if (etNotaPedido.hasFocus()) {
                etNotaPedido.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(etNotaPedido.getWindowToken(), 0); // force hide keyboard
                }
            }
        } else {
            closeKeyboard();
        }
    }

    /**
     * getCurrentFocus() can be null when no view holds focus; the resulting exception is caught
     * and the keyboard is left as it is.
     */
    private void closeKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(EnviarPedidoActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the delivery title, adding the free-delivery threshold when the flag is "1" (for
     * example "(Gratis > Bs 50)" followed by the delivery label), then starts a new getList over a
     * fresh cartlist. The adapter calls it again after an item is removed.
     */
    private void getDataProducts() {
        if (tvTitleCostDelivery != null)
            tvTitleCostDelivery.setText(getString(R.string.costo_delivery));

        if (restaurantDetail != null && restaurantDetail.getDeliveryForFree() != null && restaurantDetail.getDeliveryForFree().equals("1")) {
            tvTitleCostDelivery.setText(String.format("(Gratis > %s %s) %s",
                    myMoneda, restaurantDetail.getDeliveryForFreeAmount(), getString(R.string.costo_delivery)));
        }
        cartlist = new ArrayList<>();
        getdata = new getList();
        getdata.execute();
    }

    /**
     * Shows message in a transparent dialog with a single Continue button that only closes it; it
     * is posted with runOnUiThread so it can be called from any thread.
     */
    public void mostrarMensajeMontoMinimo(final String message, final AppCompatActivity mContext) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    LayoutInflater inflater = getLayoutInflater();
                    final View dialogView = inflater.inflate(R.layout.dialog_mensaje1, null);
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
                    dialogBuilder.setView(dialogView);

                    Button btnAceptar = dialogView.findViewById(R.id.btnAceptarDialog);
                    TextView tvMensaje = dialogView.findViewById(R.id.tvMensajeDialog);
                    btnAceptar.setText(R.string.conti);
                    tvMensaje.setText(message);
                    final AlertDialog alertDialog = dialogBuilder.create();

                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                            android.graphics.Color.TRANSPARENT));

                    btnAceptar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });

                    alertDialog.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Rebuilds cartlist, cantidad, total, subtotal and esOnlyService from Config.cantidades off
     * the main thread, then updates the views and the adapter on the main thread in onPostExecute.
     */
    private class getList extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            openDialogProgress(EnviarPedidoActivity.this);
            // Totals are zeroed on the main thread before the worker starts adding to them, so a
            // reload does not add on top of the previous sum.
            total = 0.0f;
            subtotal = 0.0f;
        }

        @Override
        protected Integer doInBackground(String... params) {
            cartlist.clear();
            cantidad = 0;
            try {

                Log.e("cartlisting", "select * numberOfRecords cart where foodprice <=0;");
                Log.d("SIZWA", Config.cantidades.size() + "");
                esOnlyService = true;
                // Each entry's getFoodprice is read as the quantity and getRestcurrency as the
                // unit price. Example: "2" and "12.5" add 2 to cantidad and 25 to total.
                for (Map.Entry<String, cartgetset> entry : Config.cantidades.entrySet()) {
                    // A quantity that is not an integer throws here, outside the inner try, so the
                    // outer catch ends the loop early and subtotal is not updated.
                    cantidad = cantidad + Integer.parseInt(entry.getValue().getFoodprice());
                    cartlist.add(entry.getValue());
                    if (entry.getValue().getIsService() == 0) {
                        esOnlyService = false;
                    }

                    // A price that does not parse is logged and that item adds nothing to total,
                    // though it still counts in cantidad and stays in cartlist.
                    try {
                        float nQty = Float.parseFloat(entry.getValue().getFoodprice());
                        float nPrice = Float.parseFloat(entry.getValue().getRestcurrency());
                        Log.e("12345", nQty + " " + nPrice);
                        total += (nQty * nPrice);
                    } catch (NumberFormatException nfe) {
                        Log.e("Error", nfe.getMessage());
                    }
                }
                subtotal = total;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            closeDialogProgress(EnviarPedidoActivity.this);

            Log.d("file", "" + cartlist.size());
            // A cart made only of services always uses index 0 and hides the delivery-type and
            // address sections; getBody then sends the restaurant's address.
            if (esOnlyService) {
                positionTypeDelivery = 0;
                vistaFormaEntrega.setVisibility(View.GONE);
                vistaDireccionPedido.setVisibility(View.GONE);
            }

            // An empty cart clears the shown totals and returns to the product list.
            if (cartlist.size() == 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.norecord), Toast.LENGTH_LONG).show();
                total = 0.0f;
                subtotal = 0.0f;
                tvTotalOrden.setText("");
                tvSubTotal.setText("");
                btn_cart.setText("0");
                onBackPressed();
            } else {
                // checking caluclations
                calculateAndUpdateViewDelivery();
                // The adapter reports changes through action codes: 3030 recomputes totals and
                // delivery from Config.cantidades, and 3033 reloads the whole list, or leaves the
                // screen when the shared map has become empty.
                VentaProductoAdapter adapter = new VentaProductoAdapter(EnviarPedidoActivity.this, cartlist, new OnFragmentInteractionListener3() {
                    @Override
                    public void onAccionFragment(View vista, int accion, Object datos) {
                        if (accion == 3030) {
                            calcularTotalAndDelivery();
                        } else if (accion == 3033) {
                            boolean tieneProductos = Config.cantidades.size() > 0;
                            if (tieneProductos)
                                getDataProducts();
                            else
                                onBackPressed();
                        }
                    }

                    @Override
                    public String obtenerArchivo() {
                        return null;
                    }
                }, myMoneda);

                rvListaCar.setAdapter(adapter);
                LinearLayoutManager llm = new LinearLayoutManager(EnviarPedidoActivity.this, LinearLayoutManager.VERTICAL, false);
                rvListaCar.setLayoutManager(llm);
                rvListaCar.setVisibility(View.VISIBLE);
                // Also leaves the screen if the adapter reports no rows for a non-empty cartlist.
                String contadorplace = String.valueOf(adapter.getItemCount());
                if (contadorplace.equals("0")) {
                    Toast.makeText(getApplicationContext(), R.string.cart_empty, Toast.LENGTH_SHORT).show();
                    onBackPressed();
                }

                // round to 2 decimal places
                double fsubtotal = Math.round(total * 100.0f) / 100.0;
                Log.i("rounfoff", total + " " + fsubtotal);
                tvSubTotal.setText(myMoneda + " " + Config.getMyDecimalFormat().format(fsubtotal));
                fsubtotal += montoDelivery;
                Log.i("finalroundOff", total + " " + fsubtotal);
                tvTotalOrden.setText(myMoneda + " " + Config.getMyDecimalFormat().format(fsubtotal));
                btn_cart.setText("" + cantidad);

            }
        }
    }

    /**
     * A user counts as signed in only when the "userid" entry in the "Fooddelivery2" preferences
     * exists and is not the text "delete".
     */
    private boolean checkingSignIn() {
        SharedPreferences prefs = getSharedPreferences("Fooddelivery2", Context.MODE_PRIVATE);
        Log.e("user", "" + prefs.getString("userid", null));
        if (prefs.getString("userid", null) == null)
            return false;
        else if (prefs.getString("userid", null).equals("delete"))
            return false;

        else
            return true;
    }

    /**
     * Always returns to ProductList for the current restaurant and finishes this screen, so
     * restaurantDetail must be loaded; it is also used to leave the screen when the cart is empty.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(EnviarPedidoActivity.this, ProductList.class);
        i.putExtra("accion", "view");
        i.putExtra("detail_id", restaurantDetail.getId() + "");
        i.putExtra("restaurent_name", restaurantDetail.getName() + "");
        startActivity(i);
        finish();
    }

    /**
     * Only CODE_AMDIR is handled. A result without the "location_latitud" key, or a cancelled
     * picker, leaves address and coordinates unchanged; the returned coordinates must parse as
     * doubles.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle bundle;

        switch (requestCode) {
            case CODE_AMDIR:
                if (resultCode == RESULT_OK && data != null) {
                    bundle = data.getExtras();
                    if (bundle != null && bundle.containsKey("location_latitud")) {
                        latitudecur = Double.parseDouble(bundle.getString("location_latitud"));
                        longitudecur = Double.parseDouble(bundle.getString("location_longitud"));
                        String addressName = bundle.getString("location_address");
                        String addressReference = bundle.getString("location_reference");
                        tvAddressLocation.setText(addressName);
                        tvReferenciaAddressLocation.setText(addressReference);
                    }
                }
                break;
        }
    }

    /**
     * Fetches the tax-id types for a country with Volley, keeps the first one, labels the billing
     * block with it, and prefills the user's saved number and business name. It must finish before
     * the billing dialog or validation can use vatIdentificationNumber.
     */
    private void obtenerIdentificationNumbers(String countryCode) {
        String url = String.format(DatosConexion.SERVIDOR_V4 + "/api/vat-identification-numbers/%s", countryCode);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e(TAG, "ResponseFromServer " + response);
                        try {
                            JSONObject jsonObjectRes = new JSONObject(response);
                            // Only a response whose "status" is the text "true" with a non-empty
                            // "vat_identification_numbers" array sets vatIdentificationNumber; any
                            // other answer leaves it null.
                            if (jsonObjectRes.getString("status").equals("true")) {
                                JSONObject jsonObjectData = jsonObjectRes.getJSONObject("data");
                                if (jsonObjectData.has("vat_identification_numbers")) {
                                    JSONArray jsonArray = jsonObjectData.getJSONArray("vat_identification_numbers");
                                    if (jsonArray.length() > 0) {
                                        vatIdentificationNumber = new Gson().fromJson(jsonArray.getJSONObject(0).toString(), VatIdentificationNumber.class);
                                        try {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    vistaDatosCliente.<TextView>findViewById(R.id.tvTituloVatLabel).setText(vatIdentificationNumber.getAbbreviation());
                                                    if (vatIdentificationNumber.getBusinessName() != null)
                                                        vistaDatosCliente.<TextView>findViewById(R.id.tvTituloBusinessLabel).setText(vatIdentificationNumber.getBusinessName());

                                                    vistaDatosCliente.<TextView>findViewById(R.id.tvTituloVatLabel).setText(vatIdentificationNumber.getAbbreviation());
                                                    // Saved billing data is shown only when business
                                                    // name, number and type id are all present; usuario
                                                    // must have been loaded by initData.
                                                    if (usuario.getVatIdentificationNumberInfo() != null) {
                                                        VatIdentificationNumberInfo vatIdentificationNumberInfo = usuario.getVatIdentificationNumberInfo();
                                                        if (vatIdentificationNumberInfo.getBusinessName() != null && vatIdentificationNumberInfo.getNumber() != null && vatIdentificationNumberInfo.getVatId() != null) {
                                                            vistaDatosCliente.<TextView>findViewById(R.id.tvVatNitCliente).setText(vatIdentificationNumberInfo.getNumber());
                                                            vistaDatosCliente.<TextView>findViewById(R.id.tvVatBusinessNameCliente).setText(vatIdentificationNumberInfo.getBusinessName());
                                                        }
                                                    }
                                                }
                                            });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            // The shared progress dialog is dismissed and cleared on both the
                            // success and error paths, so a later open starts fresh.
                            try {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                            progressDialog = null;
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", error.toString());
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            // Every request carries the app version, the chosen language (or the device language
            // when none is stored) and the stored bearer token.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                Log.i(TAG, "++++++++++++++++++++++++ ---------------------------");
                headers.put("version-app-pedidos", new Preferences(getApplicationContext()).getValueFromPreferance("versionapp"));
                if (MyPreference.getValor(getApplicationContext(), "idioma_sel") != null) {
                    headers.put("lang", MyPreference.getValor(getApplicationContext(), "idioma_sel"));
                } else {
                    headers.put("lang", Locale.getDefault().getLanguage());
                }
                Log.i(TAG, "getHeaders Enviando token");

                headers.put("Authorization", "Bearer " + MyPreference.getAccessToken(getApplicationContext()));
                Log.i(TAG, "++++++++++++++++++++++++ ---------------------------");
                return headers;
            }

            // Volley calls this on its worker thread, before onErrorResponse. When there is no
            // networkResponse (for example a timeout), the logging throws and is caught, and
            // statusCodeResponse keeps its previous value. An error code of 129 gets the
            // app-version dialog; any other code gets the generic message.
            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                try {
                    Log.i(TAG, "parseNetworkError Error datos{ ");
                    Log.i(TAG, "parseNetworkError error datos " + volleyError.networkResponse.headers.toString());
                    statusCodeResponse = volleyError.networkResponse.statusCode;
                    Log.i(TAG, "parseNetworkError error datos " + volleyError.networkResponse.statusCode);
                    String json = new String(volleyError.networkResponse.data);
                    Log.i(TAG, "parseNetworkError error datos " + json);
                    Log.i(TAG, "parseNetworkError }");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    ErrorResponse errorResponse = PlaceOrder.procesarErrorVolley(volleyError, getApplicationContext(), statusCodeResponse, TAG);
                    if (errorResponse.getErrorCode() == 129) {
                        MainActivity.mostrarMensajeVersion(errorResponse.getMensaje(), EnviarPedidoActivity.this);
                    } else
                        mostrarMensaje(errorResponse.getMensaje(), EnviarPedidoActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return super.parseNetworkError(volleyError);
            }

            // Also runs on Volley's worker thread; it records the status code and logs the
            // exchange, and any logging failure is caught so the normal parse still happens.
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
                    Log.i(TAG, "parseNetworkResponse datos123 " + getHeaders().keySet().toString());
                    Log.i(TAG, "parseNetworkResponse datos1234 " + new String(getBody()));
                    Log.i(TAG, "parseNetworkResponse datos12345 " + getParamsEncoding());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return super.parseNetworkResponse(response);
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=UTF-8";
            }

        };
        // A new request queue is created for each call rather than shared.
        Volley.newRequestQueue(this).add(stringRequest);
    }

    /**
     * Entry point for sending, reached from the send button or the schedule dialog. It only
     * continues when at least one of the two buttons has been disabled by its click. When the
     * billing block is shown and its values differ from the saved profile, the profile is updated
     * first and the order is posted only after that succeeds.
     */
    private void validation() {

        Log.i(TAG, "validation ");
        etNotaPedido.setError(null);

        Log.i(TAG, "validation esonly " + esOnlyService);
        // Both buttons enabled means no send or schedule click is in progress, so the call does
        // nothing.
        if (btnDeliverySend.isEnabled() && btnAgendarPedido.isEnabled()) {
            return;
        }

        if (vistaDatosCliente.getVisibility() == View.VISIBLE) {
            {
                Log.i(TAG, "validation datoscleinte visible");
                TextView tvVatNitCliente = vistaDatosCliente.<TextView>findViewById(R.id.tvVatNitCliente);
                numberUser = Objects.requireNonNull(tvVatNitCliente).getText().toString();
                TextView tvVatBusinessNameCliente = vistaDatosCliente.<TextView>findViewById(R.id.tvVatBusinessNameCliente);
                businessNameUser = Objects.requireNonNull(tvVatBusinessNameCliente).getText().toString();
                // Unchanged billing data skips the profile request; a user with no saved billing
                // data always goes through the update.
                if (usuario.getVatIdentificationNumberInfo() != null && numberUser.equals(usuario.getVatIdentificationNumberInfo().getNumber())
                        && businessNameUser.equals(usuario.getVatIdentificationNumberInfo().getBusinessName())) {
                    Log.i(TAG, "validation direct postdata");
                    PostData();
                } else {
                    ProfileRequest profileRequest = new ProfileRequest();
                    final VatIdentificationNumberInfo vatIdentificationNumberInfo = new VatIdentificationNumberInfo();
                    // Uses the type loaded by obtenerIdentificationNumbers, so that response must
                    // have arrived before sending with the billing block shown.
                    vatIdentificationNumberInfo.setAbbreviation(vatIdentificationNumber.getAbbreviation());
                    vatIdentificationNumberInfo.setVatId(vatIdentificationNumber.getId());
                    vatIdentificationNumberInfo.setBusinessName(businessNameUser);
                    vatIdentificationNumberInfo.setNumber(numberUser);
                    profileRequest.setVatIdentificationNumberInfo(vatIdentificationNumberInfo);
                    openDialogProgress(EnviarPedidoActivity.this);
                    ProfileTask.actualizatProfile(getApplicationContext(), profileRequest, new Callback<ResponseVelbenia>() {
                        @Override
                        public void returnResult(ResponseVelbenia responseVelbenia) {
                            Log.i(TAG, "validation responsose usuario " + responseVelbenia);
                            if (responseVelbenia != null) {
                                Data data = responseVelbenia.getData();
                                // A reply with a user id counts as success: the new billing data
                                // is stored on the user and in the "user_json" preference before
                                // posting, so getBody sees saved billing info and adds the contact
                                // fields.
                                if (data != null && data.getUserId() != null) {
                                    usuario.setVatIdentificationNumberInfo(vatIdentificationNumberInfo);
                                    MyPreference.setValor(getApplicationContext(), "user_json", usuario.toString());
                                    Log.i(TAG, "validation posdata send");
                                    PostData();
                                    return;
                                }
                            }
                            // A reply without a user id is handled as an error: the user can retry.
                            btnDeliverySend.setEnabled(true);
                            btnAgendarPedido.setEnabled(true);
                            closeDialogProgress(EnviarPedidoActivity.this);
                        }

                        @Override
                        public void returnError(Throwable throwable) {
                            Log.i(TAG, "validation ");
                            Log.i(TAG, "validation returnError " + throwable);
                            // On failure both buttons are re-enabled and the progress dialog
                            // closed, so the user can retry; the order is not posted.
                            btnDeliverySend.setEnabled(true);
                            btnAgendarPedido.setEnabled(true);
                            if (throwable != null)
                                throwable.printStackTrace();
                            try {
                                closeDialogProgress(EnviarPedidoActivity.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } else {
            Log.i(TAG, "validation directo post data ");
            PostData();
        }
    }


    /**
     * When the view accepts focus, the window is asked to keep the soft keyboard visible so the
     * user can correct the field at once.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Builds the item array, recounts total from cartlist and queues the order POST; the rest of
     * the body is added later in getBody on Volley's thread, so state such as positionTypeDelivery
     * and montoDelivery is read there at send time.
     */
    private void PostData() {
        openDialogProgress(this);

        notaPedido = etNotaPedido.getText().toString();

        // Checking posting list
        placeorderlist.clear();

        JSONArray final_list = new JSONArray();

        StringBuilder itemIds = new StringBuilder();
        StringBuilder itemNames = new StringBuilder();
        StringBuilder details = new StringBuilder();
        // total is recounted from cartlist here and then sent as total_price, so the value sent
        // matches the items sent and not any earlier shown value.
        total = 0.0f;
        for (int i = 0; i < cartlist.size(); i++) {
            JSONObject orders = new JSONObject();
            allresid = cartlist.get(i).getResid();
            String name = cartlist.get(i).getFoodname();

            itemNames.append(name).append(",");

            float quantityItem, priceItem, sizeItem, amountItem;

            String itemid = "ItemId=" + cartlist.get(i).getMenuid();

            String qty = "/ItemQty=" + cartlist.get(i).getFoodprice();

            // Quantity, size and unit price must parse as floats; these parses sit outside the try
            // below, so a bad value throws out of PostData before any request is queued.
            quantityItem = Float.parseFloat(cartlist.get(i).getFoodprice());

            sizeItem = Float.parseFloat(cartlist.get(i).getKg());

            // The currency text from AppClass.preferences is stripped from the price before
            // parsing. ItemAmt is quantity × price × size: for example 2 × 12.5 × 0.5 gives
            // "12.5".
            priceItem = Float.parseFloat(cartlist.get(i).getRestcurrency().replace(AppClass.preferences.getCurrency(), ""));

            amountItem = quantityItem * priceItem * sizeItem;

            String amt = "/ItemAmt=" + String.valueOf(amountItem);

            String joinItem = itemid + qty + amt;

            details.append(" Item Name: ").append(name);
            details.append(" Item Price: ").append(quantityItem);
            details.append(" Item Quantity: ").append(priceItem);
            details.append(" Item Packagin Size: ").append(sizeItem);
            details.append(" Total: ").append(amountItem).append(";");
            itemIds.append(joinItem).append(",");

            try {

                orders.put("ItemId", cartlist.get(i).getMenuid());
                orders.put("ItemQty", cartlist.get(i).getFoodprice());
                orders.put("ItemKG", cartlist.get(i).getKg());
                orders.put("ItemAmt", String.valueOf(amountItem));
                // A per-line note is sent as sell_line_note only when it is non-empty.
                if (cartlist.get(i).getNota() != null && cartlist.get(i).getNota().length() > 0)
                    orders.put("sell_line_note", cartlist.get(i).getNota());
                final_list.put(orders);

                try {
                    // checking proper values
                    float nQty = Float.parseFloat(cartlist.get(i).getFoodprice());
                    float nPrice = Float.parseFloat(cartlist.get(i).getRestcurrency());
                    Log.e(TAG, "qty " + nQty + " pric " + nPrice + " = " + (nQty * nPrice));
                    total += (nQty * nPrice);
                } catch (NumberFormatException nfe) {
                    Log.e("Error", nfe.getMessage());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Captured now and used by getBody later; index 0 counts as pickup.
        boolean isOrderPickup = positionTypeDelivery == 0;

        // Checking JSON Object
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("food_desc", final_list);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("checking", jsonObject.toString());

        // The order goes to the restaurant of the last cart item.
        String url = String.format(DatosConexion.SERVIDOR_V4 + "/api/restaurant/%s/order", allresid);

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("EnviarPedidoActivity", "ResponseFromServer " + response);
                        try {
                            // Only the exact status "Order Book Successfully" counts as success
                            // and fills data from "order_details". Any other status stores the
                            // server's "Msg"; a parse error leaves status as it was. updateUI runs
                            // in every case.
                            data = new myOrderGetSet();
                            JSONObject jsonObjectRes = new JSONObject(response);
                            String msg = jsonObjectRes.getString("status");
                            if (msg.equals("Order Book Successfully")) {
                                status = msg;
                                JSONObject jsondata = jsonObjectRes.getJSONObject("order_details");
                                data.setResName(jsondata.getString("restaurant_name"));
                                data.setResAddress(jsondata.getString("restaurant_address"));
                                data.setOrder_total(jsondata.getString("order_amount"));
                                data.setOrder_id(jsondata.getString("order_id"));
                                data.setOrder_dateTime(jsondata.getString("order_date"));
                                String order_ticket_noMsg = jsondata.getString("order_ticket");
                                data.setOrder_ticket(order_ticket_noMsg);
                            } else {
                                status = msg;
                                String err_msg = jsonObjectRes.getString("Msg");
                                mesaje = err_msg;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        updateUI();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", error.toString());
                btnDeliverySend.setEnabled(true);
                btnAgendarPedido.setEnabled(true);
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    jsonObject.put("user_id", usuario.getId());

                    jsonObject.put("res_id", allresid);
                    /* Main order details */
                    Log.i(TAG, "only == " + esOnlyService);
                    Log.i(TAG, "esPickup == " + isOrderPickup);

                    // Only a delivery order with a physical item sends the address the user picked
                    // and the current coordinates; pickup orders and service-only carts send the
                    // restaurant's address and position.
                    if (!esOnlyService) {
                        if (isOrderPickup) {
                            jsonObject.put("address", restaurantDetail.getAddress());
                            jsonObject.put("lat", restaurantDetail.getLat());
                            jsonObject.put("long", restaurantDetail.getLon());
                            jsonObject.put("shipping_details", restaurantDetail.getAddress());
                        } else {
                            jsonObject.put("address", tvAddressLocation.getText().toString());
                            jsonObject.put("lat", String.valueOf(latitudecur));
                            jsonObject.put("long", String.valueOf(longitudecur));
                            jsonObject.put("shipping_details", tvReferenciaAddressLocation.getText().toString());
                        }
                    } else {
                        jsonObject.put("address", restaurantDetail.getAddress());
                        jsonObject.put("lat", restaurantDetail.getLat());
                        jsonObject.put("long", restaurantDetail.getLon());
                        jsonObject.put("shipping_details", restaurantDetail.getAddress());
                    }

                    // Billing fields are sent only for invoicing restaurants, and only when the
                    // user has saved billing info, which validation ensures when the billing block
                    // is shown.
                    if (restaurantDetail.getInvoicing() != null && restaurantDetail.getInvoicing() == 1 && usuario.getVatIdentificationNumberInfo() != null) {
                        jsonObject.put("contact_tax_id_number", vistaDatosCliente.<TextView>findViewById(R.id.tvVatNitCliente).getText().toString());
                        jsonObject.put("contact_business_name", vistaDatosCliente.<TextView>findViewById(R.id.tvVatBusinessNameCliente).getText().toString());
                    }
                    if (esSchedule)
                        jsonObject.put("scheduled_delivery", fechaAgendado + " " + horaAgendado);
                    jsonObject.put("notes", notaPedido);

                    jsonObject.put("shipping_charges", montoDelivery);

                    // Sends the id of the selected type, so orderTypesList must be loaded and
                    // positionTypeDelivery must be a valid index here.
                    jsonObject.put("order_type", orderTypesList.get(positionTypeDelivery).getId());

                    // Rounds to cents before sending. Example: 25.456 gives 2546 cents, sent as
                    // "25.46".
                    int totalCents = Math.round(total * 100);

                    jsonObject.put("total_price", String.valueOf(((double) totalCents) / 100));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Generated once and reused, so a rebuilt body carries the same hash as the first
                // one.
                if (hashcodeSend == null) {
                    hashcodeSend = generateHashCode(getApplicationContext());
                }
                try {
                    jsonObject.put("hash_code", hashcodeSend);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                new Gson().toJson(jsonObject);
                Log.i("place_order_params JSON", jsonObject.toString());
                return jsonObject.toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                Log.i(TAG, "++++++++++++++++++++++++ ---------------------------");
                headers.put("version-app-pedidos", new Preferences(getApplicationContext()).getValueFromPreferance("versionapp"));
                if (MyPreference.getValor(getApplicationContext(), "idioma_sel") != null) {
                    headers.put("lang", MyPreference.getValor(getApplicationContext(), "idioma_sel"));
                } else {
                    headers.put("lang", Locale.getDefault().getLanguage());
                }
                Log.i(TAG, "getHeaders Enviando token");

                headers.put("Authorization", "Bearer " + MyPreference.getAccessToken(getApplicationContext()));
                Log.i(TAG, "++++++++++++++++++++++++ ---------------------------");
                return headers;
            }

            // Same handling as the tax-id request: record the status, show the version or general
            // message, and close the progress dialog; onErrorResponse then re-enables the buttons.
            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                try {
                    Log.i(TAG, "parseNetworkError Error datos{ ");
                    Log.i(TAG, "parseNetworkError error datos " + volleyError.networkResponse.headers.toString());
                    statusCodeResponse = volleyError.networkResponse.statusCode;
                    Log.i(TAG, "parseNetworkError error datos " + volleyError.networkResponse.statusCode);
                    String json = new String(volleyError.networkResponse.data);
                    Log.i(TAG, "parseNetworkError error datos " + json);
                    Log.i(TAG, "parseNetworkError }");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    ErrorResponse errorResponse = PlaceOrder.procesarErrorVolley(volleyError, getApplicationContext(), statusCodeResponse, TAG);
                    if (errorResponse.getErrorCode() == 129) {
                        MainActivity.mostrarMensajeVersion(errorResponse.getMensaje(), EnviarPedidoActivity.this);
                    } else
                        mostrarMensaje(errorResponse.getMensaje(), EnviarPedidoActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    closeDialogProgress(EnviarPedidoActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return super.parseNetworkError(volleyError);
            }

            // Logging calls getBody again, which rebuilds the body; the stored hashcodeSend keeps
            // hash_code the same.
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
                    Log.i(TAG, "parseNetworkResponse datos123 " + getHeaders().keySet().toString());
                    Log.i(TAG, "parseNetworkResponse datos1234 " + new String(getBody()));
                    Log.i(TAG, "parseNetworkResponse datos12345 " + getParamsEncoding());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return super.parseNetworkResponse(response);
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=UTF-8";
            }

        };

        // Add the request to the RequestQueue.
        Volley.newRequestQueue(this)
                .add(stringRequest);
    }

    /**
     * Joins the stored user id with the current time in milliseconds, for example id 42 at time
     * 1000 gives "421000". Gson returns null for a missing "user_json", and a missing user or id
     * uses a random number from 0 to 999999 wrapped in zeros instead.
     */
    public static String generateHashCode(Context context) {
        Date nowDate = new Date();
        User usuario = new Gson().fromJson(MyPreference.getValor(context, "user_json"), User.class);
        String user_id;
        long time = nowDate.getTime();
        if (usuario != null && usuario.getId() != null)
            user_id = usuario.getId() + "";
        else
            user_id = "0" + new Random().nextInt(1000000) + "0";
        return user_id + "" + time;
    }

    /**
     * Re-enables the send button, then either opens CompleteOrder with the order details, the
     * chosen payment method, the currency and the restaurant's payment ids as JSON, or shows the
     * server message when the status is "Failed"; any other status shows nothing.
     */
    private void updateUI() {
        btnDeliverySend.setEnabled(true);
        if (status.equals("Order Book Successfully")) {
            Intent intent = new Intent(this, CompleteOrder.class);
            // FLAG_ACTIVITY_CLEAR_TOP reuses a CompleteOrder already on the back stack; this
            // screen then finishes.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("nuevo", metodoPago);
            intent.putExtra("orderid", data.getOrder_id());
            intent.putExtra("restName", data.getResName());
            intent.putExtra("resAddress", data.getResAddress());
            intent.putExtra("ordertime", data.getOrder_dateTime());
            intent.putExtra("order_amount", data.getOrder_total());
            intent.putExtra("key", "orderplace");
            intent.putExtra("orderTicket", data.getOrder_ticket());
            intent.putExtra("moneda", restaurantDetail.getCurrency());
            intent.putExtra("payment_methods_business", new Gson().toJson(restaurantDetail.getPaymentMethods()));
            startActivity(intent);
            finish();
        } else if (status.equals("Failed"))
            mostrarMensaje(mesaje, this);
    }


    /**
     * Recounts cantidad and total from Config.cantidades after a quantity change reported by the
     * adapter, without rebuilding cartlist. A subtotal of 0 empties cartlist and leaves the
     * screen; a parse failure is caught and pricing still runs with the partial sum.
     */
    private void calcularTotalAndDelivery() {
        try {
            Log.e("cartlisting", "select * numberOfRecords cart where foodprice <=0;");
            Log.d("SIZWA", Config.cantidades.size() + "");
            cantidad = 0;
            total = 0.0f;
            for (Map.Entry<String, cartgetset> entry : Config.cantidades.entrySet()) {
                cantidad = cantidad + Integer.parseInt(entry.getValue().getFoodprice());
                try {
                    float nQty = Float.parseFloat(entry.getValue().getFoodprice());
                    float nPrice = Float.parseFloat(entry.getValue().getRestcurrency());
                    Log.e("12345", nQty + " " + nPrice);
                    total += (nQty * nPrice);
                } catch (NumberFormatException nfe) {
                    Log.e("Error", nfe.getMessage());
                }
            }
            subtotal = total;
            if (subtotal == 0) {
                cartlist = new ArrayList<>();
                onBackPressed();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after a recount that did not leave the screen; applies the delivery charge to
        // the new total.
        calculateAndUpdateViewDelivery();
    }

    /**
     * Marks the order as scheduled and shows a dialog that can only be closed by its own buttons.
     * Accept requires both a date and a time and then calls validation, which passes because the
     * schedule button was disabled by its click. Cancel clears the pick and re-enables that
     * button.
     */
    public void abrirAgendarPedido() {
        esSchedule = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    LayoutInflater inflater = getLayoutInflater();
                    final View dialogView = inflater.inflate(R.layout.dialog_schedule, null);
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(EnviarPedidoActivity.this);
                    dialogBuilder.setView(dialogView);

                    final Button btnAceptar = dialogView.findViewById(R.id.btnAceptarSchedule);
                    final Button btnCancelar = dialogView.findViewById(R.id.btnCancelarSchedule);

                    // These fields point at the buttons of the dialog now shown, so the shared
                    // picker callbacks update its labels.
                    btnFechaSchedule = dialogView.findViewById(R.id.btnFechaSchedule);
                    btnTimeSchedule = dialogView.findViewById(R.id.btnTimeSchedule);

                    final AlertDialog alertDialog = dialogBuilder.create();

                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                            android.graphics.Color.TRANSPARENT));

                    btnAceptar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without both a date and a time the click is ignored and the dialog
                            // stays open; values accepted earlier remain set for the next opening.
                            if (fechaAgendado == null || horaAgendado == null)
                                return;
                            alertDialog.dismiss();
                            validation();
                        }
                    });
                    btnCancelar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fechaAgendado = null;
                            horaAgendado = null;
                            btnAgendarPedido.setEnabled(true);
                            alertDialog.dismiss();
                        }
                    });
                    btnFechaSchedule.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            datePickerDialog.show();
                        }
                    });
                    btnTimeSchedule.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            timePickerDialog.show();
                        }
                    });

                    alertDialog.setCancelable(false);
                    alertDialog.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Returns the stored "address_name" when present; otherwise reverse-geocodes the current
     * coordinates and takes the first line of the first result. Coordinates of 0.0 count as unset,
     * and any geocoding failure or empty result is caught and gives null.
     */
    private String getAddress() {
        String address = null;
        if (MyPreference.getValor(this, "address_name") != null) {
            address = MyPreference.getValor(this, "address_name");
        } else if (latitudecur != 0.0 && longitudecur != 0.0) {
            try {
                Geocoder geocoder = new Geocoder(this);
                List<Address> addressList = geocoder.getFromLocation(latitudecur, longitudecur, 1);
                Address addr = addressList.get(0);
                address = addr.getAddressLine(0);
                Log.d(TAG, "getAddress address = " + address);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return address;
    }
}
