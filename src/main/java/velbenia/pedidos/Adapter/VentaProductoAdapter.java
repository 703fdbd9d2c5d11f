/*
 * Shows the cart lines of a sale in a RecyclerView, with the unit price, the line total and the
 * quantity for each line. Each line's unit price is parsed from getRestcurrency() and its quantity
 * from getFoodprice(). The plus and minus buttons read the unit price and the total back from the
 * row's own text and add or subtract one unit price. They write the new quantity into the list
 * item and into the static Config.cantidades map, keyed by getMenuid(). The listener then gets
 * code 3030 for a changed quantity or 3033 when a quantity reaches zero, and a tap on a row passes
 * its adapter position to the same listener.
 */
package velbenia.pedidos.Adapter;

import android.app.Activity;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import velbenia.pedidos.Getset.cartgetset;
import velbenia.pedidos.R;
import velbenia.pedidos.listener.OnFragmentInteractionListener3;
import velbenia.pedidos.utils.Config;

/**
 * CLASS: VentaProductoAdapter
 * DESCRIPCIÓN: Esta clase nos permite el manejo de una venta de un producto o servicio
 */

public class VentaProductoAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = restaurentadapter.class.getName();

    private static final int TYPE_ITEM = 1;

    private final Activity activity;
    /**
     * Holds the caller's list object itself, so addItem, setReplaceList and the button handlers
     * change the list the caller sees.
     */
    public final ArrayList<cartgetset>cartgetsetArrayList;

    private final String myMoneda;
    private OnFragmentInteractionListener3 onFragmentInteractionListener3;


    public VentaProductoAdapter(Activity activity, ArrayList<cartgetset> data, final OnFragmentInteractionListener3 onFragmentInteractionListener3, final String myMoneda) {
        this.activity = activity;
        cartgetsetArrayList = data;
        this.onFragmentInteractionListener3 = onFragmentInteractionListener3;
        this.myMoneda = myMoneda;
    }

    /**
     * Appends at the end and reports the new range: 3 items plus 2 new ones give a start of 5 - 2
     * = 3 and a count of 2. A null or empty elements list does nothing, and position is not used.
     */
    public void addItem(ArrayList<cartgetset> elements, int position) {
        if (this.cartgetsetArrayList != null && elements != null && elements.size() != 0) {
            this.cartgetsetArrayList.addAll(elements);
            notifyItemRangeInserted(this.cartgetsetArrayList.size() - elements.size(), elements.size());
        }
    }

    /**
     * Limpiar y reemplazar elementos de la lista
     * @param elements -> Nueva lista de productos
     */
    public void setReplaceList(ArrayList<cartgetset> elements) {
        // Only the adapter's list is checked for null; a null elements list would make
        // ArrayList.addAll throw a NullPointerException after the list has already been cleared.
        if (this.cartgetsetArrayList != null) {
            this.cartgetsetArrayList.clear();
            this.cartgetsetArrayList.addAll(elements);
            notifyDataSetChanged();
        }
    }

    /**
     * Obtener un producto de la lista dada su posición
     * @param id -> Posición del producto en la lista
     * @return cartgetset -> Producto en esa posición, o null si no existe
     */
    public cartgetset obtenerProductoVentaBy(int id) {
        // A negative index, a missing list or an index at or past the size all give null, so the
        // -1 position a row click can send is handled here.
        if ((id>=0) && (cartgetsetArrayList!=null) && (cartgetsetArrayList.size()>id)) {
            return cartgetsetArrayList.get(id);
        } else {
            return null;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType always returns TYPE_ITEM, so the exception can only be reached if
        // another view type is added there.
        if (viewType == TYPE_ITEM) {
            final View myView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_cart, parent, false);
            return new MyViewHolder(myView);
        }
        throw new RuntimeException("there is no type that matches the type " + viewType);
    }

    /**
     * Caches the views of one cell_cart row; the button handlers reach them through the holder
     * stored in each button's tag.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        final TextView txt_name1,txt_name,txt_desc,txt_quantity,txt_basic_price,txt_totalprice,tvNotaProducto;
        final ImageButton btn_minus1,btn_plus,btn_minus1_size,btn_plus_size;
        final EditText edTextQuantity,edTextQuantitySize;

        MyViewHolder(final View itemView) {
            super(itemView);

            txt_name1 =itemView.findViewById(R.id.txt_name1);
            txt_name =itemView.findViewById(R.id.txt_name);
            txt_desc = itemView.findViewById(R.id.txt_desc);
            txt_quantity=  itemView.findViewById(R.id.txt_quantity);
            txt_basic_price =itemView.findViewById(R.id.txt_basic_price);
            btn_minus1 = itemView.findViewById(R.id.btn_minus1);
            btn_plus = itemView.findViewById(R.id.btn_plus);

            btn_minus1_size = itemView.findViewById(R.id.btn_minus1_size);
            btn_plus_size = itemView.findViewById(R.id.btn_plus_size);

            txt_totalprice =  itemView.findViewById(R.id.txt_totalprice);
            tvNotaProducto = itemView.findViewById(R.id.tvNotaProducto);

            edTextQuantity =  itemView.findViewById(R.id.edTextQuantity);
            edTextQuantitySize =  itemView.findViewById(R.id.edTextQuantitySize);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // getAdapterPosition() can be RecyclerView.NO_POSITION (-1) while the row is
                    // being removed or laid out, and the third argument is always null.
                    onFragmentInteractionListener3.onAccionFragment(view, getAdapterPosition(), null);
                }
            });
        }
    }

    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MyViewHolder) {
            final MyViewHolder myHolder = (MyViewHolder) holder;

            if (position < cartgetsetArrayList.size()) {
                // The note is hidden first because a recycled holder may still show a service
                // row's note; only rows with getIsService() == 1 show it again, as a phone line.
                myHolder.tvNotaProducto.setVisibility(View.GONE);

                if (cartgetsetArrayList.get(position).getIsService() == 1) {
                    myHolder.tvNotaProducto.setVisibility(View.VISIBLE);
                    myHolder.tvNotaProducto.setText("Teléfono: " + cartgetsetArrayList.get(position).getNota());

                }
                // The Html.fromHtml overload with flags exists only from API 24 (N), so older
                // devices use the single-argument form.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    myHolder.txt_name1.setText(Html.fromHtml(cartgetsetArrayList.get(position).getFoodname(), Html.FROM_HTML_MODE_LEGACY));
                }else{
                    myHolder.txt_name1.setText(Html.fromHtml(cartgetsetArrayList.get(position).getFoodname()));
                }

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    myHolder.txt_desc.setText(Html.fromHtml(cartgetsetArrayList.get(position).getFooddesc(), Html.FROM_HTML_MODE_LEGACY));
                }else{
                    myHolder.txt_desc.setText(Html.fromHtml(cartgetsetArrayList.get(position).getFooddesc()));
                }

                // Precio unitario y total (precio unitario por cantidad)
                Double totalprice = Double.parseDouble(cartgetsetArrayList.get(position).getRestcurrency()) * Double.valueOf(cartgetsetArrayList.get(position).getFoodprice());
                // Unit price "2.50" with quantity "3" gives a total of 7.5 and a basic price of
                // 2.5.
                Double basicPrice = Double.parseDouble(cartgetsetArrayList.get(position).getRestcurrency());

                // Both prices are written as the currency, a space and the Config decimal format;
                // the button handlers strip myMoneda and parse with the same format, so the two
                // must stay in step.
                myHolder.txt_basic_price.setText(String.format("%s %s",myMoneda,Config.getMyDecimalFormat().format(basicPrice)));
                myHolder.txt_totalprice.setText(String.format("%s %s",myMoneda ,Config.getMyDecimalFormat().format(totalprice)));

                // The quantity field is filled straight from getFoodprice() and the size field
                // from getKg(). Both must hold integer text, because the handlers parse them with
                // Integer.valueOf.
                myHolder.edTextQuantity.setText(cartgetsetArrayList.get(position).getFoodprice());
                myHolder.edTextQuantitySize.setText(cartgetsetArrayList.get(position).getKg());

                // Each button keeps the holder as its tag so its click handler can reach the row's
                // views without capturing them.
                myHolder.btn_plus.setTag(myHolder);
                myHolder.btn_plus_size.setTag(myHolder);

                myHolder.btn_minus1.setTag(myHolder);
                myHolder.btn_minus1_size.setTag(myHolder);
                myHolder.itemView.setTag(myHolder);

                // Only rows with isService == 0 get a plus listener; other rows have it removed.
                if (cartgetsetArrayList.get(position).getIsService() == 0) {

                    myHolder.btn_plus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            synchronized(cartgetsetArrayList) {
                                MyViewHolder holder = (MyViewHolder) v.getTag();

                                // Integer.valueOf throws a NumberFormatException on empty or
                                // non-integer text, and nothing here catches it.
                                int MyQty = Integer.valueOf(holder.edTextQuantity.getText().toString()) + 1;
                                Integer.valueOf(holder.edTextQuantitySize.getText().toString());

                                String strBasicPrice = holder.txt_basic_price.getText().toString().replace(myMoneda, "").trim();
                                // If the price text does not parse, the stack trace is printed and
                                // the value stays 0, so the total does not change.
                                float basicPrice = 0f;
                                try {
                                    basicPrice = Config.getMyDecimalFormat().parse(strBasicPrice.trim()).floatValue();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                String strTotalPrice = holder.txt_totalprice.getText().toString().replace(myMoneda, "").trim();
                                float totalPrice = 0f;
                                try {
                                    totalPrice = Config.getMyDecimalFormat().parse(strTotalPrice.trim()).floatValue();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Sumamos el precio unitario al total actual
                                int rndPrice = Math.round((basicPrice + totalPrice) * 100f);

                                // The sum is rounded to cents through an int: a unit price of 2.5
                                // and a total of 7.5 give round(1000.0) = 1000, shown as 10.0 in
                                // the Config format.
                                holder.txt_totalprice.setText(String.format("%s %s", myMoneda,
                                        Config.getMyDecimalFormat().format(rndPrice / 100d)));

                                holder.edTextQuantity.setText(String.valueOf(MyQty));
                                // Storing the new quantity in the list item lets a later rebind
                                // redraw the row with it.
                                cartgetsetArrayList.get(position).setFoodprice(String.valueOf(MyQty));

                                // Every product row's menu id must already have an entry in
                                // Config.cantidades; if it does not, this is null and setFoodprice
                                // throws.
                                cartgetset currentExistingCartOrder = Config.cantidades.get(cartgetsetArrayList.get(position).getMenuid());

                                if (MyQty > 0) {
                                    currentExistingCartOrder.setFoodprice(""+MyQty);
                                    Config.cantidades.put(cartgetsetArrayList.get(position).getMenuid(), currentExistingCartOrder);
                                }

                                // Code 3030 with no view tells the listener that a quantity
                                // changed.
                                onFragmentInteractionListener3.onAccionFragment(null, 3030, null);
                            }
                        }
                    });

                } else {
                    // A recycled holder may still carry a product row's plus listener.
                    myHolder.btn_plus.setOnClickListener(null);
                }

                // Unlike the plus button, every row gets this handler, service rows included. The
                // same text-based arithmetic runs in reverse: a unit price of 2.5, a total of 7.5
                // and a quantity of 3 become 5.0 and 2.
                myHolder.btn_minus1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        synchronized(cartgetsetArrayList) {

                            MyViewHolder holder = (MyViewHolder) v.getTag();
                            String strBasicPrice = holder.txt_basic_price.getText().toString().replace(myMoneda, "").trim();
                            float basicPrice = 0f;
                            try {
                                basicPrice = Config.getMyDecimalFormat().parse(strBasicPrice.trim()).floatValue();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            String strTotalPrice = holder.txt_totalprice.getText().toString().replace(myMoneda, "").trim();
                            float totalPrice = 0f;
                            try {
                                totalPrice = Config.getMyDecimalFormat().parse(strTotalPrice.trim()).floatValue();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Log.d(TAG, "Subtotal = " + totalPrice);
                            int val1 = Integer.valueOf(holder.edTextQuantity.getText().toString());
                            Integer.valueOf(holder.edTextQuantitySize.getText().toString());
                            Log.d(TAG, "1 .. val1 = " + val1);
                            val1 = val1 - 1;
                            Log.d(TAG, "2 .. val1 = " + val1);
                            // Rounding to cents keeps float errors out of the total; 7.5 - 2.5
                            // gives round(500.0) = 500, shown as 5.0.
                            int rnd = Math.round((totalPrice - basicPrice) * 100f);
                            double totalprice = rnd / 100d;

                            // The total is rewritten before the zero check, so a quantity of 1 at
                            // 2.5 first shows 0.0.
                            holder.txt_totalprice.setText(myMoneda + " " + Config.getMyDecimalFormat().format(totalprice));
                            Log.d(TAG, "totalprice = " + totalprice);

                            cartgetset currentExistingCartOrder = Config.cantidades.get(cartgetsetArrayList.get(position).getMenuid());
                            // The entry is removed before the check and put back only when the
                            // quantity stays above zero, so a line that reaches zero leaves the
                            // map.
                            Config.cantidades.remove(cartgetsetArrayList.get(position).getMenuid());

                            Log.d(TAG, "(val1 > 0) = " + (val1 > 0));

                            // At zero the list item keeps its old quantity and the row is not
                            // removed here. The full rebind redraws every row from the list, and
                            // code 3033 goes to the listener.
                            if (val1 <= 0) {
                                notifyDataSetChanged();
                                onFragmentInteractionListener3.onAccionFragment(null, 3033, null);

                            } else {
                                // The entry read before the removal is reused, so it must not have
                                // been null.
                                currentExistingCartOrder.setFoodprice(""+val1);
                                Config.cantidades.put(cartgetsetArrayList.get(position).getMenuid(), currentExistingCartOrder);
                                holder.edTextQuantity.setText(String.valueOf(val1));
                                cartgetsetArrayList.get(position).setFoodprice(String.valueOf(val1));

                                onFragmentInteractionListener3.onAccionFragment(null, 3030, null);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of throwing.
        if (cartgetsetArrayList != null) {
            return cartgetsetArrayList.size();
        } else {
            return 0;
        }
    }

}
