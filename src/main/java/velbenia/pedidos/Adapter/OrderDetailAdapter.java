/*
 * Fills ListView rows for an order's line items from the given list. Each row shows the item name
 * in capitals, its quantity, an optional note labelled as a phone number, and the price formatted
 * with Config's decimal format. Recycled row views are reused, and typefaces come from static
 * fields on MainActivity, which must be set before rows are drawn.
 */
package velbenia.pedidos.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import velbenia.pedidos.Getset.orderDetailGetSet;
import velbenia.pedidos.R;
import velbenia.pedidos.activity.MainActivity;
import velbenia.pedidos.utils.Config;

public class OrderDetailAdapter extends BaseAdapter {

    private final ArrayList<orderDetailGetSet> dat;

    private LayoutInflater inflater = null;

    public OrderDetailAdapter(ArrayList<orderDetailGetSet> dat, Context context) {

        this.dat = dat;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return dat.size();
    }

    @Override
    public Object getItem(int position) {
        return dat.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the row id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View vi, ViewGroup parent) {
        View view = vi;
        // Inflates only when the ListView has no recycled view to offer; a reused view is refilled
        // field by field below.
        if (view == null)
            view = inflater.inflate(R.layout.cell_delivery_order_detail, parent, false);

        TextView item_name = view.findViewById(R.id.item_name);
        TextView tvNota = view.findViewById(R.id.tvNota);

        item_name.setAllCaps(true);
        item_name.setTypeface(MainActivity.tf_opensense_medium);
        item_name.setText(dat.get(position).getItemName());

        TextView itemQuantity = view.findViewById(R.id.itemQuantity);
        itemQuantity.setTypeface(MainActivity.tf_opensense_regular);
        itemQuantity.setText(dat.get(position).getItemQuantity());

        // Hidden first because a recycled row may still show an earlier item's note; it reappears
        // only for a non-empty note, e.g. "555" shows as "Teléfono: 555".
        tvNota.setVisibility(View.GONE);
        if(dat.get(position).getNota()!=null&&dat.get(position).getNota().length()>0) {
            tvNota.setText("Teléfono: " + dat.get(position).getNota());
            tvNota.setVisibility(View.VISIBLE);
        }

        TextView itemPrice = view.findViewById(R.id.itemPrice);
        itemPrice.setTypeface(MainActivity.tf_opensense_regular);

        // A null or non-numeric price is logged and shown empty. The row is still returned with
        // the other fields filled.
        try {

            // The price string is parsed to a Double and then formatted, e.g. "12.5" becomes 12.5
            // before formatting.
            itemPrice.setText(Config.getMyDecimalFormat().format(Double.valueOf(dat.get(position).getItemPrice())));

        } catch (NumberFormatException | NullPointerException e) {
            e.printStackTrace();
            itemPrice.setText("");
        }

        return view;

    }

}
