/*
 * Shows one shop's menu as tabbed category pages, and allows checkout only when the cart reaches
 * the shop's minimum and a user is signed in. onCreate checks for a saved location, then reaches
 * the shop in one of two ways: gettingIntents uses intent extras when the accion_vista preference
 * is stored, and the success listener uses an incoming dynamic link. Both paths call
 * initializations to wire the toolbar and buttons, then getData. getData starts
 * GetNegocioAsyncTask, which loads the shop detail and minimum amount, and that task chains into
 * GetDataAsyncTask, which builds one Menufragment tab per category. Cart totals come from the
 * shared Config.cantidades map and are recomputed on each "notificationCount" broadcast. Back
 * navigation and sharing depend on restaurantDetail and on preference flags written along the way.
 */
package velbenia.pedidos.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.facebook.CallbackManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import velbenia.pedidos.Getset.cartgetset;
import velbenia.pedidos.Getset.menugetset;
import velbenia.pedidos.R;
import velbenia.pedidos.activity.pedido.EnviarPedidoActivity;
import velbenia.pedidos.listener.OnFragmentInteractionListener3;
import velbenia.pedidos.model.response.restaurant.RestaurantDetail;
import velbenia.pedidos.restapi.rest.utils.MyPreference;
import velbenia.pedidos.utils.Config;
import velbenia.pedidos.utils.DatosConexion;
import velbenia.pedidos.viewmodel.products.ProductosViewModel;

/**
 * Implements OnFragmentInteractionListener3, but both of its methods here do nothing useful:
 * obtenerArchivo returns null and onAccionFragment ignores its arguments. The screen's state lives
 * in instance fields that the async tasks fill and that the click handlers and back navigation
 * read.
 */
public class ProductList extends AppCompatActivity implements OnFragmentInteractionListener3 {

