/*
 * Home screen built once in onCreate: it clears the stored category filter, wires the location,
 * favourites and profile buttons, and fills a horizontal category strip from a background GET when
 * a connection exists. Tapping a category stores the filter as preferences and opens
 * Main02Activity, which shares that preference state with the business list. The static methods
 * are helpers that other screens call without an instance: status bar colour, connectivity check,
 * no-internet dialog and the store link. Screen state lives in the adapter field, which both the
 * touch listener and the background task reach.
 */
package velbenia.pedidos.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import velbenia.pedidos.Adapter.CategoriasAdapter;
import velbenia.pedidos.Getset.CategoryHeaderGetSet;
import velbenia.pedidos.R;
import velbenia.pedidos.listener.OnFragmentInteractionListener3;
import velbenia.pedidos.restapi.rest.utils.MyPreference;
import velbenia.pedidos.utils.ConnectionDetector;
import velbenia.pedidos.utils.DatosConexion;
import velbenia.pedidos.utils.RecyclerTouchListener;

/**
 * Home screen: the categories, and the businesses near the stored location as a list and a map
 * (MainFragment). It leads to the location, profile and favourites screens, and holds the
 * app-wide helpers and typefaces the other screens use.
 */
public class MainActivity extends PadreActivity implements OnFragmentInteractionListener3 {

    private static final String TAG = "velbenia.pedidos.activity.MainActivity";

    public static Typeface tf_opensense_regular;
    public static Typeface tf_opensense_medium;

    /**
     * Kept as a field so the touch listener and the background task's onPostExecute work on the
     * same adapter.
     */
    private CategoriasAdapter categoriasAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The home list shows every category, so a filter left by the category screen is dropped
        // before the list fragment reads it.
        MyPreference.setValor(getApplicationContext(), "SubCategoryId", "");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().hide();
        changeStatsBarColor(this);

        TextView txtUbicacion = findViewById(R.id.txtUbicacion);
        // Read only in onCreate, so an address changed later shows only when this activity is
        // created again.
        txtUbicacion.setText(MyPreference.getValor(this, "address_name"));

        Button btnUbicacion = findViewById(R.id.btnUbicacion);
        btnUbicacion.setOnClickListener(v -> startActivity(new Intent(this, SettingPage.class)));

        Button btnFavoritos = findViewById(R.id.btnFavoritos);
        btnFavoritos.setOnClickListener(v -> startActivity(new Intent(this, Favourite.class)));

        Button btnPerfil = findViewById(R.id.btnPerfil);
        btnPerfil.setOnClickListener(v -> {
            String userId = MyPreference.getValor(this, "userid");
            // A missing user id or the value "delete" counts as not logged in, so the Login screen
            // opens instead of the profile.
            if (userId != null && !userId.equals("delete")) {
                startActivity(new Intent(this, Profile.class));
            } else {
                startActivity(new Intent(this, Login.class));
            }
        });

        RecyclerView rvCategorias = findViewById(R.id.rvCategorias);
        rvCategorias.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Starts empty; the strip fills only when GetCategoriasAsyncTask finishes.
        categoriasAdapter = new CategoriasAdapter(rvCategorias, this, new ArrayList<>());
        rvCategorias.setAdapter(categoriasAdapter);
        rvCategorias.addOnItemTouchListener(new RecyclerTouchListener(this, rvCategorias,
                new RecyclerTouchListener.ClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // The tapped position is looked up in the adapter's categoryList, the list
                        // the strip draws from.
                        abrirCategoria(categoriasAdapter.categoryList.get(position));
                    }

                    @Override
                    public void onLongClick(View view, int position) {
                    }
                }));

        // Without a connection no request is made, and the strip stays empty without any message.
        if (checkInternet(this)) {
            new GetCategoriasAsyncTask().execute();
        }
    }

    /**
     * Stores the category filter that the business list appends to its query, and opens the
     * category screen.
     */
    void abrirCategoria(CategoryHeaderGetSet categoria) {
        // The filter is kept as a ready query fragment: a category with id 7 is stored as
        // "&category_id=7".
        MyPreference.setValor(this, "SubCategoryId", "&category_id=" + categoria.getId());
        MyPreference.setValor(this, "name_categoria", categoria.getName());
        Intent intent = new Intent(this, Main02Activity.class);
        intent.putExtra("name_category", categoria.getName());
        startActivity(intent);
    }

    @Override
    public void onAccionFragment(View v, int accion, Object obj) {
        // Fragment actions are only logged here; none of them changes this screen.
        Log.i(TAG, "onAccionFragment(" + v + ", " + accion + ", " + obj + ");");
    }

    @Override
    public String obtenerArchivo() {
        // This screen names no file and returns null.
        return null;
    }

    /**
     * Loads the business categories into the category strip.
     */
    class GetCategoriasAsyncTask extends AsyncTask<Void, Void, ArrayList<CategoryHeaderGetSet>> {

        @Override
        protected ArrayList<CategoryHeaderGetSet> doInBackground(Void... voids) {
            ArrayList<CategoryHeaderGetSet> categorias = new ArrayList<>();
            try {
                // A plain GET, since no method is set; the app version preference goes along as a
                // header on each request.
                HttpURLConnection connection = (HttpURLConnection) new URL(DatosConexion.SERVIDOR_V4
                        + DatosConexion.URL_RESTAURANT_BY_CATEGORY_V3).openConnection();
                connection.setRequestProperty("version-app-pedidos", MyPreference.getValor(getApplicationContext(), "versionapp"));
                StringBuilder result = new StringBuilder();
                // The body is read line by line into one string; dropping the line breaks does not
                // change the JSON.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                    for (String line = reader.readLine(); line != null; line = reader.readLine()) result.append(line);
                }
                JSONObject response = new JSONObject(result.toString());
                // Any status other than "Success" leaves the list empty, and no error is shown.
                if (response.getString("status").equals("Success")) {
                    JSONArray lista = response.getJSONArray("Category_list");
                    for (int i = 0; i < lista.length(); i++) {
                        JSONObject item = lista.getJSONObject(i);
                        CategoryHeaderGetSet categoria = new CategoryHeaderGetSet();
                        categoria.setId(item.getString("id"));
                        categoria.setName(item.getString("name"));
                        categoria.setImage(item.getString("image"));
                        categorias.add(categoria);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return categorias;
        }

        @Override
        protected void onPostExecute(ArrayList<CategoryHeaderGetSet> categorias) {
            // Runs on the main thread and replaces the strip's contents with the loaded list.
            categoriasAdapter.setReplaceList(categorias);
        }
    }

    public static void changeStatsBarColor(Activity activity) {
        // Status bar colouring needs API 21; on older versions the bar is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
        }
    }

    public static boolean checkInternet(Context context) {
        return new ConnectionDetector(context).isConnectingToInternet();
    }

    public static void showErrorDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.txt_sms)
                .setMessage(R.string.no_internet)
                .setPositiveButton(R.string.btn_acept, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Opens the app's page in the store app, or in the browser when there is no store app.
     */
    public static void openStorePedidos(AppCompatActivity activity) {
        String packageName = activity.getPackageName();
        try {
            // The market: scheme opens the store app; when no app handles it,
            // ActivityNotFoundException sends the same page to the browser over https.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
