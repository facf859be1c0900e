package com.lorbefen.layers;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * Shows one member of the user's network: picture, name and phone number, as passed in the
 * extras id, name, image and phone by MembersFragment.
 */
public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        String name = getIntent().getStringExtra("name");
        setTitle(name);

        Glide.with(this).load(getIntent().getStringExtra("image")).into((ImageView) findViewById(R.id.infoImage));
        ((TextView) findViewById(R.id.infoName)).setText(name);
        ((TextView) findViewById(R.id.infoPhone)).setText(getIntent().getStringExtra("phone"));
    }
}
