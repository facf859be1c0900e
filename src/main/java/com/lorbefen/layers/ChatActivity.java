/*
 * Shows two vertical lists, one of groups and one of members, both taken from lists DataHolder
 * already holds, and opens a chat when a row is tapped. Tapping a member starts the one-to-one
 * chat screen with that member's uid, name and picture as intent extras. Tapping a group first
 * collects the other members of that group from DataHolder's selected-group records, stores those
 * ids back in DataHolder, then starts the group chat screen with the group's id, name and picture.
 * Nothing is loaded from the database here, so DataHolder's lists must be filled before this
 * activity is created.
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
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.lorbefen.layers.adapter.VerticalGroupAdapter;
import com.lorbefen.layers.adapter.VerticalListAdapter;
import com.lorbefen.layers.model.DataHolder;
import com.lorbefen.layers.model.Group;
import com.lorbefen.layers.model.GroupName;
import com.lorbefen.layers.model.Member;
import com.lorbefen.layers.model.MyNet;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

public class ChatActivity extends AppCompatActivity implements VerticalGroupAdapter.OnVerticalGroupItemClickListener, VerticalListAdapter.OnVerticalItemClickListener{

    protected String TAG = ChatActivity.class.getSimpleName();
    private ActionBar actionBar;
    private ImageButton abBackButton;
    private RecyclerView groupchatRecyclerView, memchatRecyclerView;
    private VerticalGroupAdapter groupAdapter;
    private VerticalListAdapter membersAdapter;
    private String uid;
    private ArrayList<Group> mGroups = new ArrayList<>();
    private ArrayList<Member> mMembers = new ArrayList<>();
    private ArrayList<MyNet> nMembers = new ArrayList<>();

    DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();
    private ArrayList<String> groupIds = new ArrayList<>();
    private ArrayList<GroupName> grMembers = new ArrayList<>();
    private ArrayList<String> memGroupIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // mMembers is the same list object handed to membersAdapter below, so a click position
        // indexes it directly.
        mMembers = DataHolder.getmMembers();
        // grMembers holds one record per group and member pair; getGrMembers filters it when a
        // group row is tapped.
        grMembers = DataHolder.getSelGroup();

        // The action bar shows this inflated custom layout instead of a title, and its back button
        // just calls onBackPressed.
        View actionBar_layout = getLayoutInflater().inflate(R.layout.chat_actionbar, null);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setCustomView(actionBar_layout);

        abBackButton = (ImageButton) actionBar_layout.findViewById(R.id.backButton);

        abBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        groupchatRecyclerView = (RecyclerView) findViewById(R.id.groupchat_list);
        // onDraw is overridden empty, so the decoration keeps the spacing it adds under each row
        // but draws no divider line.
        groupchatRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL) {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            }
        });

        // Group rows come from DataHolder's group list, and a tapped group's position indexes
        // mGroups.
        mGroups = DataHolder.getmGroup();
        groupAdapter = new VerticalGroupAdapter(mGroups, getApplicationContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        groupchatRecyclerView.setLayoutManager(layoutManager);
        groupchatRecyclerView.setAdapter(groupAdapter);
        groupAdapter.setOnVerticalGroupItemClickListener(this);

        memchatRecyclerView = (RecyclerView) findViewById(R.id.memchat_list);
        memchatRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL) {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            }
        });
        membersAdapter = new VerticalListAdapter(mMembers, getApplicationContext());
        LinearLayoutManager memberslayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        memchatRecyclerView.setLayoutManager(memberslayoutManager);
        memchatRecyclerView.setAdapter(membersAdapter);
        membersAdapter.setOnVerticalItemClickListener(this);
    }

    /**
     * Starts the chat screen through an implicit intent naming its action, passing the three
     * values under the keys dialogId, dialogName and dialogIcon.
     */
    public void startChat(String dialogId, String dialogName, String dialogIcon) {
        Intent intent = new Intent("com.lorbefen.layers.MessageActivity");
        intent.putExtra("dialogId", dialogId);
        intent.putExtra("dialogName", dialogName);
        intent.putExtra("dialogIcon", dialogIcon);
        Log.d(TAG, "Id is " + dialogId);
        Log.d(TAG, "Name is " + dialogName);
        Log.d(TAG, "Image is " + dialogIcon);
        startActivity(intent);
    }

    /**
     * Uses the same extras keys as startChat, but targets the group message action and logs
     * nothing.
     */
    public void startGroupChat(String dialogId, String dialogName, String dialogIcon) {
        Intent intent = new Intent("com.lorbefen.layers.GroupMessageActivity");
        intent.putExtra("dialogId", dialogId);
        intent.putExtra("dialogName", dialogName);
        intent.putExtra("dialogIcon", dialogIcon);
        startActivity(intent);
    }

    @Override
    public void onVerticalItemClick(int position) {
        startChat(mMembers.get(position).getUid(), mMembers.get(position).getName(), mMembers.get(position).getProfilePicString());
    }

    @Override
    public void onVerticalGroupItemClick(int position) {
        String groupID = mGroups.get(position).getGroupId();
        String groupName = mGroups.get(position).getGroupName();
        String groupPic = mGroups.get(position).getGroupPic();
        // The member ids are computed and stored in DataHolder before the group chat is started.
        memGroupIds = getGrMembers(groupID);
        DataHolder.setGmemberIds(memGroupIds);
        startGroupChat(groupID, groupName, groupPic);
    }

    /**
     * Returns, in record order, the member id of each grMembers record whose group id equals
     * groupId, skipping the signed-in user's id from DataHolder. For example, records (g1, a),
     * (g1, me), (g2, b) with groupId g1 give [a]. A group with no other members gives an empty
     * list, and a member listed twice appears twice.
     */
    private ArrayList<String> getGrMembers(String groupId){
        ArrayList<String> gml= new ArrayList<>();
        String myId = DataHolder.getUid();
        for(GroupName gn: grMembers){
            if (gn.getGroupId().equals(groupId) && !(gn.getMemberId().equals(myId))){
                gml.add(gn.getMemberId());
            }
        }
        return gml;
    }
}
