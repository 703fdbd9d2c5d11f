/*
 * Chooses the app language, restarts itself once so that resources load in that language, then
 * prepares preferences and, after a delay, opens the next screen. A launch without the "hecho"
 * extra and with a non-null locale applies the locale and relaunches. Otherwise it logs any
 * dynamic link and launch extras, clears search preferences, resets stored preferences on first
 * run or when the app version changed, and picks the server host. A delayed task then opens
 * DeliveryStatus, IntroActivity or MainActivity, based on values in the "Fooddelivery2" shared
 * preferences.
 */
package velbenia.pedidos.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.gson.Gson;

import java.util.Locale;

import velbenia.pedidos.R;
import velbenia.pedidos.restapi.rest.utils.MyPreference;
import velbenia.pedidos.utils.DatosConexion;

public class   Splash extends AppCompatActivity{

    private final String TAG=Splash.class.getName();
    private boolean isDeliveryAccountActive = false;
    // Holds the delayed routing, which onDestroy cancels.
    private final Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        MainActivity.changeStatsBarColor(this);

        // Set only when this activity relaunched itself after applying a locale; null on a normal
        // launch.
        String valor = getIntent().getStringExtra("hecho");
        Locale locale= Locale.ENGLISH;

        //checking saved languge
        if(MyPreference.getValor(getApplicationContext(),"idioma_sel") != null ){
            final Locale lo = Locale.getDefault();
            MyPreference.setValor(getApplicationContext(),"mipais",lo.getDisplayCountry());
            MyPreference.setValor(getApplicationContext(),"micodigopais",lo.getCountry());

            locale = new Locale(MyPreference.getValor(getApplicationContext(),"idioma_sel"));

        }else {
            final Locale lo = Locale.getDefault();
            MyPreference.setValor(getApplicationContext(),"mipais",lo.getDisplayCountry());
            MyPreference.setValor(getApplicationContext(),"micodigopais",lo.getCountry());

            Locale current = lo;

            try{

                // From Android N on, the configuration holds a list of locales, and the first is
                // the primary one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    current = Resources.getSystem().getConfiguration().getLocales().get(0);
                } else {
                    current = Resources.getSystem().getConfiguration().locale;
                }

            }catch (Exception ex){
                ex.printStackTrace();
            }

            try {

                Log.i(TAG,"localizacion local "+current.getDisplayLanguage()+" - "+ current.getDisplayCountry());
                Log.i(TAG,"localizacion local "+current.getLanguage()+" - "+ current.getCountry());

            }catch (Exception ex){
                ex.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(ex);
            }

            // The Spanish check compares display language names, the English one the language
            // code. A match on "en" sets locale to null, which skips the restart and keeps the
            // default resources. Any other language falls back to saving "en" while keeping
            // Locale.ENGLISH.
            if(current.getDisplayLanguage().equals("es") || current.getDisplayLanguage().equals("español") || current.getDisplayLanguage().equals("spanish")){
                Log.i(TAG,"localizacion es");
                locale= new Locale("es");
                MyPreference.setValor(getApplicationContext(),"idioma_sel","es");

            }else{
                if(current.getLanguage().equals("en")){
                    Log.i(TAG,"localizacion en");
                    MyPreference.setValor(getApplicationContext(),"idioma_sel","en");
                    locale=null;
                }else{
                    MyPreference.setValor(getApplicationContext(),"idioma_sel","en");
                }
            }
        }
        Log.i(TAG,"localizacion "+locale);
        Log.i(TAG,"hech "+valor);

        // apply the chosen language once and restart the splash with it
        if (valor==null&&locale!=null){

            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config, this.getBaseContext().getResources().getDisplayMetrics());

            Intent i = new Intent(getApplicationContext(), Splash.class);
            i.putExtra("hecho", "true");
            startActivity(i);
            finish();
            return;
        }

        Bundle data = getIntent().getExtras();
        FirebaseAnalytics.getInstance(this);


        // The link result is only logged; the routing below does not depend on it.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {

                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                        }

                        Log.i(TAG, "depplink " + deepLink);
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(TAG, "getDynamicLink:onFailure", e);
                    }
                });

        Log.i(TAG,"Bundle "+data);
        // The search text and subcategory are emptied on every full start.
        MyPreference.setValor(getApplicationContext(),"buscar_txt","");
        MyPreference.setValor(getApplicationContext(),"SubCategoryId","");

        if(data != null){
            Log.i(TAG,"Bundle stringdata "+data.getString("body"));
            Log.i(TAG,"Bundle stringdata "+data.getString("message"));
        }

        String versionApp ;

        // If the package cannot be read, a fixed fallback string becomes the version; it will
        // differ from any real stored version and so trigger the reset below.
        try {
            Log.d(TAG, "INFO APP");
            versionApp = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Ha habido un error con el packete :S", e);
            versionApp = "Sin Version Por acceso";
        }

        // A stored version different from the current one triggers both resetVersionNew and reset;
        // no stored version, meaning first run, triggers only reset; an equal version triggers
        // neither. The current version is then stored for the next start to compare against.
        String versionafterupdaterapida=MyPreference.getValor(getApplicationContext(),"versionapp");
        if( versionafterupdaterapida != null && !versionafterupdaterapida.equals(versionApp) ){
            MyPreference.resetVersionNew(getApplicationContext());
            MyPreference.reset(getApplicationContext());
        }else{
            if( versionafterupdaterapida == null )
                MyPreference.reset(getApplicationContext());
        }
        MyPreference.setValor(getApplicationContext(),"versionapp",versionApp);
        // A saved host replaces the static server address for the rest of the process.
        if(MyPreference.getValor(getApplicationContext(),"host_server") != null){
            DatosConexion.SERVIDOR_V4 = MyPreference.getValor(getApplicationContext(),"host_server");
        }

        // The delay comes from a resource integer and is passed to postDelayed as milliseconds.
        int SPLASH_TIME_OUT=getResources().getInteger(R.integer.splash_time_out);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sharedPreferences = getSharedPreferences("Fooddelivery2", Context.MODE_PRIVATE);
                isDeliveryAccountActive = sharedPreferences.getBoolean("isDeliverAccountActive", false);

                // The delivery account flag is checked first and takes precedence over any saved
                // location.
                if(isDeliveryAccountActive){
                    Intent intent = new Intent(Splash.this, DeliveryStatus.class);
                    startActivity(intent);
                    finish();
                }else {
                    SharedPreferences sharedPreferencesUser = getSharedPreferences("Fooddelivery2", Context.MODE_PRIVATE);
                    String longitudecur = sharedPreferencesUser.getString("longitudecur", null);

                    // No saved longitude in this file means no location has been set, so the intro
                    // flow is shown with key "main"; otherwise MainActivity opens.
                    if (longitudecur == null) {
                        Intent intro=new Intent(Splash.this, IntroActivity.class);
                        intro.putExtra("key","main");
                        startActivity(intro);
                    } else {
                        Intent main=new Intent(Splash.this, MainActivity.class);
                        startActivity(main);
                    }

                    finish();
                }

            }
        },SPLASH_TIME_OUT);

    }


    @Override
    protected void onDestroy() {
        // A null token removes every pending message, so if the splash closes during the delay, no
        // screen is launched afterwards.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * An intent delivered to a running instance only has its extras logged as JSON; routing does
     * not change.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Bundle bundle =intent.getExtras();

        Log.i(TAG,"Bundle "+bundle);

        if(bundle != null){
            Log.i(TAG,"Bundle stringdata "+new Gson().toJson(bundle));
        }

    }
}
