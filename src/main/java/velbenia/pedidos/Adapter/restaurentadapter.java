/*
 * Shows a list of restaurants in a RecyclerView and asks for more rows when the user scrolls to
 * the end. The constructor adds a scroll listener to the given RecyclerView; when the last row
 * comes into view it calls OnLoadMoreListener.onLoadMore once and sets isLoading. Only setLoaded()
 * clears that flag, so the caller must call it after appending rows, through addItem or
 * setAddList, for the next page to load. Binding shows the name, the categories, the delivery
 * time, the rating, the open or closed status and the image, which fades in each time the row is
 * bound.
 */
package velbenia.pedidos.Adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import velbenia.pedidos.Getset.restaurentGetSet;
import velbenia.pedidos.R;
import velbenia.pedidos.activity.MainActivity;

public class restaurentadapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = restaurentadapter.class.getName();

    private static final int TYPE_ITEM = 1;

    private final Activity activity;
    public final ArrayList<restaurentGetSet> restaurantList;

    /**
     * Set when the end of the list is reached and cleared only by setLoaded(); while it is true,
     * scrolling asks for nothing.
     */
    private boolean isLoading;
    private OnLoadMoreListener onLoadMoreListener;

    public restaurentadapter(final RecyclerView recyclerView, final Activity activity, final ArrayList<restaurentGetSet> restaurants) {
        this.activity = activity;
        restaurantList = restaurants;

        // The RecyclerView must already have a LinearLayoutManager; another manager fails this
        // cast and a missing one makes onScrolled throw.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new  RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(final  RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Log.i(TAG, "public void onScrolled(RecyclerView recyclerView, int dx, int dy) {");
                // lastVisibleItem holds the first visible position, so adding the child count
                // gives the index one past the last visible row. With 20 items, first visible 15
                // and 5 children, 15 + 5 == 20 starts a load.
                int visibleThreshold = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition =  lastVisibleItem + visibleThreshold;
                Log.e("Check",isLoading + "  Total Item Count "+ totalItemCount +  "lastVisibleItem " + lastVisibleItem +  "visible threshold " + visibleThreshold);
                Log.i(TAG, "(!isLoading && totalItemCount == (lastVisibleItem + visibleThreshold)) " + (!isLoading && totalItemCount == lastVisibleItemPosition));
                if (!isLoading && totalItemCount == lastVisibleItemPosition) {
                    Log.i(TAG, "(!isLoading && totalItemCount == (lastVisibleItem + visibleThreshold)) entro");
                    if (onLoadMoreListener != null) {
                        Log.i(TAG, "load more call");
                        onLoadMoreListener.onLoadMore();
                    }
                    // The flag is set even when no listener is registered, so no later scroll asks
                    // for more until setLoaded().
                    isLoading = true;
                }

            }

            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    /**
     * Appends at the end and reports the inserted range; a null or empty list does nothing, and
     * position is not used.
     */
    public void addItem(ArrayList<restaurentGetSet> elements, int position) {
        if (this.restaurantList != null && elements != null && elements.size() != 0) {
            this.restaurantList.addAll(elements);
            notifyItemRangeInserted(this.restaurantList.size() - elements.size(), elements.size());
        }
    }
    /**
     * A null elements list would throw in addAll after the list is cleared.
     */
    public void setReplaceList(List<restaurentGetSet> elements ){
        if (this.restaurantList != null) {
            this.restaurantList.clear();
            this.restaurantList.addAll(elements);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        if (viewType == TYPE_ITEM) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_home, parent, false);
            return new MyViewHolder(view);
        }
        throw new RuntimeException("there is no type that matches the type " + viewType);
    }

    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MyViewHolder) {

            final restaurentGetSet currentItem = restaurantList.get(position);
            final MyViewHolder myHolder = (MyViewHolder) holder;

            myHolder.txt_name.setText(currentItem.getName());
            myHolder.txt_name.setTypeface(MainActivity.tf_opensense_medium);

            if (currentItem.getCategory() != null) {
                StringBuilder categoryBuilder = new StringBuilder();
                // Joins the items with ", ", strips quotes and brackets and drops the trailing
                // separator, so "\"Pizza\"" and "[Pasta]" give "Pizza, Pasta".
                for (String cat : currentItem.getCategory()) { categoryBuilder.append(cat).append(", "); }
                String categories = categoryBuilder.toString().replace("\"", "").replace("[", "").replace("]", "");
                if (categories.endsWith(", ")) { categories = categories.substring(0, categories.length() - 2); }
                myHolder.txt_category.setText(categories);
            }

            // Removes the three spellings of the minute unit and all spaces, so "30 Min" shows as
            // "30".
            myHolder.txt_distance.setText(currentItem.getDelivery_time().replace("MIN", "").replace("MIn", "").replace("Min", "").replace(" ", ""));

            // A non-numeric rating throws a NumberFormatException, and "4" is shown as "4.0".
            float rating = Float.parseFloat(currentItem.getRatting());
            myHolder.txt_rating.setText("" + rating);

            Double.parseDouble(currentItem.getDistance());

            String res_status = currentItem.getRes_status();

            Log.e("res_status","" + res_status);

            // A status other than "open" or "closed" leaves both status fields as the recycled
            // holder left them; a null status throws.
            if (res_status.equals("open")) {
                myHolder.txt_status.setText(activity.getString(R.string.open_till));
                myHolder.txt_status.setTextColor(Color.parseColor("#14B457"));
                myHolder.time.setText(" " + currentItem.getClose_time());
                myHolder.time.setTextColor(Color.parseColor("#14B457"));

            } else if (res_status.equals("closed")) {

                myHolder.txt_status.setText(activity.getString(R.string.closetill));
                myHolder.txt_status.setTextColor(Color.parseColor("#F73E46"));
                // A recycled holder may still show an open restaurant's close time.
                myHolder.time.setText("");
            }

            String imgRestaurant = currentItem.getImage();

            // Spaces are encoded as %20 so that Picasso receives a usable URL.
            imgRestaurant = imgRestaurant.replace(" ", "%20");

            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setInterpolator(new LinearInterpolator());
            animation.setRepeatCount(0);
            animation.setDuration(1000);

            Log.i("IMAGE", "Imagen = " + imgRestaurant);

            // The literal text "null" selects the bundled drawable. A real null reference has
            // already failed at replace above.
            if (imgRestaurant.equals("null")) {
                Picasso.get().load(R.drawable.velbenia_icono_noti).into(myHolder.imageview);

            } else {
                Picasso.get().load(imgRestaurant)
                        .placeholder(R.drawable.cargando_picasso).into(myHolder.imageview);

            }
            // Each bind restarts the one-second linear fade from transparent to opaque.
            myHolder.imageview.startAnimation(animation);

            // Shows the currency followed by the delivery time text as stored, without the cleanup
            // used for txt_distance.
            myHolder.txt_MimimmAmount.setText(restaurantList.get(position).getCurrency() + " " + currentItem.getDelivery_time());
        }
    }

    public void setOnLoadMoreListener(final OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public int getItemCount() {
        if(restaurantList != null) {
            return restaurantList.size();
        } else {
            return 0;
        }
    }

    /**
     * Lets the scroll listener ask for the next page again; the caller calls it once the new rows
     * are added.
     */
    public void setLoaded() {
        isLoading = false;
    }

    /**
     * Unlike addItem, this redraws every row, and it notifies even when the list is null.
     */
    public void setAddList(ArrayList<restaurentGetSet> list){
        if (restaurantList != null) {
            restaurantList.addAll(list);
        }
        notifyDataSetChanged();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        final TextView txt_name,txt_category,txt_distance,txt_rating,txt_status,txt_MimimmAmount;
        final ImageView imageview;
        final TextView time;

        MyViewHolder(final View view) {
            super(view);
            txt_name = view.findViewById(R.id.txt_name);
            txt_category = view.findViewById(R.id.txt_category);
            txt_distance = view.findViewById(R.id.txt_distance);
            txt_rating = view.findViewById(R.id.txt_rating);
            txt_status = view.findViewById(R.id.txt_status);
            txt_MimimmAmount = view.findViewById(R.id.txt_MimimmAmount);
            imageview = view.findViewById(R.id.image);
            time = view.findViewById(R.id.time);

        }
    }

    /**
     * Called from the scroll listener at most once per setLoaded() cycle, and only if one was set
     * with setOnLoadMoreListener.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public int getItemViewType(final int position) {
        return TYPE_ITEM;
    }

}
