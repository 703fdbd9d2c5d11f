/*
 * Shows the order kept in Config.cantidades as a list and works out its subtotal, delivery charge
 * and total. The user can change quantities, switch to pickup, clear the order or go on to send
 * it. onCreate reads the currency, minimum order, customer coordinates and restaurant detail JSON
 * from preferences. getData then starts getList, which rebuilds cartlist and the totals in the
 * background and, when done, wires the buttons and the cartadapter. The fields total, subtotal,
 * cantidad and montoDelivery are shared by getList, the adapter's plus and minus handlers and
 * calculateAndUpdateViewDelivery, and each of these updates them in place and rewrites the labels.
 */
package velbenia.pedidos.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Map;

import velbenia.pedidos.Adapter.ListViewHolderCart;
import velbenia.pedidos.Getset.cartgetset;
import velbenia.pedidos.activity.pedido.EnviarPedidoActivity;
import velbenia.pedidos.R;
import velbenia.pedidos.model.response.restaurant.RestaurantDetail;
import velbenia.pedidos.model.response.restaurant.ZoneDeliveryCost;
import velbenia.pedidos.restapi.rest.utils.MyPreference;
import velbenia.pedidos.utils.Config;

/**
 * Activity that owns the cart screen; its fields hold the running amounts that the inner task and
 * adapter read and change directly.
 */
public class Cart extends AppCompatActivity {

    private final String TAG = Cart.class.getName();

    /**
     * Built from the "restaurant_detail" preference JSON in onCreate; supplies the restaurant
     * coordinates, the free-delivery threshold and the zone cost list, and getData and the
     * delivery calculation read it without a null check.
     */
    private RestaurantDetail restaurantDetail;
    ImageButton ib_back;
    ImageButton btnMenuOrderCart;
    /**
     * Customer coordinates kept as text from the "latitudecur" and "longitudecur" preferences;
     * they are parsed as doubles only when a delivery charge is computed.
     */
    private String latitud;
    private String longitud;


    private TextView tvTotalOrden, tvSubTotal, tvMontoDelivery, tvTitleCostDelivery;
    private float totalFinal;
    private String orderPrice, menuid;
    private Button btncheckout;
    /**
     * A null value means no minimum is enforced; otherwise checkout compares it with subtotal,
     * which excludes delivery.
     */
    private Double montoMinimo;
    /**
     * Raw preference text, shown unchanged in the minimum-order message.
     */
    private String montoMinimoReal;
    private ProgressDialog progressDialog;
    private int quantity;
    Button btn_cart;
    /**
     * Static list rebuilt by each getList run; the plus and minus handlers write new quantities
     * into it by row position.
     */
    private static ArrayList<cartgetset> cartlist;

    /**
     * total and subtotal both start as the item sum. The row handlers move them by the same unit
     * price, so the delivery charge is only ever added when a label is written.
     */
    private float total = 0;
    private float subtotal = 0;
    private String myMoneda;
    /**
     * Count of units across all items, shown on btn_cart; getList recomputes it, and the row
     * buttons raise or lower it by one.
     */
    private int cantidad;
    /**
     * Delivery charge last chosen by calculateAndUpdateViewDelivery; the total label is total plus
     * this value.
     */
    private float montoDelivery;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        // Currency prefix written in front of every money label; the row handlers strip it again
        // to parse amounts back out of those labels.
        myMoneda = MyPreference.getValor(getApplicationContext(), "moneda");

        MainActivity.changeStatsBarColor(this);

        // montoMinimo stays null when the preference is missing, and then no minimum applies; it
        // falls back to 0 when a stored value fails to parse. The raw string is kept for the
        // minimum-order message.
        String monto_minimo = MyPreference.getValor(getApplicationContext(), "monto_minimo");

        if(monto_minimo != null) {
            try {
                montoMinimoReal = MyPreference.getValor(getApplicationContext(), "monto_minimo");
                montoMinimo = Double.valueOf(montoMinimoReal);
            } catch (Exception ex) {
                ex.printStackTrace();
                montoMinimo = 0.0d;
            }
        }

        // Read once here, so a location changed while this screen is open is not seen until it is
        // created again.
        latitud = MyPreference.getValor(getApplicationContext(), "latitudecur");
        longitud = MyPreference.getValor(getApplicationContext(), "longitudecur");

