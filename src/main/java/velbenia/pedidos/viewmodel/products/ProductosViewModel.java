/*
 * Passes a Boolean flag to observers through LiveData. The setter uses postValue, so it works off
 * the main thread, and only the last value posted before delivery reaches observers.
 */
package velbenia.pedidos.viewmodel.products;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ProductosViewModel extends ViewModel {

    private MutableLiveData<Boolean> actualizarDatos = new MutableLiveData<>();

    public LiveData<Boolean> getActualizarDatos(){
        return actualizarDatos;
    }

    public void setActualizarDatos(Boolean actualizar){
        actualizarDatos.postValue(actualizar);
    }
}
