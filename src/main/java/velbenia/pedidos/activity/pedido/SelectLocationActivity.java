/*
 * Lets the user pick a point on a Google map and returns its coordinates, address text and a
 * reference note to the calling screen. onCreate reads the starting point from the string extras
 * "latitud" and "longitud", then initialization wires the views and requests the map
 * asynchronously. When onMapReady runs, it configures the map, reverse-geocodes the point into the
 * address field and centres the camera there. The latitudecur/longitudecur pair is the shared
 * state: camera idle events and marker drags overwrite it, and confirming sends it back with
 * RESULT_OK, while back sends RESULT_CANCELED.
 */
package velbenia.pedidos.activity.pedido;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;
import java.util.Objects;

import velbenia.pedidos.R;
import velbenia.pedidos.activity.MainActivity;
import velbenia.pedidos.activity.PadreActivity;
import velbenia.pedidos.restapi.rest.utils.MyPreference;

public class SelectLocationActivity extends PadreActivity implements OnMapReadyCallback, GoogleMap.OnMarkerDragListener {
    private final String TAG = SelectLocationActivity.class.getName();
    /**
     * Selected point in degrees; stays 0 when the intent carries no extras, which getAddress
     * treats as no location.
     */
    private double latitudecur;
    private double longitudecur;
    private GoogleMap googleMap;
    /**
     * Last geocoded address line; it keeps its previous value when a lookup returns null.
     */
    private String address;
    private TextInputLayout txt_address_input, txt_notes_input;
    private Button btnConfirmLocation;

