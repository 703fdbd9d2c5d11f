/*
 * Shows businesses from a view model shared at activity scope as markers on a Google map.
 * onCreateView starts the MapView, asks for the map asynchronously and observes the view model's
 * list. onMapReady configures the map and draws whatever list is already there. Each draw clears
 * the map, copies the list and adds one marker per business. Each marker packs the business's
 * fields into a ":"-joined title and a "-:"-joined snippet, and the camera is refit after each
 * marker. The info window adapter splits the snippet back into fields to fill a cell layout.
 * Tapping a window splits the title to open the detail page. Drawing happens only while the host
 * is attached and the map is ready.
 */
package velbenia.pedidos.fragment.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import velbenia.pedidos.Getset.CustomMarker;
import velbenia.pedidos.Getset.restaurentGetSet;
import velbenia.pedidos.R;
import velbenia.pedidos.activity.DetailPage;
import velbenia.pedidos.activity.MainActivity;
import velbenia.pedidos.listener.OnFragmentInteractionListener3;
import velbenia.pedidos.restapi.rest.utils.MyPreference;
import velbenia.pedidos.utils.ConnectionDetector;
import velbenia.pedidos.viewmodel.maplist.MapListBusinessViewModel;

public class MapListBusinessFragment extends Fragment implements View.OnClickListener,
        OnMapReadyCallback {

    /**
     * Log tag, the fully qualified class name.
     */
    private final String TAG = MapListBusinessFragment.class.getName();
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Copy of the latest observed list, from which the markers are built; it is cleared and
     * refilled on every draw.
     */
    private ArrayList<restaurentGetSet> restaurentlist;
    /**
     * The host activity, set in onAttach and nulled in onDetach; most methods here treat null as
     * detached and do nothing.
     */
    private OnFragmentInteractionListener3 mListener;
    /**
     * Maps each business position to its map marker; the camera fit reads positions from the keys.
     * It is created in onCreateView only when online, otherwise lazily by setUpMarkersHashMap.
     */
    private HashMap<CustomMarker, Marker> markersHashMap;
    private MapView mMapView;
    /**
     * Iterator over markersHashMap, replaced on each camera fit.
     */
    private Iterator<Map.Entry<CustomMarker, Marker>> iter;
    /**
     * Null until onMapReady receives a non-null map; until then the observer draws nothing.
     */
    private GoogleMap googleMap;
    private ImageButton btn_more;
    private MapListBusinessViewModel mapListBusinessViewModel;
    // Draws a business list on the map; the LiveData observer, also run by onMapReady.
    private Observer<List<restaurentGetSet>> dibujarLista;

    /**
     * Fields of the last tapped marker's title: name, id, distance, address, latitude, longitude.
     */
    private String[] separateddata;
    /**
     * Comma-joined categories of the marker being built, overwritten for each business.
     */
    private String categoryTotal = "";
    View layout;
    /**
     * Permission location
     */
    private final String[] permission_location = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MapListBusinessFragment.
     */
    public static MapListBusinessFragment newInstance(String param1, String param2) {
        // Parameters go into the arguments bundle so they survive recreation; onCreate reads them
        // back.
        MapListBusinessFragment fragment = new MapListBusinessFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public MapListBusinessFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the empty constructor, as
        // MainFragment does.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map_list_business, container, false);
        Log.i(TAG, "onCreateView");
        // The view model is scoped to the host activity, so it outlives this fragment's view and
        // the list it holds survives view recreation.
        mapListBusinessViewModel = new ViewModelProvider(requireActivity()).get(MapListBusinessViewModel.class);
        mMapView = view.findViewById(R.id.mapView);
        // MapView needs its lifecycle forwarded by hand; it is resumed here at once so it starts
        // drawing before onResume.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();

        Log.i(TAG, "map view " + mMapView);
        // onMapReady arrives later, usually after the observer below is registered.
        mMapView.getMapAsync(this);
        // When offline, the list and marker map are not created here and btn_more is not looked
        // up. The observer is still registered, and the list and map are created lazily if data
        // arrives.
        if (new ConnectionDetector(requireContext()).isConnectingToInternet()) {
            markersHashMap = new HashMap<CustomMarker, Marker>();
            initialize(view);
            gettingSharedPref();
        } else
            Toast.makeText(requireContext(), R.string.no_internet,
                    Toast.LENGTH_LONG).show();

        // Observed against this view's lifecycle, so a recreated view leaves no old observer.
        // Updates that arrive after detach are dropped, because mListener must be set; one that
        // arrives before onMapReady is drawn there.
        dibujarLista = new Observer<List<restaurentGetSet>>() {
            @Override
            public void onChanged(List<restaurentGetSet> restaurentGetSets) {
                Log.i(TAG, "MapListener observe change " + restaurentGetSets);
                // A null value, as before anything has been posted, draws nothing.
                if (restaurentGetSets != null) {
                    Log.i(TAG, "MapListener observe restaurnant gets != null");
                    if (mListener != null && googleMap != null) {
                        Log.i(TAG, "MapListener observe mListener != null");

                        // The list is null only when initialize was skipped because the device was
                        // offline.
                        if (restaurentlist == null) {
                            Log.i(TAG, "MapListener observe restaurantList == null");

                            restaurentlist = new ArrayList<restaurentGetSet>();
                        }
                        Log.i(TAG, "MapListener observe googleMap " + googleMap);
                        // Old markers are removed from both the map and markersHashMap, so the
                        // camera fit covers only the new list.
                        googleMap.clear();
                        if (markersHashMap != null) {
                            markersHashMap.clear();
                        }
                        gettingSharedPref();
                        // The list is cleared before the copy, so each update replaces the markers
                        // instead of adding to them.
                        restaurentlist.clear();
                        Log.i(TAG, "MapListener observe agregando lista");
                        restaurentlist.addAll(restaurentGetSets);
                        Log.i(TAG, "MapListener observe set custom position");
                        setCustomMarkerOnePosition();
                    }
                }
            }
        };
        mapListBusinessViewModel.getMaplistBusiness().observe(getViewLifecycleOwner(), dibujarLista);


        return view;

    }

    @Override
    public void onAttach(Context context) {
        Log.i(TAG, "onAttach");
        super.onAttach(context);
        // A host that does not implement the listener interface fails at attach time with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener3) {
            mListener = (OnFragmentInteractionListener3) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        Log.i(TAG, "onDetach");
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onresume");
        // Forwarded only while attached and while a view exists; onCreateView already resumed the
        // map once.
        if (mListener != null) {
            Log.i(TAG, "onresume mlistener != null");
            if (mMapView != null) {
                Log.i(TAG, "onresume mMapView != null . " + mMapView);
                mMapView.onResume();
            }
        }
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
        if (mMapView != null)
            mMapView.onPause();
    }

    @Override
    public void onDestroyView() {
        // A view recreated from the back stack gets a new MapView, so the old one is released.
        if (mMapView != null) {
            mMapView.onDestroy();
            // Nulling the field makes onPause, onDestroy and onLowMemory skip the released view.
            mMapView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        // Exceptions from the map view are printed, not rethrown.
        try {
            if (mMapView != null) {
                Log.i(TAG, "onDestroy nMapView != null");
                mMapView.onDestroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        Log.i(TAG, "onLowMemory");
        super.onLowMemory();
        if (mMapView != null) {
            Log.i(TAG, "onLowMemory mMapView != null");
            mMapView.onLowMemory();
        }
    }

    @Override
    public void onClick(View v) {
        // Only logs the click.
        Log.i(TAG, "onClik");
    }

    /**
     * Only logs; it is called on view creation and on every draw.
     */
    private void gettingSharedPref() {
        Log.i(TAG, "gettingSharedPref");
    }

    @Override
    public void onMapReady(GoogleMap map) {
        Log.i(TAG, "onMapReady " + map);
        // A callback arriving after detach is ignored.
        if (mListener != null) {
            Log.i(TAG, "onMapReady mlistener != null");

            try {
                // With a null map a toast is shown and googleMap stays null, so the observer never
                // draws.
                if (map == null) {
                    Log.i(TAG, "onMapReady googlemap == null ");

                    Toast.makeText(requireContext(), R.string.no_map, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Log.i(TAG, "onMapReady google map != null");

                    this.googleMap = map;
                    // The settings are applied before the current list is drawn below.
                    initializeUiSettings();
                    initializeMapLocationSettings();
                    initializeMapTraffic();
                    initializeMapType();
                    initializeMapViewSettings();
                    // A list that arrived before the map was ready is drawn now.
                    dibujarLista.onChanged(mapListBusinessViewModel.getMaplistBusiness().getValue());
                }
            } catch (Exception e) {
                // Any exception during setup is printed, which can leave the map partly
                // configured.
                e.printStackTrace();
            }

        }
    }

    /**
     * Builds one marker per business in restaurentlist. It refits the camera after each marker and
     * installs the info window adapter and click listener.
     */
    private void setCustomMarkerOnePosition() {
        Log.i(TAG, "setCustomMarkerOnePosition ");

        if (mListener != null) {
            CustomMarker currentPostion = null;
            Log.i(TAG, "setCustomMarkerOnePosition m != null");

            Log.d("sizerest", "" + restaurentlist.size());

            Log.i(TAG, "setCustomMarkerOnePosition for ");

            // Each pass checks mListener again, so a detach during the loop stops it through the
            // break below.
            for (int i = 0; i < restaurentlist.size(); i++) {


                if (mListener != null) {
                    try {
                        // Coordinates arrive as strings. A null or unparsable value throws before
                        // the marker is added, so only that business is skipped.
                        String lati = restaurentlist.get(i).getLat();
                        String longi = restaurentlist.get(i).getLon();
                        String res_id = restaurentlist.get(i).getId();


                        /**
                         * Nueva vista de localización
                         */
                        currentPostion = new CustomMarker("markerOne",
                                Double.parseDouble(lati), Double.parseDouble(longi));
                        // A business with a null category list gets no marker.
                        if (restaurentlist.get(i).getCategory() != null) {
                            StringBuilder builder = new StringBuilder();
                            for (String details : restaurentlist.get(i).getCategory()) {
                                builder.append(details).append(",");
                            }
                            // Categories are joined with commas, with quotes and brackets
                            // stripped, and the trailing comma is then cut. For example,
                            // "[\"Pizza\"]" and "Bar" give "[\"Pizza\"],Bar," and then
                            // "Pizza,Bar".
                            categoryTotal = builder.toString().replace("\"", "")
                                    .replace("[", "").replace("]", "");
                            if (categoryTotal.endsWith(",")) {
                                categoryTotal = categoryTotal.substring(0, categoryTotal.length() - 1);
                            }

                            // Snippet fields by index: 0 name, 1 categories, 2 distance, 3 open
                            // time, 4 close time, 5 delivery time, 6 rating, 7 image, 8 status, 9
                            // currency. The title holds name, id, distance, address, lat and lon.
                            // Both strings are read back by position, so this order and the split
                            // indexes in getInfoWindow and onInfoWindowClick must change together.
                            MarkerOptions mMarkerOptions = new MarkerOptions()
                                    .position(
                                            new LatLng(
                                                    currentPostion
                                                            .getCustomMarkerLatitude(),
                                                    currentPostion
                                                            .getCustomMarkerLongitude()))
                                    .icon(BitmapDescriptorFactory.defaultMarker())
                                    .snippet(
                                            restaurentlist.get(i).getName()
                                                    + "-:"
                                                    + categoryTotal
                                                    + "-:"
                                                    + restaurentlist.get(i)
                                                    .getDistance()
                                                    + "-:"
                                                    + restaurentlist.get(i)
                                                    .getOpen_time()
                                                    + "-:"
                                                    + restaurentlist.get(i)
                                                    .getClose_time()
                                                    + "-:"
                                                    + restaurentlist.get(i)
                                                    .getDelivery_time()
                                                    + "-:"
                                                    + restaurentlist.get(i).getRatting()
                                                    + "-:"
                                                    + restaurentlist.get(i).getImage()
                                                    + "-:"
                                                    + restaurentlist.get(i).getRes_status()
                                                    + "-:"
                                                    + restaurentlist.get(i).getCurrency())
                                    .title(restaurentlist.get(i).getName()
                                            + ":"
                                            + res_id
                                            + ":"
                                            + restaurentlist.get(i).getDistance()
                                            + ":"
                                            + restaurentlist.get(i).getAddress()
                                            + ":"
                                            + restaurentlist.get(i).getLat()
                                            + ":"
                                            + restaurentlist.get(i).getLon());
                            // Storing the marker first matters because zoomToMarkers reads
                            // positions from markersHashMap.
                            addMarkerToHashMap(currentPostion,
                                    googleMap.addMarker(mMarkerOptions));
                            // Runs after every marker, so the final camera covers all markers
                            // added so far.
                            zoomToMarkers(btn_more);

                        }
                    }  catch (NullPointerException | NumberFormatException nullPointer) {
                        // A parse failure or null field skips only this business; the loop goes on
                        // with the next one.
                        nullPointer.printStackTrace();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A new adapter and click listener are set on every pass, each replacing the
                    // last; with an empty list neither is set.
                    googleMap.setInfoWindowAdapter(new MyInfoWindowAdapter());
                    googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                        public void onInfoWindowClick(Marker marker) {
                            String title = null;
                            try {
                                title = marker.getTitle();
                                // Title fields: index 1 is the business id and index 2 the
                                // distance, which are passed to the detail page.
                                separateddata = title.split(":");
                                Log.d("1", separateddata[0] + "");
                                Log.d("2", separateddata[1] + "");
                                Log.d("3", separateddata[2] + "");
                                // Stores "view" under "accion_vista" in preferences before the
                                // detail page opens.
                                MyPreference.setValor(requireContext(),"accion_vista","view");
                                Intent in = new Intent(requireActivity(), DetailPage.class);
                                in.putExtra("res_id", separateddata[1] + "");
                                in.putExtra("distance", separateddata[2] + "");
                                startActivity(in);
                                // The host activity is finished, so the detail page replaces it.
                                requireActivity().finish();
                            } catch (NullPointerException | NumberFormatException nullPointer) {
                                nullPointer.printStackTrace();

                            }
                        }

                    });
                } else {
                    // Leaves the loop once the fragment is detached.
                    break;
                }
            }
        }
    }

    private void zoomToMarkers(View view) {
        Log.i(TAG, "zoomToMarkers ");
        // Fixed padding of 120 is passed to the camera fit.
        zoomAnimateLevelToFitMarkers(120);
    }

    private void initialize(View view) {
        Log.i(TAG, "initialize ");
        // Creates the list only on the online path; the observer creates it otherwise.
        restaurentlist = new ArrayList<>();
        btn_more = view.findViewById(R.id.btn_more);
        btn_more.setVisibility(View.GONE);
        // Readies the Maps classes, such as BitmapDescriptorFactory, used when markers are built.
        MapsInitializer.initialize(requireContext());
    }

    /**
     * Creates the marker map on first use when onCreateView skipped it because the device was
     * offline.
     */
    private void setUpMarkersHashMap() {
        Log.i(TAG, "setUpMarkersHashMap ");
        if (markersHashMap == null) {
            markersHashMap = new HashMap<CustomMarker, Marker>();
        }
    }

    private void addMarkerToHashMap(CustomMarker customMarker, Marker marker) {
        Log.i(TAG, "addMarkerToHashMap ");
        setUpMarkersHashMap();
        markersHashMap.put(customMarker, marker);
    }

    /**
     * Called only right after a marker is added, so the builder always has at least one point;
     * LatLngBounds.Builder.build throws on an empty builder.
     */
    private void zoomAnimateLevelToFitMarkers(int padding) {
        Log.i(TAG, "zoomAnimateLevelToFitMarkers ");
        LatLng coord = null;
        iter = markersHashMap.entrySet().iterator();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        while (iter.hasNext()) {
            Map.Entry<CustomMarker, Marker> pairs = iter.next();
            CustomMarker cm = pairs.getKey();

            coord = new LatLng(cm.getCustomMarkerLatitude(),
                    cm.getCustomMarkerLongitude());
            builder.include(coord);

        }

        LatLngBounds bounds = builder.build();
        Log.d("bounds", bounds + "");
        int width = 400;
        int height = 400;
        // The bounds of every marker are fit into a 400 by 400 pixel area with 12 pixels of
        // padding.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width,
                height, 12);

        googleMap.animateCamera(cu);
        // The same update is applied again as an instant move, setting the final view at once.
        googleMap.moveCamera(cu);

    }

    private void initializeUiSettings() {

        Log.i(TAG, "initializeUiSettings ");
        googleMap.getUiSettings().setCompassEnabled(true);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        googleMap.getUiSettings().setTiltGesturesEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);

    }

    private void initializeMapLocationSettings() {
        Log.i(TAG, "initializeMapLocationSettings ");
        // Permission is requested only when neither fine nor coarse location is granted. With
        // either one, the my-location layer is turned on, which that call requires.
        if ((ActivityCompat.checkSelfPermission(requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(requireContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            requestPermission();
        } else {
            googleMap.setMyLocationEnabled(true);
        }
    }

    private void initializeMapTraffic() {
        Log.i(TAG, "initializeMapTraffic ");
        googleMap.setTrafficEnabled(true);
    }

    private void initializeMapType() {
        Log.i(TAG, "initializeMapType ");
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    private void initializeMapViewSettings() {
        Log.i(TAG, "initializeMapViewSettings ");
        googleMap.setIndoorEnabled(true);
        googleMap.setBuildingsEnabled(false);
    }

    private void requestPermission() {
        Log.i(TAG, "requestPermission ");
        // Requested through the activity, so the result goes to the activity's
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(requireActivity(),
                permission_location,
                999);
    }

    /**
     * One inflated cell layout is reused for every marker's info window. Because getInfoWindow
     * supplies the whole window, getInfoContents is consulted only when it returns null.
     */
    class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private final View myContentsView;
        boolean not_first_time_showing_info_window;

        MyInfoWindowAdapter() {

            // Inflated only while attached; otherwise every marker falls back to the default info
            // window.
            if (mListener != null) {
                myContentsView = getLayoutInflater().inflate(R.layout.cell_home, null);
                myContentsView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            } else {
                myContentsView = null;
            }
        }

        @Override
        public View getInfoWindow(Marker marker) {

            Log.i(TAG, "getInfoWindow ");

            if (myContentsView != null) {
                String bothtxtdata = marker.getSnippet();
                String title = marker.getTitle();
                // A marker titled "Current Location" is hidden and returns null, so the map uses
                // its default window for it.
                if (title.equals("Current Location")) {
                    myContentsView.setVisibility(View.INVISIBLE);
                    return null;
                } else {
                    // Field indexes follow the snippet order built in setCustomMarkerOnePosition;
                    // a snippet with fewer than ten fields throws here.
                    String[] datarecieve = bothtxtdata.split("-:");
                    Log.e("data", datarecieve[0] + "::" + datarecieve[1] + "::"
                            + datarecieve[2] + "::" + datarecieve[3] + "::"
                            + datarecieve[4] + "::" + datarecieve[5] + "::"
                            + datarecieve[6] + "::" + datarecieve[7] + "::"
                            + datarecieve[8]);
                    TextView name = myContentsView
                            .findViewById(R.id.txt_name);
                    name.setText(datarecieve[0] + "");
                    name.setTypeface(MainActivity.tf_opensense_medium);
                    TextView category = myContentsView
                            .findViewById(R.id.txt_category);
                    category.setText(datarecieve[1] + "");
                    category.setTypeface(MainActivity.tf_opensense_regular);
                    TextView mimimum_amt = myContentsView
                            .findViewById(R.id.txt_MimimmAmount);
                    // Shows the currency field followed by the delivery time, for example "USD
                    // 30".
                    mimimum_amt.setText(datarecieve[9] + " " + datarecieve[5]);
                    TextView txt_status = myContentsView
                            .findViewById(R.id.txt_status);
                    TextView opentime = myContentsView
                            .findViewById(R.id.time);
                    opentime.setTypeface(MainActivity.tf_opensense_regular);
                    txt_status.setTypeface(MainActivity.tf_opensense_regular);

                    String res_status = datarecieve[8];
                    Log.e("res_status", res_status + "");
                    // "open" shows the open-till text with the close time, and "closed" clears the
                    // time. Any other status leaves whatever the reused view last showed.
                    if (res_status.equals("open")) {
                        txt_status.setText(R.string.opentill);
                        txt_status.setTextColor(Color.parseColor("#14B457"));
                        opentime.setText(datarecieve[4] + "");
                        opentime.setTextColor(Color.parseColor("#14B457"));
                    } else if (res_status.equals("closed")) {
                        Log.e("dataimage", datarecieve[4] + "");
                        txt_status.setText(R.string.closetill);
                        opentime.setText("");
                        txt_status.setTextColor(Color.parseColor("#F73E46"));
                    }
                    TextView distance = myContentsView
                            .findViewById(R.id.txt_distance);
                    distance.setText(datarecieve[2] + "");
                    distance.setTypeface(MainActivity.tf_opensense_regular);
                    TextView rating = myContentsView
                            .findViewById(R.id.txt_rating);
                    // A rating that does not parse as a float, such as "null", shows empty.
                    try {
                        // The rating is re-printed through float parsing, so "4" shows as "4.0".
                        float rate_temp = Float.parseFloat(datarecieve[6]);
                        rating.setText(rate_temp + "");
                    } catch (NumberFormatException e) {
                        rating.setText("");
                    }
                    rating.setTypeface(MainActivity.tf_opensense_regular);
                    ImageView image = myContentsView
                            .findViewById(R.id.image);
                    // A null image becomes the string "null" in the snippet and loads the default
                    // icon. Otherwise spaces are escaped as %20 and the image loads with a
                    // placeholder and an error image.
                    if (datarecieve[7].equals("null")) {
                        Picasso.get().load(R.drawable.velbenia_icono_noti).into(image);
                    } else {
                        String resizedUrl = datarecieve[7].replace(" ", "%20");
                        Picasso.get().load(resizedUrl).placeholder(R.drawable.cargando_picasso)
                                .error(R.drawable.velbenia_icono_noti).into(image);
                    }
                    return myContentsView;
                }

            } else {
                return null;
            }
        }

        @Override
        public View getInfoContents(Marker arg0) {
            // Returning null here, when getInfoWindow also returned null, makes the map draw its
            // default window.
            return null;
        }

    }
}
