/*
 * Shows category images in a RecyclerView, one image per entry of the list passed to the
 * constructor, loaded with Picasso from each entry's image value. The adapter keeps that list
 * itself, so addItem and setReplaceList change the caller's list and then notify the view. Rows
 * have no click handling.
 */
package velbenia.pedidos.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import velbenia.pedidos.Getset.CategoryHeaderGetSet;
import velbenia.pedidos.R;

public class CategoriasAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = restaurentadapter.class.getName();

    /**
     * Caller-owned list shared by reference; when null, the count is 0 and both mutators do
     * nothing.
     */
    public final ArrayList<CategoryHeaderGetSet> categoryList;
    
    private static final int TYPE_ITEM = 1;
    private boolean isLoading;
    private restaurentadapter.OnLoadMoreListener onLoadMoreListener;
    private final Activity activity;

    public CategoriasAdapter(RecyclerView recyclerView, Activity activity, ArrayList<CategoryHeaderGetSet> categoryHeaderGetSets) {

        this.activity = activity;
        this.categoryList = categoryHeaderGetSets;

    }

    /**
     * Appends all given categories and signals their insertion at the end; idx is not used. A null
     * or empty list does nothing.
     */
    public void addItem(ArrayList<CategoryHeaderGetSet> prodCat, int idx) {
        if(categoryList!=null&& prodCat!=null&& prodCat.size()!=0) {
            categoryList.addAll(prodCat);
            notifyItemRangeInserted(categoryList.size() - prodCat.size(), prodCat.size());
        }
    }

    /**
     * Empties and refills the same list object; dat must be non-null since ArrayList.addAll throws
     * on null.
     */
    public void setReplaceList(List<CategoryHeaderGetSet> dat) {

        if(categoryList!=null) {
            categoryList.clear();
            categoryList.addAll(dat);
            notifyDataSetChanged();
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item, parent, false);
            return new MyViewHolder(view);
        } else {
            throw new RuntimeException("there is no type that matches the type " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            CategoryHeaderGetSet obj = categoryList.get(position);
            MyViewHolder userViewHolder = (MyViewHolder) holder;

            // Picasso loads asynchronously, so each bind starts a new request targeting this
            // holder's ImageView.
            Picasso.get().load(obj.getImage()).into(userViewHolder.ivImagenCategory);

        }
    }

    @Override
    public int getItemCount() {
        if(categoryList!=null){
            return categoryList.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Single type for every row, so onCreateViewHolder never reaches its exception branch.
        return TYPE_ITEM;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        final ImageView ivImagenCategory;

        MyViewHolder(View view) {
            super(view);
            ivImagenCategory=view.findViewById(R.id.ivImagenCategory);

        }

    }

}