        // The restaurant detail must load before getData, because getData reads its free-delivery
        // fields at once.
        String restaurant_detail = MyPreference.getValor(getApplicationContext(), "restaurant_detail");
        Log.d(TAG, "restaurant_detail = " + restaurant_detail);
        if(restaurant_detail != null) {
            Gson gson = new Gson();
            restaurantDetail = gson.fromJson(restaurant_detail, RestaurantDetail.class);
        }

        Log.d(TAG, "monto min = " + monto_minimo + " monto minimo " + montoMinimo);

        cantidad = 0;

        // Looked up before getData, since getList's completion writes the item count into this
        // button.
        btn_cart = findViewById(R.id.btn_cart);

        gettingIntent();

        ib_back = findViewById(R.id.ib_back);
         ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Runs after restaurantDetail and btn_cart are set; it finds the labels and starts the
        // background load.
        getData();

        EditText etNotaPedido = findViewById(R.id.etNotaPedido);
        // Each keystroke stores the note in the "nota_pedido" preference, so the note outlasts
        // this screen until the order is cleared.
        etNotaPedido.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                MyPreference.setValor(getApplicationContext(), "nota_pedido", s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The watcher is already attached, so restoring the text writes the same value back to the
        // preference.
        String nota_pedido = MyPreference.getValor(getApplicationContext(), "nota_pedido");
        if(nota_pedido != null) {
            etNotaPedido.setText(nota_pedido);
        }
    }