    private GoogleMap.OnCameraIdleListener onCameraIdleListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_location);
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("latitud")) {
                // Extras arrive as decimal strings, so "40.5" becomes 40.5 here.
                latitudecur = Double.parseDouble(Objects.requireNonNull(getIntent().getExtras().getString("latitud")));
            }
            if (getIntent().getExtras().containsKey("longitud")) {
                longitudecur = Double.parseDouble(Objects.requireNonNull(getIntent().getExtras().getString("longitud")));
            }
        }
        initialization();
    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // Only the coordinates change on drag end; the address field is not refreshed here.
        LatLng coord = marker.getPosition();
        latitudecur = coord.latitude;
        longitudecur = coord.longitude;
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            // On a null map, a toast is shown and this.googleMap stays unset.
            if (googleMap == null) {
                Toast.makeText(getApplicationContext(), getString(R.string.no_map), Toast.LENGTH_SHORT).show();
                return;
            }
            this.googleMap = googleMap;
            this.googleMap.setOnMarkerDragListener(this);
            // initializeMapViewSettings installs the camera idle listener before obtenerDireccion
            // fills the address field from the starting point.
            initializeUiSettings();
            initializeMapLocationSettings();
            initializeMapTraffic();
            initializeMapType();
            initializeMapViewSettings();
            obtenerDireccion();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even if the setup block above threw, and uses the callback's map parameter rather
        // than the field.
        try {
            LatLng myposition = new LatLng(this.latitudecur, this.longitudecur);
            // The draggable marker is added hidden, and its title is whatever address is at this
            // moment, possibly null.
            googleMap.addMarker(new MarkerOptions().position(myposition).draggable(true).title(this.address).visible(false));
            // Zoom 17 frames the point at street level.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myposition, 17.0f));
        } catch (NullPointerException | NumberFormatException e) {
            e.printStackTrace();
        }
    }


    private void initializeUiSettings() {
        googleMap.getUiSettings().setCompassEnabled(true);
        googleMap.getUiSettings().setRotateGesturesEnabled(true);
        googleMap.getUiSettings().setTiltGesturesEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
    }


    private void initializeMapLocationSettings() {
        // Returns early only when both permissions are denied; either one is enough to turn on the
        // my-location layer.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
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
        googleMap.setIndoorEnabled(false);
        googleMap.setBuildingsEnabled(false);
        configureCameraIdle();
        googleMap.setOnCameraIdleListener(onCameraIdleListener);
    }


    private void obtenerDireccion() {
        // getAddress does the geocoder lookup, and only its first result's first line is used.
        if (getAddress() != null) {
            address = getAddress().get(0).getAddressLine(0);
        }
        // The field shows the stored address even when this lookup failed, so it can show an
        // earlier point's text.
        txt_address_input.getEditText().setText(address);
    }


    private void configureCameraIdle() {
        onCameraIdleListener = new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // The stored "order_pickup" flag decides whether panning selects a location.
                boolean isOrderPickup = MyPreference.getValorAsBoolean(getApplicationContext(), "order_pickup");
                if (!isOrderPickup) {
                    // Without pickup, the map centre is the selection, so panning and then
                    // stopping picks that point and refreshes the address.
                    LatLng latLng = googleMap.getCameraPosition().target;
                    latitudecur = latLng.latitude;
                    longitudecur = latLng.longitude;
                    obtenerDireccion();
                    Log.i(TAG, "configureCameraIdle calculateAndUpdateViewDelivery");
                } else {
                    // With pickup, the camera is pulled back to the stored point, so panning
                    // cannot change the selection.
                    LatLng myposition = new LatLng(latitudecur, longitudecur);
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myposition, 17.0f));
                    obtenerDireccion();
                }
            }
        };
    }


    private List<Address> getAddress() {
        // A point with latitude or longitude exactly 0 is not looked up; for example, the default
        // 0,0 with no extras returns null.
        if (latitudecur != 0 && longitudecur != 0) {
            try {
                Geocoder geocoder;
                List<Address> addresses;
                geocoder = new Geocoder(this);
                // Asks for at most one result; any exception thrown here or in the log line is
                // caught and the method returns null.
                addresses = geocoder.getFromLocation(latitudecur, longitudecur, 1);
                Log.d("TAG", "address = " + addresses.get(0).getAddressLine(0) + ", city = " + addresses.get(0).getAddressLine(1) + ", country = " + addresses.get(0).getAddressLine(2));
                return addresses;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void initialization() {
        getSupportActionBar().hide();
        txt_address_input = findViewById(R.id.txt_address_input);
        txt_address_input.getEditText().setTypeface(MainActivity.tf_opensense_regular);

        txt_notes_input = findViewById(R.id.txt_notes_input);
        txt_notes_input.getEditText().setTypeface(MainActivity.tf_opensense_regular);

        txt_notes_input = findViewById(R.id.txt_notes_input);
        btnConfirmLocation = findViewById(R.id.btnConfirmLocation);

        // Initializes the Maps SDK before the fragment's map is requested.
        MapsInitializer.initialize(getApplicationContext());
        initilizeMap();

        btnConfirmLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button blocks a second submission; validation enables it again
                // only when a field fails, while success finishes the activity.
                if (btnConfirmLocation.isEnabled()) {
                    btnConfirmLocation.setEnabled(false);
                    validation();
                }
            }
        });

        ImageView img_DetailPage_back = findViewById(R.id.img_DetailPage_back);
        img_DetailPage_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back, from the header arrow or the system, always ends with RESULT_CANCELED and no data.
        setResult(RESULT_CANCELED);
        finish();
    }

    private void initilizeMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment);
        mapFragment.getMapAsync(this);
        findViewById(R.id.mapFragment).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on the first layout pass, so it runs once.
                findViewById(R.id.mapFragment).getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void validation() {
        // Clears errors from any earlier attempt before checking again.
        txt_address_input.setError(null);
        txt_notes_input.setError(null);

        String address_str = txt_address_input.getEditText().getText().toString();
        String reference_str = txt_notes_input.getEditText().getText().toString();
        View focusView = null;
        // Only the address is required; the reference note may be empty.
        if (address_str.length() <= 0) {
            txt_address_input.setError("Campo obligatorio.");
            focusView = txt_address_input;
        }
        if (focusView != null) {
            btnConfirmLocation.setEnabled(true);
            requestFocus(focusView);
        } else {
            Intent returnIntent = new Intent();
            // Coordinates go back as strings, so 40.5 becomes "40.5", the same form this screen
            // accepts as input.
            returnIntent.putExtra("location_latitud", "" + latitudecur);
            returnIntent.putExtra("location_longitud", "" + longitudecur);
            returnIntent.putExtra("location_address", address_str);
            returnIntent.putExtra("location_reference", reference_str);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }

    private void requestFocus(View view) {
        // The soft keyboard is forced visible only when the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
