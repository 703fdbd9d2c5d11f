/*
 * Callback with a row position, its quantity field and an integer value.
 */
package velbenia.pedidos.Adapter;

import android.widget.EditText;

public interface CustomButtonListener {
    public void onButtonClickListener(int position,EditText editText, int value);

}
