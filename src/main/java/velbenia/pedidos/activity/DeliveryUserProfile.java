/*
 * Shows the stored delivery user's profile and links to profile editing. onCreate rebuilds a User
 * with Gson from the "user_json" preference, then initViews fills the name, phone, email and ID
 * fields. It also reads the vehicle plate and type from the user's custom JSON string and loads
 * the photo with Picasso. The edit button opens EditProfileActivity and closes this screen. Back
 * opens DeliveryStatus instead of returning to whatever screen came before.
 */
package velbenia.pedidos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import velbenia.pedidos.R;
import velbenia.pedidos.model.response.account.User;
import velbenia.pedidos.restapi.rest.utils.MyPreference;
import velbenia.pedidos.utils.RoundedImageView;

public class DeliveryUserProfile extends AppCompatActivity {

    /**
     * Set once in onCreate, before initViews runs, because every binding in initViews reads from
     * it.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_user_profile);
        getSupportActionBar().hide();
        user = new Gson().fromJson(MyPreference.getValor(getApplicationContext(), "user_json"), User.class);

        initViews();
    }

    private void initViews() {
        TextView txt_header = findViewById(R.id.txt_header);
        TextView txt_name_title = findViewById(R.id.txt_name_tittle);
        TextView txt_name = findViewById(R.id.txt_name);
        TextView txt_contact_title = findViewById(R.id.txt_contact_tittle);
        TextView txt_contact = findViewById(R.id.txt_contact);
        TextView txt_email_title = findViewById(R.id.txt_email_tittle);
        TextView txt_email = findViewById(R.id.txt_email);

        TextView txt_vehicle_no_title = findViewById(R.id.txt_vehicle_no_tittle);
        TextView txt_vehicle_no = findViewById(R.id.txt_vehicle_no);

        TextView txt_vehicle_type_title = findViewById(R.id.txt_vehicle_type_tittle);
        TextView txt_vehicle_type = findViewById(R.id.txt_vehicle_type);

        TextView txt_contact_ci = findViewById(R.id.txt_contact_ci);

        Button btnEditarDelivery = findViewById(R.id.btnEditarDelivery);

        RoundedImageView ivPhotoUser = findViewById(R.id.ivPhotoUser);
        ImageButton ib_back = findViewById(R.id.ib_back);

        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A missing last name becomes an empty string, so a user "Ana" with no last name shows
        // "Ana " rather than "Ana null".
        txt_name.setText(String.format("%s %s", user.getFirstName(), user.getLastName() != null ? user.getLastName() : ""));
        txt_contact.setText(user.getPhone());
        txt_email.setText(user.getEmail());
        txt_contact_ci.setText(user.getIdentificationNumber());

        // Starts as an empty object, so when custom is null, empty or not valid JSON, both has()
        // checks below return false and the vehicle fields keep their layout text.
        JSONObject objeto = new JSONObject();
        if(user.getCustom()!=null && user.getCustom().length()>0) {
            try {
                objeto = new JSONObject(user.getCustom());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Plate and type sit in separate try blocks, so a failure reading one still lets the other
        // be shown.
        try {
            if(objeto.has("placa_vehiculo")){
                txt_vehicle_no.setText(objeto.getString("placa_vehiculo"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if(objeto.has("tipo_vehiculo")){
                txt_vehicle_type.setText(objeto.getString("tipo_vehiculo"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Picasso rejects an empty path with IllegalArgumentException, and catching it lets the
        // screen open without a photo.
        try {
            Picasso.get()
                    .load(user.getPhotoUrl())
                    .into(ivPhotoUser);
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        }

        btnEditarDelivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap disables the button, so repeated quick taps start
                // EditProfileActivity only once before this activity finishes.
                if (btnEditarDelivery.isEnabled()) {
                    btnEditarDelivery.setEnabled(false);

                    Intent intent = new Intent(getApplicationContext(), EditProfileActivity.class);
                    // Passes the value 2 under "accion" for EditProfileActivity to read.
                    intent.putExtra("accion", 2);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Back goes to a fresh DeliveryStatus and finishes this activity, so the profile screen is not
     * left on the back stack.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent(this, DeliveryStatus.class);
        startActivity(intent);
        finish();
    }
}
