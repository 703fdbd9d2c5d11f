package velbenia.pedidos.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import velbenia.pedidos.R;
import velbenia.pedidos.model.request.ProfileRequest;
import velbenia.pedidos.model.response.Data;
import velbenia.pedidos.model.response.ResponseVelbenia;
import velbenia.pedidos.model.response.account.User;
import velbenia.pedidos.model.response.account.VatIdentificationNumberInfo;
import velbenia.pedidos.model.response.parametric.VatIdentificationNumber;
import velbenia.pedidos.restapi.rest.apitask.ProfileTask;
import velbenia.pedidos.restapi.rest.utils.Callback;
import velbenia.pedidos.restapi.rest.utils.ErrorResponse;
import velbenia.pedidos.restapi.rest.utils.MyPreference;
import velbenia.pedidos.utils.DatosConexion;
import velbenia.pedidos.utils.Preferences;

public class EditProfileActivity extends AppCompatActivity {
    private final String TAG = EditProfileActivity.class.getName();
    /**
     * Filled from the "user_json" preference by mostrarDatos and stays null when that preference
     * is missing, which obtenerRequest allows for.
     */
    private User user;
    private ImageView ivPhotoUser,ivPhotoUserExtra,ivPhotoUserReal, ivborrarImagen;
    private CardView vistaPhoto;
    private ImageButton ivAceptar;
    private EditText etNombres, etApellidos, etEmail, etDireccion, etTelefono, etCiudad, etNumeroIdentificacion, etTipoVehiculo, etPlacaVehiculo, etObservaciones, etDepartamento, etPais, etNumberProfile, etBusinessNameProfile;
    protected BroadcastReceiver brMensajesRest;
    /**
     * Taken from the "accion" extra, 1 when absent. Value 1 hides the ID, vehicle and notes fields
     * and skips their checks. Value 3 flags the request as a delivery account and, after the
     * reload, shows the dialog that opens DeliveryStatus. onBackPressed also picks its target from
     * this value.
     */
    private int accion;
    /**
     * Set false in onCreate and true once the profile update succeeds, and not set back
     * afterwards. While true, the accept button skips resending the profile and only retries the
     * upload or the reload.
     */
    private boolean estadoUpdateProfile;
    /**
     * Message the server returned with the successful update. It is shown after the reload or on
     * the upload fallback path, and obtenerProfile replaces a null with a default text only when
     * accion is 3.
     */
    private String mensajeSendData;
    /**
     * Local file of a newly picked and cropped photo. Null means no new photo: tapping either
     * photo button or the delete button clears it, and actualizarImagen(path) sets it.
     */
    private File miArchivo;
    /**
     * Object key for the new photo, built from miArchivo's name, for example
     * "profile_photo/profile123.jpg" for a file named "123.jpg". It is the key of the upload-URL
     * request and the photo field of the profile request.
     */
    private String nombreArchivo;
    private Integer accionIMG = 0;

    /**
     * Uri that the camera writes to and that the crop screen reads and overwrites. It is a
     * FileProvider content Uri from Android M on and a plain file Uri before that.
     */
    private Uri outputFileUri;
    /**
     * Absolute path of the file the camera was told to write. When a picker or the crop screen
     * returns a data Uri, it is replaced by the path of saveImage's copy, and a null value stops
     * the photo flow.
     */
    private String cameraFilePath;
    /**
     * Holds at most one dialog: openDialogProgress creates one only when this is null, and each
     * close dismisses it and sets it back to null.
     */
    private ProgressDialog progressDialog;
    /**
     * First identification type fetched for the user's country. When set it takes precedence over
     * the id and abbreviation stored on the user when obtenerRequest builds the request.
     */
    private VatIdentificationNumber vatIdentificationNumber;
    /**
     * Written with the HTTP status by the parse hooks of the identification-number request.
     */
    private int statusCodeResponse;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        getSupportActionBar().hide();
        // Cleared on every creation, so a recreated activity sends the full profile again before
        // any upload.
        estadoUpdateProfile = false;

        Bundle extras = getIntent().getExtras();
        // Default used when the intent has no extras or no "accion" key.
        accion = 1;
        if(extras!=null) {
            if(extras.containsKey("accion")) {
                accion = extras.getInt("accion");
            }
        }
        Log.i(TAG,"accion "+accion);

