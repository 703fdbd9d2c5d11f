/*
 * Shows the signed-in user's saved addresses and returns the one picked to the caller through
 * MyPreference values and RESULT_OK. On creation it reads an optional preselected id and wires the
 * list, the buttons and pull-to-refresh. It then loads the list through AddressUserTask. The
 * progressDialog field doubles as a busy flag: cargarDatos starts a request only while it is null,
 * and closeDialogProgress clears it. Row taps either select a row or open an edit/delete popup.
 * Both adding and editing go through AmAddressActivity, and the list reloads when that screen
 * returns RESULT_OK.
 */
package velbenia.pedidos.activity.address_user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Objects;

import velbenia.pedidos.Adapter.AddressAdapter;
import velbenia.pedidos.R;
import velbenia.pedidos.activity.EditProfileActivity;
import velbenia.pedidos.listener.OnFragmentInteractionListener3;
import velbenia.pedidos.model.response.ResponseVelbenia;
import velbenia.pedidos.model.response.address_user.AddressUser;
import velbenia.pedidos.restapi.rest.apitask.AddressUserTask;
import velbenia.pedidos.restapi.rest.utils.Callback;
import velbenia.pedidos.restapi.rest.utils.ErrorResponse;
import velbenia.pedidos.restapi.rest.utils.MyPreference;

/**
 * Registers itself as the popup menu's item listener, so onMenuItemClick handles the edit and
 * delete actions for the row stored in position.
 */
public class ListAddressActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener{

    private final String TAG = ListAddressActivity.class.getName();

