/*
 * Shows the user's saved addresses in a RecyclerView, with single selection kept in each
 * AddressUser's selected flag rather than in the adapter. The adapter works directly on the list
 * passed to its constructor, so its add, replace and select methods change that caller-owned list
 * and then refresh the view. Taps on a row or its menu icon go to the listener with the row
 * position. The adapter never changes selection on a tap, so the caller must call
 * seleccionarAddress or seleccionarAddressById, then read the result back with
 * obtenerSeleccionado.
 */
package velbenia.pedidos.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import velbenia.pedidos.R;
import velbenia.pedidos.listener.OnFragmentInteractionListener3;
import velbenia.pedidos.model.response.address_user.AddressUser;

public class AddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = restaurentadapter.class.getName();

    /**
     * Same object the constructor received, not a copy, so the caller and adapter see each other's
     * changes; when null, getItemCount reports 0 and every mutator does nothing.
     */
    public final ArrayList<AddressUser> addressUserList;
    private OnFragmentInteractionListener3 onFragmentInteractionListener3;

    /**
     * Sole view type: getItemViewType returns it for every position, so onCreateViewHolder always
     * takes the inflate branch.
     */
    private static final int TYPE_ITEM = 1;
    private final Activity activity;

    public AddressAdapter(RecyclerView recyclerView, Activity activity, ArrayList<AddressUser> dat,OnFragmentInteractionListener3 onFragmentInteractionListener3) {

        this.activity = activity;
        this.addressUserList = dat;
        this.onFragmentInteractionListener3=onFragmentInteractionListener3;

    }

    /**
     * Appends every given address and signals their insertion at the end; idx is not used. A null
     * or empty list does nothing.
     */
    public void addItem(ArrayList<AddressUser> addressUser, int idx) {
        if(addressUserList!=null&& addressUser!=null&& addressUser.size()!=0) {
            addressUserList.addAll(addressUser);
            notifyItemRangeInserted(addressUserList.size() - addressUser.size(), addressUser.size());
        }
    }

    /**
     * Clears and refills the existing list object instead of swapping references, keeping the
     * caller's reference valid; dat must be non-null because ArrayList.addAll throws on null.
     */
    public void setReplaceList(List<AddressUser> dat) {

        if(addressUserList!=null) {
            addressUserList.clear();
            addressUserList.addAll(dat);
            notifyDataSetChanged();
        }
    }

    /**
     * Selects by position: every flag is cleared and only index idx is set, so at most one row is
     * selected. For a size-3 list and idx 1 the flags become false, true, false. An idx at or past
     * the size changes nothing, while a negative idx passes the check and clears every flag.
     */
    public void seleccionarAddress(int idx){
        if (addressUserList!=null&&idx<addressUserList.size()) {
            for (int i = 0; i < addressUserList.size(); i++) {
                addressUserList.get(i).setEstadoSelecionado(false);
                if (i == idx) {
                    addressUserList.get(i).setEstadoSelecionado(true);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Selects by the address id, not by position; ids of 0 or below leave the selection untouched.
     * An unmatched id clears all flags, and duplicate ids would flag each match, of which
     * obtenerSeleccionado returns the first.
     */
    public void seleccionarAddressById(int idx){
        if (addressUserList!=null&&idx>0) {

            for (int i = 0; i < addressUserList.size(); i++) {
                addressUserList.get(i).setEstadoSelecionado(false);
                if (addressUserList.get(i).getId()==idx) {
                    addressUserList.get(i).setEstadoSelecionado(true);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Linear scan returning the first flagged address, or null when none is flagged or the list is
     * null.
     */
    public AddressUser obtenerSeleccionado(){
        AddressUser addressUserSeleccionado=null;
        if (addressUserList!=null) {
            for (AddressUser addressUser:addressUserList) {
                if(addressUser.isEstadoSelecionado()){
                    addressUserSeleccionado=addressUser;
                    break;
                }
            }
        }
        return addressUserSeleccionado;
    }

    /**
     * Bounds-checked lookup, so an invalid position from a click (such as RecyclerView's -1 for no
     * position) yields null instead of throwing.
     */
    public AddressUser obtenerAddressBy(int idx){
        AddressUser addressUserSeleccionado=null;
        if (idx>=0&&addressUserList!=null&&addressUserList.size()>idx) {
            addressUserSeleccionado=addressUserList.get(idx);
        }
        return addressUserSeleccionado;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.addres_item, parent, false);
            return new MyViewHolder(view);
        } else {
            throw new RuntimeException("there is no type that matches the type " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AddressAdapter.MyViewHolder) {
            AddressUser obj = addressUserList.get(position);
            MyViewHolder userViewHolder = (MyViewHolder) holder;

            userViewHolder.tvDireccion.setText(obj.getAddress());
            userViewHolder.tvReferencia.setText(obj.getNotes());

            // An unmatched type sets no image, so a recycled row keeps the icon from the address
            // it showed before.
            switch (obj.getType()){
                case "home":
                    userViewHolder.ivTipoDireccion.setImageResource(R.drawable.ic_home1);
                    break;
                case "office":
                    userViewHolder.ivTipoDireccion.setImageResource(R.drawable.ic_office1);
                    break;
                case "other":
                    userViewHolder.ivTipoDireccion.setImageResource(R.drawable.ic_other1);
                    break;
                case "hotel":
                    userViewHolder.ivTipoDireccion.setImageResource(R.drawable.ic_hotel1);
                    break;
            }

            // Set on every bind so a recycled row never keeps an earlier row's checked state.
            userViewHolder.rbtnSelected.setChecked(obj.isEstadoSelecionado());

        }
    }

    @Override
    public int getItemCount() {
        if(addressUserList!=null){
            return addressUserList.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        final TextView tvDireccion,tvReferencia;
        final ImageView ivTipoDireccion,ivMenuActionsAddress;
        final RadioButton rbtnSelected;

        MyViewHolder(View view) {
            super(view);
            tvDireccion=view.findViewById(R.id.tvDireccion);
            tvReferencia=view.findViewById(R.id.tvReferencia);
            ivTipoDireccion=view.findViewById(R.id.ivTipoDireccion);
            ivMenuActionsAddress=view.findViewById(R.id.ivMenuActionsAddress);
            rbtnSelected=view.findViewById(R.id.rbtnSelected);

            // The radio button ignores touches, so taps reach the row's click listener and the
            // checked state changes only through the model flags.
            rbtnSelected.setClickable(false);
            rbtnSelected.setFocusable(false);

            // The icon and the whole row call the same listener method, and the listener can tell
            // them apart only by the view passed in; the third argument is always null.
            ivMenuActionsAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onFragmentInteractionListener3.onAccionFragment(view, getAdapterPosition(),null);
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onFragmentInteractionListener3.onAccionFragment(view, getAdapterPosition(),null);
                }
            });
        }

    }

}