    /**
     * Picks the delivery charge and writes it and the order total. Pickup always costs 0.
     * Otherwise it takes the straight-line distance in km between customer and restaurant.
     * Delivery is free when the free flag is "1" and total reaches the threshold. Failing that,
     * the first zone in list order whose distance covers the trip sets the charge. For zones
     * listed as 3 km at 2.00 and 5 km at 3.50, a 4.2 km trip skips the first and is charged 3.50.
     * Zones listed as 5 then 3 would charge 3.50 even for 2 km, because list order decides.
     */
    final void calculateAndUpdateViewDelivery() {

        // Every branch starts from no delivery charge. When the restaurant has no zone list and
        // delivery is not free, the charge stays 0 and the order total label shows the item total.
        montoDelivery = 0;
        tvMontoDelivery.setText(String.format("%s %s", MyPreference.getValor(getApplicationContext(), "moneda"), Config.getMyDecimalFormat().format(montoDelivery)));

        Log.d(TAG, "calculateAndUpdateViewDelivery");
        // Pickup is a boolean preference that the order-options sheet sets and that clearing the
        // order resets to false.
        if (MyPreference.getValorAsBoolean(getApplicationContext(), "order_pickup")) {
            Log.d(TAG, "calculateAndUpdateViewDelivery pickup");
            tvMontoDelivery.setText("0");
            montoDelivery = 0;
            // Pickup shows total with no charge added.
            tvTotalOrden.setText(String.format("%s %s", myMoneda, Config.getMyDecimalFormat().format(total)));
            return;
        } else {
            Log.d(TAG, "calculateAndUpdateViewDelivery delivery");
            Log.d(TAG, "calculateAndUpdateViewDelivery latitud = " + latitud + " longitud = " + longitud);
            // These Location objects only hold coordinates for distanceTo; the stored strings must
            // be numeric, because parseDouble throws on anything else.
            Location inicio = new Location("");
            inicio.setLatitude(Double.parseDouble(latitud));
            inicio.setLongitude(Double.parseDouble(longitud));

            Location destino = new Location("");
            destino.setLatitude(Double.parseDouble(restaurantDetail.getLat()));
            destino.setLongitude(Double.parseDouble(restaurantDetail.getLon()));

            Log.d(TAG, "calculateAndUpdateViewDelivery latitud1 = " + restaurantDetail.getLat() + " longitud1 = " + restaurantDetail.getLon());

            // distanceTo gives metres, so dividing by 1000 gives km, which is the unit the zone
            // distances are compared in.
            double distanceInMeters = inicio.distanceTo(destino);
            double distancia = (distanceInMeters / 1000.0);

            Log.d(TAG, "calculateAndUpdateViewDelivery distancia = " + distancia);

            // The free-delivery flag is compared as the string "1"; any other value, or null, goes
            // straight to the zone rules.
            if(restaurantDetail.getDeliveryForFree() != null) {

                Log.d(TAG, "calculateAndUpdateViewDelivery delivery for free");

                if(restaurantDetail.getDeliveryForFree().equals("1")) {

                    Log.d(TAG, "calculateAndUpdateViewDelivery delivery for free true");

                    if(restaurantDetail.getDeliveryForFreeAmount() != null) {
                        Log.d(TAG, "calculateAndUpdateViewDelivery deliveryforfree amount = " + restaurantDetail.getDeliveryForFreeAmount());
                        // The threshold is compared with total, the item sum without delivery.
                        // With a threshold of 50, a total of 62.40 ships free and the label shows
                        // 62.40, while 48.00 falls through to the zones.
                        float deliveryForFree = Float.parseFloat(restaurantDetail.getDeliveryForFreeAmount());
                        if(total >= deliveryForFree) {
                            Log.d(TAG, "calculateAndUpdateViewDelivery");
                            tvMontoDelivery.setText("0");
                            montoDelivery = 0;
                            // total is reset to subtotal before it is shown; since both move
                            // together, this normally leaves the value unchanged.
                            total = subtotal;
                            tvTotalOrden.setText(String.format("%s %s", myMoneda, Config.getMyDecimalFormat().format(total)));
                            return;
                        }
                    }
                }
            }

            if(restaurantDetail.getZoneDeliveryCost() != null) {
                // Tracks the zone with the largest distance seen. Its value only matters when no
                // zone matched, and in that case every zone has been seen.
                ZoneDeliveryCost zoneDeliveryCostFinal = null;
                Log.d(TAG, "calculateAndUpdateViewDelivery zone delivery cost " + restaurantDetail.getZoneDeliveryCost());
                boolean isAppliedZoneDelivery = false;
                for (ZoneDeliveryCost zoneDeliveryCost : restaurantDetail.getZoneDeliveryCost()) {
                    Log.d(TAG, "calculateAndUpdateViewDelivery for zonedelivery " + zoneDeliveryCost);
                    if(zoneDeliveryCostFinal == null) {
                        zoneDeliveryCostFinal = zoneDeliveryCost;
                    } else {
                        // The comparison is strict, so among zones with equal distances the first
                        // one listed stays the fallback.
                        if(zoneDeliveryCostFinal.getDistance().intValue() < zoneDeliveryCost.getDistance().intValue()) {
                            zoneDeliveryCostFinal = zoneDeliveryCost;
                        }
                    }

                    // intValue drops any fractional part of the zone distance, so a 2.5 km zone
                    // compares as 2 while the trip distance keeps its decimals.
                    if (distancia <= zoneDeliveryCost.getDistance().intValue()) {
                        Log.d(TAG, "calculateAndUpdateViewDelivery menor ");
                        isAppliedZoneDelivery = true;
                        // The zone amount is stored as text and parsed as a float here; the charge
                        // and total labels are written and the loop stops at the first match.
                        montoDelivery = Float.parseFloat(zoneDeliveryCost.getAmount());
                        tvMontoDelivery.setText(String.format("%s %s", MyPreference.getValor(getApplicationContext(), "moneda"), Config.getMyDecimalFormat().format(montoDelivery)));
                        tvTotalOrden.setText(String.format("%s %s", myMoneda, Config.getMyDecimalFormat().format(total + montoDelivery)));
                        break;
                    }
                }
                // no zone covers the distance: charge the amount of the farthest zone
                if(!isAppliedZoneDelivery) {
                    Log.d(TAG, "calculateAndUpdateViewDelivery ninguna zona aplica");
                    // Null here only when the zone list is empty, which leaves the charge at 0.
                    if(zoneDeliveryCostFinal != null) {
                        montoDelivery = Float.parseFloat(zoneDeliveryCostFinal.getAmount());
                    } else {
                        montoDelivery = 0;
                    }
                    tvMontoDelivery.setText(String.format("%s %s", MyPreference.getValor(getApplicationContext(), "moneda"), Config.getMyDecimalFormat().format(montoDelivery)));
                    tvTotalOrden.setText(String.format("%s %s", myMoneda, Config.getMyDecimalFormat().format(total + montoDelivery)));
                }
            } else {
                // Without a zone list delivery costs nothing, so the total is the item total.
                tvTotalOrden.setText(String.format("%s %s", myMoneda, Config.getMyDecimalFormat().format(total)));
            }
        }
    }

