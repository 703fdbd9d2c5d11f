/*
 * Shows a paged, searchable list of businesses fetched from the server's restaurant endpoint, and
 * opens the detail screen for the business chosen. onCreateView reads location and radius from
 * shared preferences into a query string. It then wires the search box, swipe refresh, item clicks
 * and the adapter's load-more callback, and starts a GetDataAsyncTask. Each task fetches one page,
 * appends its businesses to the static restaurentlist and updates static paging counters, then
 * hands the whole list to the adapter and the activity-scoped MapListBusinessViewModel. The field
 * pd is non-null only while a task runs and every trigger checks it, so one fetch runs at a time;
 * mListener, set in onAttach and cleared in onDetach, tells the task whether to keep working.
 */
package velbenia.pedidos.fragment.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import velbenia.pedidos.Adapter.restaurentadapter;
import velbenia.pedidos.AppClass;
import velbenia.pedidos.Getset.restaurentGetSet;
import velbenia.pedidos.R;
import velbenia.pedidos.activity.DetailPage;
import velbenia.pedidos.activity.MainActivity;
import velbenia.pedidos.listener.OnFragmentInteractionListener3;
import velbenia.pedidos.restapi.rest.utils.MyPreference;
import velbenia.pedidos.utils.Config;
import velbenia.pedidos.utils.DatosConexion;
import velbenia.pedidos.utils.RecyclerTouchListener;
import velbenia.pedidos.viewmodel.maplist.MapListBusinessViewModel;

/**
 * The host activity must implement OnFragmentInteractionListener3, or onAttach throws. The paging
 * fields and restaurentlist are static, so every instance of this fragment shares them, and
 * onAttach and onDetach reset them.
 */
public class ListBusinessFragment extends Fragment {
    private String DB_PATH = Environment.getDataDirectory() + "/Bhagirath/databases/";
    private static final String DB_NAME = "restaurant.sqlite";
    String deliveryBoyId, userId;

    private RecyclerView recyclerView;
    private RelativeLayout rel_main;
    private ImageView img_MainActivity_closeSearch, img_search;
    private SharedPreferences prefs;
    private int radius;
    private String adicionales;
    private String subCategoryId, subCategoryName, timezoneID, res_name;
    private String direccionCompleta;
    private String buscarData;
    /**
     * Doubles as the in-flight guard. A fetch is started only while pd is null. onPreExecute sets
     * it and onPostExecute sets it back to null.
     */
    private ProgressDialog pd;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * totalRegistos is the server's "total" count. numberOfRecord is the page size sent as
     * noofrecords, read from an integer resource.
     */
    public static int totalRegistos, numberOfRecord;
    private String search = "";
    public static Typeface tf_opensense_medium, tf_opensense_regular;
    private String categoryTotal = "", regId;
    /**
     * pageCount is the page number requested next. paginaActual and ultimaPagina are the current
     * and last page reported by the server, and onLoadMore compares them.
     */
    private static int pageCount, paginaActual, ultimaPagina;
    /**
     * Accumulates the businesses of every page fetched since the last reset, in the order they
     * arrived. It is cleared before page 1 is fetched again.
     */
    private static ArrayList<restaurentGetSet> restaurentlist;
    private restaurentadapter adapter;
    private Boolean isScrolling = false;
    private int currentItems, totalItems, scrollOutItems;
    private LinearLayoutManager mLayoutManager;
    private OnFragmentInteractionListener3 mListener;
    private final String TAG = ListBusinessFragment.class.getName();
    private String errorMessage;
    private ProgressDialog progressDialog;

    private MapListBusinessViewModel mapListBusinessViewModel;

