/*
 * Lists the user's groups and opens a chosen one in MyGroupProfile. onCreate sets up a custom
 * action bar and fills a RecyclerView from the group list held in DataHolder, and reads the flat
 * group-member rows from DataHolder once. A row click filters those rows down to the clicked
 * group's members and passes them, with the group's id, name and picture, as the extras
 * MyGroupProfile reads. The menu's create item opens CreateGroup.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbefen.layers.adapter.MyGroupsAdapter;
import com.lorbefen.layers.model.DataHolder;
import com.lorbefen.layers.model.Group;
import com.lorbefen.layers.model.GroupName;
import com.lorbefen.layers.model.MyNet;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

public class MyGroupsActivity extends AppCompatActivity implements MyGroupsAdapter.OnItemClickListener {
    protected String TAG = MyGroupsActivity.class.getSimpleName();
    private ActionBar actionBar;
    private ImageButton abBackButton;
    private TextView abTV;
    private ImageView abLogo;

    public RecyclerView mygroupsRv;
    public MyGroupsAdapter myGroupsAdapter;
    private String uid;
    private ArrayList<String> groupNames = new ArrayList<>();
    private ArrayList<Group> mGroups = new ArrayList<>();
    ArrayList<MyNet> gMembers = new ArrayList<>();
    /**
     * One row per group-member pair across the user's groups, read once in onCreate and filtered
     * by group id on each click.
     */
    private ArrayList<GroupName> grMembers = new ArrayList<>();

    DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_groups);

        LayoutInflater inflater = getLayoutInflater();
        View actionbarView = inflater.inflate(R.layout.mygroups_actionbar, null);

        actionBar = getSupportActionBar();
        // Hides the default title and shows the inflated view instead, whose own back button
        // replaces the home-as-up arrow.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setCustomView(actionbarView);

        abBackButton = actionbarView.findViewById(R.id.backButton);
        abBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        grMembers = DataHolder.getSelGroup();

        mygroupsRv = findViewById(R.id.mygroupsRv);
        mygroupsRv.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL) {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }
        });

        // The adapter gets this same list, and onItemClick indexes it by the clicked position.
        mGroups =DataHolder.getnGroup();

        myGroupsAdapter = new MyGroupsAdapter(mGroups, getApplicationContext());
        mygroupsRv.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        mygroupsRv.setAdapter(myGroupsAdapter);

        // Row clicks reach onItemClick because this activity is registered as the listener.
        myGroupsAdapter.setClickListener(this);


    }


    @Override
    public void onItemClick(int position) {
        // Cleared first because the field is reused, so members of an earlier clicked group do not
        // leak into this one.
        gMembers.clear();
        String group_id = mGroups.get(position).getGroupId();
        String group_name = mGroups.get(position).getGroupName();
        String group_pic = mGroups.get(position).getGroupPic();


        for (int i = 0; i < grMembers.size(); i++) {

            // Every row must have a non-null group id, because equals is called on it.
            // The user is left out: MyGroupProfile adds them itself as "You".
            if ((grMembers.get(i).getGroupId()).equals(group_id) && !grMembers.get(i).getMemberId().equals(DataHolder.getUid())) {
                // Example: rows (g1, user), (g1, B) and (g2, C) with g1 clicked give a list
                // holding only B.
                gMembers.add(new MyNet(grMembers.get(i).getMemberId(), grMembers.get(i).getName(), grMembers.get(i).getImage(), null));
            }


        }

        Intent intent = new Intent("com.lorbefen.layers.MyGroupProfile");
        // Keys match what MyGroupProfile reads in onCreate: groupId, groupName, groupProfilePic
        // and groupMembers.
        intent.putExtra("groupId", group_id);
        intent.putExtra("groupName", group_name);
        intent.putExtra("groupProfilePic", group_pic);
        intent.putParcelableArrayListExtra("groupMembers", gMembers);
        startActivity(intent);


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_group_settings, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_create_group) {

            Intent intent = new Intent("com.lorbefen.layers.CreateGroup");
            startActivity(intent);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
