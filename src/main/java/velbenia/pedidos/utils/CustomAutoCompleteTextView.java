/*
 * Autocomplete field that fills the box with a chosen suggestion's "description" entry instead of
 * the map's toString output.
 */
package velbenia.pedidos.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import java.util.HashMap;

public class CustomAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public CustomAutoCompleteTextView(Context context, AttributeSet set){
        super(context, set);
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        /** Each item in the autocompletetextview suggestion list is a hashmap object */
        HashMap<String, String> hm = (HashMap<String, String>) selectedItem;
        // A suggestion that is not a HashMap throws ClassCastException. A map without this key
        // yields null.
        return hm.get("description");
    }

}