    /**
     * Menu categories fetched by GetDataAsyncTask. The field is static, so all instances of this
     * screen share one list. getData replaces it with a new list before each fetch.
     * ViewPagerAdapter.getCount reads its size, which matches the fragment list because
     * onPostExecute adds exactly one fragment per entry.
     */
    private static ArrayList<menugetset> productlist;
    private final String TAG = ProductList.class.getName();
    /**
     * Static one-shot flag. Each onCreate resets it to false, and the first onWindowFocusChanged
     * sets it true, so the view model is told to refresh only once per creation.
     */
    public static boolean estaActivo;
    /**
     * Created in GetDataAsyncTask.onPreExecute and dismissed in its onPostExecute when still
     * showing.
     */
    private ProgressDialog progressDialog;
    /**
     * Shop id, taken from the detail_id intent extra or from a dynamic link's id parameter. It is
     * used in both request URLs and passed on to the order, detail and menu screens.
     */
    private String detail_id;
    private String restaurent_name;
    private BroadcastReceiver mCountBroadcastReceiver;
    /**
     * Total number of items in the cart, summed by calcularCantidad and shown in text_count. The
     * fab and back handlers treat a visible badge as meaning the cart is not empty.
     */
    private Integer cantidad = 0;
    private TextView text_count;
    /**
     * Stays null until GetNegocioAsyncTask parses a Success response. The shop buttons and the
     * back-navigation extras check it before use.
     */
    private RestaurantDetail restaurantDetail;
    /**
     * montoTotal is the cart value from calcularCantidad, and montoMinimo is the shop's minimum
     * order from GetNegocioAsyncTask. Both stay null until their producers run, and the fab does
     * nothing while either is null.
     */
    private Double montoTotal, montoMinimo;
    private double latitudecur;
    private double longitudecur;
    /**
     * Chooses the back destination in onBackPressed. It is "normal" by default, "inicio" when a
     * dynamic link was seen, "favoritos" when opened from favourites, and "anormal" when no
     * subcategory is stored.
     */
    private String accionVolver;
    private ProductosViewModel productosViewModel;
    /**
     * The minimum amount exactly as the server sent it, shown unparsed in the minimum-amount
     * dialog.
     */
    private String montoMinimoReal;
    /**
     * Created once here, handed to every Menufragment tab, and given every result that reaches
     * onActivityResult.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_list);

        // Re-arms the one-shot refresh in onWindowFocusChanged. The field is static, so without
        // this reset a later instance would skip its refresh.
        estaActivo = false;

        accionVolver = "normal";

        if (MyPreference.getValor(getApplicationContext(), "latitudecur") == null) { // sin ubicación guardada, volver al splash
            Intent nuevaLocalizacion = new Intent(getApplicationContext(), Splash.class);
            nuevaLocalizacion.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(nuevaLocalizacion);
            finish();
            return;
        }

        // A viewlink preference left by an earlier dynamic link sets the back action to "inicio"
        // before this intent's own link is checked.
        if (MyPreference.getValor(getApplicationContext(), "viewlink") != null) {
            accionVolver = "inicio";
        }

        productosViewModel = new ViewModelProvider(this).get(ProductosViewModel.class);


        // registrar callback fb
        callbackManager = CallbackManager.Factory.create();

        // Both coordinates are sent with the shop request in GetNegocioAsyncTask.
        latitudecur = Double.parseDouble(MyPreference.getValor(getApplicationContext(), "latitudecur"));
        longitudecur = Double.parseDouble(MyPreference.getValor(getApplicationContext(), "longitudecur"));

        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics.getInstance(this);

        // Resolves a dynamic link asynchronously, with listeners tied to this activity so they
        // stop firing once it stops. This runs in addition to gettingIntents below, so when both
        // paths find a shop id, initializations and getData run twice.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                        }
                        Log.i(TAG, "depplink " + deepLink);

                        // Any link sets viewlink, so later launches also go back to MainActivity.
                        // The links built by generateContentLink carry id and name. When prod is
                        // present it is stored as id_product_view, the same preference
                        // gettingIntents fills from the product_id extra.
                        if (deepLink != null) {
                            MyPreference.setValor(getApplicationContext(), "viewlink", "viewlink");
                            // parámetros del link: id, name, prod
                            String id_producto = null;
                            // getBooleanQueryParameter returns false when the parameter is absent
                            // or its value is "false" or "0", so a parameter with either of those
                            // values is ignored.
                            if (deepLink.getBooleanQueryParameter("id", false)) {
                                detail_id = deepLink.getQueryParameter("id");
                            }
                            if (deepLink.getBooleanQueryParameter("name", false)) {
                                restaurent_name = deepLink.getQueryParameter("name");
                            }
                            if (deepLink.getBooleanQueryParameter("prod", false)) {
                                id_producto = deepLink.getQueryParameter("prod");
                                MyPreference.setValor(getApplicationContext(), "id_product_view", id_producto);
                            }
                            // Without an id the link does nothing more. With one, the screen is
                            // built and loaded and SubCategoryId is cleared, which makes
                            // onBackPressed switch to "anormal" and return to MainActivity.
                            if (detail_id != null) {
                                initializations();
                                getData();
                                accionVolver = "inicio";
                                MyPreference.setValor(ProductList.this, "accion_vista", "inicio");
                                MyPreference.setValor(getApplicationContext(), "SubCategoryId", null);

                            }
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "getDynamicLink:onFailure", e);
                    }
                });

        MainActivity.changeStatsBarColor(this);
        // Runs synchronously while the link request is still pending, so its result cannot depend
        // on the link. It builds the screen only when accion_vista is stored.
        gettingIntents();

        // Any broadcast with action notificationCount recomputes the cart badge. The receiver is
        // registered here and unregistered in onDestroy.
        mCountBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Objects.equals(intent.getAction(), "notificationCount")) {
                    Log.i(TAG, "notification count");
                    calcularCantidad();

                }
            }
        };
        registerReceiver(mCountBroadcastReceiver, new IntentFilter("notificationCount"));
    }

    /**
     * Sums Config.cantidades into cantidad and montoTotal, reading each entry's foodprice as the
     * quantity and restcurrency as the unit price. For entries of 2 at 3.5 and 1 at 4.0 it gives
     * cantidad 3 and montoTotal 11.0. A value that fails to parse stops the loop and leaves the
     * totals summed so far, and the badge is still updated. runOnUiThread runs the badge change at
     * once when the caller is already on the main thread.
     */
    private void calcularCantidad() {
        //  calcular cantidad
        Double montoTotalAux;
        try {
            // Totals restart at zero so that repeated broadcasts do not add the same cart twice.
            cantidad = 0;
            montoTotal = 0.0;
            for (Map.Entry<String, cartgetset> entry : Config.cantidades.entrySet()) {
                Integer cantidadAux = Integer.parseInt(entry.getValue().getFoodprice());
                cantidad = cantidad + cantidadAux;
                montoTotalAux = Double.parseDouble(entry.getValue().getRestcurrency()) * cantidadAux;
                montoTotal = montoTotal + montoTotalAux;
            }

            Log.i(TAG, "notification count close1");
            Log.i(TAG, "notification count close 2");
        } catch (Exception e) {
            e.printStackTrace();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (cantidad > 0) {
                    text_count.setVisibility(View.VISIBLE);
                    text_count.setText(String.valueOf(cantidad));
                } else {
                    text_count.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Sets up the toolbar, the cart button and the three shop buttons, and assigns text_count,
     * which calcularCantidad and onBackPressed read. The click handlers read restaurantDetail and
     * the amounts only when clicked, so they work once GetNegocioAsyncTask has filled them.
     */
    private void initializations() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp));
        TextView tvTitleProducList = findViewById(R.id.titleProductlList);
        tvTitleProducList.setText(restaurent_name);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checkout needs a visible badge, both amounts loaded, and montoMinimo no greater
                // than montoTotal. With a minimum of 10.0 and a cart of 11.0 it goes on; with a
                // minimum of 12.0 it shows the minimum-amount dialog, built from the currency and
                // the raw montoMinimoReal text.
                if (text_count != null) {
                    if (text_count.getVisibility() == View.VISIBLE) {
                        if (montoMinimo != null && montoTotal != null) {
                            if (montoMinimo <= montoTotal) {
                                // Checking for user session
                                // if user is already logged in,redirect him to EnviarPedidoActivity
                                if (checkingSignIn()) {
                                    Intent i = new Intent(ProductList.this, EnviarPedidoActivity.class);
                                    i.putExtra("detail_id", detail_id);
                                    i.putExtra("restaurent_name", restaurent_name);
                                    startActivity(i);
                                    finish();
                                    // user is not logged in redirect him to Login Activity
                                } else {
                                    // Unlike the signed-in path, this one does not finish, so this
                                    // screen stays below Login unless CLEAR_TOP finds an existing
                                    // Login instance and clears everything above it.
                                    Intent login = new Intent(ProductList.this, Login.class);
                                    // Passing data to login activity
                                    login.putExtra("key", "PlaceOrder");
                                    login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(login);

                                    Toast.makeText(ProductList.this, R.string.loginmsg, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                mostrarMensajeMontoMinimo(getString(R.string.txt_monto_minimo) + restaurantDetail.getCurrency() + " " + montoMinimoReal, ProductList.this);
                            }
                        }
                    }
                }


            }
        });
        // The fab listener reads text_count only when clicked, so assigning it after the listener
        // is set still works.
        text_count = findViewById(R.id.text_count);

