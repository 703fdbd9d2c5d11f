/*
 * Shows one menu category's products for a business and edits the shared cart from each row. The
 * ids come from init or, after recreation, from the saved state, and onCreateView then creates the
 * adapter and starts the product fetch. Each row reads its count from Config.cantidades, where a
 * cart line keeps its quantity as a whole-number string in the foodprice field; the plus and minus
 * buttons both call cambiarCantidad. Activity results are passed on to the optional
 * CallbackManager.
 */
package velbenia.pedidos.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import velbenia.pedidos.Getset.cartgetset;
import velbenia.pedidos.R;
import velbenia.pedidos.restapi.rest.utils.MyPreference;
import velbenia.pedidos.utils.Config;
import velbenia.pedidos.utils.DatosConexion;

/**
 * One menu category of a business: its products, each with buttons that add it to the cart or
 * take it out. The cart is Config.cantidades, keyed by product (menu) id, and every change is
 * announced with the notificationCount broadcast that ProductList counts.
 */
public class Menufragment extends Fragment {

    /**
     * Set by init when the fragment is created; a fragment recreated by the system does not get
     * init again, so onCreate restores both ids from saved state.
     */
    private String categoryId, restaurantId;
    /**
     * Optional; while it is null, activity results are not passed on.
     */
    private CallbackManager callbackManager;
    /**
     * Replaced only by onPostExecute; the adapter reads rows from it by position.
     */
    private final List<cartgetset> productos = new ArrayList<>();
    private ProductoAdapter adapter;

    public void init(String categoryId, String restaurantId) {
        this.categoryId = categoryId;
        this.restaurantId = restaurantId;
    }

