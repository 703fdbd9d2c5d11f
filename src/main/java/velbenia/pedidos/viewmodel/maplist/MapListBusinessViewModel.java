/*
 * Holds a list of restaurentGetSet entries in LiveData so observers always receive the most recent
 * list.
 */
package velbenia.pedidos.viewmodel.maplist;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import velbenia.pedidos.Getset.restaurentGetSet;

public class MapListBusinessViewModel extends ViewModel {

    private MutableLiveData<List<restaurentGetSet>> mapListBusiness = new MutableLiveData<List<restaurentGetSet>>();

    public LiveData<List<restaurentGetSet>> getMaplistBusiness(){
        return mapListBusiness;
    }

    public void setMapListBusiness(List<restaurentGetSet> listBusiness){
        // postValue can be called from any thread, and if several posts land before delivery,
        // observers get only the last list.
        mapListBusiness.postValue(listBusiness);}

}
