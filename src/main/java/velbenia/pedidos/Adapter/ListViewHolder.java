/*
 * Plain holder of a product row's text fields, quantity box and plus/minus buttons.
 */
package velbenia.pedidos.Adapter;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

class ListViewHolder {

    public TextView txt_name, txt_desc, txt_price;
    public EditText edTextQuantity;
    public Button btn_plus, btn_minus;
}