    /**
     * Recomputes the charge each time the screen returns, re-reading the pickup preference. On
     * first start this runs before getList finishes, with total still 0, and the task's completion
     * then recomputes it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        calculateAndUpdateViewDelivery();
    }

    /**
     * Opens the product list for the same restaurant, by id and name, instead of returning through
     * the back stack, and finishes this screen so it is not left underneath.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent(Cart.this, ProductList.class);
                intent.putExtra("detail_id", "" + restaurantDetail.getId());
                intent.putExtra("restaurent_name", "" + restaurantDetail.getName());
                startActivity(intent);
                finish();
    }

    private void gettingIntent() {
        getIntent();
    }

    /**
     * Binds the amount labels and sets the delivery title. With free delivery on, currency "USD"
     * and threshold "50", the title reads "(Gratis > USD 50)" followed by the costo_delivery text.
     */
    private void getData() {
        tvTotalOrden = findViewById(R.id.tvTotalOrden);
        tvSubTotal = findViewById(R.id.tvSubTotal);
        tvMontoDelivery = findViewById(R.id.tvMontoDelivery);
        tvTitleCostDelivery = findViewById(R.id.tvTitleCostDelivery);

        TextView txt_title = findViewById(R.id.txt_title);
        txt_title.setTypeface(MainActivity.tf_opensense_medium);

        tvTitleCostDelivery.setText(getString(R.string.costo_delivery));

        if(restaurantDetail.getDeliveryForFree() != null) {
            if(restaurantDetail.getDeliveryForFree().equals("1")) {
                tvTitleCostDelivery.setText(String.format( "(Gratis > %s %s) %s",  myMoneda, restaurantDetail.getDeliveryForFreeAmount(), getString(R.string.costo_delivery)));
            }
        }



        // A new empty list is assigned before the task starts, and the task clears and refills it.
        cartlist = new ArrayList<>();
        new getList().execute();

    }
    /**
     * Loads the cart from Config.cantidades off the UI thread, then builds the list view, the
     * buttons and the labels on the UI thread. It is started from getData and again by a row's
     * minus button when an item reaches zero.
     */
    class getList extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is cancelable, so it may already be gone when the task completes.
            progressDialog = new ProgressDialog(Cart.this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(true);
            progressDialog.show();
            // Both sums restart at 0 so that a reload rebuilds them from the map instead of adding
            // to old values.
            total=0;subtotal=0;
        }

