/*
 * Runs the intro screen that gates entry on the fine location permission before moving on to
 * SettingPage. The continue button checks the permission: if it is granted, the activity forwards
 * at once; if not, it either asks the system for it or shows an explanatory dialog, based on the
 * system rationale flag and a counter kept in MyPreference. The permission result callback and the
 * dialog's accept button lead back into the same request, or out to the app settings screen, so
 * the user can grant access and then continue.
 */
package velbenia.pedidos.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import velbenia.pedidos.R;
import velbenia.pedidos.restapi.rest.utils.MyPreference;

public class IntroActivity extends AppCompatActivity{

    /**
     * Tags the location request so onRequestPermissionsResult only reacts to its own request.
     */
    private final int PERMISSION_REQUEST_CODE = 1001;
    /**
     * Both location permissions are requested together, but only the fine one is checked and only
     * its result is read.
     */
    private final String[] permission_location = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Counts denied attempts. It is loaded from preferences on create and only written back, as 1,
     * once it passes 1.
     */
    private int contador;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        ActionBar mActionBar = getSupportActionBar();
        if(mActionBar != null) {
            mActionBar.hide();
        }
        // Restores the counter stored by earlier runs, so the dialog choice below can depend on
        // past attempts.
        contador = MyPreference.getValorAsInt(getApplicationContext(), "contador_permisos");

        Button btnContinuar = findViewById(R.id.btnContinuarIntro);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (! checkPermission()){
                    // The counter is raised before the branch, so on the second click with the
                    // stored value at 0 it reaches 2 and takes the dialog path.
                    contador++;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The system returns true here after an earlier denial that was not
                        // permanent, so the user sees the reason before the prompt is shown again.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(IntroActivity.this,  Manifest.permission.ACCESS_FINE_LOCATION)) {
                            mostrarMensajePermiso("Es necesario el permiso de ubicacion para obtener la locacion geografica del lugar de la entrega.", IntroActivity.this);

                        } else if(contador > 1){
                            // Stores 1, so on the next launch the first unanswered click already
                            // gives 2 and goes straight to the dialog.
                            MyPreference.setValorAsInt(getApplicationContext() , "contador_permisos" , 1);
                            mostrarMensajePermiso("Es necesario el permiso de ubicacion para obtener la locacion geografica del lugar de la entrega." , IntroActivity.this );
                        }else {
                            ActivityCompat.requestPermissions(IntroActivity.this, permission_location, PERMISSION_REQUEST_CODE);
                        }
                    } else {
                        // Below Android M permissions are granted at install time, so this call
                        // only routes through the same result callback.
                        ActivityCompat.requestPermissions(IntroActivity.this, permission_location, PERMISSION_REQUEST_CODE);
                    }
                }else {
                    continuar();

                }
            }
        });
    }

    /**
     * Finishes after starting SettingPage so that Back from there does not return to the intro.
     */
    private void continuar(){
        Intent intent = new Intent(IntroActivity.this, SettingPage.class);
        intent.putExtra("key", "main");
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Closes the intro without granting anything; the user does not reach SettingPage this
        // way.
        finish();
    }

    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION );
        return result == PackageManager.PERMISSION_GRANTED ;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Only the first result, the fine location grant, decides whether to continue; a
            // denial leaves the user on this screen to press the button again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                continuar();
            }
        }
    }

    /**
     * Dialog text comes from the caller, and the dialog is built against the given activity. It is
     * posted to the UI thread so it can be called from any thread.
     */
    public void mostrarMensajePermiso(final String mensaje , final AppCompatActivity appCompatActivity) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    new AlertDialog.Builder(appCompatActivity, R.style.MyDialogandridx)
                            .setMessage(mensaje).setTitle(R.string.txt_sms)
                            .setPositiveButton("Aceptar", (dialog, which) -> {
                                dialog.dismiss();
                                // Permission permanently denied: send the user to the app settings
                                if (!ActivityCompat.shouldShowRequestPermissionRationale(IntroActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                                    Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    i.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                    startActivity(i);
                                } else {
                                    ActivityCompat.requestPermissions(IntroActivity.this, permission_location, PERMISSION_REQUEST_CODE);
                                }
                            })
                            .setNegativeButton("Cancelar", (dialog, which) -> {
                                dialog.dismiss();
                            })
                            .setCancelable(false)
                            .create()
                            .show();
                } catch (Exception e) {
                    // A failure to show the dialog is logged and reported to Crashlytics instead
                    // of crashing the intro.
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
    }

}
