/*
 * Shows the user's profile from values held in DataHolder: the avatar loaded by Glide, name and
 * email in edit fields, the phone as text and a button labeled with the current language. Tapping
 * the button opens the SelectLang dialog, whose pick comes back through onLangSet as an index into
 * language_array. Tapping the phone opens the phone verification screen by action string. A custom
 * action bar view replaces the title, and its back button routes to onBackPressed.
 */
package com.lorbefen.layers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorbefen.layers.model.DataHolder;

public class ProfileActivity extends AppCompatActivity implements SelectLang.Communicator {
    protected String TAG = ProfileActivity.class.getSimpleName();

    private ImageView profileIV;
    private ActionBar actionBar;
    private ImageView abLogo;
    private ImageButton abBackButton;
    private TextView abTV;
    private EditText nameET, emailET;
    private TextView phoneTV;
    private Button langButton;

    private String langCode;
    /**
     * Loaded from language_array in onCreate; its positions line up with language_codes, so
     * getLanguage and onLangSet index it the same way.
     */
    private String[] languages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        languages = getResources().getStringArray(R.array.language_array);

        profileIV = (ImageView) findViewById(R.id.profile_pic);
        nameET = (EditText) findViewById(R.id.name_et);
        phoneTV = (TextView) findViewById(R.id.phone_tv);
        emailET = (EditText) findViewById(R.id.email_et);
        langButton = (Button) findViewById(R.id.language_button);

        String name = DataHolder.getUserName();
        String avaUrl = DataHolder.getUserImage();
        String phone = DataHolder.getUserPhone();
        String email = DataHolder.getUserEmail();
        langCode = DataHolder.getLangCode();

        // Uses the application context, so the load is not tied to this activity's lifecycle.
        Glide.with(getApplicationContext())
                .load(avaUrl)
                .into(profileIV);
        nameET.setText(name);
        phoneTV.setText(phone);
        emailET.setText(email);
        langButton.setText(getLanguage(langCode));


        langButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectLang selectLang = new SelectLang();
                selectLang.show(getSupportFragmentManager(), "Set Language");
            }
        });

        phoneTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("com.lorbefen.layers.PhoneEditVerification");
                startActivity(intent);
            }
        });

        LayoutInflater layoutInflater = ProfileActivity.this.getLayoutInflater();
        // Inflated with no parent and then installed as the action bar's custom view; the back
        // button is looked up inside this view.
        View customView = layoutInflater.inflate(R.layout.profile_actionbar, null);

        actionBar = getSupportActionBar();

        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setCustomView(customView);

        abBackButton = (ImageButton) customView.findViewById(R.id.backButton);
        abBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * The language_array name at langCode's index in language_codes. An unknown code gives an
     * empty button label.
     */
    private String getLanguage(String langCode) {
        String lang = "";
        // Finds the code's position in language_codes, e.g. a code at index 1 gives languages[1];
        // a code not in the list gives -1, which leaves lang empty.
        int i = java.util.Arrays.asList(getResources().getStringArray(R.array.language_codes)).indexOf(langCode);
        if (i >= 0) {
            lang = languages[i];
        }

        return lang;
    }

    /**
     * position comes from SelectLang and is used directly as an index, so it must lie within
     * language_array.
     */
    @Override
    public void onLangSet(int position) {
        langButton.setText(languages[position]);
    }
}
