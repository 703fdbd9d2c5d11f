/*
 * Fills a ListView of favourite places from a list of favgetset. Each row shows the name's first
 * letter, the name, the address, the distance in km and, when there is a photo URL, a photo loaded
 * with Picasso. Row views are reused from convertView but their child views are looked up again on
 * every call.
 */
package velbenia.pedidos.Adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import velbenia.pedidos.Getset.favgetset;
import velbenia.pedidos.R;
import velbenia.pedidos.activity.MainActivity;

public class favadapter extends BaseAdapter {

    private final ArrayList<favgetset> data;
    private LayoutInflater inflater = null;

    /**
     * The inflater comes from the activity's system service; the activity itself is not kept.
     */
    public favadapter(final Activity activity, final ArrayList<favgetset> d) {
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // data must not be null.
        return  data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the favgetset at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View vi, ViewGroup parent) {
        View view = vi;
        if (view == null)
            view = inflater.inflate(R.layout.cell_favourite, parent, false);

        final TextView txt_first = view.findViewById(R.id.txt_first);
        // Html.fromHtml strips markup before the first character is uppercased, so "<b>café</b>"
        // gives "C". An empty name makes substring throw.
        String title = String.valueOf(Html.fromHtml(data.get(position).getName())) ;
        title = title.substring(0, 1).toUpperCase();
        txt_first.setText(title);
        txt_first.setTypeface(MainActivity.tf_opensense_regular);

        final TextView txt_main = view.findViewById(R.id.txt_name);
        // The name is set as raw text, without the HTML conversion used for the initial.
        txt_main.setText(data.get(position).getName());
        txt_main.setTypeface(MainActivity.tf_opensense_medium);

        final TextView txt_category = view.findViewById(R.id.txt_category);
        txt_category.setText(data.get(position).getAddress());
        txt_category.setTypeface(MainActivity.tf_opensense_regular);

        final TextView txt_distance =  view.findViewById(R.id.txt_distance);
        txt_distance.setTypeface(MainActivity.tf_opensense_regular);

        final ImageView ivPhoto =  view.findViewById(R.id.ivPhotoRestaurant);

        // Only a non-null, non-empty image string shows the photo.
        if (data.get(position).getImage() != null && data.get(position).getImage().length() > 0) {


            ivPhoto.setVisibility(View.VISIBLE);
            Picasso.get().load(data.get(position).getImage()).into(ivPhoto);
        } else {
            // A recycled row may still show, or be loading, another favourite's photo.
            Picasso.get().cancelRequest(ivPhoto);
            ivPhoto.setVisibility(View.GONE);
        }

        // Locale.ENGLISH forces a dot as the decimal separator, so "3.456" shows as "3.5 Km". If
        // the distance does not parse, the text is cleared.
        try {
            // A null distance makes parseDouble throw a NullPointerException, which the
            // NumberFormatException catch does not handle.
            double distance = Double.parseDouble(data.get(position).getDistance());
            txt_distance.setText(String.format(Locale.ENGLISH,"%.1f",distance) + " Km");
        } catch (NumberFormatException e) {
            e.printStackTrace();
            txt_distance.setText("");
        }

        return view;
    }
}