    public void setCallbackManager(CallbackManager callbackManager) {
        this.callbackManager = callbackManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state exists only on recreation, and its ids then replace whatever init set.
        if (savedInstanceState != null) {
            categoryId = savedInstanceState.getString("categoryId");
            restaurantId = savedInstanceState.getString("restaurantId");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("categoryId", categoryId);
        outState.putString("restaurantId", restaurantId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        ListView lista = view.findViewById(R.id.listProductos);
        adapter = new ProductoAdapter();
        lista.setAdapter(adapter);
        // Each time the view is created a new fetch starts, so coming back to this fragment
        // reloads its products.
        new GetProductosAsyncTask().execute();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Adds delta to the product's quantity in the cart; a quantity that drops to zero removes the
     * line.
     */
    void cambiarCantidad(cartgetset producto, int delta) {
        cartgetset linea = Config.cantidades.get(producto.getMenuid());
        // The current count is parsed from the line's foodprice: a line holding "2" with delta -1
        // gives 1, and no line with delta -1 gives -1, which removes nothing. A foodprice that is
        // not a whole number makes parseInt throw.
        int cantidad = (linea == null ? 0 : Integer.parseInt(linea.getFoodprice())) + delta;
        if (cantidad <= 0) {
            Config.cantidades.remove(producto.getMenuid());
        } else {
            if (linea == null) {
                // The cart gets a copy, so the product shown in the list is not changed when the
                // line's foodprice is set to the count.
                linea = copia(producto);
                Config.cantidades.put(producto.getMenuid(), linea);
            }
            linea.setFoodprice(String.valueOf(cantidad));
        }
        // Redraws the rows so the count and the minus button's state match the cart.
        adapter.notifyDataSetChanged();
        // requireContext throws if the fragment is no longer attached when the button is handled.
        requireContext().sendBroadcast(new Intent(Config.COUNT_NOTIFICATION));
    }

    /**
     * Copies the fields the fetch sets; foodprice is left unset because cambiarCantidad stores the
     * count in it.
     */
    private static cartgetset copia(cartgetset producto) {
        cartgetset linea = new cartgetset();
        linea.setResid(producto.getResid());
        linea.setMenuid(producto.getMenuid());
        linea.setFoodid(producto.getFoodid());
        linea.setFoodname(producto.getFoodname());
        linea.setFooddesc(producto.getFooddesc());
        linea.setRestcurrency(producto.getRestcurrency());
        linea.setKg(producto.getKg());
        linea.setNota(producto.getNota());
        linea.setIsService(producto.getIsService());
        return linea;
    }

    class ProductoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return productos.size();
        }

        @Override
        public Object getItem(int position) {
            return productos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, so the texts and both listeners are set again on every call to
            // point at the current product.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_menu, parent, false);
            cartgetset producto = productos.get(position);
            // The cart is keyed by menu id, so a product's count shows from the cart whichever
            // list or fragment instance displays it.
            cartgetset linea = Config.cantidades.get(producto.getMenuid());
            String moneda = MyPreference.getValor(parent.getContext(), "moneda");
            ((TextView) row.findViewById(R.id.txtNombreProducto)).setText(producto.getFoodname());
            ((TextView) row.findViewById(R.id.txtDescripcionProducto)).setText(producto.getFooddesc());
            ((TextView) row.findViewById(R.id.txtPrecioProducto)).setText((moneda == null ? "" : moneda + " ") + producto.getRestcurrency());
            ((TextView) row.findViewById(R.id.txtCantidadProducto)).setText(linea == null ? "0" : linea.getFoodprice());
            Button btnMas = row.findViewById(R.id.btnMasProducto);
            Button btnMenos = row.findViewById(R.id.btnMenosProducto);
            btnMas.setOnClickListener(v -> cambiarCantidad(producto, 1));
            btnMenos.setOnClickListener(v -> cambiarCantidad(producto, -1));
            // Minus is disabled while the product is not in the cart, so its count cannot be taken
            // below zero from this row.
            btnMenos.setEnabled(linea != null);
            return row;
        }
    }

    /**
     * GET of the category's products.
     */
    class GetProductosAsyncTask extends AsyncTask<Void, Void, List<cartgetset>> {
        @Override
        protected List<cartgetset> doInBackground(Void... voids) {
            List<cartgetset> lista = new ArrayList<>();
            try {
                // The URL pattern is filled with the restaurant id first and the category id
                // second.
                URL url = new URL(DatosConexion.SERVIDOR_V4 + String.format(DatosConexion.URL_RESTAURANT_SUBMENU_V3, restaurantId, categoryId));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // requireContext throws if the fragment is detached during the fetch; the catch
                // below then returns an empty list.
                connection.setRequestProperty("version-app-pedidos", MyPreference.getValor(requireContext(), "versionapp"));
                StringBuilder result = new StringBuilder();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                    for (String line = reader.readLine(); line != null; line = reader.readLine()) result.append(line);
                }
                JSONObject response = new JSONObject(result.toString());
                if (response.getString("status").equals("Success")) {
                    JSONArray array = response.getJSONArray("Menu_List");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        cartgetset producto = new cartgetset();
                        // The restaurant id comes from this fragment, not from the response.
                        producto.setResid(restaurantId);
                        // Menu id and food id both take the item's id; the menu id is the cart
                        // key.
                        producto.setMenuid(item.getString("id"));
                        producto.setFoodid(item.getString("id"));
                        producto.setFoodname(item.getString("name"));
                        producto.setFooddesc(item.getString("desc"));
                        producto.setRestcurrency(item.getString("price"));
                        // Each product starts with kg "1" and an empty note.
                        producto.setKg("1");
                        producto.setNota("");
                        // Items without "is_service" count as 0.
                        producto.setIsService(item.optInt("is_service", 0));
                        lista.add(producto);
                    }
                }
            } catch (Exception e) {
                // Any failure is only printed; the products parsed before it are still returned.
                e.printStackTrace();
            }
            return lista;
        }

        @Override
        protected void onPostExecute(List<cartgetset> lista) {
            // Clearing first makes each fetch replace the list instead of adding to it.
            productos.clear();
            productos.addAll(lista);
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }
}
