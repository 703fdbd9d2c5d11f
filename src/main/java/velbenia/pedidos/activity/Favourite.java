/*
 * Lists the businesses saved in the local favourite table and opens the chosen one's menu.
 * onCreate loads every row once with cargarFavoritos, then builds the list and the empty-state
 * text from that same list. A tap empties the shared cart, leaves "viewfav" under "accion_vista"
 * in preferences, passes the business id and name to ProductList and closes this screen. Back
 * leads to MainActivity instead of the previous screen.
 */
package velbenia.pedidos.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import velbenia.pedidos.Adapter.favadapter;
import velbenia.pedidos.Getset.favgetset;
import velbenia.pedidos.R;
import velbenia.pedidos.restapi.rest.utils.MyPreference;
import velbenia.pedidos.utils.Config;
import velbenia.pedidos.utils.sqliteHelper;

/**
 * The businesses kept in the favourite table; a tap opens that business's menu, whose back
 * returns here.
 */
public class Favourite extends AppCompatActivity {

    /**
     * Filled only by cargarFavoritos, before the adapter is built; the adapter and the click
     * handler share it, so a click position indexes it directly.
     */
    private final ArrayList<favgetset> favoritos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite);
        getSupportActionBar().hide();
        MainActivity.changeStatsBarColor(this);

        ImageView back = findViewById(R.id.img_DetailPage_back);
        back.setOnClickListener(v -> onBackPressed());

        // Must run before the empty check and the adapter, or the empty text would show even when
        // rows exist.
        cargarFavoritos();
        ListView lista = findViewById(R.id.listFavoritos);
        TextView vacio = findViewById(R.id.txtSinFavoritos);
        // An empty table shows the "no favourites" text and leaves the list with no rows.
        vacio.setVisibility(favoritos.isEmpty() ? View.VISIBLE : View.GONE);
        lista.setAdapter(new favadapter(this, favoritos));
        lista.setOnItemClickListener((parent, view, position, id) -> {
            favgetset favorito = favoritos.get(position);
            // The cart holds one business's products, so it is emptied before another business
            // opens.
            Config.cantidades.clear();
            MyPreference.setValor(this, "accion_vista", "viewfav");
            Intent i = new Intent(this, ProductList.class);
            i.putExtra("detail_id", favorito.getId());
            i.putExtra("restaurent_name", favorito.getName());
            startActivity(i);
            // Finishing keeps this screen out of the back stack while the menu is open.
            finish();
        });
    }

    private void cargarFavoritos() {
        SQLiteDatabase db = new sqliteHelper(this).getReadableDatabase();
        // Columns are read by position 0 to 4, so this SELECT order must match the setters below;
        // ORDER BY id lists rows by the table's id.
        try (Cursor c = db.rawQuery("SELECT restaurent_id, name, address, distance, image FROM favourite ORDER BY id", null)) {
            while (c.moveToNext()) {
                favgetset favorito = new favgetset();
                favorito.setId(c.getString(0));
                favorito.setName(c.getString(1));
                favorito.setAddress(c.getString(2));
                favorito.setDistance(c.getString(3));
                favorito.setImage(c.getString(4));
                favoritos.add(favorito);
            }
        } finally {
            // The cursor is closed by try-with-resources first, and the database is closed here
            // even when the query throws.
            db.close();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP, an existing MainActivity in the task is brought back and the screens
        // above it are removed, instead of another home screen being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
