/*
 * Shows the signed-in user's profile, read from a JSON string kept in MyPreference, and offers two
 * ways into EditProfileActivity. onCreate parses the user before initView runs, because initView
 * reads the user's fields directly. Both edit buttons pass a different "accion" extra and finish
 * this screen. The back arrow and the system back both end here by starting MainActivity.
 */
package velbenia.pedidos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import velbenia.pedidos.R;
import velbenia.pedidos.model.response.account.User;
import velbenia.pedidos.restapi.rest.utils.MyPreference;
import velbenia.pedidos.utils.RoundedImageView;

public class Profile extends AppCompatActivity {

    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        Gson gson = new Gson();
        // initView reads user without a null check, so a "user_json" entry must already be stored
        // when this screen opens.
        user = gson.fromJson(MyPreference.getValor(getApplicationContext(), "user_json"), User.class);

        MainActivity.changeStatsBarColor(this);
        initView();
    }

    private void initView() {
        EditText etName = findViewById(R.id.input_name);
        EditText etEmail = findViewById(R.id.input_email);
        EditText etPhone = findViewById(R.id.hint_phone);
        ImageView ivThumbnail = findViewById(R.id.img_user);

        Button btnEditar = findViewById(R.id.btnEditar);
        RoundedImageView ivPhotoUser = findViewById(R.id.ivPhotoUser);

        TextView txt_title = findViewById(R.id.txt_title);
        txt_title.setTypeface(MainActivity.tf_opensense_medium);
        getSharedPreferences("Fooddelivery2", MODE_PRIVATE);

        String photo_url;
        String email;
        String name;
        String phone;

        photo_url = user.getPhotoUrl();
        email = user.getEmail();

        // A missing last name becomes an empty string, so first name "Ana" with no last name gives
        // "Ana " instead of "Ana null".
        String lastName=user.getLastName()!=null?user.getLastName():"";
        name = String.format("%s %s",user.getFirstName(),lastName);
        phone = user.getPhone();

        Log.d("profileimg", "" + name);


        etName.setText(name);
        etEmail.setText(email);
        etPhone.setText(phone);


        // Picasso rejects an empty path with IllegalArgumentException; catching it leaves the
        // photo view as it is instead of crashing the screen.
        try {
            Picasso.get().load(photo_url).into(ivPhotoUser);
        }catch (IllegalArgumentException e){e.printStackTrace();}

        // Registering as a delivery person is the profile edit with accion 3.
        findViewById(R.id.btnRepartidor).setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), EditProfileActivity.class);
            intent.putExtra("accion", 3);
            startActivity(intent);
            finish();
        });

        final ImageButton back = findViewById(R.id.ib_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(btnEditar.isEnabled()){
                    // Disabling the button on the first tap stops a quick second tap from opening
                    // a second editor before finish takes effect.
                    btnEditar.setEnabled(false);
                    Intent intent = new Intent(getApplicationContext(), EditProfileActivity.class);
                    // accion 1 is the plain profile edit, as against 3 for the delivery-person
                    // registration.
                    intent.putExtra("accion",1);
                    startActivity(intent);
                    finish();
                }

            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes this screen, then MainActivity is started again as the
        // screen to return to.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
    }

}
