/*
 * Lets the user pick a search center and radius on a map, then saves them as preferences and
 * returns to MainActivity. onCreate loads the saved radius and coordinates. Once fine location is
 * granted, it reads a GPS fix and builds the seek bar and the map. onMapReady moves the camera.
 * Each time the camera or a dragged marker settles, the center fields are updated, the radius
 * circle is redrawn and a background geocode fills the address fields. The save button writes
 * those fields only after a geocode has produced a country code. Without permission the activity
 * asks for it and restarts itself when it is granted.
 */
package velbenia.pedidos.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;

import java.util.List;

import velbenia.pedidos.R;
import velbenia.pedidos.activity.address_user.ListAddressActivity;
import velbenia.pedidos.restapi.rest.utils.MyPreference;
import velbenia.pedidos.utils.GPSTracker;

public class SettingPage extends AppCompatActivity implements OnMapReadyCallback,
        GoogleMap.OnMarkerDragListener {
    private final String TAG=SettingPage.class.getName();
    private ImageButton ib_back;
    private Button btn_ib_save;
    private SeekBar radius_seekBar;
    /**
     * Radius in kilometres, as shown and saved; it is turned into metres only when the circle is
     * drawn.
     */
    private int radius;
    private final int defaultRadius=100;
    TextView txt_radius;
    RelativeLayout rl_distance;
    /**
     * Request codes that tell the two permission requests apart in onRequestPermissionsResult.
     */
    final private int PERMISSION_REQUEST_CODE = 1001,PERMISSION_REQUEST_CODE_STORAGE = 10011;
    final private String[] permission_location = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    final private String[] permission_storage = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Current map center; 0 means no position yet, and getAddress and actualizarRadio do nothing
     * while the latitude is 0.
     */
    private double latitudecur,longitudecur ;
    /**
     * Filled from the first geocoder result by getAddress on a background thread; countryCode also
     * serves as the readiness flag the save button checks.
     */
    private String address,city,country,countryName,countryCode,cityName,stateName,subLocalityName;
    private GoogleMap googleMap;
    private GoogleMap.OnCameraIdleListener onCameraIdleListener;
    private String direccionCompleta;
    private String oldCity;
    private String oldCityId;
    /**
     * Coordinates written by an earlier save, or 0.0 when none exist; onMapReady moves to them
     * after the GPS fix, so they win.
     */
    private double longitudecurOld,latitudecurOld;
    private Button btnSeleccionarDireccion;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_page);
        getSupportActionBar().hide();
        ib_back = findViewById(R.id.ib_back);
        btn_ib_save = findViewById(R.id.btn_ib_save);
        btnSeleccionarDireccion = findViewById(R.id.btnSeleccionarDireccion);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Save does nothing until a geocode succeeds, because getAddress sets countryCode to null
        // before each lookup and sets it again only from a result. A tap during a lookup, or after
        // one that failed, is ignored.
        btn_ib_save.setOnClickListener(new View.OnClickListener() {
                      public void onClick(View v) {
                          if(countryCode !=null){
                              if(btn_ib_save.isEnabled()){
                                  // Disabling the button before writing stops a second tap from
                                  // saving and opening MainActivity twice before finish takes
                                  // effect.
                                  btn_ib_save.setEnabled(false);
                                  // Numbers are stored as strings; getSharedPref and onCreate read
                                  // them back with Integer.parseInt and Double.parseDouble.
                                  MyPreference.setValor(getApplicationContext(),"latitudecur",""+latitudecur);
                                  MyPreference.setValor(getApplicationContext(),"longitudecur",""+longitudecur);
                                  MyPreference.setValor(getApplicationContext(),"address_name",address);
                                  MyPreference.setValor(getApplicationContext(),"countryName",countryName);
                                  MyPreference.setValor(getApplicationContext(),"countryCode",countryCode);
                                  MyPreference.setValor(getApplicationContext(),"cityName",cityName);
                                  MyPreference.setValor(getApplicationContext(),"stateName",stateName);
                                  MyPreference.setValor(getApplicationContext(),"radius",""+radius);
                                  Intent i = new Intent(SettingPage.this, MainActivity.class);
                                  i.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                                  startActivity(i);
                                  finish();
                              }
                          }
                      }
                });

        // Users with an access token go to the address list, passing the saved address id if there
        // is one; request code 3201 is matched in onActivityResult. Without a token they go to
        // Login with key "setting", and this screen closes.
        btnSeleccionarDireccion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MyPreference.getAccessToken(getApplicationContext()) !=null){
                    // salvar el retorno de la pantalla de direcciones
                    Intent i = new Intent(getApplicationContext(), ListAddressActivity.class);
                    if(MyPreference.getValor(getApplicationContext(),"address_id") !=null){
                        i.putExtra("id_address",MyPreference.getValor(getApplicationContext(),"address_id"));
                    }
                    startActivityForResult(i,3201);
                }else {
                    Intent intent = new Intent(getApplicationContext(), Login.class);
                    intent.putExtra("key", "setting");
                    startActivity(intent);
                    finish();
                }
            }

        });

        // Zero marks "no saved position"; the non-zero checks in onMapReady depend on this.
        longitudecurOld=0.0;
        latitudecurOld=0.0;

        if(MyPreference.getValor(getApplicationContext(),"latitudecur")!=null){
            latitudecurOld = Double.parseDouble(MyPreference.getValor(getApplicationContext(),"latitudecur"));
        }

        if(MyPreference.getValor(getApplicationContext(),"longitudecur")!=null){
            longitudecurOld = Double.parseDouble(MyPreference.getValor(getApplicationContext(),"longitudecur"));
        }




        MainActivity.changeStatsBarColor(this);
        getSharedPref();
        getIntents();
        // Only fine location is checked. Without it, neither the GPS read nor the view and map
        // setup runs here, and the screen waits for the permission result, which restarts the
        // activity on a grant.
        if(checkPermission()){
            gettingLocation();
            initView();
        }else {
            requestPermission();
        }

    }

    /**
     * Falls back to defaultRadius, 100 km, when no radius has been saved yet.
     */
    private void getSharedPref(){
        if(MyPreference.getValor(getApplicationContext(),"radius")!=null){
            radius=Integer.parseInt(MyPreference.getValor(getApplicationContext(),"radius"));
        }else {
            radius=defaultRadius;
        }
        Log.i(TAG,"Radius = "+radius);
    }
    private void initView() {
        Log.i(TAG,"initview");
        TextView txt_title;
        rl_distance = findViewById(R.id.rl_distance);
        txt_title = findViewById(R.id.txt_title);
        txt_title.setTypeface(MainActivity.tf_opensense_regular);
        txt_radius = findViewById(R.id.txt_radius);
        txt_radius.setTypeface(MainActivity.tf_opensense_regular);
        radius_seekBar = findViewById(R.id.radius_seekBar);
        // Turns the saved radius into a seek bar position by inverting the formula in
        // onProgressChanged: progress = round(log base 1.667 of radius/0.603) − 1. For 100 km,
        // 100/0.603 ≈ 165.8, and its log to base 1.667 ≈ 10.0, so the bar is set to 9.
        double x=radius/0.603;
        double base=1.667;
        int progres=(int)Math.round(Math.log(x)/Math.log(base));
        radius_seekBar.setProgress(progres-1);
        txt_radius.setText(radius +" Km");
        // perform seek bar change listener event used for getting the progress value
        radius_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progressChangedValue, boolean fromUser) {
                // Maps bar position p to radius = round(1.667^(p+1) × 0.603) km. p = 0 gives 1 km;
                // p = 9 gives 99.9, rounded to 100, which matches the inverse above. The +1 here
                // and the −1 above must change together, or the saved radius drifts each time the
                // screen opens.
                double x=Math.pow(base,(progressChangedValue+1))*(0.603);
                radius=(int)Math.round(x);
                txt_radius.setText(radius +" Km");
                Log.i(TAG,"radius calc "+radius+" , "+x);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            // The text follows every step, but the circle is redrawn only when the drag ends,
            // which keeps map clears to one per gesture.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                actualizarRadio();
            }
        });

        // Initializes the Maps SDK before the fragment's map is requested.
        MapsInitializer.initialize(getApplicationContext());
        initilizeMap();

    }


    /**
     * Whether a latitude was ever saved decides where back leads: MainActivity if it was,
     * otherwise the intro flow.
     */
    @Override
    public void onBackPressed() {

        if(MyPreference.getValor(getApplicationContext(),"latitudecur")!=null){
            Intent i = new Intent(this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            startActivity(i);
        }else {
            Intent i = new Intent(this, IntroActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            startActivity(i);
        }
        // close this activity
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful return from the address list leaves this screen the same way back does.
        if(resultCode == RESULT_OK && requestCode == 3201){
            onBackPressed();
        }
    }

    private void getIntents() {

    }

    private void initilizeMap() {

        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment);

        // onMapReady receives the map later. googleMap stays null until then, and actualizarRadio
        // checks for that.
        supportMapFragment.getMapAsync(this);

        final View mapView = findViewById(R.id.mapFragment);
        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });


    }
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // manipulates the map once available
        Log.i(TAG,"Map ready");
        // A failure in the setup steps is printed and skipped, and the camera moves below still
        // run.
        try{
            if (googleMap == null) {
                Toast.makeText(getApplicationContext(), getString(R.string.no_map), Toast.LENGTH_SHORT).show();
                return;
            }
            // Kept in the field because the listeners and the initialize helpers read
            // this.googleMap rather than the parameter.
            this.googleMap = googleMap;
            this.googleMap.setOnMarkerDragListener(this);
            initializeUiSettings();
            initializeMapLocationSettings();
            initializeMapTraffic();
            initializeMapType();
            initializeMapViewSettings();
        }catch (Exception e){
            e.printStackTrace();
        }

        // The camera goes first to the GPS fix, then, if one exists, to the saved position, so the
        // saved one ends up in view. The camera-idle event that follows sets the center, draws the
        // circle and starts the geocode.
        try{
            if(latitudecur!=0 && longitudecur!=0)
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitudecur,longitudecur),17f));
        }catch (NullPointerException|NumberFormatException e){
            e.printStackTrace();
        }
        try{
            if(latitudecurOld!=0 && longitudecurOld!=0)
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitudecurOld,longitudecurOld),17f));
        }catch (NullPointerException|NumberFormatException e){
        }
    }
    private void initializeUiSettings() {
        googleMap.getUiSettings().setCompassEnabled(true);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        googleMap.getUiSettings().setTiltGesturesEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
    }
    /**
     * Turns on the my-location layer only when fine or coarse location is granted; otherwise it
     * stays off.
     */
    private void initializeMapLocationSettings() {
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
        googleMap.setIndoorEnabled(true);
        googleMap.setBuildingsEnabled(false);
        // The idle listener has to be built before it is registered on the map.
        configureCameraIdle();
        googleMap.setOnCameraIdleListener(onCameraIdleListener);
    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onMarkerDrag(Marker marker) {
        LatLng markerLocation = marker.getPosition();
        System.out.println("LatitudenLongitude:" + markerLocation.latitude + " " + markerLocation.longitude);
    }

    /**
     * Follows the same steps as the camera-idle path, with the marker's final position as the new
     * center.
     */
    @Override
    public void onMarkerDragEnd(Marker marker) {
        LatLng markerLocation = marker.getPosition();
        latitudecur=markerLocation.latitude;
        longitudecur= markerLocation.longitude;
        actualizarRadio();
        // Geocoding blocks on the network, so it runs on a new thread, as in onCameraIdle.
        new Thread(() -> getAddress()).start();
    }

    private void configureCameraIdle() {
        // After every pan, zoom or programmatic move, the camera target becomes the current
        // center.
        onCameraIdleListener = new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                LatLng latLng = googleMap.getCameraPosition().target;
                latitudecur=latLng.latitude;
                longitudecur=latLng.longitude;
                actualizarRadio();
                // The lookup blocks on the network, so it runs off the UI thread.
                new Thread(() -> getAddress()).start();
            }
        };
    }
    /**
     * Callers ignore the return value; what matters is the fields it fills. It asks the Geocoder
     * for at most one result and reads only the first. Any exception, including one from an empty
     * result list, is printed and leaves countryCode null, which keeps save blocked. Returns null
     * when a coordinate is 0 or the lookup fails.
     */
    private List<Address> getAddress() {
        if (latitudecur != 0 && longitudecur != 0) {
            try {
                // Cleared before the lookup, so save stays blocked until this lookup produces a
                // code.
                countryCode=null;

                Geocoder coder = new Geocoder(this);
                List<Address> addresses;

                addresses = coder.getFromLocation(latitudecur, longitudecur, 1);

                address= addresses.get(0).getAddressLine(0);
                city = addresses.get(0).getAddressLine(1);
                country = addresses.get(0).getAddressLine(2);
                countryName=addresses.get(0).getCountryName();
                countryCode=addresses.get(0).getCountryCode();
                cityName=addresses.get(0).getLocality();
                stateName=addresses.get(0).getAdminArea();
                subLocalityName=addresses.get(0).getSubLocality();

                Log.d(TAG, "getAddress address = " + address +", city = " + city +", country = " + country);
                Log.d(TAG, "getAddress address2 countryName = " + countryName+", countryCode = " + countryCode +", cityName = " + cityName+", stateName = " + stateName+", subLocalityName = " + subLocalityName);
                Log.d(TAG, "getAddress address3 " + new Gson().toJson(addresses.get(0).getExtras()));

                return addresses;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * A grant of coarse location alone counts as not granted here.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Asks for location and storage separately; each answer arrives in onRequestPermissionsResult
     * under its own code.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, permission_location, PERMISSION_REQUEST_CODE);
        ActivityCompat.requestPermissions(this, permission_storage, PERMISSION_REQUEST_CODE_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0) {
                // On grant the activity restarts, so onCreate runs again with permission present.
                // On denial both requests are made again, unless the system no longer asks.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent=new Intent(this,SettingPage.class);
                    startActivity(intent);
                    finish();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    requestPermission();
                }
            }
        }

        // A storage grant also restarts the screen, even if location was refused; onCreate then
        // checks location again.
        if (requestCode == PERMISSION_REQUEST_CODE_STORAGE) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent=new Intent(this,SettingPage.class);
                    startActivity(intent);
                    finish();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    requestPermission();
                }
            }
        }
    }
    /**
     * When the tracker reports it can supply a location, its coordinates become the current
     * center. Otherwise its settings alert is shown, and the center stays at 0.
     */
    private void gettingLocation() {
        Log.i(TAG,"getting location");
        GPSTracker gpsTracker=new GPSTracker();
        gpsTracker.init(SettingPage.this);
        if(gpsTracker.canGetLocation()){
            try{
                double latitude=gpsTracker.getLatitude();
                double longitude=gpsTracker.getLongitude();
                latitudecur=latitude;
                longitudecur=longitude;
                Log.i(TAG," latitud "+latitude +" longitud "+longitude);
                gpsTracker.stopUsingGPS();
            }catch (NumberFormatException e){
                e.printStackTrace();
            }

        }else {
            gpsTracker.showSettingsAlert();
        }

    }



    /**
     * Clears everything drawn on the map so that only one circle remains, then draws it around the
     * current center. The radius is turned from km to metres: 100 km gives 100000 m.
     */
    private void actualizarRadio(){
        // Nothing is drawn before the map is ready; onMapReady's camera move draws it then.
        if(latitudecur!=0.0 && googleMap!=null) {
            googleMap.clear();
            googleMap.addCircle(new CircleOptions().center(new LatLng(latitudecur,longitudecur))
                    .radius(1000d*radius)
                    .strokeColor(getResources().getColor(R.color.color_fondo_3)));
        }
    }


}
