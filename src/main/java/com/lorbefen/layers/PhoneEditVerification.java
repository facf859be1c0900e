/*
 * Full-screen screen that takes a phone number and puts the country code chosen in a
 * CountryCodePicker in front of it. It passes the result to VerifyPhoneEditActivity as the
 * "phonenumber" extra and then closes itself. The picker's listener updates the countryCode field,
 * and the Continue handler reads it only when pressed, so the latest picker choice is the one
 * used.
 */
package com.lorbefen.layers;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.hbb20.CountryCodePicker;

public class PhoneEditVerification extends AppCompatActivity {

    private EditText phoneText;
    private ImageButton abBackButton;
    private TextView abTV;
    private ImageView abLogo;
    private ActionBar actionBar;
    private CountryCodePicker ccp;
    private String countryCode;





    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Make full screen
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            // Hide the status bar.
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }

        setContentView(R.layout.activity_edit_verification);

        ccp = (CountryCodePicker) findViewById(R.id.ccp);

        // Value taken before the user picks a country. Once a country is chosen, the listener
        // replaces it with getSelectedCountryCodeWithPlus().
        countryCode = ccp.getFullNumberWithPlus();


        ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                // Replaces the initial value with the code of the newly chosen country, for
                // example "+49".
                countryCode = ccp.getSelectedCountryCodeWithPlus();
            }
        });

        //Action bar>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
        //Getting the action bar ready
        LayoutInflater li = getLayoutInflater();
        // Reuses the settings action bar layout, whose back button is looked up inside this
        // inflated view.
        View screenContents = li.inflate(R.layout.settings_actionbar, null);


        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setCustomView(screenContents);


        abBackButton = (ImageButton)screenContents.findViewById(R.id.backButton);

        abBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) { onBackPressed(); }
        });

        phoneText = (EditText) findViewById(R.id.editTextPhone);
        findViewById(R.id.buttonContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneText.getText().toString().trim();

                // Rejects any trimmed entry shorter than six characters, an empty one included.
                // For example, " 12345 " trims to five characters and fails. The handler then
                // shows an error on the field, focuses it and returns without navigating.
                if (phone.isEmpty() || phone.length() < 6) {
                    phoneText.setError("Valid number is required");
                    phoneText.requestFocus();
                    return;
                }

                // Plain concatenation with no separator, e.g. country code "+49" and entry "123456"
                // give "+49123456".
                String phoneNumber = countryCode + phone;

                Intent i = new Intent(PhoneEditVerification.this, VerifyPhoneEditActivity.class);
                i.putExtra("phonenumber", phoneNumber);
                startActivity(i);

                // finish() removes this screen from the back stack, so pressing Back on the
                // verification screen does not return here.
                finish();
            }
        });
    }

}
