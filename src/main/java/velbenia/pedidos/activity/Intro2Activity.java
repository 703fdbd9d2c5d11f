/*
 * One intro screen in a chain of activities: the continue button goes forward to SettingPage with
 * the extra "key" set to "main", and back returns to IntroActivity. Both paths call finish(), so
 * earlier intro screens do not pile up on the back stack.
 */
package velbenia.pedidos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import velbenia.pedidos.R;

public class Intro2Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro2);
        ActionBar ab = getSupportActionBar();
        // Checks for null because the theme may provide no action bar.
        if(ab != null) {
            ab.hide();
        }

        Button btnContinuarIntro2 = findViewById(R.id.btnContinuarIntro2);

        btnContinuarIntro2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {

                Intent settingpage = new Intent(Intro2Activity.this, SettingPage.class);
                settingpage.putExtra("key","main");
                startActivity(settingpage);
                finish();
            }
        });
    }

    /**
     * Back starts IntroActivity explicitly rather than popping the stack, since the screen that
     * opened this one may already be finished.
     */
    @Override
    public void onBackPressed()
    {

        Intent intent = new Intent(this, IntroActivity.class);
        startActivity(intent);
        finish();
    }
}
