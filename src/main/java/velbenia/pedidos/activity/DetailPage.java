/*
 * Shows one business. It starts with the name and distance passed in, then, when online, loads the
 * full detail on a background AsyncTask and fills the page. The menu and favourite buttons stay
 * disabled until that load succeeds, and the favourite button stays disabled if the favourite
 * table already holds the business. Adding a favourite inserts one row into the local favourite
 * table. Opening the menu starts ProductList and finishes this screen; back goes to Main02Activity
 * or MainActivity, depending on the stored category filter.
 */
package velbenia.pedidos.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import velbenia.pedidos.R;
import velbenia.pedidos.model.response.restaurant.RestaurantDetail;
import velbenia.pedidos.restapi.rest.utils.MyPreference;
import velbenia.pedidos.utils.DatosConexion;
import velbenia.pedidos.utils.sqliteHelper;

/**
 * A business's page: its data from the server, the way into its menu, and adding it to the
 * favourites.
 */
public class DetailPage extends PadreActivity {

    /**
     * resId keys the request, the favourite lookup and the menu. nameRestaurant starts from the
     * intent and is replaced by the server's name once loaded.
     */
    private String resId, distance, nameRestaurant;
    /**
     * Null until mostrarNegocio runs. agregarFavorito reads it, and the disabled favourite button
     * keeps that from happening before the load.
     */
    private RestaurantDetail restaurantDetail;
    private TextView txtNombre, txtDireccion, txtDistancia, txtDescripcion, txtMontoMinimo;
    private Button btnVerMenu, btnFavorito;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_page);
        getSupportActionBar().hide();
        MainActivity.changeStatsBarColor(this);

        resId = getIntent().getStringExtra("res_id");
        distance = getIntent().getStringExtra("distance");
        nameRestaurant = getIntent().getStringExtra("name_restaurant");

        txtNombre = findViewById(R.id.txtNombreNegocio);
        txtDireccion = findViewById(R.id.txtDireccionNegocio);
        txtDistancia = findViewById(R.id.txtDistanciaNegocio);
        txtDescripcion = findViewById(R.id.txtDescripcionNegocio);
        txtMontoMinimo = findViewById(R.id.txtMontoMinimoNegocio);
        btnVerMenu = findViewById(R.id.btnVerMenu);
        btnFavorito = findViewById(R.id.btnFavorito);
        ImageView back = findViewById(R.id.img_DetailPage_back);
        back.setOnClickListener(v -> onBackPressed());

        txtNombre.setText(nameRestaurant);
        // A null distance extra leaves the field empty instead of showing "null Km".
        if (distance != null) txtDistancia.setText(distance + " Km");
        btnVerMenu.setOnClickListener(v -> abrirMenu());
        btnFavorito.setOnClickListener(v -> agregarFavorito());
        // Both buttons wait for a successful load; on failure they stay disabled for the life of
        // the screen.
        btnVerMenu.setEnabled(false);
        btnFavorito.setEnabled(false);

        // When offline, the error dialog shows and the buttons stay disabled; this screen does not
        // retry.
        if (MainActivity.checkInternet(this)) {
            new GetNegocioAsyncTask().execute();
        } else {
            MainActivity.showErrorDialog(this);
        }
    }

    private void mostrarNegocio(RestaurantDetail detail) {
        restaurantDetail = detail;
        // The server's name replaces the intent's, and abrirMenu passes this one on to the menu.
        nameRestaurant = detail.getName();
        txtNombre.setText(detail.getName());
        txtDireccion.setText(detail.getAddress());
        txtDistancia.setText(detail.getDistance() + " Km");
        txtDescripcion.setText(detail.getDesc());
        txtMontoMinimo.setText(getString(R.string.txt_monto_minimo) + detail.getCurrency() + " " + detail.getDeliveryTime());
        btnVerMenu.setEnabled(true);
        // A business already stored as a favourite keeps the button disabled, so this screen never
        // inserts a second row for it.
        btnFavorito.setEnabled(!esFavorito());
    }

    private void abrirMenu() {
        Intent i = new Intent(this, ProductList.class);
        i.putExtra("detail_id", resId);
        i.putExtra("restaurent_name", nameRestaurant);
        startActivity(i);
        // Finishing removes this page from the back stack.
        finish();
    }

    /**
     * Looks for a favourite row with this restaurent_id and returns true when the cursor has at
     * least one. Try-with-resources closes the cursor before the finally closes the database.
     */
    private boolean esFavorito() {
        SQLiteDatabase db = new sqliteHelper(this).getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT id FROM favourite WHERE restaurent_id = ?", new String[]{resId})) {
            return c.moveToFirst();
        } finally {
            db.close();
        }
    }

    private void agregarFavorito() {
        ContentValues values = new ContentValues();
        values.put("name", restaurantDetail.getName());
        // category, timing and rating are written as empty text.
        values.put("category", "");
        values.put("timing", "");
        values.put("rating", "");
        values.put("distance", restaurantDetail.getDistance());
        // The text "null" means the business has no image.
        values.put("image", "null".equals(restaurantDetail.getImage()) ? "" : restaurantDetail.getImage());
        // The business id goes into restaurent_id, the column esFavorito searches.
        values.put("restaurent_id", resId);
        values.put("address", restaurantDetail.getAddress());
        SQLiteDatabase db = new sqliteHelper(this).getWritableDatabase();
        db.insert("favourite", null, values);
        db.close();
        // Disabled at once, so repeated taps cannot insert more rows.
        btnFavorito.setEnabled(false);
        Toast.makeText(this, R.string.txt_favorito_agregado, Toast.LENGTH_SHORT).show();
    }

    /**
     * Back goes to the category screen when a category filter is set, to the home screen
     * otherwise.
     */
    @Override
    public void onBackPressed() {
        String subCategoryId = MyPreference.getValor(this, "SubCategoryId");
        Intent intent;
        // A null and an empty SubCategoryId both count as no filter.
        if (subCategoryId != null && !subCategoryId.isEmpty()) {
            intent = new Intent(this, Main02Activity.class);
            intent.putExtra("name_category", MyPreference.getValor(this, "name_categoria"));
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }

    /**
     * GET of the business with the stored location, answered as a JSON array whose first element
     * holds "Restaurant_Detail".
     */
    class GetNegocioAsyncTask extends AsyncTask<Void, Void, RestaurantDetail> {
        /**
         * Written on the background thread and read in onPostExecute. AsyncTask makes writes in
         * doInBackground visible to onPostExecute.
         */
        private String error;

        @Override
        protected void onPreExecute() {
            openDialogProgress(DetailPage.this);
        }

        @Override
        protected RestaurantDetail doInBackground(Void... voids) {
            try {
                // With resId 7, the URL is the detail path formatted with 7, followed by
                // ?res_id=7&lat=…&lon=…, filled from the stored current latitude and longitude.
                URL url = new URL(DatosConexion.SERVIDOR_V4 + String.format(DatosConexion.URL_RESTAURANT_DETAILS_V3, resId)
                        + "?res_id=" + resId + "&lat=" + MyPreference.getValor(getApplicationContext(), "latitudecur")
                        + "&lon=" + MyPreference.getValor(getApplicationContext(), "longitudecur"));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("accept", "application/json");
                connection.setRequestProperty("version-app-pedidos", MyPreference.getValor(getApplicationContext(), "versionapp"));
                // Any code other than 200 reads the error stream, and the body is then expected to
                // be JSON carrying data.error_msg_client.
                boolean ok = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
                InputStream is = ok ? connection.getInputStream() : connection.getErrorStream();
                StringBuilder result = new StringBuilder();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
                    for (String line = reader.readLine(); line != null; line = reader.readLine()) result.append(line);
                }
                if (!ok) {
                    // This message becomes the text that onPostExecute shows.
                    error = new JSONObject(result.toString()).getJSONObject("data").getString("error_msg_client");
                    return null;
                }
                // A successful body is a JSON array, and only its first element is used.
                JSONObject element = new JSONArray(result.toString()).getJSONObject(0);
                // Gson maps the Restaurant_Detail object onto RestaurantDetail.
                return new Gson().fromJson(element.getJSONObject("Restaurant_Detail").toString(), RestaurantDetail.class);
            } catch (Exception e) {
                e.printStackTrace();
                error = e.getMessage();
                return null;
            }
        }

        @Override
        protected void onPostExecute(RestaurantDetail detail) {
            // The dialog closes before either outcome, so it never stays open.
            closeDialogProgress(DetailPage.this);
            if (detail != null) {
                mostrarNegocio(detail);
            } else {
                mostrarMensaje(error, DetailPage.this);
            }
        }
    }
}
