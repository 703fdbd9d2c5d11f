/*
 * Plain holder of cart row widgets: name, description, price and quantity texts, a note, and
 * plus/minus buttons with quantity boxes for item and size.
 */
package velbenia.pedidos.Adapter;

import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

public class ListViewHolderCart {

    public TextView txt_name, txt_name1, txt_desc, txt_totalprice, txt_basic_price, txt_quantity,tvNotaProducto;
    public ImageButton btn_plus_size,btn_minus1_size, btn_plus, btn_minus1;
    public EditText edTextQuantity,edTextQuantitySize;

}