    public ListBusinessFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_list_business, container, false);

        // Scoped to the activity, so other fragments of the same activity that ask the provider
        // for MapListBusinessViewModel get this same instance and see the list passed to it.
        mapListBusinessViewModel = new ViewModelProvider(requireActivity()).get(MapListBusinessViewModel.class);

        MyPreference.setValor(requireContext(), "restaurant_detail", null);

        // Preferences are read first because clickEvents calls buscarData.length(), and
        // gettingSharedPref guarantees buscarData is not null. initializations must run before
        // clickEvents, since it looks up the RecyclerView and SwipeRefreshLayout that clickEvents
        // wires up.
        gettingSharedPref();
        gettingGPSLocation();

        initializations(view);
        clickEvents(view);

        return view;
    }

    private void initializations(View view) {

        recyclerView = view.findViewById(R.id.listview);
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        rel_main = view.findViewById(R.id.rel_main);
        img_search = view.findViewById(R.id.img_search);

        // Starting a new view always asks for page 1, with the page size from resources.
        numberOfRecord = getResources().getInteger(R.integer.numberOfRecords);
        pageCount = 1;

        font(view);

        // Null when the "Fooddelivery2" preferences hold no "userid".
        userId = requireActivity().getSharedPreferences("Fooddelivery2", Context.MODE_PRIVATE).getString("userid", null);

        requireContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        // The device time zone ID, for example "Europe/Madrid", is sent as the timezone parameter
        // of every request.
        timezoneID = TimeZone.getDefault().getID();

        Intent gt = requireActivity().getIntent();
        res_name = gt.getStringExtra("res_name");
        Log.e("manualadd", gt.getStringExtra("manualadd") + ", resname " + res_name);

        // The fetch only starts when online. The task runs asynchronously, so its onPostExecute
        // runs after onCreateView returns and clickEvents has already created the adapter.
        if (MainActivity.checkInternet(requireContext())) {
            restaurentlist = new ArrayList<>();
            if (pd == null) {
                new GetDataAsyncTask().execute();
            }
        } else {
            MainActivity.showErrorDialog(requireContext());
        }
    }

    /**
     * Collects the radius, subcategory, location and search text that every request uses.
     */
    private void gettingSharedPref() {
        prefs = requireContext().getSharedPreferences("Fooddelivery2",
                Context.MODE_PRIVATE);
        subCategoryId = prefs.getString("SubCategoryId", null);
        // The radius is stored as a string and parsed here, so a stored value that is not an
        // integer throws NumberFormatException.
        radius = Integer.parseInt(prefs.getString("radius",
                MyPreference.PREF_RADIUS + ""));

        // Each location part is added only when its key exists. For example, with only latitude
        // and longitude stored, adicionales is "lat=40.4&lon=-3.7". Latitude and longitude go in
        // as stored, and the names are percent-encoded with Uri.encode.
        adicionales = "";
        if (prefs.contains("latitudecur")) {
            adicionales += "lat=" + prefs.getString("latitudecur", "0");
        }
        if (prefs.contains("longitudecur")) {
            adicionales += "&lon=" + prefs.getString("longitudecur", "0");
        }
        if (prefs.contains("countryName")) {
            adicionales += "&country_name=" + Uri.encode(prefs.getString("countryName", ""));
        }
        if (prefs.contains("countryCode")) {
            adicionales += "&country_code=" + Uri.encode(prefs.getString("countryCode", ""));
        }
        if (prefs.contains("cityName")) {
            adicionales += "&city_name=" + Uri.encode(prefs.getString("cityName", ""));
        }
        if (prefs.contains("stateName")) {
            adicionales += "&state_name=" + Uri.encode(prefs.getString("stateName", ""));
        }

        // The search text persists in preferences under "buscar_txt", so it survives recreating
        // the fragment. Null is normalized to "".
        buscarData = MyPreference.getValor(requireContext(), "buscar_txt");
        if (buscarData == null) {
            MyPreference.setValor(requireContext(), "buscar_txt", "");
            buscarData = "";
        }

    }

    /**
     * Wires the search box, the refresh gesture, item clicks and paging, and creates the adapter.
     * It must run after initializations.
     */
    private void clickEvents(View view) {

        img_MainActivity_closeSearch = view.findViewById(R.id.img_MainActivity_closeSearch);
        EditText edit_search = view.findViewById(R.id.edit_search);

        // Restoring the saved text calls onTextChanged with a non-empty value. That only shows the
        // close icon and does not start a fetch.
        if (buscarData.length() > 0) {
            edit_search.setText(buscarData);
        }
        img_MainActivity_closeSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the box fires onTextChanged with an empty value, which starts a new
                // page-1 fetch when online.
                MyPreference.setValor(requireContext(), "buscar_txt", "");
                edit_search.setText("");
            }
        });

        edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent keyEvent) {

                // Only the keyboard's search action submits a query, and only when online.
                // Returning true consumes the action. If a fetch is already running, no task
                // starts here; that task's onPostExecute sees the changed buscarData and restarts
                // with it.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && MainActivity.checkInternet(requireActivity())) {
                    MyPreference.setValor(requireContext(), "buscar_txt",
                            edit_search.getText().toString());
                    errorMessage = null;
                    reset();
                    // Emptying the list and resetting pageCount makes the results of the new query
                    // replace the old ones instead of being appended.
                    restaurentlist.clear();
                    pageCount = 1;

                    buscarData = MyPreference.getValor(requireContext(), "buscar_txt");

                    if (pd == null) {
                        new GetDataAsyncTask().execute();
                    }
                    return true;
                }
                return false;
            }
        });

        edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The close icon is shown only while there is text to clear.
                if (s.length() > 0) {
                    img_MainActivity_closeSearch.setVisibility(View.VISIBLE);
                } else {
                    img_MainActivity_closeSearch.setVisibility(View.INVISIBLE);
                }
                search = s.toString();
                // Typing alone never fetches. Only emptying the field reloads the unfiltered list,
                // using the same reset steps as a submitted search.
                if (search.length() == 0) {

                    if (MainActivity.checkInternet(requireContext())) {
                        MyPreference.setValor(requireContext(), "buscar_txt",
                                edit_search.getText().toString());
                        errorMessage = null;
                        reset();
                        pageCount = 1;
                        restaurentlist.clear();
                        buscarData = MyPreference.getValor(requireContext(), "buscar_txt");
                        if (pd == null) {
                            new GetDataAsyncTask().execute();
                        }
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Setup refresh listener which triggers new data loading
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Only acts while attached. It reloads page 1 with the saved search text. When a
                // fetch is already running nothing starts, and the spinner stops when that fetch
                // ends.
                if (null != mListener) {
                    pageCount = 1;
                    restaurentlist.clear();
                    buscarData = MyPreference.getValor(requireContext(), "buscar_txt");
                    if (pd == null) {
                        new GetDataAsyncTask().execute();
                    }
                }
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(requireContext(),
                recyclerView, new RecyclerTouchListener.ClickListener() {

            @Override
            public void onClick(View view, final int position) {

                // Resets the per-order state (detail, pickup flag, note, quantities, view action)
                // before opening the detail page. It then finishes the hosting activity, so this
                // list is not left behind it.
                if (null != mListener) {
                    MyPreference.setValor(requireContext(), "restaurant_detail", null);
                    MyPreference.setValorAsBoolean(requireContext(), "order_pickup", false);
                    MyPreference.setValor(requireContext(), "nota_pedido", "");

                    // Config.cantidades is created on first use and always emptied, so the detail
                    // page starts with no quantities.
                    if (Config.cantidades == null)
                        Config.cantidades = new HashMap<>();
                    Config.cantidades.clear();
                    MyPreference.setValor(requireContext(), "accion_vista", "view");

                    Intent i = new Intent(requireActivity(), DetailPage.class);
                    // position indexes the adapter's own restaurantList, which is the list on screen.
                    i.putExtra("res_id", adapter.restaurantList.get(position).getId() + "");
                    i.putExtra("distance", adapter.restaurantList.get(position).getDistance() + "");
                    startActivity(i);
                    requireActivity().finish();

                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        mLayoutManager = new LinearLayoutManager(requireContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter starts with an empty list. After each fetch, setReplaceList gives it the
        // accumulated restaurentlist.
        adapter = new restaurentadapter(recyclerView, requireActivity(), new ArrayList<>());

        // The next page is fetched only while attached, while the last reported current page is
        // before the last page, and while no fetch runs. For example, with current_page 2 and
        // last_page 3, pageCount goes from 2 to 3 and page 3 is requested. With last_page 1
        // nothing happens. pageCount only grows when a task actually starts.
        adapter.setOnLoadMoreListener(new restaurentadapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (null != mListener) {
                    Log.d("DATA", "onLoadMore ini ");
                    Log.d("DATA", "data => paginaActual " + paginaActual + ", pageCount " + pageCount
                            + ", numberOfRecord " + numberOfRecord + ", ultimaPagina " + ultimaPagina);
                    if (paginaActual < ultimaPagina) {
                        Log.d("DATA", "entro");
                        if (pd == null) {
                            pageCount++;
                            new GetDataAsyncTask().execute();
                        }
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);

    }

    /**
     * Empties the category names that the task keeps appending across restaurants and pages.
     */
    private void reset() {

        categoryTotal = "";

    }

    /**
     * The typefaces go into public static fields, so they outlive this view and are shared by
     * every instance.
     */
    private void font(View view) {
        tf_opensense_regular = ResourcesCompat.getFont(requireContext(), R.font.roboto_regular);
        tf_opensense_medium = ResourcesCompat.getFont(requireContext(), R.font.roboto_medium);
    }

    private void getCityList() {
    }

    private void gettingGPSLocation() {
    }

    /**
     * The static paging state and list are reset before anything else, because a previous instance
     * may have left them set. The check that the host implements the listener follows.
     */
    @Override
    public void onAttach(Context context) {
        Log.i(TAG, "onAttach");

        restaurentlist = new ArrayList<>();
        pageCount = 1;
        ultimaPagina = 1;
        paginaActual = 1;
        totalRegistos = 0;

        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener3) {
            mListener = (OnFragmentInteractionListener3) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

    }

    /**
     * A null mListener is the signal that a running GetDataAsyncTask checks to stop parsing and
     * skip its UI work. The static state is reset so the next attach starts from page 1.
     */
    @Override
    public void onDetach() {
        Log.i(TAG, "onDetach");
        super.onDetach();
        mListener = null;

        restaurentlist = new ArrayList<>();
        pageCount = 1;
        ultimaPagina = 1;
        paginaActual = 1;
        totalRegistos = 0;

    }

    private void updateUI() {
    }

    /**
     * Fetches one page of businesses. onPreExecute and onPostExecute run on the main thread and
     * doInBackground on a worker thread. Starting a task anywhere else should keep the pd == null
     * check, so that two tasks do not append to restaurentlist at once.
     */
    class GetDataAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * The "pasar_sgte" preference, read only on a "Success" response, with "3" when it is
         * absent. "0" makes onPostExecute open the first business directly. It stays null on any
         * other outcome.
         */
        private String strPasarSgte;
        // Read on the worker thread, which may still run after the fragment is detached.
        private Context appContext;
        // The search text this page is fetched for.
        private String consulta;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each fetch starts without the error of an earlier one.
            errorMessage = null;
            consulta = buscarData;

            // runOnUiThread runs the action at once because onPreExecute is already on the main
            // thread. So pd is non-null before execute() returns, which is what makes the pd ==
            // null guards work. The dialog is not shown while the swipe spinner is already
            // visible.
            if (null != mListener) {
                appContext = requireContext().getApplicationContext();
                requireActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        pd = new ProgressDialog(requireContext());

                        pd.setMessage(getString(R.string.loading));
                        // Cancelling only dismisses the dialog. pd stays non-null and the fetch
                        // continues until onPostExecute.
                        pd.setCancelable(true);
                        if (!mSwipeRefreshLayout.isRefreshing()) {
                            pd.show();
                        }
                    }
                });
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Once detached, the task does no network work, and onPostExecute then does nothing
            // either.
            if (null != mListener) {
                try {

                    URL url;
                    // Example with 10 records per page:
                    // ...?timezone=Europe/Madrid&lat=..&lon=..&search=pizza&noofrecords=10&pageno=2&radius=100
                    // followed by subCategoryId. subCategoryId is appended straight after radius,
                    // as it holds its own "&category_id=" prefix, and a null value adds nothing.
                    String urlFinal = DatosConexion.SERVIDOR_V4
                            + "/api/restaurant?timezone=" + timezoneID + "&"
                            + adicionales + "&search="
                            + Uri.encode(buscarData) + "&noofrecords="
                            + numberOfRecord + "&pageno=" + pageCount
                            + "&radius=" + radius + (subCategoryId != null ? subCategoryId : "");
                    // The search text and the location names are encoded; of the rest only spaces
                    // are escaped.
                    url = new URL(urlFinal.replace(" ", "%20"));
                    Log.e("URLs", url + "");

                    HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();

                    if (null != mListener) {
                        // Sends the app version stored under "versionapp" with each request.
                        httpConnection.setRequestProperty("version-app-pedidos", MyPreference.getValor(appContext, "versionapp"));
                    }

                    // The selected language wins. Otherwise the device language code is sent, for
                    // example "es".
                    if (MyPreference.getValor(appContext, "idioma_sel") != null)
                        httpConnection.setRequestProperty("lang", MyPreference.getValor(appContext, "idioma_sel"));
                    else
                        httpConnection.setRequestProperty("lang", Locale.getDefault().getLanguage());

                    httpConnection.setRequestMethod("GET");

                    if (MyPreference.getValor(appContext, "idioma_sel") != null)
                        httpConnection.setRequestProperty("lang", MyPreference.getValor(appContext, "idioma_sel"));
                    else
                        httpConnection.setRequestProperty("lang", Locale.getDefault().getLanguage());

                    // getResponseCode below also connects, and everything after this point runs
                    // only once the request has been sent.
                    httpConnection.connect();
                    InputStream inputStream;
                    // On a non-200 status the body is read from the error stream. getErrorStream
                    // can return null; the reader then throws NullPointerException, which ends up
                    // in errorMessage below.
                    if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        inputStream = httpConnection.getInputStream();
                    } else {
                        inputStream = httpConnection.getErrorStream();
                    }

                    Log.d("input", inputStream + "");
                    BufferedReader bufferedReader = new BufferedReader(
                            new InputStreamReader(inputStream));
                    // The body's lines are concatenated without newlines, which is enough for a
                    // JSON document.
                    String line = bufferedReader.readLine();
                    StringBuilder result = new StringBuilder();

                    while (line != null) {
                        result.append(line);
                        line = bufferedReader.readLine();
                    }
                    Log.i("LISTBUSINESS", "Result data " + result.toString());

                    // Parsing is skipped if the fragment was detached during the request.
                    if (null != mListener) {
                        JSONObject responseJSON = new JSONObject(result.toString());
                        Log.i("responseJSON", responseJSON.toString());

                        // A missing status throws JSONException and becomes errorMessage. "Failed"
                        // carries its own message for the toast. Any other status only shows the
                        // generic retry toast, and the list is still handed to the adapter.
                        switch (responseJSON.getString("status")) {
                            case "Success": {

                                // Each paging value is updated only when its key is present, and
                                // otherwise keeps its earlier value. For example,
                                // {"current_page":1,"last_page":4,"total":37} allows three more
                                // load-more requests.
                                if (responseJSON.has("current_page")) {
                                    paginaActual = responseJSON.getInt("current_page");
                                }

                                if (responseJSON.has("total")) {
                                    totalRegistos = responseJSON.getInt("total");
                                }
                                if (responseJSON.has("last_page")) {
                                    ultimaPagina = responseJSON.getInt("last_page");
                                }

                                strPasarSgte = MyPreference.getValor(appContext, "pasar_sgte");
                                if (strPasarSgte == null)
                                    strPasarSgte = "3";

                                // Trace: with the preference "0" and a single result on a single
                                // page, the preference becomes "1". The local strPasarSgte is
                                // still "0", so onPostExecute opens that business this time. Later
                                // fetches read "1" and show the list instead.
                                if (ultimaPagina == 1 && totalRegistos == 1 && strPasarSgte.equals("0") ) {
                                    MyPreference.setValor(appContext, "pasar_sgte", "1");
                                }

                                Log.i("responseJSON", responseJSON.toString());

                                JSONArray jsonArray = responseJSON.getJSONArray("Restaurant_list");
                                for (int x = 0; x < jsonArray.length(); x++) {

                                    // The fragment can detach mid-page. Returning here stops
                                    // parsing, and the restaurants added so far stay in the list.
                                    if (null == mListener) {
                                        return null;
                                    }
                                    Log.e("RESTURANT_DATA==>", jsonArray.getJSONObject(x).toString());
                                    restaurentGetSet restaurentGetset = new restaurentGetSet();
                                    JSONObject restaurantJson = jsonArray.getJSONObject(x);
                                    // Each of these keys is required. A missing one throws
                                    // JSONException, skips the rest of the page and sets errorMessage.
                                    // Restaurants parsed before it stay in restaurentlist.
                                    restaurentGetset.setId(restaurantJson.getString("id"));
                                    restaurentGetset.setName(restaurantJson.getString("name"));
                                    restaurentGetset.setLat(restaurantJson.getString("lat"));
                                    restaurentGetset.setLon(restaurantJson.getString("lon"));
                                    restaurentGetset.setDistance(restaurantJson.getString("distanceKm"));
                                    restaurentGetset.setOpen_time(restaurantJson.getString("open_time"));
                                    restaurentGetset.setClose_time(restaurantJson.getString("close_time"));
                                    restaurentGetset.setCurrency(restaurantJson
                                            .getString("currency"));
                                    restaurentGetset.setDelivery_time(restaurantJson
                                            .getString("delivery_time"));
                                    restaurentGetset.setImage(restaurantJson.getString("image"));
                                    restaurentGetset.setRatting(restaurantJson.getString("ratting"));
                                    restaurentGetset.setRes_status(restaurantJson.getString("res_status"));
                                    // The "CURRENCY" preference is overwritten by every
                                    // restaurant, so after a page it holds the last one's
                                    // currency.
                                    AppClass.preferences.storeDataIntoPreFerance("CURRENCY", restaurantJson.getString("currency"));
                                    try {
                                        // Categories are optional. A missing or malformed
                                        // "Category" array is caught here, so the restaurant is
                                        // still added. An empty array never calls setCategory.
                                        JSONArray categoryArray = restaurantJson.getJSONArray("Category");
                                        String[] categories = new String[categoryArray.length()];
                                        for (int y = 0; y < categoryArray.length(); y++) {
                                            categories[y] = categoryArray.getString(y);
                                            // categoryTotal keeps growing across restaurants and
                                            // pages; only reset() empties it.
                                            categoryTotal += categories[y];
                                            Log.e("catname12121", categoryTotal + "");
                                            restaurentGetset.setCategory(categories);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // The restaurant is appended to the shared list, so pages
                                    // accumulate in the order they were fetched.
                                    restaurentlist.add(restaurentGetset);
                                }
                                break;
                            }
                            case "Failed":
                                // The server's message is shown as a toast in onPostExecute. A
                                // missing "error" key throws, and the exception's message is shown
                                // instead.
                                errorMessage = responseJSON.getString("error");
                                break;
                            default:
                                // Toasts must be shown on the main thread. errorMessage stays null
                                // here.
                                requireActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(requireContext(), R.string.txt_try_later, Toast.LENGTH_SHORT).show();
                                    }
                                });
                                break;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                } catch (NullPointerException e) {
                    // Covers, for example, a null error stream reaching the reader.
                    errorMessage = e.getMessage();
                } catch (IOException e) {
                    // Network failures only print the trace. errorMessage stays null, so onPostExecute
                    // shows whatever restaurentlist already holds.
                    e.printStackTrace();
                }
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread once doInBackground returns, even if it stopped early.
            super.onPostExecute(result);

            if (null != mListener) {

                requireActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pd.isShowing())
                            pd.dismiss();
                    }
                });
                // Releases the guard, so any trigger, including the restart below, can start the
                // next fetch.
                pd = null;

                // A search started while this page loaded could not start its own fetch, so this
                // page is dropped and the search runs now.
                if (!TextUtils.equals(consulta, buscarData)) {
                    restaurentlist.clear();
                    pageCount = 1;
                    new GetDataAsyncTask().execute();
                    return;
                }

                if (errorMessage != null) {
                    Toast.makeText(requireContext(), errorMessage, Toast.LENGTH_SHORT).show();
                    // The spinner and the load-more flag are released so the user can try again.
                    mSwipeRefreshLayout.setRefreshing(false);
                    adapter.setLoaded();
                } else {

                    Log.e("adapter", "" + restaurentlist.size());
                    // The update is posted to the view's queue, so it runs after the current
                    // frame. The adapter and the view model both receive restaurentlist, the same
                    // list later pages keep appending to.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.invalidate();
                            adapter.setLoaded();
                            Log.e("adapter", "Uno -- " + restaurentlist.size());
                            adapter.setReplaceList(restaurentlist);
                            Log.e("adapter", "Dos -- " + restaurentlist.size());

                            mapListBusinessViewModel.setMapListBusiness(restaurentlist);
                            Log.e("adapter", "Tres -- " + restaurentlist.size());

                            if (mSwipeRefreshLayout.isRefreshing()) {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    });

                    // Open the first business directly when configured to skip the list
                    if ("0".equals(strPasarSgte) && !restaurentlist.isEmpty()) {

                        MyPreference.setValorAsBoolean(requireContext(), "order_pickup", false);
                        MyPreference.setValor(requireContext(), "nota_pedido", "");

                        if (Config.cantidades == null)
                            Config.cantidades = new HashMap<>();
                        Config.cantidades.clear();
                        MyPreference.setValor(requireContext(), "accion_vista", "view");

                        Intent i = new Intent(requireActivity(), DetailPage.class);
                        i.putExtra("res_id", restaurentlist.get(0).getId() + "");
                        i.putExtra("distance", restaurentlist.get(0).getDistance() + "");
                        startActivity(i);
                        requireActivity().finish();
                    }
                }
            }
        }
    }

}