        Button btnNegocio = findViewById(R.id.btnNegocio);
        Button btnWhatsapp = findViewById(R.id.btnWhatsapp);
        Button btnCompartir = findViewById(R.id.btnCompartir);

        btnNegocio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the shop detail page with id, distance and name, then finishes this
                // screen. Clicks are ignored until the shop detail has loaded.
                if (restaurantDetail != null) {
                    Intent i = new Intent(ProductList.this, DetailPage.class);
                    i.putExtra("res_id", "" + detail_id);
                    i.putExtra("distance", "" + restaurantDetail.getDistance());
                    i.putExtra("name_restaurant", "" + restaurantDetail.getName());
                    startActivity(i);
                    finish();
                }
            }
        });

        btnWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shop phone goes straight into the URL as the phone parameter. Nothing
                // happens before the shop detail has loaded.
                if (restaurantDetail != null) {
                    String url = "https://api.whatsapp.com/send?phone=" + restaurantDetail.getPhone();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            }
        });

        btnCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing needs the shop detail, so nothing happens before it has loaded.
                if (restaurantDetail != null) {
                    onShareClicked();
                }
            }
        });

    }


    /**
     * Builds the long link with the shop's name, description and image as preview tags, then asks
     * Firebase to shorten it. On success the short link goes to a plain-text share chooser; on
     * failure only a log line is written. restaurantDetail must be non-null on entry, which the
     * share button checks.
     */
    private void onShareClicked() {
        Log.i(TAG, "onShareClicked");
        Uri uri = generateContentLink(new DynamicLink.SocialMetaTagParameters.Builder()
                .setTitle(restaurent_name)
                .setDescription(restaurantDetail.getDesc())
                .setImageUrl(Uri.parse(restaurantDetail.getImage()))
                .build(), restaurantDetail);
        Log.i(TAG, " onShareClicked generateContentLink = " + uri);

        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLongLink(uri)
                .buildShortDynamicLink()
                .addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        Log.i(TAG, "onComplete " + task);
                        if (task.isSuccessful()) {
                            Log.i(TAG, "onComplete task true");
                            // Short link created
                            Uri shortLink = task.getResult().getShortLink();
                            task.getResult().getPreviewLink();
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shortLink.toString());
                            startActivity(Intent.createChooser(intent, "Compartir"));
                        } else {
                            Log.i(TAG, "onComplete task false" + task.toString());
                            // Error
                        }
                    }
                });
    }

    /**
     * Returns a long dynamic link whose inner link carries the id and name query parameters that
     * the onCreate link handler reads back, so a shared link reopens this screen for the same
     * shop. The Android parameters name this app's package so the link opens in the app when it is
     * installed.
     */
    public Uri generateContentLink(DynamicLink.SocialMetaTagParameters parametrosSocial, RestaurantDetail restaurantDetail) {
        Log.i(TAG, "generateContentLink");

        String link = "https://shop.example/products?id=" + restaurantDetail.getId() + "&name=" + restaurantDetail.getName();
        Uri uri = Uri.parse(link);

        DynamicLink dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(uri)
                .setDomainUriPrefix("https://links.shop.example")
                // Open links with this app on Android
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("velbenia.pedidos").build())
                .setSocialMetaTagParameters(parametrosSocial)
                .setGoogleAnalyticsParameters(
                        new DynamicLink.GoogleAnalyticsParameters.Builder()
                                .setSource("orkut")
                                .setMedium("social")
                                .setCampaign("negocio-publish")
                                .build())
                .buildDynamicLink();
        Log.i(TAG, "generateContentLink end");
        return dynamicLink.getUri();
    }

    // Getting values from intent
    private void gettingIntents() {
        Intent itnt = getIntent();
        String accion_vista = MyPreference.getValor(this, "accion_vista");
        // Runs only when accion_vista is stored. "viewfav" makes back go to favourites, "viewnoti"
        // clears SubCategoryId so back goes to MainActivity, and any value reads detail_id,
        // restaurent_name and an optional product_id from the intent. The screen is built even
        // without an id, but data is loaded and the badge computed only when there is one.
        if (accion_vista != null) {
            if (accion_vista.equals("viewfav")) {
                accionVolver = "favoritos";
            }
            if (accion_vista.equals("viewnoti")) {
                MyPreference.setValor(getApplicationContext(), "SubCategoryId", null);
            }
            detail_id = itnt.getStringExtra("detail_id");
            Log.d("Checkdetail_id", "" + detail_id);
            restaurent_name = itnt.getStringExtra("restaurent_name");

            Log.e("detail_idmenulist", "" + detail_id);


            String productId = itnt.getStringExtra("product_id");
            if (productId != null) {
                MyPreference.setValor(getApplicationContext(), "id_product_view", productId);
            }

            initializations();
            if (detail_id == null) {
                return;
            }
            getData();

            // A null or empty cart skips calcularCantidad, so the badge keeps the visibility the
            // layout gives it.
            if (Config.cantidades != null) {
                if (Config.cantidades.size() > 0) {
                    calcularCantidad();
                }
            }


        }
    }


    // Get data from server
    private void getData() {

        // A new list is assigned before the two-step fetch. GetNegocioAsyncTask loads the shop
        // detail and starts GetDataAsyncTask for the categories only if that detail loaded.
        // Without a connection, the error dialog is shown and nothing is fetched.
        productlist = new ArrayList<menugetset>();
        if (MainActivity.checkInternet(this)) {
            new GetNegocioAsyncTask().execute();
        } else {
            MainActivity.showErrorDialog(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is null when onCreate returned early for a missing location. Unregister
        // failures are caught so that destruction continues.
        if (mCountBroadcastReceiver != null) {
            try {
                unregisterReceiver(mCountBroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onBackPressed() {

        // Cart cantidad. text_count is null when the screen was never built.
        if (text_count != null && text_count.getVisibility() == View.VISIBLE) {
            mostrarMensajeTieneProductos(getString(R.string.txt_sus_productos), this);
            return;
        }
        // Reached only with an empty cart. A null SubCategoryId overrides any earlier
        // accionVolver, including "favoritos", so this check must stay ahead of the branch below.
        String idSubCategory = MyPreference.getValor(getApplicationContext(), "SubCategoryId");
        if (idSubCategory == null) {
            accionVolver = "anormal";
        }
        // "normal" returns to DetailPage using restaurantDetail when it has loaded, "favoritos"
        // returns to Favourite, and any other value ("inicio", "anormal") clears back to
        // MainActivity.
        if (accionVolver.equals("normal")) {
            Intent intent = new Intent(ProductList.this, DetailPage.class);
            intent.putExtra("name_category", MyPreference.getValor(getApplicationContext(), "name_categoria"));
            intent.putExtra("res_id", "" + detail_id);
            // Before the shop detail loads, DetailPage gets only the category name and the id.
            if (restaurantDetail != null) {
                intent.putExtra("distance", "" + restaurantDetail.getDistance());
                intent.putExtra("name_restaurant", "" + restaurantDetail.getName());
            }
            startActivity(intent);
            finish();
        } else if (accionVolver.equals("favoritos")) {
            Intent intent = new Intent(ProductList.this, Favourite.class);
            startActivity(intent);
            finish();
        } else {
            Intent nuevaLocalizacion = new Intent(ProductList.this, MainActivity.class);
            nuevaLocalizacion.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(nuevaLocalizacion);
            finish();
        }
    }

    public void mostrarMensajeTieneProductos(final String cadenaMensaje, final AppCompatActivity actividad) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // get the layout inflater
                    View dialogView = getLayoutInflater().inflate(R.layout.dialog_mensaje2, null);
                    AlertDialog.Builder dialogo = new AlertDialog.Builder(actividad);

                    dialogo.setView(dialogView);

                    Button btnAceptar = dialogView.findViewById(R.id.btnAceptarDialog2);
                    Button btnCancelar = dialogView.findViewById(R.id.btnCancelarDialog2);
                    TextView tvMensaje = dialogView.findViewById(R.id.tvMensajeDialog2);
                    tvMensaje.setText(cadenaMensaje);
                    final AlertDialog dialog = dialogo.create();
                    // The transparent window background leaves only the inflated layout visible.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    // Confirming hides the badge and clears the shared cart before calling
                    // onBackPressed again. The second call then passes the badge test and
                    // navigates instead of reopening this dialog. Cancelling keeps both the cart
                    // and the screen.
                    btnAceptar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            text_count.setVisibility(View.GONE);
                            dialog.dismiss();
                            Config.cantidades.clear();
                            onBackPressed();
                        }

                    });

                    btnCancelar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // actualiza los datos la primera vez que el activity cambia de foco
        if (!estaActivo) {
            estaActivo = true;
            // The first focus change sets the refresh to true if it is a gain of focus and to null
            // if it is a loss. Later changes never reach this code while estaActivo stays true.
            if (hasFocus) {
                productosViewModel.setActualizarDatos(true);
            } else {
                productosViewModel.setActualizarDatos(null);
            }
        }
    }

    /**
     * Every result is forwarded to the shared Facebook callbackManager, the same one given to each
     * Menufragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // para fb
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public String obtenerArchivo() {
        return null;
    }

    @Override
    public void onAccionFragment(View view, int id, Object objeto) {

    }

    // ViewPager Adapter
    class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * Fragments and their titles are kept in two parallel lists, both indexed by tab position.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        private ViewPagerAdapter(FragmentManager manager) {
            super(manager);

        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        /**
         * Sized from productlist. It equals the fragment count because GetDataAsyncTask adds one
         * fragment per category before setting the adapter.
         */
        @Override
        public int getCount() {
            return productlist.size();

        }

        /**
         * Only the fragment and its title are stored.
         */
        private void addFragment(Fragment fragment, String id, String title, String restaurant_id, int deliverytime) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public int getItemPosition(Object object) {
            int index = productlist.indexOf(object);
            if (index == 1) {
                return POSITION_NONE;
            } else {
                return index;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    // Recupera el detalle del negocio
    class GetNegocioAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Requests the shop with detail_id and the saved coordinates, sending the app version and
         * a lang header taken from idioma_sel or, when that is unset, the device language. A 200
         * body is a JSON array whose first element is used; any other status is read from the
         * error stream as one JSON object. JSON, null and IO failures are swallowed and leave
         * restaurantDetail as it was, so a first load ends with onPostExecute going back.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                URL url = new URL(DatosConexion.SERVIDOR_V4 + String.format("/api/restaurant/%s", detail_id) +
                        "?res_id=" + detail_id + "&lat=" + latitudecur + "&lon=" + longitudecur);
                Log.e("URLdetail", "" + url);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("accept", "application/json");
                urlConnection.setRequestProperty("version-app-pedidos", MyPreference.getValor(ProductList.this, "versionapp"));
                if (MyPreference.getValor(getApplicationContext(), "idioma_sel") != null) {
                    urlConnection.setRequestProperty("lang", MyPreference.getValor(getApplicationContext(), "idioma_sel"));
                } else {
                    urlConnection.setRequestProperty("lang", Locale.getDefault().getLanguage());
                }
                urlConnection.connect();

                int code = urlConnection.getResponseCode();
                InputStream is;
                if (code == HttpURLConnection.HTTP_OK) {
                    is = urlConnection.getInputStream();
                } else {
                    is = urlConnection.getErrorStream();
                }

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
                JSONObject jsonObject;
                String line = bufferedReader.readLine();
                StringBuilder result = new StringBuilder();

                while (line != null) {
                    result.append(line);
                    line = bufferedReader.readLine();
                }

                Log.e("URL", "" + result);


                //Convierte el formato de String para el objeto JSON.
                if (code == HttpURLConnection.HTTP_OK) {
                    String json = result.toString();
                    JSONArray jsonarray = new JSONArray(json);
                    Log.d("URL12-NEGO", "" + jsonarray);
                    jsonObject = jsonarray.getJSONObject(0);
                } else {
                    String json = result.toString();
                    jsonObject = new JSONObject(json);
                    Log.d("URL12-NEGO", "" + jsonObject);
                }
                // The status field picks the branch. Only "Success" fills restaurantDetail and the
                // amount fields; each other branch shows a message.
                String statusServer = jsonObject.getString("status");

                switch (statusServer) {
                    case ("Success"):
                        JSONObject jsonDetail = jsonObject.getJSONObject("Restaurant_Detail");

                        //GSON
                        restaurantDetail = new Gson().fromJson(jsonDetail.toString(), RestaurantDetail.class);
                        //almacenar en el preference
                        montoMinimoReal = restaurantDetail.getDeliveryTime();
                        // The minimum order amount is parsed from getDeliveryTime; an empty or
                        // non-numeric value counts as a minimum of 0, as in Cart.
                        // montoMinimoReal keeps the raw text for the warning dialog.
                        try {
                            montoMinimo = Double.valueOf(restaurantDetail.getDeliveryTime());
                        } catch (NumberFormatException e) {
                            montoMinimo = 0.0d;
                        }
                        MyPreference.setValor(getApplicationContext(), "moneda", restaurantDetail.getCurrency());
                        MyPreference.setValor(ProductList.this, "restaurant_detail", restaurantDetail.toString());
                        MyPreference.setValor(getApplicationContext(), "monto_minimo", jsonDetail.getString("delivery_time"));

                        break;
                    case ("Failed"):
                        final String error_msg = jsonObject.getString("Error");
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(ProductList.this, error_msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    // Reads data.error_msg_client. With HTTP 401 and an error_code of 129, it also
                    // shows MainActivity's version message. In both cases it toasts the message
                    // and leaves the screen through onBackPressed.
                    case "false":
                        final String error_msg_json_atributo = jsonObject.getJSONObject("data").getString("error_msg_client");
                        if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            if (jsonObject.getJSONObject("data").has("error_code")) {
                                if (jsonObject.getJSONObject("data").getInt("error_code") == 129) {
                                    MainActivity.mostrarMensajeVersion(jsonObject.getJSONObject("data").getString("error_msg_client"), ProductList.this);
                                }
                            }
                        }
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(ProductList.this, error_msg_json_atributo, Toast.LENGTH_SHORT).show();
                                onBackPressed();
                            }
                        });
                        break;
                    default:
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(ProductList.this, "Please try again later!", Toast.LENGTH_SHORT).show();

                            }
                        });
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                e.getMessage();
            } catch (NullPointerException e) {
                e.getMessage();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread after the request. A loaded shop starts the category fetch;
         * otherwise the screen is left through onBackPressed, which navigates away when the cart
         * is empty.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (restaurantDetail != null) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        new GetDataAsyncTask().execute();
                    }
                });
            } else {
                onBackPressed();
            }
        }
    }

    // Recupera las categorías del menú
    class GetDataAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * Shows a cancelable loading dialog, which onPostExecute dismisses if it is still showing.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            runOnUiThread(new Runnable() {
                public void run() {
                    progressDialog = new ProgressDialog(ProductList.this);
                    progressDialog.setMessage(getString(R.string.loading));
                    progressDialog.setCancelable(true);
                    progressDialog.show();
                }
            });
        }

        @Override
        protected Void doInBackground(Void... params) {
            productlist.clear();
            try {
                productlist.clear();

                JSONArray jsonarray;
                JSONObject jsonObject = null;
                URL url = new URL(DatosConexion.SERVIDOR_V4 + String.format("/api/restaurant/%s/menu", detail_id));
                Log.e("URLmenu", "" + url);
                URLConnection urlConnection = url.openConnection();
                urlConnection.setRequestProperty("version-app-pedidos", MyPreference.getValor(ProductList.this, "versionapp"));
                if (MyPreference.getValor(getApplicationContext(), "idioma_sel") != null) {
                    urlConnection.setRequestProperty("lang", MyPreference.getValor(getApplicationContext(), "idioma_sel"));
                } else {
                    urlConnection.setRequestProperty("lang", Locale.getDefault().getLanguage());
                }
                urlConnection.connect();
                InputStream inputStream = urlConnection.getInputStream();
                Log.d("input", "" + inputStream);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String line = bufferedReader.readLine();
                StringBuilder result = new StringBuilder();

                while (line != null) {
                    result.append(line);
                    line = bufferedReader.readLine();
                }

                Log.e("URL", "" + result);
                String json = result.toString();
                jsonObject = new JSONObject(json);

                if (jsonObject.getString("status").equals("Success")) {
                    jsonarray = jsonObject.getJSONArray("Menu_Category");
                    for (int i = 0; i < jsonarray.length(); i++) {
                        jsonObject = jsonarray.getJSONObject(i);
                        menugetset set = new menugetset();
                        set.setId(jsonObject.getString("id"));
                        set.setName(jsonObject.getString("name"));
                        set.setCreated_at(jsonObject.getString("created_at"));
                        productlist.add(set);
                    }


                    if (productlist.size() > 0) {
                        Log.e("productlist", productlist.get(0).getId());
                    }
                } else {
                    Log.e("success", "Failed" + ":" + "No data available "); // Error message:

                    final JSONObject finalJsonObject = jsonObject;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Toast.makeText(ProductList.this, finalJsonObject.getString("error"), Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (final JSONException e) {
                e.printStackTrace();
                Log.e("Error", e.getMessage()); // If response is not in JSON format, it handles the exception
            } catch (NullPointerException e) {
                Log.e("Error", e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;

        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            runOnUiThread(new Runnable() {
                public void run() {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    // Locate the viewpager
                    ViewPager viewPager = findViewById(R.id.viewpager);
                    // Set the ViewPagerAdapter into ViewPager
                    ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
                    // Creates one Menufragment per category, gives it the shared callbackManager,
                    // initialises it with the category id and shop id, and uses the category name
                    // as the tab title. An empty list leaves the pager with no tabs.
                    for (int i = 0; i < productlist.size(); i++) {
                        Integer.parseInt(productlist.get(i).getId());
                        int tabDeliveryTime = 0;

                        Menufragment tabFragment = new Menufragment();
                        // pass callbackManager
                        tabFragment.setCallbackManager(callbackManager);
                        tabFragment.init(productlist.get(i).getId(), detail_id);
                        adapter.addFragment(tabFragment, productlist.get(i).getId(), productlist.get(i).getName(), detail_id, tabDeliveryTime);
                        Log.e("data123", productlist.get(i).getName());
                        Log.e("tabedid", productlist.get(i).getId());
                        adapter.getCount();
                    }
                    viewPager.setAdapter(adapter);//view pager
                    // Set The TabLayout With ViewPager
                    TabLayout tabLayout = findViewById(R.id.tabs);
                    tabLayout.setupWithViewPager(viewPager);
                    View root = tabLayout.getChildAt(0);

                    // The tab strip's first child is the LinearLayout holding the tab views. A 1x1
                    // white divider with 10 px padding goes between tabs, and 25 px of padding is
                    // added above and below.
                    if (root instanceof LinearLayout) {
                        ((LinearLayout) root).setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                        GradientDrawable drawable = new GradientDrawable();
                        drawable.setColor(Color.WHITE);
                        drawable.setSize(1, 1);
                        ((LinearLayout) root).setDividerPadding(10);
                        root.setPadding(0, 25, 0, 25);
                        ((LinearLayout) root).setDividerDrawable(drawable);
                    }


                    ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
                    int tabsCount = vg.getChildCount();
                    // Tab 0 starts selected after setupWithViewPager, so it gets the medium face
                    // and the others get the regular one, all at 18sp.
                    for (int j = 0; j < tabsCount; j++) {
                        ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
                        int tabChildsCount = vgTab.getChildCount();
                        for (int i = 0; i < tabChildsCount; i++) {
                            View tabViewChild = vgTab.getChildAt(i);
                            if (tabViewChild instanceof TextView) {
                                if (j == 0) {
                                    ((TextView) tabViewChild).setTypeface(MainActivity.tf_opensense_medium, Typeface.NORMAL);
                                } else {
                                    ((TextView) tabViewChild).setTypeface(MainActivity.tf_opensense_regular, Typeface.NORMAL);
                                }
                                ((TextView) tabViewChild).setTextSize(18.0f);
                            }
                        }


                    }


                    // Swaps the medium and regular faces as the selection moves, keeping the fonts
                    // set above in step with the selected tab. Reselecting a tab changes nothing.
                    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            ViewGroup vg0 = (ViewGroup) tabLayout.getChildAt(0);
                            LinearLayout vgTab = (LinearLayout) vg0.getChildAt(tab.getPosition());
                            TextView tabViewChild = (TextView) vgTab.getChildAt(1); // siempre se cuenta el 1 , porque el 0 es el icono

                            tabViewChild.setTypeface(MainActivity.tf_opensense_medium, Typeface.NORMAL);

                            tabViewChild.setTextSize(18.0f);
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {
                            ViewGroup vg0 = (ViewGroup) tabLayout.getChildAt(0);
                            LinearLayout vgTab = (LinearLayout) vg0.getChildAt(tab.getPosition());
                            TextView tabViewChild = (TextView) vgTab.getChildAt(1); // siempre se cuenta el 1 , porque el 0 es el icono

                            tabViewChild.setTypeface(MainActivity.tf_opensense_regular, Typeface.NORMAL);

                            tabViewChild.setTextSize(18.0f);
                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {

                        }
                    });
                }
            });
        }
    }

    /**
     * Shows a one-button dialog with the given message. The button only dismisses it and leaves
     * the cart unchanged, and any error while building the dialog is caught and printed.
     */
    public void mostrarMensajeMontoMinimo(final String cadenaMensaje, final AppCompatActivity actividad) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // get the layout inflater
                    View dialogView = getLayoutInflater().inflate(R.layout.dialog_mensaje1, null);
                    AlertDialog.Builder dialogo = new AlertDialog.Builder(actividad);

                    dialogo.setView(dialogView);


                    Button btnAceptar = dialogView.findViewById(R.id.btnAceptarDialog);
                    TextView tvMensaje = dialogView.findViewById(R.id.tvMensajeDialog);
                    btnAceptar.setText(R.string.conti);
                    tvMensaje.setText(cadenaMensaje);
                    final AlertDialog dialog = dialogo.create();
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    btnAceptar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    // Verificación para inicio de sesión
    private boolean checkingSignIn() {

        // A user counts as signed in when userid in the Fooddelivery2 preferences is present and
        // is not the literal "delete". A missing id or "delete" returns false.
        SharedPreferences preferences = getSharedPreferences("Fooddelivery2", Context.MODE_PRIVATE);
        Log.e("user", "" + preferences.getString("userid", null));
        if (preferences.getString("userid", null) != null)
            return !preferences.getString("userid", null).equals("delete");
            // if no user/ if user id is delete
        else
            return false;
    }
}