        @Override
        protected Integer doInBackground(String... params) {

            // The list is cleared before the map is read again, so a reload never doubles the
            // rows.
            cartlist.clear();
            cantidad = 0;
            try {

                Log.e("cartlisting", "select * numberOfRecords cart where foodprice <=0;");

                Log.d("SIZWA", ""+Config.cantidades.size());

                // Each entry's getFoodprice holds the quantity and getRestcurrency the unit price.
                // Quantity 3 at 4.50 plus quantity 1 at 10 gives cantidad 4 and total 23.5.
                for(Map.Entry<String,cartgetset> entry : Config.cantidades.entrySet()) {

                    // parseInt throws on a non-integer quantity, and the outer catch then ends the
                    // loop, leaving only the entries read so far and skipping the subtotal
                    // assignment.
                    cantidad += Integer.parseInt(entry.getValue().getFoodprice());
                    cartlist.add(entry.getValue());

                    // A bad number here skips only that item's amount; the item is still listed
                    // and counted.
                    try {
                        float quantity = Float.parseFloat(entry.getValue().getFoodprice());
                        float unitPrice = Float.parseFloat(entry.getValue().getRestcurrency());
                        Log.e("12345", "" + quantity + " " + unitPrice);
                        total = total + unitPrice * quantity;
                    } catch (NumberFormatException e) {
                        Log.e("Error", e.getMessage());
                    }
                }
                // subtotal is fixed at the item sum here; delivery is added only when the labels
                // are written.
                subtotal=total;


            } catch (Exception e) {

                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {

            // Dismissed only if still visible, because the user may have cancelled it.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            ListView lst_cart = findViewById(R.id.list_cart);

            Log.d("file","" + cartlist.size());
            // An empty cart hides the list, blanks the amount labels and sets the count to 0, and
            // no checkout or options handlers are attached.
            if(cartlist.size() == 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.norecord), Toast.LENGTH_LONG).show();
                lst_cart.setVisibility(View.INVISIBLE);
                total=0;subtotal=0;
                tvTotalOrden.setText("");
                tvSubTotal.setText("");
                btn_cart.setText("0");

            }

            else {


                // Runs before the subtotal and total labels below, so montoDelivery is current
                // when the final total is written.
                calculateAndUpdateViewDelivery();

                ListView lst_cartlist = findViewById(R.id.list_cart);

                btncheckout = findViewById(R.id.btn_checkout);
                btnMenuOrderCart = findViewById(R.id.btnMenuOrderCart);
                btncheckout.setTypeface(MainActivity.tf_opensense_regular);
                btncheckout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The minimum is checked against subtotal, which holds items only. With a
                        // minimum of 20, a subtotal of 18.50 shows the message even if delivery
                        // would bring the total above 20.
                        if(montoMinimo == null || montoMinimo <= subtotal) {
                            // Only a stored, signed-in user id goes on to sending the order;
                            // otherwise the login screen opens with key "PlaceOrder".
                            if (checkingSignIn()) {
                                Intent intent = new Intent(Cart.this, EnviarPedidoActivity.class);
                                intent.putExtra("order_price", "" + orderPrice);
                                intent.putExtra("res_id", menuid);
                                startActivity(intent);
                            } else {
                                Intent in = new Intent(Cart.this, Login.class);
                                in.putExtra("key", "PlaceOrder");
                                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(in);
                                Toast.makeText(Cart.this, R.string.loginmsg, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // The message joins the string resource, the currency and the raw
                            // minimum text, with no space added after the resource.
                            mostrarMensajeMontoMinimo(getString(R.string.txt_monto_minimo) + myMoneda + " " + montoMinimoReal, Cart.this);
                        }
                    }
                });

                btnMenuOrderCart.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        if(btnMenuOrderCart.isEnabled()) {
                            // The click already runs on the UI thread, so this block runs at once.
                            runOnUiThread(() -> {
                                final BottomSheetDialog dialog = new BottomSheetDialog(Cart.this);
                                dialog.setContentView(R.layout.order_options);
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                                SwitchCompat switchCompat = dialog.findViewById(R.id.swAceptarRecoger);

                                Button botonBorrarOrder = dialog.findViewById(R.id.btnBorrarOrderDialog);

                                // Toggling closes the sheet, stores the pickup choice and
                                // recomputes the charge and total.
                                switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                        dialog.dismiss();

                                        MyPreference.setValorAsBoolean(Cart.this, "order_pickup", b);
                                        calculateAndUpdateViewDelivery();
                                    }
                                });
                                // The listener is attached first, so restoring a stored true fires
                                // it once. It rewrites the same preference and recomputes; dismiss
                                // runs before show, so the sheet still appears.
                                switchCompat.setChecked(MyPreference.getValorAsBoolean(Cart.this, "order_pickup"));
                                botonBorrarOrder.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        if(botonBorrarOrder.isEnabled()) {
                                            // Disabled on the first tap so that repeated taps
                                            // cannot start MainActivity twice.
                                            botonBorrarOrder.setEnabled(false);

                                            // Clearing the order also resets pickup and the saved
                                            // note, so the next cart starts empty and set for
                                            // delivery.
                                            Config.cantidades.clear();
                                            MyPreference.setValorAsBoolean(Cart.this, "order_pickup", false);
                                            MyPreference.setValor(getApplicationContext(), "nota_pedido", "");
                                            Intent it = new Intent(Cart.this, MainActivity.class);
                                            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(it);
                                            finish();
                                        }

                                    }
                                });

                                dialog.show();
                            });


                        }


                    }
                });

                // The adapter gets its own copy, so a later reload that rebuilds cartlist in the
                // background does not change the list the view is showing.
                cartadapter cart_adapter = new cartadapter(Cart.this, new ArrayList<>(cartlist), menuid, quantity);
                // The adapter shows the copied list; its row buttons still write into cartlist and
                // Config.cantidades.
                lst_cartlist.setAdapter(cart_adapter);
                cart_adapter.notifyDataSetChanged();
                if(String.valueOf(lst_cartlist.getAdapter().getCount()).equals("0")) {
                    btncheckout.setEnabled(false);
                    Toast.makeText(getApplicationContext(), R.string.cart_empty, Toast.LENGTH_SHORT)
                            .show();
                }

                else{
                    btncheckout.setEnabled(true);
                }

                lst_cartlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {

                    }

                });

                // Rounds to two decimals through an int of hundredths. 23.456 becomes 2345.6,
                // rounds to 2346 and gives 23.46.
                double roundedTotal = (double)Math.round(total*100)/100;
                Log.i("rounfoff",total+" "+roundedTotal);
                tvSubTotal.setText(myMoneda + " " + Config.getMyDecimalFormat().format(roundedTotal));

                // The final total label is the rounded subtotal plus the charge chosen by the call
                // above.
                double tot=roundedTotal+montoDelivery;
                Log.i("finalroundOff",total+" "+tot);
                tvTotalOrden.setText(myMoneda + " " + Config.getMyDecimalFormat().format(tot));
                btn_cart.setText(cantidad + "");
            }

        }
    }
    /**
     * A user counts as signed in only when "userid" in the "Fooddelivery2" preferences is present
     * and is not the string "delete".
     */
    private boolean checkingSignIn() {
        SharedPreferences sp2 = getSharedPreferences("Fooddelivery2",
                Context.MODE_PRIVATE);
        Log.e("user",""+sp2.getString("userid", null));
        if (sp2.getString("userid", null) != null) {
            if (sp2.getString("userid", null).equals("delete")) {
                return false;
            } else
                return true;
        } else
            return false;
    }


    /**
     * Returns p_price multiplied by coupon_value; for example, 12.5 and 2 give 25.0.
     */
    private double calculateTotal(double p_price, int coupon_value,
                                  int menuquantity) {
        return p_price * coupon_value;
    }


    /**
     * Builds one row per cart item, with name, description, unit price, line total, quantity and
     * size. Each row's plus and minus buttons change that row's labels, the activity's shared
     * totals, cartlist and the Config.cantidades entry.
     */
    class cartadapter extends BaseAdapter {
        /**
         * Holds the indices 0 to n-1, filled in the constructor.
         */
        final ArrayList<Integer> quantity = new ArrayList<Integer>();
        private final Activity activity;
        private final ArrayList<cartgetset> data1;
        final String menuid;
        final int quen;
        Cursor cur = null;
        private LayoutInflater inflater = null;
        String foodprice, fooddesc, foodname, restcurrency, kg,foodid;
        /**
         * val1 and val1kg are shared by all rows and overwritten by each getView; the click
         * handlers re-read them from the clicked row before use.
         */
        int val1,val1kg;

        /**
         * The last unit price parsed from a row label; if parsing fails, the previous value is
         * kept and used.
         */
        float add,sub;
        SQLiteDatabase db;

        cartadapter(Activity activity, ArrayList<cartgetset> data1,
                     String menuid, int quen) {
            this.activity = activity;
            this.data1 = data1;
            this.menuid = menuid;
            this.quen = quen;
            inflater = (LayoutInflater) this.activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (int i = 0; i < data1.size(); i++) {
                quantity.add(i);
            }

        }

        @Override
        public int getCount() {
            return data1.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the cart item.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ListViewHolderCart holder;
            // Each button is tagged with its row holder, so a click finds that row's current views
            // even after the row view is reused.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.cell_cart, parent, false);
                holder = new ListViewHolderCart();

                holder.txt_name1 = convertView.findViewById(R.id.txt_name1);
                holder.txt_desc = convertView.findViewById(R.id.txt_desc);
                holder.txt_totalprice = convertView.findViewById(R.id.txt_totalprice);
                holder.txt_basic_price = convertView.findViewById(R.id.txt_basic_price);
                holder.txt_totalprice.setTypeface(MainActivity.tf_opensense_medium);
                holder.txt_quantity = convertView.findViewById(R.id.txt_quantity);
                holder.btn_minus1_size = convertView
                        .findViewById(R.id.btn_minus1_size);
                holder.btn_plus_size = convertView.findViewById(R.id.btn_plus_size);
                holder.edTextQuantitySize = convertView
                        .findViewById(R.id.edTextQuantitySize);
                holder.btn_plus = convertView.findViewById(R.id.btn_plus);
                holder.btn_minus1 = convertView.findViewById(R.id.btn_minus1);
                holder.edTextQuantity = convertView.findViewById(R.id.edTextQuantity);
                holder.btn_plus.setTag(holder);

                holder.btn_plus_size.setTag(holder);
                holder.btn_minus1.setTag(holder);
                holder.btn_minus1_size.setTag(holder);

                convertView.setTag(holder);

            } else {
                holder = (ListViewHolderCart) convertView.getTag();

            }

            // Only rows inside the data are filled; a row past the end keeps whatever it showed
            // before.
            if (position < data1.size())
            {
                holder.txt_name1.setText(data1.get(position).getFoodname());
                holder.txt_desc
                        .setText(data1.get(position).getFooddesc());

                // Line total is unit price times quantity; 4.50 times quantity "3" shows 13.50.
                Double price1 = Double.parseDouble(data1.get(position)
                        .getRestcurrency())
                        * Double.valueOf(data1.get(position).getFoodprice());
                Double basicPrice = Double.parseDouble(data1.get(position)
                        .getRestcurrency());

                holder.txt_basic_price.setText(myMoneda + " " + Config.getMyDecimalFormat().format(basicPrice));

                holder.txt_totalprice.setText(myMoneda + " " + Config.getMyDecimalFormat().format(price1));
                holder.edTextQuantity.setText(data1.get(position)
                        .getFoodprice());
                holder.edTextQuantitySize.setText(data1
                        .get(position).getKg());

                // Quantity and size must be integer text, because parseInt throws otherwise.
                val1 = Integer.parseInt(data1
                        .get(position).getFoodprice());
                val1kg = Integer.parseInt(data1
                        .get(position).getKg());

                holder.btn_plus.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                            synchronized (tvTotalOrden){
                        ListViewHolderCart holder  = (ListViewHolderCart) v
                                .getTag();

                        // The quantity is read from the row's field, not from the data, so it
                        // reflects earlier taps on that row.
                        val1 = Integer.valueOf(holder.edTextQuantity
                                .getText().toString());
                        val1++;
                        val1kg = Integer.valueOf(holder.edTextQuantitySize
                                .getText().toString());
                        // The unit price is recovered by stripping the currency from the label and
                        // parsing with the same format that wrote it, so the label format and this
                        // parse must stay in step.
                        String summaryTotal1 = holder.txt_basic_price.getText().toString().replace(myMoneda, "").trim();

                        try {
                            add = Config.getMyDecimalFormat().parse(summaryTotal1.trim()).floatValue();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        cantidad++;
                        btn_cart.setText(cantidad + "");

                        String summaryTotal2 = holder.txt_totalprice.getText().toString().replace(myMoneda, "").trim();
                                Float totalAcum = 0f;
                        try {
                            totalAcum = Config.getMyDecimalFormat().parse(summaryTotal2.trim()).floatValue();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // The new line total is the old label value plus one unit price; 13.50
                        // plus 4.50 shows 18.00.
                        totalAcum = totalAcum + add;
                        double precio = Math.round(totalAcum * 100);
                        holder.txt_totalprice.setText(String.format("%s %s", myMoneda, Config.getMyDecimalFormat().format(precio / 100)));

                        // Both sums grow by the unit price; the total label itself is rewritten by
                        // the delivery recalculation below.
                        total = total + add;
                        subtotal = subtotal + add;


                        Log.i("totalansadd ",""+total);
                        Log.i("subtotalansadd ",""+subtotal);

                        precio=Math.round(subtotal*100);
                        tvSubTotal.setText(String.format("%s %s", myMoneda, Config.getMyDecimalFormat().format(precio / 100)));

                        holder.edTextQuantity
                                .setText("" + val1);
                        // The new quantity is written to cartlist by position and to the map entry
                        // keyed by menu id, which the next getList run reads.
                        cartlist.get(position)
                                .setFoodprice(
                                        String.valueOf(val1));

                        cartgetset item = Config.cantidades.get(data1.get(position).getMenuid());

                        if (val1 > 0)
                        {
                            item.setFoodprice("" + val1);
                            Config.cantidades.put(data1.get(position).getMenuid(), item);
                        }

                        // Recomputing here lets a larger total cross the free-delivery threshold
                        // and drop the charge.
                        calculateAndUpdateViewDelivery();
                    }}
                });

                holder.btn_minus1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        synchronized (tvTotalOrden){

                            ListViewHolderCart holder = (ListViewHolderCart) v.getTag();

                            String summaryTotal1 = holder.txt_basic_price.getText().toString().replace(myMoneda, "").trim();
                            try {
                                // Same label parse as for plus; a failure leaves sub at its
                                // previous value.
                                sub = Config.getMyDecimalFormat().parse(summaryTotal1.trim()).floatValue();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            String summaryTotal2 = holder.txt_totalprice.getText().toString().replace(myMoneda, "").trim();
                            Float totalAcum = 0f;
                            try {
                                totalAcum = Config.getMyDecimalFormat().parse(summaryTotal2.trim()).floatValue();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            Log.d(TAG, "Subtotal = " + totalAcum);
                            Log.d(TAG, "(val1 <= 1 || (subtotal <= 0f)) = " + ((val1 <= 1 || (totalAcum <= 0f))));
                            val1 = Integer.valueOf(holder.edTextQuantity.getText().toString());
                            val1kg = Integer.valueOf(holder.edTextQuantitySize.getText().toString());
                            Log.d(TAG, "1 .. val1 = " + val1);
                            // The field's quantity drops by one. At 1 it reaches 0, and the item
                            // leaves the order below.
                            val1--;
                            Log.d(TAG, "2 .. val1 = " + val1);


                            cantidad--;

                            btn_cart.setText(cantidad + "");


                            // The line total drops by one unit price and is rounded to hundredths.
                            totalAcum = totalAcum - sub;
                            double precio = Math.round(totalAcum * 100);
                            double totalPrice = precio / 100.0;
                            holder.txt_totalprice.setText(myMoneda + " " + Config.getMyDecimalFormat().format(totalPrice));

                            Log.d(TAG, "totalprice = " + totalPrice);
                            total = total - sub;
                            subtotal = subtotal - sub;

                            // The entry is removed first and put back only while the quantity
                            // stays above 0, so reaching 0 deletes the item from the order.
                            cartgetset item = Config.cantidades.get(data1.get(position).getMenuid());
                            Config.cantidades.remove(data1.get(position).getMenuid());

                            Log.d(TAG, "(val1 > 0) = " + (val1 > 0));
                            if (val1 > 0) {
                                item.setFoodprice("" + val1);
                                Config.cantidades.put(data1.get(position).getMenuid(), item);
                                Log.e("totalanssub ", "" + total);
                                // The total label uses the current charge; the recalculation below
                                // may then change the charge and rewrite the label.
                                precio = Math.round((total + montoDelivery) * 100);
                                tvTotalOrden.setText(String.format("%s %s", myMoneda, Config.getMyDecimalFormat().format(precio / 100)));
                                Log.e("subtotalanssub ", "" + subtotal);
                                precio = Math.round((subtotal) * 100);
                                tvSubTotal.setText(String.format("%s %s", myMoneda, Config.getMyDecimalFormat().format(precio / 100)));


                                holder.edTextQuantity.setText("" + val1);
                                cartlist.get(position).setFoodprice(String.valueOf(val1));

                                calculateAndUpdateViewDelivery();

                            } else {

                                // At zero the whole list reloads from the map, which rebuilds rows
                                // and totals without the item, or shows the empty state if it was
                                // the last one.
                                new getList().execute();
                            }

                        }

                    }
                });
            }
            return convertView;
        }

    }




    /**
     * Shows a non-cancelable dialog with a title and a continue button. It is posted through
     * runOnUiThread so that any thread can call it, and errors while building or showing it are
     * printed and dropped.
     */
    public void mostrarMensaje(String mensaje, AppCompatActivity appCompatActivity) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialog builder = new AlertDialog.Builder(appCompatActivity, R.style.MyDialogandridx)
                            .setMessage(mensaje)
                            .setTitle(R.string.txt_sms)
                            .setPositiveButton(getString(R.string.conti),  new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setCancelable(false).create();
                    builder.show();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the minimum-order message in the dialog_mensaje1 layout. The window background is made
     * transparent so that only the layout's own background shows, and its button closes the
     * dialog.
     */
    public void mostrarMensajeMontoMinimo(String mensaje, AppCompatActivity appCompatActivity) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogLayout = inflater.inflate(R.layout.dialog_mensaje1, null);
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(appCompatActivity);
                    builder.setView(dialogLayout);

                    Button btnAceptarDialog = dialogLayout.findViewById(R.id.btnAceptarDialog);
                    TextView tvMensajeDialog = dialogLayout.findViewById(R.id.tvMensajeDialog);

                    btnAceptarDialog.setText(R.string.conti);
                    tvMensajeDialog.setText(mensaje);
                    final android.app.AlertDialog alertDialog = builder.create();
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                    btnAceptarDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                        }
                    });

                    alertDialog.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
}