    /**
     * Holds the rows shown in rvDirecciones and tracks which one is selected; created empty in
     * initCompopnets and filled by each successful cargarDatos.
     */
    private AddressAdapter addressAdapter;
    private RecyclerView rvDirecciones;
    private SwipeRefreshLayout srlDirecciones;
    /**
     * Non-null while a request is in flight (set by openDialogProgress, cleared by
     * closeDialogProgress), which is what cargarDatos checks before starting another load.
     */
    private ProgressDialog progressDialog;
    /**
     * position is the adapter index of the row whose menu icon was last tapped, read later by
     * onMenuItemClick; idAddressSel is the id to reselect after every load, or null when none was
     * passed in.
     */
    private Integer position,
    idAddressSel, idAddressEdit;
    /**
     * One request code serves both adding and editing, so onActivityResult cannot tell them apart
     * and simply reloads on RESULT_OK.
     */
    private final int CODE_AMDIR = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_address);

        initIntent();
        initCompopnets();
        cargarDatos();
    }

    /**
     * The id arrives as a String extra, not an int. A key present with a null value makes
     * requireNonNull throw, and non-numeric text like "abc" makes parseInt throw
     * NumberFormatException, so either would stop onCreate.
     */
    private void initIntent(){
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            if(extras.containsKey("id_address")){
                idAddressSel = Integer.parseInt( Objects.requireNonNull(extras.getString("id_address")) );
            }
        }
    }

    private void initCompopnets(){
        // getSupportActionBar() would return null if the theme has no action bar, so this line
        // depends on the layout's theme providing one.
        getSupportActionBar().hide();

        rvDirecciones = findViewById( R.id.rvListaDirecciones );
        srlDirecciones = findViewById(R.id.srlDirecciones);
        Button btnSeleccionar =  findViewById(R.id.btnSeleccionar);
        Button btnAgregar =  findViewById(R.id.btnAgregar);

        OnFragmentInteractionListener3 listener = new OnFragmentInteractionListener3() {
            @Override
            public void onAccionFragment(View v, int position, Object elemento) {
                Log.i(TAG, "onAccionFragment(View view, int position) "+v+" position "+position );
                if(v instanceof ImageView){
                    Log.i(TAG, "ImageButton");
                    if(v.getId() == R.id.ivMenuActionsAddress ){
                        ListAddressActivity.this.position = position;
                        showMenu(v);
                        return;
                    }
                }
                ListAddressActivity.this.addressAdapter.seleccionarAddress( position );
            }

            @Override
            public String obtenerArchivo() {
                return null;
            }
        };

        // Starts with an empty list so the RecyclerView can be attached right away, before the
        // asynchronous load delivers data.
        addressAdapter = new AddressAdapter(rvDirecciones, this,new ArrayList<>(), listener );
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        rvDirecciones.setLayoutManager(linearLayoutManager);
        rvDirecciones.setAdapter(addressAdapter);


        btnSeleccionar.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a selection, the choice is saved as strings through MyPreference. For
                // example, a latitude of -12.05 is stored as "-12.05" under "latitudecur". The
                // caller only receives RESULT_OK and has to read these keys itself.
                AddressUser address = addressAdapter.obtenerSeleccionado();
                if(address != null){
                    MyPreference.setValor( getApplicationContext(),"latitudecur",""+address.getLatitude() );
                    MyPreference.setValor( getApplicationContext(),"longitudecur",""+address.getLongitude() );
                    MyPreference.setValor( getApplicationContext(),"address_json",address.toString() );
                    MyPreference.setValor(getApplicationContext(),"address_id",""+address.getId() );
                    setResult(Activity.RESULT_OK);
                    finish();
                }else{
                    Toast.makeText(ListAddressActivity.this,"Debe seleccionar una dirección",Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnAgregar.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent( getApplicationContext(),  AmAddressActivity.class );
                startActivityForResult(intent, CODE_AMDIR );
            }
        });

        ImageButton ibtnVolver = findViewById(R.id.ibtnVolver);
        ibtnVolver.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // A pull-to-refresh reuses cargarDatos, which turns the spinner off at once and is skipped
        // entirely if a load is already pending.
        srlDirecciones.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                cargarDatos();
            }
        } );
    }

    /**
     * The refresh spinner is stopped first, so the progress dialog becomes the only loading
     * indicator. If progressDialog is still non-null, the whole call is skipped, so repeated
     * refreshes do not stack requests.
     */
    private void cargarDatos(){
        if(srlDirecciones != null){
            srlDirecciones.setRefreshing(false);
        }
        if( progressDialog == null ){
            openDialogProgress();
            AddressUserTask.listarDirecciones(getApplicationContext(),
                    new Callback<ResponseVelbenia>() {
                        @Override
                        public void returnResult(ResponseVelbenia response) {
                            Log.i(TAG, "response "+response);
                            closeDialogProgress();
                            // A null response or missing data/addresses leaves the current list as
                            // it was and shows no message. The selection by idAddressSel is
                            // reapplied after every successful replace because the new list
                            // carries no selection.
                            if( response != null && response.getData() != null
                                    && response.getData().getAddresses() != null ){
                                addressAdapter.setReplaceList( response.getData().getAddresses() );
                                if(idAddressSel != null){
                                    addressAdapter.seleccionarAddressById(idAddressSel);
                                }
                            }
                        }

                        @Override
                        public void returnError(Throwable error) {
                            // The dialog is closed before the error is reported, so a later
                            // refresh or retry can pass the null check in cargarDatos.
                            closeDialogProgress();
                            procesarMensajeError(error, ListAddressActivity.this);
                        }
                    }
            );
        }
    }


    private void openDialogProgress(){
        // The field is assigned inside runOnUiThread. When called from the UI thread, as in
        // onCreate or a click, that Runnable runs immediately, so progressDialog is already
        // non-null when cargarDatos proceeds.
        if(progressDialog == null)
            runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    progressDialog = new ProgressDialog(ListAddressActivity.this);
                    progressDialog.setMessage( getString(R.string.loading) );
                    progressDialog.setCancelable(true);
                    // The dialog is created even when the swipe spinner is active. In that case it
                    // is just not shown, so it still marks the request as pending.
                    if( ! srlDirecciones.isRefreshing() ){
                        progressDialog.show();
                    }
                }
        });
    }


    private void closeDialogProgress(){
        if(progressDialog != null){
            runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    if( progressDialog.isShowing() ){
                        progressDialog.dismiss();
                    }
                    // Setting the field back to null is what re-enables cargarDatos; dismissing
                    // alone would leave every later load skipped.
                    progressDialog = null;
                }
            });
        }
    }


    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == CODE_AMDIR){
            if(resultCode == Activity.RESULT_OK){
                cargarDatos();
            }
        }
    }

    public void showMenu(View v) {
        Log.i(TAG, "showMenu");
        PopupMenu popup = new PopupMenu(ListAddressActivity.this, v);
        popup.setOnMenuItemClickListener(ListAddressActivity.this);
        popup.inflate(R.menu.menu_address);
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if( item.getItemId() ==  R.id.action_edit_address){
            Intent intent = new Intent( getApplicationContext(),  AmAddressActivity.class );
            AddressUser address = addressAdapter.obtenerAddressBy(position);
            MyPreference.setValor(getApplicationContext(),"address_edit",new Gson().toJson(address));
            intent.putExtra("id_address",""+address.getId());
            startActivityForResult(intent, CODE_AMDIR );
        }else  if( item.getItemId() ==  R.id.action_delete_address){
            AddressUser address = addressAdapter.obtenerAddressBy(position);
            mostrarMensajeEliminar("Eliminar Dirección "+address.getAddress(), ListAddressActivity.this,address.getId());
        }
        return false;
    }

    /**
     * Builds a confirmation dialog from dialog_mensaje2. Only Aceptar sends the delete request
     * with the id as a string; the list is reloaded only if a non-null response comes back. Any
     * exception while building the dialog is printed and no dialog appears.
     */
    public void mostrarMensajeEliminar(String mensaje, AppCompatActivity appCompatActivity, final Integer idAddress){
        appCompatActivity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                try{
                    LayoutInflater layoutInflater =  getLayoutInflater();
                    View dialogMensaje = layoutInflater.inflate(R.layout.dialog_mensaje2, null);

                    AlertDialog.Builder builder = new AlertDialog.Builder( appCompatActivity );
                    builder.setView( dialogMensaje );

                    final Button btnAceptar = dialogMensaje.findViewById( R.id.btnAceptarDialog2 );
                    Button btnCancelar = dialogMensaje.findViewById( R.id.btnCancelarDialog2 );
                    TextView tvMensaje = dialogMensaje.findViewById( R.id.tvMensajeDialog2);
                    tvMensaje.setText(mensaje);

                    final AlertDialog alertDialog = builder.create();

                    // A transparent window background lets the inflated layout's own shape show
                    // instead of the default dialog frame.
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    btnAceptar.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ListAddressActivity.this.openDialogProgress();
                            AddressUserTask.eliminarDireccion(appCompatActivity,
                                            new Callback<ResponseVelbenia>() {
                                                @Override
                                                public void returnResult(ResponseVelbenia responseVelbenia) {
                                                    ListAddressActivity.this.closeDialogProgress();
                                                    if(responseVelbenia != null){
                                                        cargarDatos();
                                                    }else{
                                                        mostrarMensaje( "Sin respuesta del servidor.", appCompatActivity );
                                                    }
                                                }

                                                @Override
                                                public void returnError(Throwable error) {
                                                    ListAddressActivity.this.closeDialogProgress();
                                                    procesarMensajeError(error,appCompatActivity);
                                                }
                                            },
                                            String.valueOf(idAddress) );

                            // The confirmation is dismissed right after the request is queued,
                            // without waiting for the result; the progress dialog covers the wait
                            // instead.
                            alertDialog.dismiss();
                        }
                    });

                    btnCancelar.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * Dispatches by runtime type: Strings go to the String overload (String.valueOf returns
     * String, so that overload is chosen statically), Throwables go to error handling, and null or
     * any other type shows nothing.
     */
    protected void mostrarMensaje( Object mensajeObjeto, AppCompatActivity appCompatActivity ){
        Log.i(TAG, "Padre mensaje object "+mensajeObjeto );
        if(mensajeObjeto != null){
            if(mensajeObjeto instanceof String){
                mostrarMensaje( String.valueOf(mensajeObjeto), appCompatActivity );
            }else if(mensajeObjeto instanceof Throwable){
                procesarMensajeError( (Throwable) mensajeObjeto, appCompatActivity );
            }
        }
    }


    /**
     * Only negative error codes produce a message. For example, code -700 with message "M" shows
     * "M\n ERR-TIMEOUT", and -501 appends ERR-UNKNOWNHOST instead. A null response, a null code or
     * a code of zero or above is silently ignored.
     */
    protected void procesarMensajeError(Throwable e, AppCompatActivity appCompatActivity ){
        ErrorResponse errorResponse = EditProfileActivity.procesarErrorVolley(e, getApplicationContext(), TAG);
        if(errorResponse != null && errorResponse.getErrorCode() != null ){
            if( errorResponse.getErrorCode() < 0  ){
                String msgError = errorResponse.getMensaje();
                if(errorResponse.getErrorCode() == -700){
                    msgError += "\n ERR-TIMEOUT";
                } else if(errorResponse.getErrorCode() == -501){
                    msgError += "\n ERR-UNKNOWNHOST";
                }
                mostrarMensaje( msgError, appCompatActivity );
            }
        }

    }


    /**
     * Runs on the given activity's UI thread so it can be called from network callbacks. It shows
     * a single-button dialog from dialog_mensaje1 whose Aceptar only dismisses it.
     */
    public void mostrarMensaje(String mensaje, AppCompatActivity appCompatActivity){
        appCompatActivity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                try{
                    LayoutInflater layoutInflater =  getLayoutInflater();
                    View dialogMensaje = layoutInflater.inflate(R.layout.dialog_mensaje1, null);

                    AlertDialog.Builder builder = new AlertDialog.Builder( appCompatActivity );
                    builder.setView( dialogMensaje );

                    final Button btnAceptar = dialogMensaje.findViewById( R.id.btnAceptarDialog );
                    TextView tvMensaje = dialogMensaje.findViewById( R.id.tvMensajeDialog);
                    tvMensaje.setText(mensaje);

                    final AlertDialog alertDialog = builder.create();
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    btnAceptar.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

    }


}
