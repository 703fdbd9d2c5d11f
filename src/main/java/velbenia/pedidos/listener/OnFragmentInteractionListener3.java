package velbenia.pedidos.listener;

import android.view.View;

/**
 * Callback from fragments and adapters to their host: an action code and an optional payload.
 */
public interface OnFragmentInteractionListener3 {

    void onAccionFragment(View v, int accion, Object obj);

    String obtenerArchivo();
}
