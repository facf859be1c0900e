/*
 * Shows a help menu as a vertical list with two entries, how-to-use and privacy policy, and opens
 * the matching screen when one is tapped. onCreate installs a custom action bar whose back button
 * acts like the system back, then fills the list and hands it to HelpAdapter, which reports taps
 * to onItemClick with the row position.
 */
package com.lorbefen.layers;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbefen.layers.adapter.HelpAdapter;
import com.lorbefen.layers.model.HelpItem;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

public class HelpActivity extends AppCompatActivity implements HelpAdapter.OnItemClickListener {

    protected String TAG = HelpActivity.class.getSimpleName();
    private String uid;
    private ArrayList<HelpItem> mHelps = new ArrayList<>();
    public RecyclerView helpsRv;
    public HelpAdapter helpAdapter;
    DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();

    private ActionBar actionBar;
    private ImageButton abBackButton;
    private ImageView abLogo;
    private TextView abTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        LayoutInflater inflater = getLayoutInflater();
        View actionbarView = inflater.inflate(R.layout.help_actionbar, null);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setCustomView(actionbarView);
        abBackButton = (ImageButton) actionbarView.findViewById(R.id.backButton);
        abBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The order of these adds fixes the positions onItemClick maps: index 0 opens HowToUse and
        // index 1 opens PPWebViewActivity.
        mHelps.add(new HelpItem(R.drawable.ic_help, getString(R.string.how_to_use)));
        mHelps.add(new HelpItem(R.drawable.ic_docs, getString(R.string.privacy_policy)));
        helpsRv = (RecyclerView) findViewById(R.id.helpRv);
        // The anonymous subclass only calls the parent onDraw, so it draws the standard vertical
        // dividers between rows.
        RecyclerView.ItemDecoration itemDecor = new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL) {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }
        };
        helpsRv.addItemDecoration(itemDecor);
        helpAdapter = new HelpAdapter(mHelps, getApplicationContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        helpsRv.setLayoutManager(layoutManager);
        helpsRv.setAdapter(helpAdapter);
        // Taps on rows arrive at this activity's onItemClick.
        helpAdapter.setClickListener(this);
    }

    @Override
    public void onItemClick(int position) {
        // Positions other than 0 and 1 start nothing.
        if(position == 0) {
            Intent intent = new Intent(HelpActivity.this, HowToUse.class);
            startActivity(intent);
        }
        else if(position == 1) {
            Intent intent = new Intent(HelpActivity.this, PPWebViewActivity.class);
            startActivity(intent);
        }
    }
}