        // Must run before mostrarDatos, which writes into the views bound here, and after accion
        // is set, since the field hiding depends on it.
        iniciarForm();
        mostrarDatos();

    }

    /**
     * Without a stored "user_json" value nothing is filled, user stays null and the photo
     * placeholders keep their layout state.
     */
    public void mostrarDatos() {
        String json_user = MyPreference.getValor(getApplicationContext(), "user_json");

        if(json_user!=null) {
            Gson gson = new Gson();
            user = gson.fromJson(json_user, User.class);
            boolean hasIdentification = false;
            if (user.getVatIdentificationNumberInfo() != null) {
                // The stored identification counts as complete only when both the VAT id and the
                // abbreviation are present. The number and business name are filled in either way.
                hasIdentification = user.getVatIdentificationNumberInfo().getVatId() != null && user.getVatIdentificationNumberInfo().getAbbreviation() != null;
                if (user.getVatIdentificationNumberInfo().getNumber() != null) {
                    etNumberProfile.setText(user.getVatIdentificationNumberInfo().getNumber());
                }
                if (user.getVatIdentificationNumberInfo().getBusinessName() != null) {
                    etBusinessNameProfile.setText(user.getVatIdentificationNumberInfo().getBusinessName());
                }
            }
            // Fetches the identification type for the stored country code. The field hint changes
            // only when that asynchronous response arrives.
            if (!hasIdentification) {
                String countryId = MyPreference.getValor(getApplicationContext(), "countryCode");
                obtenerIdentificationNumbers(countryId);
            } else {
                TextInputLayout tilNumberProfile = findViewById(R.id.tilNumberProfile);
                tilNumberProfile.setHint(user.getVatIdentificationNumberInfo().getAbbreviation());
            }

            // First and last name go into one field, and obtenerRequest sends that whole text as
            // the first name. For example "Ana" with a null last name gives "Ana " with a trailing
            // space.
            etNombres.setText(String.format("%s %s", user.getFirstName(), user.getLastName() != null ? user.getLastName() : ""));
            etApellidos.setText(user.getLastName());
            etEmail.setText(user.getEmail());
            etDireccion.setText(user.getAddress());
            etTelefono.setText(user.getPhone());
            etCiudad.setText(user.getCity());
            etNumeroIdentificacion.setText(user.getIdentificationNumber());
            etDepartamento.setText(user.getRegion());
            etPais.setText(user.getCountry());

            // Starts from an empty object so a missing or unparsable custom string makes every
            // lookup below fall back to an empty string.
            JSONObject json_custom = new JSONObject();
            if (user.getCustom() != null && user.getCustom().length() > 0) {
                try {
                    json_custom = new JSONObject(user.getCustom());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Each key is read in its own try so a bad value under one key does not blank the
            // other two.
            String tipovehiculo = "";
            try {
                if (json_custom.has("tipo_vehiculo"))
                    tipovehiculo = json_custom.getString("tipo_vehiculo");
            } catch (Exception e) {
                tipovehiculo = "";
                e.printStackTrace();
            }

            String placavehiculo = "";
            try {
                if (json_custom.has("placa_vehiculo"))
                    placavehiculo = json_custom.getString("placa_vehiculo");
            } catch (Exception e) {
                placavehiculo = "";
                e.printStackTrace();
            }

            String observacion = "";
            try {
                if (json_custom.has("observacion"))
                    observacion = json_custom.getString("observacion");
            } catch (Exception e) {
                e.printStackTrace();
            }
            etTipoVehiculo.setText(tipovehiculo);
            etPlacaVehiculo.setText(placavehiculo);
            etObservaciones.setText(observacion);

            // Requires user to be set, which holds here because this runs only inside the null
            // check above.
            actualizarImagen();
        }
    }

    /**
     * Binds the views, hides the fields that accion 1 does not use, attaches the button listeners
     * and registers the error receiver, which onDestroy unregisters.
     */
    private void iniciarForm() {
        ivPhotoUser = findViewById(R.id.ivPhotoUser);
        ivPhotoUserExtra = findViewById(R.id.ivPhotoUserExtra);
        ivPhotoUserReal = findViewById(R.id.ivPhotoUserReal);
        ivborrarImagen = findViewById(R.id.ivborrarImagen);
        etNombres = findViewById(R.id.etNombres);
        etApellidos = findViewById(R.id.etApellidos);
        etEmail = findViewById(R.id.etEmail);
        etDireccion = findViewById(R.id.etDireccion);
        etTelefono = findViewById(R.id.etTelefono);
        etCiudad = findViewById(R.id.etCiudad);
        etNumeroIdentificacion = findViewById(R.id.etNumeroIdentificacion);
        etTipoVehiculo = findViewById(R.id.etTipoVehiculo);
        etPlacaVehiculo = findViewById(R.id.etPlacaVehiculo);
        etObservaciones = findViewById(R.id.etObservaciones);
        etDepartamento = findViewById(R.id.etDepartamento);
        etPais = findViewById(R.id.etPais);
        etNumberProfile = findViewById(R.id.etNumberProfile);
        etBusinessNameProfile = findViewById(R.id.etBusinessNameProfile);
        vistaPhoto = findViewById(R.id.vistaPhoto);
        ivAceptar = findViewById(R.id.ivAceptar);

        // These four fields are also the ones obtenerRequest checks only when accion is not 1, so
        // hidden fields never block a submit.
        if (accion == 1) {
            etObservaciones.setVisibility(View.GONE);
            etNumeroIdentificacion.setVisibility(View.GONE);
            etTipoVehiculo.setVisibility(View.GONE);
            etPlacaVehiculo.setVisibility(View.GONE);
        }

        ImageButton ib_back = findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });



        ivAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG,"ivAceptar : onclick :");
                // The enabled flag prevents a second submission: it is cleared right below and set
                // again on each failure path, while a success path keeps it cleared until the next
                // step finishes.
                if(ivAceptar.isEnabled()) {
                    Log.i(TAG,"ivAceptar : is enabled :");
                    ivAceptar.setEnabled(false);

                    Log.i(TAG,"ivAceptar : estadoprof :"+estadoUpdateProfile);
                    // After a successful update the profile is not resent. The pending photo is
                    // uploaded if there is one, otherwise the profile is only reloaded.
                    if (estadoUpdateProfile) {
                        if (miArchivo != null) {
                            Log.i(TAG,"ivAceptar : archivo :"+String.valueOf(miArchivo)+" "+nombreArchivo);
                            subirFoto();
                        } else {
                            Log.i(TAG,"ivAceptar : obtener archivo :");
                            obtenerProfile();
                        }
                    } else {
                        // Null means at least one check failed. The field errors are already set
                        // and the first bad view has focus.
                        ProfileRequest profileRequest = obtenerRequest();
                        Log.i(TAG,"ivAceptar : profilereq  :"+profileRequest);
                        if(profileRequest!=null) {
                            // Opened only after the checks pass, so a rejected form never shows
                            // the progress dialog.
                            openDialogProgress();
                            ProfileTask.actualizatProfile(getApplicationContext(), profileRequest, new Callback<ResponseVelbenia>() {
                                @Override
                                public void returnResult(ResponseVelbenia response) {
                                    if (response != null) {
                                        Data data = response.getData();

                                        // Success is judged only by a user id in the response
                                        // data; without one the button is enabled again and the
                                        // progress dialog closed.
                                        if(data!=null && data.getUserId()!=null) {
                                            estadoUpdateProfile = true;
                                            mensajeSendData = data.getMessage();
                                            if(miArchivo!=null) {
                                                subirFoto();
                                            } else {
                                                obtenerProfile();
                                            }
                                            // Returns with the button still disabled and the
                                            // dialog still up, leaving both to subirFoto or
                                            // obtenerProfile.
                                            return;
                                        }
                                    }
                                    ivAceptar.setEnabled(true);
                                    closeDialogProgress();
                                }

                                @Override
                                public void returnError(final Throwable errorResponse) {
                                    // The button is enabled at once, while the error dialog and
                                    // the closing of the progress dialog are posted to the UI
                                    // thread only if the activity is still alive.
                                    ivAceptar.setEnabled(true);
                                    Log.i(TAG, "returnError " + errorResponse);
                                    if (errorResponse != null) {
                                        errorResponse.printStackTrace();
                                    }
                                    if (!isFinishing()) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mostrarMensaje(errorResponse, EditProfileActivity.this);
                                                closeDialogProgress();
                                            }
                                        });
                                    }
                                }
                            });
                        } else {
                            // After a rejected form the button becomes clickable again only after
                            // 300 ms, so taps in that window are ignored.
                            ivAceptar.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ivAceptar.setEnabled(true);
                                }
                            }, 300);
                        }
                    }
                }
            }
        });

        // Clears any pending file before picking, so cancelling the picker leaves only the stored
        // photo in use.
        ivPhotoUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nombreArchivo = null;
                miArchivo = null;
                tomarFotografia();
            }
        });
        ivPhotoUserExtra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nombreArchivo = null;
                miArchivo = null;
                tomarFotografia();
            }
        });

        // Drops only the pending local photo. The photo URL stored on user stays, so
        // obtenerRequest still accepts the form when the user already had a photo.
        ivborrarImagen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nombreArchivo = null;
                miArchivo = null;
                ivPhotoUserExtra.setVisibility(View.VISIBLE);
                ivPhotoUser.setVisibility(View.VISIBLE);
                vistaPhoto.setVisibility(View.GONE);
            }
        });
        // Shows errors that arrive as broadcasts on "velbenia.pedidos.mensaje_error". The HTTP code
        // defaults to 0 when absent. An intent with both "mensaje_json" and "mensaje" shows two
        // dialogs.
        brMensajesRest =new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent!=null) {
                    try {
                        Bundle extras = intent.getExtras();
                        int code = 0;

                        if (extras != null) {
                            if (extras.containsKey("code_http")) {
                                code = extras.getInt("code_http");
                            }

                            if (extras.containsKey("mensaje_json")) {
                                // The error JSON goes through Login.procesarErrorVolley with the
                                // tag "PADRE". A non-null result has its message shown with the
                                // HTTP code appended.
                                ErrorResponse errorResponse = Login.procesarErrorVolley(getApplicationContext(), extras.getString("mensaje_json"), "PADRE");
                                if (errorResponse != null) {
                                    errorResponse.setCodeHttp(code);
                                    mostrarMensaje(errorResponse.getMensaje() + "\n ERR-" + code, EditProfileActivity.this);
                                } else {
                                    // Fallback texts chosen by HTTP code: 500 and 404 have their
                                    // own texts and any other code gets a generic one. For example
                                    // 404 shows "Servicio no encontrado\nCódigo de error\n
                                    // ERR-404".
                                    if (code == 500)
                                        mostrarMensaje("Error en el servicio, por favor intente nuevamente. Si no es la primera vez contáctese al numero (+000)00000000." + "\n ERR-" + code, EditProfileActivity.this);
                                    else if (code == 404)
                                        mostrarMensaje("Servicio no encontrado\nCódigo de error\n ERR-" + code, EditProfileActivity.this);
                                    else
                                        mostrarMensaje("Código de error\n ERR-" + code, EditProfileActivity.this);
                                }
                            }

                            // A plain "mensaje" extra is shown as it is with the code appended,
                            // for example " ERR-0" when no code was sent.
                            if (extras.containsKey("mensaje")) {
                                mostrarMensaje(extras.getString("mensaje") + "\n ERR-" + code, EditProfileActivity.this);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // Registered as not exported, so it receives only broadcasts sent from within this app.
        ContextCompat.registerReceiver(this, brMensajesRest, new IntentFilter("velbenia.pedidos.mensaje_error"), ContextCompat.RECEIVER_NOT_EXPORTED);


    }

    /**
     * Fetches the current profile and stores the returned user's toString value under "user_json".
     * Only accion 3 leads on to the delivery dialog, which finishes the activity.
     */
    private void obtenerProfile() {
        ProfileTask.obtenerProfile(EditProfileActivity.this, new Callback<ResponseVelbenia>() {
            @Override
            public void returnResult(ResponseVelbenia response) {
                if (response != null) {
                    // Nothing is stored or shown when the data has no user, but the progress
                    // dialog is still closed below.
                    if (response.getData().getUser() != null) {
                        MyPreference.setValor(EditProfileActivity.this,"user_json",response.getData().getUser().toString());

                        // For accion 3 a default success text stands in for a missing server
                        // message. The method returns early, and the dialog's accept button opens
                        // DeliveryStatus and finishes this activity.
                        if (accion == 3) {
                            if(mensajeSendData==null)
                                mensajeSendData = "Se actualizó su perfil exitosamente.";
                            mostrarMensajeIrDelivery(mensajeSendData, EditProfileActivity.this);
                            return;
                        } else {
                            // For any other accion a message is shown only if the update returned
                            // one.
                            if (mensajeSendData != null)
                                mostrarMensaje(mensajeSendData, EditProfileActivity.this);
                        }
                    }
                }
                closeDialogProgress();
            }
            @Override
            public void returnError(Throwable errorResponse) {
                Log.i(TAG, "errorResponse " + errorResponse);
                closeDialogProgress();
            }
        });
    }

    /**
     * Every check runs so each bad field gets its own error, but only the first failing view is
     * kept in focusView and given focus. The request is returned only when no check failed,
     * otherwise null.
     */
    private ProfileRequest obtenerRequest() {
        ProfileRequest profileRequest = new ProfileRequest();
        View focusView = null;
        // A photo is required only when no new file was picked and there is no stored user with
        // a photo URL yet.
        if(miArchivo==null && (user==null || user.getPhotoUrl()==null)) {
            // A photo is required when no new file was picked and there is no stored photo. The
            // dialog is shown and the photo button takes focus first.
            mostrarMensaje(getString(R.string.dialo_photo_requ), EditProfileActivity.this);
            focusView = ivPhotoUser;
        }
        if (etNombres.getText().toString().trim().isEmpty()) {
            etNombres.setError(getString(R.string.dialog_name));
            if (focusView == null)
                focusView = etNombres;
        }
        // The whole name field is sent as the first name and the last name is always sent empty.
        profileRequest.setFirstName(etNombres.getText().toString());
        profileRequest.setLastName("");
        if (etEmail.getText().toString().trim().isEmpty()) {
            etEmail.setError(getString(R.string.dialog_email));
            if (focusView == null)
                focusView = etEmail;
        }
        profileRequest.setEmail(etEmail.getText().toString());

        if (etTelefono.getText().toString().trim().isEmpty()) {
            etTelefono.setError(getString(R.string.dialog_phone));
            if (focusView == null)
                focusView = etTelefono;
        }
        // Checks the trimmed length: "1234567" (7 characters) fails, "12345678" passes. An empty
        // field fails both checks, and this second setError replaces the first message.
        if (etTelefono.getText().toString().trim().length() < 8) {
            etTelefono.setError(getString(R.string.txt_phone_requ));
            if (focusView == null)
                focusView = etTelefono;
        }
        profileRequest.setPhone(etTelefono.getText().toString());

        /**
         * Datos de identificacion
         */
        VatIdentificationNumberInfo vatIdentificationNumberInfo = new VatIdentificationNumberInfo();
        // With neither a fetched type nor a stored one, the VAT id and abbreviation stay unset.
        // The number and business name are always sent as typed, without checks.
        if (this.vatIdentificationNumber != null) {
            vatIdentificationNumberInfo.setVatId(this.vatIdentificationNumber.getId());
            vatIdentificationNumberInfo.setAbbreviation(this.vatIdentificationNumber.getAbbreviation());
        } else {
            if (user != null && user.getVatIdentificationNumberInfo() != null) {
                vatIdentificationNumberInfo.setVatId(user.getVatIdentificationNumberInfo().getVatId());
                vatIdentificationNumberInfo.setAbbreviation(user.getVatIdentificationNumberInfo().getAbbreviation());
            }
        }
        vatIdentificationNumberInfo.setNumber(etNumberProfile.getText().toString());
        vatIdentificationNumberInfo.setBusinessName(etBusinessNameProfile.getText().toString());
        profileRequest.setVatIdentificationNumberInfo(vatIdentificationNumberInfo);

        // Any accion other than 1 also checks the ID number, vehicle type, plate and notes.
        if (accion != 1) {
            if (etNumeroIdentificacion.getText().toString().trim().isEmpty()) {
                etNumeroIdentificacion.setError(getString(R.string.txt_ci_requ));
                if (focusView == null)
                    focusView = etNumeroIdentificacion;
            }
            profileRequest.setIdentificationNumber(etNumeroIdentificacion.getText().toString());

            // Starts from the user's existing custom JSON so keys other than the three written
            // below are kept in what is sent.
            JSONObject json_custom = new JSONObject();
            if (user != null && user.getCustom() != null && user.getCustom().length() > 0) {
                try {
                    json_custom = new JSONObject(user.getCustom());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (etTipoVehiculo.getText().toString().trim().isEmpty()) {
                etTipoVehiculo.setError(getString(R.string.txt_type_requ));
                if (focusView == null)
                    focusView = etTipoVehiculo;
            }
            try {
                json_custom.put("tipo_vehiculo", etTipoVehiculo.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }



            if (etPlacaVehiculo.getText().toString().trim().isEmpty()) {
                etPlacaVehiculo.setError(getString(R.string.txt_placa_requ));
                if (focusView == null)
                    focusView = etPlacaVehiculo;
            }
            try {
                json_custom.put("placa_vehiculo", etPlacaVehiculo.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }


            if (etObservaciones.getText().toString().trim().isEmpty()) {
                etObservaciones.setError(getString(R.string.txt_obs_req));
                if (focusView == null)
                    focusView = etObservaciones;
            }

            try {
                json_custom.put("observacion", etObservaciones.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The custom data is sent as one JSON string holding the merged keys.
            profileRequest.setCustom(json_custom.toString());

            // Only accion 3 marks the account as a delivery account with status "inactive".
            if (accion == 3) {
                profileRequest.setIsDelivery(1);
                profileRequest.setDeliveryStatus("inactive");
            }
        }


        if (focusView != null) {
            requestFocus(focusView);
        } else {
            Log.i(TAG,"Archivo iamgen : "+ nombreArchivo);
            // The photo field is sent only when a new file was picked. Otherwise it is left unset.
            if(nombreArchivo!=null)
                profileRequest.setPhoto(nombreArchivo);
            Log.i(TAG,"Archivo profile : "+profileRequest);
            return profileRequest;
        }
        return null;
    }

    /**
     * The soft keyboard is set to show only when the view actually accepted focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    /**
     * Asks the server for an upload URL for key nombreArchivo with action "PutObject", uploads the
     * file's bytes there, and on status 200 reloads the profile. Every other outcome enables the
     * button again and closes the dialog.
     */
    private void subirFoto() {
        ProfileRequest profileRequest = new ProfileRequest();
        profileRequest.setAction("PutObject");
        profileRequest.setKey(nombreArchivo);
        /**
         * Primero obtenemos el bucket para subir la foto y luego actualizamos el profile.
         */
        ProfileTask.obtenerBucket(getApplicationContext(), profileRequest, new Callback<ResponseVelbenia>() {
            @Override
            public void returnResult(final ResponseVelbenia response) {
                if (response != null) {
                    Data data = response.getData();
                    // Without a URL the method skips the upload and goes to the fallback at the
                    // end.
                    if (data.getUrl() != null) {
                        try {

                            Log.i("url_message", data.getMessage() + " " + data.getUrl());
                            URL url = new URL(data.getUrl());

                            // Relaxes the thread policy to permit all operations, so the blocking
                            // upload just below can run directly inside this callback.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
                            {
                                StrictMode.ThreadPolicy policy = new
                                        StrictMode.ThreadPolicy.Builder().permitAll().build();

                                StrictMode.setThreadPolicy(policy);
                                int status = upload(convertUsingTraditionalWay(miArchivo), url);
                                Log.i("Upload", "HttpCode = " + status);
                                // Only 200 counts as success. For example a 403 shows
                                // txt_upload_error and enables the button so the user can try
                                // again.
                                if (status == 200) {
                                    Log.i("Upload", "OK");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getApplicationContext(), "Se subio la imagen correctamente.", Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                    /**
                                     * Actualizar el profile
                                     */
                                    obtenerProfile();

                                    return;
                                }
                                ivAceptar.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ivAceptar.setEnabled(true);
                                    }
                                });
                                mostrarMensaje(getString(R.string.txt_upload_error), EditProfileActivity.this);
                                closeDialogProgress();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Reached when the response has no upload URL or the upload threw; the profile
                // itself was already saved, so its message is still shown, and the button is
                // enabled again so the upload can be retried.
                if(mensajeSendData!=null)
                    mostrarMensaje(mensajeSendData,EditProfileActivity.this);
                ivAceptar.setEnabled(true);
                closeDialogProgress();
            }
            @Override
            public void returnError(final Throwable errorResponse) {
                // The button is enabled and the dialog closed right away, while the error dialog
                // is posted only if the activity is still alive.
                ivAceptar.setEnabled(true);
                Log.i(TAG, "returnError " + errorResponse);
                if (errorResponse != null) {
                    errorResponse.printStackTrace();
                }
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mostrarMensaje(errorResponse, EditProfileActivity.this);
                        }
                    });
                }
                closeDialogProgress();
            }
        });
    }




    /**
     * Shows the stored photo URL through Picasso and hides both placeholders, or shows the
     * placeholders when there is no URL. Requires user to be set.
     */
    private void actualizarImagen() {
        String url = user.getPhotoUrl();
        if(url!=null) {
            Picasso.get().load(url).into(ivPhotoUserReal);
            ivPhotoUserExtra.setVisibility(View.GONE);
            ivPhotoUser.setVisibility(View.GONE);
            vistaPhoto.setVisibility(View.VISIBLE);

        } else {
            ivPhotoUserExtra.setVisibility(View.VISIBLE);
            ivPhotoUser.setVisibility(View.VISIBLE);
            vistaPhoto.setVisibility(View.GONE);
        }
    }

    /**
     * A null path is ignored. Otherwise the file becomes the pending photo, its key is built from
     * the file name, and the preview shows it in place of the placeholders.
     */
    public void actualizarImagen(String path) {
        if(path==null)
            return;
        Log.i(TAG, " actualizarImagen");
        Log.i(TAG, " FILE a visulaizar " + path);
        Log.i(TAG, " getview != null");
        miArchivo = new File(path);
        nombreArchivo = "profile_photo/profile" +   miArchivo.getName();
        Picasso.get().load(miArchivo).into(ivPhotoUserReal);
        ivPhotoUserExtra.setVisibility(View.GONE);
        ivPhotoUser.setVisibility(View.GONE);
        vistaPhoto.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "OnActivityresult requestCode " + requestCode + ", resultCode " + resultCode + ", data " + data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1512) {
                Log.i(TAG, "OnActivityresult " + cameraFilePath);
                Uri selectedImageUri = null;
                if (data != null)
                    selectedImageUri = data.getData();
                Log.i(TAG, "OnActivityresult selectedImageUri ++ " + selectedImageUri);

                // A gallery pick returns a data Uri, which is copied to a new file. A camera
                // capture written to the EXTRA_OUTPUT file may return no data, in which case the
                // path set in openImageIntent is kept.
                if(selectedImageUri!=null)
                    cameraFilePath = saveImage(selectedImageUri);
                if(cameraFilePath==null) {
                    return;
                }
                Log.i(TAG, "OnActivityresult cameraFilePath ++ " + cameraFilePath);

                // Wraps the chosen file as a Uri for the crop screen. It uses the same provider
                // authority as openImageIntent so both steps produce the same kind of Uri.
                File output = new File(cameraFilePath);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    outputFileUri = FileProvider.getUriForFile(EditProfileActivity.this, "velbenia.pedidos.provider", output);
                } else
                    outputFileUri = Uri.fromFile(output);
                ivAceptar.setEnabled(true);
                microp();
            } else if (requestCode == 1520) {
                ivAceptar.setEnabled(true);
                Uri selectedImageUri = null;
                if (data != null)
                    selectedImageUri = data.getData();
                Log.i(TAG, "OnActivityresult CROP selectedImageUri ++ " + selectedImageUri);

                if(selectedImageUri!=null)
                    cameraFilePath = saveImage(selectedImageUri);
                if(cameraFilePath==null) {
                    return;
                }
                Log.i(TAG, "OnActivityresult CROP cameraFilePath ++ " + cameraFilePath);
                actualizarImagen(cameraFilePath);
            }
        }
        else {
            // Because tapping a photo button already cleared the pending file, cancelling leaves
            // only the stored photo on screen.
            if (requestCode == 1520 || requestCode == 1512) {
                ivAceptar.setEnabled(true);
                actualizarImagen();
            }

        }
    }

    /**
     * From Android M on, collects whichever of camera and storage-write permissions are missing
     * and requests them with code 4524. With none missing, the chooser opens at once.
     */
    private void tomarFotografia() {
        List<String> listaPermisosNecesarios = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(EditProfileActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                listaPermisosNecesarios.add(Manifest.permission.CAMERA);
            }
            if (ContextCompat.checkSelfPermission(EditProfileActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                listaPermisosNecesarios.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

        }
        if (listaPermisosNecesarios.size() > 0) {
            ActivityCompat.requestPermissions(EditProfileActivity.this, listaPermisosNecesarios.toArray(new String[listaPermisosNecesarios.size()]), 4524);
        } else {

            openImageIntent();

        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 4523:
            case 4524: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    tomarFotografia();

                }
            }
            return;
            case 4562: {

                if (grantResults.length > 0) {
                    int callPermission = grantResults[0];
                }
            }
        }
    }

    /**
     * Builds a chooser whose base is a gallery pick and whose extra entries are one camera intent
     * per installed camera activity, each told to write into a new file under "Mydir". The file
     * name uses the current milliseconds, for example "file1000.jpg", and its path is kept in
     * cameraFilePath.
     */
    private void openImageIntent() {

// Determine Uri of camera image to save.
        File root = new File(Environment.getExternalStorageDirectory() + File.separator + "Mydir" + File.separator);
        root.mkdir();

        root.mkdirs();

        String fname = "file" + Calendar.getInstance().getTimeInMillis() + ".jpg";

        Log.i(TAG, "fname " + fname);
        final File sdImageMainDirectory = new File(root, fname);
        Log.i(TAG, "sdkmain " + sdImageMainDirectory);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            outputFileUri = FileProvider.getUriForFile(EditProfileActivity.this, "velbenia.pedidos.provider", sdImageMainDirectory);
        } else
            outputFileUri = Uri.fromFile(sdImageMainDirectory);
        Log.i(TAG, "outputuri " + outputFileUri);
        cameraFilePath = sdImageMainDirectory.getAbsolutePath();
        Log.i(TAG, "cameraFilePath " + cameraFilePath);

        // Camera.
        final List<Intent> cameraIntents = new ArrayList<>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        // Builds one explicit intent per camera activity so each can carry the output Uri.
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            // On KitKat and older the write and read Uri permissions are granted explicitly to
            // every package that resolves the intent.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                List<ResolveInfo> resInfoList = getApplicationContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName2 = resolveInfo.activityInfo.packageName;
                    getApplicationContext().grantUriPermission(packageName2, outputFileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }


            cameraIntents.add(intent);
        }


// Filesystem.
        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            List<ResolveInfo> resInfoList = getApplicationContext().getPackageManager().queryIntentActivities(galleryIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName2 = resolveInfo.activityInfo.packageName;
                getApplicationContext().grantUriPermission(packageName2, outputFileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

        }

// Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Seleccione una opcion: ");

// Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

        // The result arrives in onActivityResult as request 1512.
        startActivityForResult(chooserIntent, 1512);
    }


    /**
     * Cortar la imagen.
     */
    private void microp() {
        Intent cropIntent = new Intent("com.android.camera.action.CROP");

        cropIntent.setDataAndType(outputFileUri, "image/*");

        cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", 1000);
        cropIntent.putExtra("outputY", 1000);
        cropIntent.putExtra("return-data", true);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        startActivityForResult(cropIntent, 1520);
    }

    /**
     * Guardar la imagen en el directorio Mydir y devolver su ruta.
     */
    public String saveImage(Uri selectedImageUri) {
        File myDir = new File(Environment.getExternalStorageDirectory() + "/Mydir/");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        try {
            String timeStamp = Calendar.getInstance().getTimeInMillis() + ".jpg";
            File file = new File(myDir, timeStamp);
            InputStream in = getApplication().getContentResolver().openInputStream(selectedImageUri);
            OutputStream out = new FileOutputStream(file);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            MediaScannerConnection.scanFile(this, new String[]{file.getPath()}, new String[]{"image/jpeg"}, null);
            out.close();
            Log.i(TAG, "File Saved::---&gt;" + file.getAbsolutePath());
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A failed copy gives null, which the callers check.
        return null;
    }

    /**
     * Sends the bytes as the raw body of an HTTP PUT with type application/octet-stream, writing 4
     * KB at a time, and returns the status code. An IOException reaches subirFoto's catch, which
     * leads to its fallback path.
     */
    public int upload(byte[] image, URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);

        // Set our request type
        connection.setRequestMethod("PUT");

        connection.setRequestProperty("Content-Type", "application/octet-stream");

        OutputStream out = connection.getOutputStream();
        InputStream is = new ByteArrayInputStream(image);
        byte[] buff = new byte[4 * 1024];
        int read;
        while ((read = is.read(buff)) > 0) {
            out.write(buff, 0, read);
        }
        out.flush();

        // Returns the HTTP response code
        return connection.getResponseCode();
    }

    /**
     * Sizes the array from the file length cast to int and fills it with one read call. A failed
     * read is only logged and the array is returned as it stands.
     */
    public static byte[] convertUsingTraditionalWay(File file) {
        int size = (int) file.length();
        byte[] bytes = new byte[size];
        try {
            new FileInputStream(file).read(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }


    /*Progresos*/
    private void openDialogProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(progressDialog==null) {
                    progressDialog = new ProgressDialog(EditProfileActivity.this);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage(getString(R.string.please_wait));
                    progressDialog.show();
                }

            }
        });
    }

    /**
     * Posted to the UI thread. Calling it with no dialog open only sets the field to null again.
     */
    private void closeDialogProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(progressDialog!=null) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        });
    }



    /**
     * Shows a dialog that cannot be cancelled and has one accept button, posted to the UI thread.
     * Any failure while building or showing it is logged and the message is dropped.
     */
    public void mostrarMensaje(final String mensaje, final AppCompatActivity appCompatActivity) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {

                    AlertDialog.Builder alertdialog = new AlertDialog.Builder(appCompatActivity, R.style.MyDialogandridx);
                    alertdialog.setMessage(mensaje)
                            .setTitle(R.string.txt_sms)
                            .setPositiveButton(R.string.btn_acept, (dialog, i) -> dialog.dismiss())
                            .setCancelable(false)
                            .create()
                            .show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The accept button sets "isDeliverAccountActive" to true, opens DeliveryStatus and finishes
     * this activity, and the dialog cannot be dismissed any other way.
     */
    public void mostrarMensajeIrDelivery(final String mensaje, final AppCompatActivity appCompatActivity) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    AlertDialog.Builder alertdialog = new AlertDialog.Builder(appCompatActivity, R.style.MyDialogandridx);
                    alertdialog.setMessage(mensaje)
                            .setTitle(R.string.txt_sms)
                            .setPositiveButton(R.string.btn_acept, (dialog, i) -> {
                                dialog.dismiss();
                                MyPreference.setValorAsBoolean(getApplicationContext(), "isDeliverAccountActive", true);
                                Intent intentmain = new Intent(EditProfileActivity.this, DeliveryStatus.class);
                                startActivity(intentmain);
                                finish();
                            })
                            .setCancelable(false)
                            .create()
                            .show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Chosen only when the argument's static type is not String, such as a Throwable. A String at
     * run time goes to the dialog, a Throwable to procesarMensajeError, and null or any other type
     * is ignored.
     */
    protected void mostrarMensaje(final Object mensaje, AppCompatActivity appCompatActivity) {
        Log.i(TAG, "Padre mensaje object " + mensaje);
        if (mensaje != null) {
            if (mensaje instanceof String)
                mostrarMensaje(String.valueOf(mensaje), appCompatActivity);
            else if (mensaje instanceof Throwable) {
                procesarMensajeError((Throwable) mensaje, appCompatActivity);
            }
        }
    }

    /**
     * Only negative codes are shown, so any error that procesarErrorVolley maps to code 0 produces
     * no dialog. For example a SocketTimeoutException gives -700 and shows its message followed by
     * "\n ERR-TIMEOUT".
     */
    protected void procesarMensajeError(Throwable error, AppCompatActivity appCompatActivity) {
        ErrorResponse errorResponse = procesarErrorVolley(error, getApplicationContext(), TAG);

        if (errorResponse != null && errorResponse.getErrorCode() != null && errorResponse.getErrorCode() < 0) {
            String mensaje = errorResponse.getMensaje();

            if (errorResponse.getErrorCode() == -700)
                mensaje += "\n ERR-TIMEOUT";
            else if (errorResponse.getErrorCode() == -501) {
                mensaje += "\n ERR-UNKNOWNHOST";
            }
            mostrarMensaje(mensaje, appCompatActivity);
        }
    }


    /**
     * Never returns null. A SocketTimeoutException maps to -700 with the internet-check text, an
     * UnknownHostException to -501 with the exception's own message replacing the resource text,
     * and anything else to code 0 with an empty message.
     */
    public static ErrorResponse procesarErrorVolley(Throwable error, Context context, String TAG) {
        String mensaje = "";
        Integer errorCode = 0;
        ErrorResponse errorResponse = new ErrorResponse();
        try {
            if (error instanceof SocketTimeoutException) {
                mensaje = context.getString(R.string.activiad_manejador_serviciosimpl2_verificar_si_hay_internet);
                errorCode = -700;
            }

            if (error instanceof UnknownHostException) {
                mensaje = context.getString(R.string.actividad_manejador_serviciosimpl_2do_intento_comunicarse);
                try {
                    mensaje = error.getMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                errorCode = -501;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        errorResponse.setMensaje(mensaje);
        errorResponse.setErrorCode(errorCode);
        return errorResponse;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (brMensajesRest != null)
                unregisterReceiver(brMensajesRest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        if (accion == 3) {
            Intent intentmain = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intentmain);
            finish();
        } else if (accion == 1) {
            Intent intentmain = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intentmain);
            finish();
        } else {
            Intent intentmain = new Intent(getApplicationContext(), DeliveryStatus.class);
            startActivity(intentmain);
            finish();
        }
    }


    /**
     * Obtener número de identificación
     */
    private void obtenerIdentificationNumbers(String country){
        String url = String.format(DatosConexion.SERVIDOR_V4
        + "/api/vat-identification-numbers/%s", country);
        StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "ResponseFromServer " + response);
                        try {
                            JSONObject jResponse = new JSONObject(response);

                            // The status is compared as a string, which also covers a JSON boolean
                            // true. Only the first entry of a non-empty list is used.
                            if(jResponse.getString("status").equals("true")){

                                JSONObject jData = jResponse.getJSONObject("data");
                                if(jData.has("vat_identification_numbers")){
                                    JSONArray jIdentificationNumbers = jData.getJSONArray("vat_identification_numbers");

                                    if(jIdentificationNumbers.length() > 0){

                                        vatIdentificationNumber = new Gson().fromJson(jIdentificationNumbers.getJSONObject(0).toString(), VatIdentificationNumber.class);

                                        try {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    TextInputLayout tilNumberProfile = findViewById(R.id.tilNumberProfile);
                                                    tilNumberProfile.setHint(vatIdentificationNumber.getAbbreviation());
                                                }
                                            });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }

                            // Closes any progress dialog whether or not an entry was found, but is
                            // skipped when parsing threw.
                            try{
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(progressDialog!=null) {
                                            progressDialog.dismiss();
                                            progressDialog = null;
                                        }
                                    }
                                });
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());

                        try{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(progressDialog!=null) {
                                        progressDialog.dismiss();
                                        progressDialog = null;
                                    }
                                }
                            });
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                Log.i(TAG, "++++++++++++++++++++++++ ---------------------------");
                Preferences mPreferences = new Preferences(getApplicationContext());
                params.put("version-app-pedidos", mPreferences.getValueFromPreferance("versionapp"));
                if(MyPreference.getValor(getApplicationContext(),"idioma_sel")!=null){
                    params.put("lang", MyPreference.getValor(getApplicationContext(),"idioma_sel"));
                } else {
                    params.put("lang", Locale.getDefault().getLanguage());
                }


                Log.i(TAG,"getHeaders Enviando token");
                params.put("Authorization", "Bearer "+MyPreference.getAccessToken(getApplicationContext()));
                Log.i(TAG, "++++++++++++++++++++++++ ---------------------------");
                return params;
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                try{
                    Log.i(TAG,"parseNetworkError Error datos{ ");
                    Log.i(TAG,"parseNetworkError error datos " + String.valueOf(volleyError.networkResponse.headers.toString()) );
                    statusCodeResponse = volleyError.networkResponse.statusCode;
                    Log.i(TAG,"parseNetworkError error datos " + volleyError.networkResponse.statusCode );
                    String body = new String(volleyError.networkResponse.data);
                    Log.i(TAG,"parseNetworkError error datos "+body);
                    Log.i(TAG,"parseNetworkError }");
                }catch (Exception e){
                    e.printStackTrace();

                }

                try{
                    ErrorResponse errorResponse = procesarErrorVolley(volleyError, getApplicationContext(), TAG);
                    //mensaje de update aplicacion
                    if (errorResponse.getErrorCode()==129)
                        MainActivity.mostrarMensajeVersion(errorResponse.getMensaje(), EditProfileActivity.this);
                    else
                        mostrarMensaje(errorResponse.getMensaje(), EditProfileActivity.this);
                }catch (Exception e){
                    e.printStackTrace();
                }
                try{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(progressDialog!=null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
                return super.parseNetworkError(volleyError);
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try{

                    statusCodeResponse = response.statusCode;

                    Log.i(TAG,"parseNetworkResponse datos{ ");
                    Log.i(TAG,"parseNetworkResponse datos " + String.valueOf(response.headers.toString()));
                    Log.i(TAG," \n parseNetworkResponse datos fecha " + String.valueOf(response.headers.get("Date")));
                    Log.i(TAG," \n parseNetworkResponse datos " + response.statusCode);
                    Log.i(TAG,"parseNetworkResponse datos " + String.valueOf(getUrl()));
                    String responseString = new String(response.data);
                    Log.i(TAG,"parseNetworkResponse datos " + responseString );
                    Log.i(TAG,"parseNetworkResponse }");
                    Log.i(TAG,"parseNetworkResponse datos123 " + getHeaders().keySet().toString());
                    Log.i(TAG,"parseNetworkResponse datos1234 " + new String(getBody() ));
                    Log.i(TAG,"parseNetworkResponse datos12345 " + getParamsEncoding() );

                }catch (Exception e){
                    e.printStackTrace();

                }

                return super.parseNetworkResponse(response);
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=UTF-8";
            }

        };
        // A new request queue is created on every call.
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        // Add the request to the RequestQueue.
        requestQueue.add(postRequest);
    }
}
