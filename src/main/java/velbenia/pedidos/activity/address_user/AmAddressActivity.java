/*
 * Runs a screen for creating or editing a user's address by picking a point on a Google map,
 * filling the address field by reverse geocoding the map centre, and handing the form to
 * AddressUserTask. onCreate checks fine location permission, and initComponents runs either at
 * once or from onRequestPermissionsResult once it is granted; it reads a GPS fix, wires the type
 * and save buttons, loads a stored address when an id was passed, and starts the map. The camera
 * idle listener keeps latitudecur and longitudecur equal to the map centre, and validarFormulario
 * packs them with the form text into an AddressUser. The task answers through returnResult or
 * returnError, which either finish with RESULT_OK or enable the save button again.
 */
package velbenia.pedidos.activity.address_user;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.util.List;

import velbenia.pedidos.R;
import velbenia.pedidos.activity.PadreActivity;
import velbenia.pedidos.model.response.ResponseVelbenia;
import velbenia.pedidos.model.response.address_user.AddressUser;
import velbenia.pedidos.restapi.rest.apitask.AddressUserTask;
import velbenia.pedidos.restapi.rest.utils.Callback;
import velbenia.pedidos.restapi.rest.utils.MyPreference;
import velbenia.pedidos.utils.GPSTracker;

public class AmAddressActivity extends PadreActivity implements OnMapReadyCallback,
        Callback<ResponseVelbenia> {

    private final String TAG = AmAddressActivity.class.getName();

    /**
     * Matched in onRequestPermissionsResult so that only the answer to this screen's own request
     * starts the components.
     */
    private final int PERMISSION_REQUEST_CODE = 1001;
    /**
     * Both permissions are requested, but checkPermission and onRequestPermissionsResult look only
     * at fine location, so coarse location alone never starts the screen.
     */
    private final String permission_location[] = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * The cur pair holds the point that will be saved. It starts from the GPS fix, may be replaced
     * by a loaded address, and then follows the map centre each time the camera stops. The Old
     * pair is set only from a loaded address and stays 0 otherwise, which onMapReady reads as no
     * stored position. The cur pair is written on the UI thread and read on the geocoding worker
     * thread.
     */
    private double latitudecur, longitudecur, latitudecurOld, longitudecurOld;
    private GoogleMap googleMap;
    private TextInputLayout tilAddress; // dirección completa con calle y número o referencia bien visible
    private TextInputLayout tilNotas; // nota o referencia para llegar al destino


    private Button btnHome, btnOffice, btnHotel, btnOtro, btnGuardarDireccion;
    private String typeAddress; // Tipo de dirección: home|office|hotel|other
    /**
     * Non-null only when the intent carried "id_address"; it switches the screen into edit mode
     * and is parsed with Integer.parseInt in validarFormulario.
     */
    private String idDireccion;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_am_address);

        // Blank until initComponents selects home, so a form saved before the buttons are wired
        // has no type.
        typeAddress = "";
        settingActivity();
        // Without permission no views are looked up and no listeners are set until the permission
        // result arrives.
        if (checkPermission()) {
            initComponents();
        } else {
            requestPermission();
        }
    }

    private void settingActivity() {
        getSupportActionBar().hide();
        Bundle bundle = getIntent().getExtras();
        if (bundle!= null){
            if (bundle.containsKey("id_address")){
                idDireccion = bundle.getString("id_address");
            }
        }
    }

    private void initComponents() {
        // The GPS fix is read first so cargarDatos can overwrite it with a stored point and the
        // map later centres on whichever value is left.
        gettingLocation();

        ImageButton ibtnVolver = findViewById(R.id.ibtnVolver);
        tilAddress = findViewById(R.id.tilAddress);
        tilNotas = findViewById(R.id.tilNotas);
        btnHome = findViewById(R.id.btnHome);
        btnOffice = findViewById(R.id.btnOffice);
        btnHotel = findViewById(R.id.btnHotel);
        btnOtro = findViewById(R.id.btnOtro);
        btnGuardarDireccion = findViewById(R.id.btnGuardarDireccion);

        ibtnVolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Each type handler disables its own button and enables the other three, so the disabled
        // button marks the current type and exactly one is disabled after any of them runs.
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                typeAddress = "home";
                btnHome.setEnabled(false);
                btnOffice.setEnabled(true);
                btnHotel.setEnabled(true);
                btnOtro.setEnabled(true);
            }
        });

        btnOffice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                typeAddress = "office";
                btnOffice.setEnabled(false);
                btnHome.setEnabled(true);
                btnHotel.setEnabled(true);
                btnOtro.setEnabled(true);
            }
        });

        btnHotel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                typeAddress = "hotel";
                btnHotel.setEnabled(false);
                btnOffice.setEnabled(true);
                btnHome.setEnabled(true);
                btnOtro.setEnabled(true);
            }
        });

        btnOtro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                typeAddress = "other";
                btnOtro.setEnabled(false);
                btnOffice.setEnabled(true);
                btnHotel.setEnabled(true);
                btnHome.setEnabled(true);
            }
        });

        btnGuardarDireccion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the button before validating means a second tap is ignored while a
                // create or update request is in flight; a failed validation or request enables
                // it again.
                if (btnGuardarDireccion.isEnabled()){
                    btnGuardarDireccion.setEnabled(false);
                    // Returns null when a required field is empty, after showing the field errors.
                    AddressUser address = validarFormulario();
                    if (address == null){
                        btnGuardarDireccion.setEnabled(true);
                    } else {
                        openDialogProgress(AmAddressActivity.this);
                        // The id is set only from idDireccion, so an update happens only in edit
                        // mode; the Integer id is turned into a string for the task.
                        if (address.getId() != null) { // si se envía id se va a actualizar su información
                            AddressUserTask.actualizarDireccion(getApplicationContext(),
                                    address, address.getId() + "", AmAddressActivity.this);
                        } else { // si no se envía id es una dirección nueva
                            AddressUserTask.crearDireccion(getApplicationContext(), address, AmAddressActivity.this);
                        }
                    }
                }
            }
        });

        // Home is the default type. It is selected before cargarDatos, so a loaded type replaces
        // it.
        btnHome.callOnClick();
        // In edit mode the address is read as JSON from the preference key "address_edit", not
        // from the intent, and cargarDatos returns early if it decodes to null.
        if (idDireccion!= null){
            Gson gson = new Gson();
            String data = MyPreference.getValor(getApplicationContext(), "address_edit");
            AddressUser addressUser = gson.fromJson(data, AddressUser.class);
            cargarDatos(addressUser);
        }

        // Initialised before initilizeMap requests the map.
        MapsInitializer.initialize(this.getApplicationContext());
        initilizeMap();
    }

    /**
     * Copies only non-null fields into the form. Each coordinate goes into both pairs, so the map
     * can centre on the stored point. A type string that matches no case leaves home, the default,
     * selected.
     */
    private void cargarDatos(AddressUser addressUser) {
        if (addressUser == null){
            return;
        }
        if (addressUser.getAddress() != null){
            if (tilAddress.getEditText() != null){
                tilAddress.getEditText().setText(addressUser.getAddress());
            }
        }

        if (addressUser.getNotes() != null){
            if (tilNotas.getEditText() != null){
                tilNotas.getEditText().setText(addressUser.getNotes());
            }
        }

        if (addressUser.getLatitude() != null){
            latitudecur = addressUser.getLatitude();
            latitudecurOld = addressUser.getLatitude();
        }

        if (addressUser.getLongitude() != null){
            longitudecur = addressUser.getLongitude();
            longitudecurOld = addressUser.getLongitude();
        }

        if (addressUser.getType() != null){
            String type = addressUser.getType();
            switch (type){
                case "home":
                    btnHome.callOnClick();
                    break;
                case "office":
                    btnOffice.callOnClick();
                    break;
                case "hotel":
                    btnHotel.callOnClick();
                    break;
                case "other":
                    btnOtro.callOnClick();
                    break;
            }
        }
    }

    private void initilizeMap() {
        // getMapAsync returns at once and calls onMapReady later, so the map is not usable until
        // then.
        SupportMapFragment mapFragmentDir = (SupportMapFragment) getSupportFragmentManager().findFragmentById
                (R.id.mapFragmentDir);
        mapFragmentDir.getMapAsync(this);

        // The listener removes itself on the first layout pass and does nothing else.
        findViewById(R.id.mapFragmentDir).getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        findViewById(R.id.mapFragmentDir).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // An exception in the setup calls is printed and does not stop the camera moves below.
        try {
            if (googleMap == null) {
                Toast.makeText(getApplicationContext(), getString(R.string.no_map), Toast.LENGTH_SHORT).show();
                return;
            }

            this.googleMap = googleMap;

            // Initialization
            initializeUiSettings();
            initializeMapLocationSettings();
            initializeMapTraffic();
            initializeMapType();
            initializeMapViewSettings();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The first move centres on the cur pair at zoom 17. The second runs only when both stored
        // coordinates are non-zero, so a new address stays on the GPS fix. When a loaded address
        // set both pairs to the same point, the second move repeats the first.
        try {
            // Center Map on provided Location
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitudecur, longitudecur), 17));
        } catch (NullPointerException  | NumberFormatException npe) {
        }
        try {
            // Center Map on provided Location
            if(latitudecurOld != 0 && longitudecurOld != 0)
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitudecurOld, longitudecurOld), 17));
        } catch (NullPointerException  | NumberFormatException npe) {
        }

    }

    private void initializeUiSettings() {
        googleMap.getUiSettings().setCompassEnabled(true);
        // Users cannot rotate the map, although tilt, zoom controls and the my-location button
        // stay available.
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        googleMap.getUiSettings().setTiltGesturesEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
    }

    private void initializeMapLocationSettings() {
        // The my-location layer is enabled only when at least one location permission is granted,
        // since setMyLocationEnabled needs one.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        googleMap.setMyLocationEnabled(true);
    }

    private void initializeMapTraffic() {
        googleMap.setTrafficEnabled(false);
    }

    private void initializeMapType() {
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    private void initializeMapViewSettings() {
        googleMap.setIndoorEnabled(true);
        googleMap.setBuildingsEnabled(false);
        // The listener must be built before it is registered on the next line, or a null listener
        // would be set.
        configureCameraIdle();
        googleMap.setOnCameraIdleListener(onCameraIdleListener);
    }

    private GoogleMap.OnCameraIdleListener onCameraIdleListener;

    private void configureCameraIdle() {
        onCameraIdleListener = new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // The target is the map centre, so the saved point is wherever the user leaves the
                // map, not the GPS fix. This also fires after the moveCamera calls in onMapReady.
                LatLng latLng = googleMap.getCameraPosition().target;
                latitudecur = latLng.latitude;
                longitudecur = latLng.longitude;
                // The lookup blocks on the network, so it runs off the UI thread.
                new Thread(() -> getAddress()).start();
            }
        };
    }

    private void getAddress(){
        // Both fields default to 0, so a missing fix skips the lookup. A point with either
        // coordinate exactly 0 is skipped as well.
        if(latitudecur != 0 && longitudecur != 0){
            try {
                Geocoder geocoder = new Geocoder(this);
                // Geocoder blocks while it looks up the address, so this runs on a worker thread
                // started by the camera idle callback. An empty result makes get(0) throw, and
                // that exception and any I/O failure both land in the catch below, leaving the
                // field unchanged.
                List<Address> addresses = geocoder.getFromLocation(latitudecur, longitudecur, 1);

                // Only the first result's first address line reaches the form; the other values
                // are only logged.
                String address = addresses.get(0).getAddressLine(0);
                String city = addresses.get(0).getAddressLine(1);
                String country = addresses.get(0).getAddressLine(2);

                String countryName = addresses.get(0).getCountryName();
                String countryCode = addresses.get(0).getCountryCode();
                String cityName = addresses.get(0).getLocality();
                String stateName = addresses.get(0).getAdminArea();
                String subLocalityName = addresses.get(0).getSubLocality();

                Log.d(TAG, "am getAddress address = "+address+", city = "+city+", country = "+country);
                Log.d(TAG, "am getAddress address2 countryName = "+countryName+", countryCode = "+countryCode+", cityName = "+cityName+", stateName = "+stateName+", subLocalityName = "+subLocalityName);
                Log.d(TAG, "am getAddress address3 "+addresses.get(0).toString());
                Log.d(TAG, "am getAddress address3 "+addresses.get(0).getThoroughfare());
                Log.d(TAG, "am getAddress address3 "+addresses.get(0).getFeatureName());
                Log.d(TAG, "am getAddress address3 "+addresses.get(0).getPremises());
                Log.d(TAG, "am getAddress address3 "+addresses.get(0).getSubThoroughfare());

                // setText must run on the UI thread. Each camera stop overwrites whatever is in
                // the field, including a loaded or typed address.
                if (tilAddress.getEditText() != null){
                    runOnUiThread(() -> tilAddress.getEditText().setText(address));
                }

            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Only fine location is checked, matching the grant check in onRequestPermissionsResult.
     */
    private boolean checkPermission() {
        int permisLocation = ContextCompat.checkSelfPermission(
                getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        return permisLocation == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(AmAddressActivity.this,
                permission_location,
                PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, which matches ACCESS_FINE_LOCATION, the first entry in
        // permission_location. A denial asks again while the system still shows the request, so
        // initComponents runs only once fine location is granted.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0) {
            // If the user has chosen not to be asked again, neither branch runs and the screen
            // stays with no views wired.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initComponents();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                requestPermission();
            }
        }
    }

    /**
     * Coordinates, type and the edit id are copied with no checks. Both text fields are always
     * checked, so both errors can show at once, and old errors are cleared first. Text is tested
     * trimmed but stored untrimmed. Example: address "  " and notes "Puerta azul" give an address
     * error and null, while address " Calle 5 " is stored with its spaces.
     */
    private AddressUser validarFormulario() {
        boolean valido = true;
        AddressUser direccionUsuario = new AddressUser();
        direccionUsuario.setLatitude(latitudecur);
        direccionUsuario.setLongitude(longitudecur);
        direccionUsuario.setType(typeAddress);
        if (idDireccion!= null){
            // Integer.parseInt throws NumberFormatException for an id that is not a plain integer.
            direccionUsuario.setId(Integer.parseInt(idDireccion));
        }

        if (tilAddress.getEditText() != null) {
            tilAddress.setError(null);
            if (!tilAddress.getEditText().getText().toString().trim().isEmpty()) {
                direccionUsuario.setAddress(tilAddress.getEditText().getText().toString());
            } else {
                valido = false;
                tilAddress.setError("La Dirección es requerida.");
            }
        } else {
            // A missing EditText fails validation without showing any error.
            valido = false;
        }

        if (tilNotas.getEditText() != null) {
            tilNotas.setError(null);
            if (tilNotas.getEditText().getText().toString().trim().isEmpty()) {
                valido = false;
                tilNotas.setError(getString(R.string.refencia_reque));
            } else {
                direccionUsuario.setNotes(tilNotas.getEditText().getText().toString());
            }
        } else {
            valido = false;
        }
        if (valido) {
            return direccionUsuario;
        } else {
            return null;
        }
    }

    private void gettingLocation() {
        // Coordinates are read only when the tracker reports it can locate. Otherwise
        // showSettingsAlert is called and the coordinates keep their earlier values, 0 on the
        // first run, which makes getAddress skip its lookup.
        GPSTracker tracker = new GPSTracker();
        tracker.init(this);
        if (tracker.canGetLocation()) {
            try {
                latitudecur = tracker.getLatitude();
                longitudecur = tracker.getLongitude();
                // Called after both values are read, so one fix is taken per initComponents.
                tracker.stopUsingGPS();
            }catch (NumberFormatException nfe){
                nfe.printStackTrace();
            }
        } else {
            tracker.showSettingsAlert();
        }
    }

    @Override
    public void returnResult(ResponseVelbenia data) {
        Log.i(TAG, "response "+data);
        closeDialogProgress(this);
        // Only a response carrying an address id closes the screen with RESULT_OK. Any other
        // response dismisses the progress dialog and leaves the form open to be sent again.
        if (data != null && data.getData()!= null && data.getData().getAddressId()!= null){
            setResult(RESULT_OK);
            finish();
        } else {
            btnGuardarDireccion.setEnabled(true);
        }
    }

    @Override
    public void returnError(Throwable error) {
        // A failed request dismisses the progress dialog and lets the form be sent again.
        closeDialogProgress(this);
        btnGuardarDireccion.setEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // Both the system back button and ibtnVolver end here, and the screen closes even while a
        // save request is still in flight.
        setResult(RESULT_CANCELED);
        finish();
    }
}
