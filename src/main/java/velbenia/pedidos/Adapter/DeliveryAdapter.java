/*
 * Binds a list of DeliveryGetSet orders to rows of a list view. getCount and getItem read the list
 * it was given, and getItemId returns each order's numeric id. getView fills one row per position
 * with the order number, date, item count, currency with amount, and status.
 */
package velbenia.pedidos.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import velbenia.pedidos.Getset.DeliveryGetSet;
import velbenia.pedidos.R;
import velbenia.pedidos.activity.MainActivity;

/**
 * Rows of the orders assigned to the delivery person: number, date, item count, amount and state.
 */
public class DeliveryAdapter extends BaseAdapter {

    /**
     * The caller's list is held by reference, not copied, and every position passed to the methods
     * below indexes into it.
     */
    private final ArrayList<DeliveryGetSet> data;
    private final LayoutInflater inflater;

    public DeliveryAdapter(ArrayList<DeliveryGetSet> data, Context context) {
        this.data = data;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the server's order id, so a ListView item-click callback receives it as its id
        // argument.
        return data.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the list view offers one. Otherwise it inflates the cell
        // with attachToRoot false, because the list view attaches the row itself.
        View row = convertView != null ? convertView : inflater.inflate(R.layout.cell_delivery_order, parent, false);
        DeliveryGetSet order = data.get(position);
        TextView txtNumero = row.findViewById(R.id.txtNumeroOrden);
        // The typeface is a static field that the application class loads in its onCreate, before
        // any activity draws a row.
        txtNumero.setTypeface(MainActivity.tf_opensense_medium);
        txtNumero.setText(order.getOrderNo());
        ((TextView) row.findViewById(R.id.txtFechaOrden)).setText(order.getOrderTimeDate());
        ((TextView) row.findViewById(R.id.txtCantidadOrden)).setText(
                parent.getContext().getString(R.string.txt_cantidad_items, order.getOrderQuantity()));
        ((TextView) row.findViewById(R.id.txtMontoOrden)).setText(order.getCurrency() + " " + order.getOrderAmount());
        ((TextView) row.findViewById(R.id.txtEstadoOrden)).setText(order.getComplete());
        return row;
    }
}
