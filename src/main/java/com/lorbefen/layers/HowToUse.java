/*
 * Shows the instructions layout under a custom action bar whose back button leaves the screen.
 */
package com.lorbefen.layers;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * A plain screen of instructions, opened from HelpActivity's first row.
 */
public class HowToUse extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_use);

        View actionbarView = LayoutInflater.from(this).inflate(R.layout.help_actionbar, null);
        ActionBar actionBar = getSupportActionBar();
        // The custom view takes the place of the title, so the default title is hidden and custom
        // views enabled before the view is set.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(actionbarView);
        actionbarView.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBackPressed finishes this screen the same way the system Back key does.
                onBackPressed();
            }
        });
    }
}
