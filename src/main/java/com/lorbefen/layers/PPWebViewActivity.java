/*
 * Screen that shows an HTML page bundled in the app's assets inside a WebView, under a custom
 * action bar. The action bar's back button behaves like the system Back key. The page is loaded
 * before the action bar is set up, and neither step depends on the other.
 */
package com.lorbefen.layers;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class PPWebViewActivity extends AppCompatActivity {

    private WebView wv;

    private ImageButton abBackButton;
    private TextView abTV;
    private ImageView abLogo;
    private ActionBar actionBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.ppwebview);




        wv = (WebView) findViewById(R.id.ppwv);

        wv.loadUrl("file:///android_asset/layerspp.html");


        //Action bar>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
        //Getting the action bar ready
        LayoutInflater li = getLayoutInflater();
        // The action bar layout is inflated with no parent, then installed as the custom view once
        // the default title is hidden.
        View screenContents = li.inflate(R.layout.pp_actionbar, null);


        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setCustomView(screenContents);


        abBackButton = (ImageButton)screenContents.findViewById(R.id.backButton);

        abBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) { onBackPressed(); }
        });
    }
}
