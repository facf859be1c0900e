/*
 * Shows the signed-in user's conversations in two lists, group chats and one-to-one chats, and
 * opens the chat screen for a tapped row. onCreateView first handles an optional deep link, then
 * sets up both lists and listens to all of "Messages". Each message there may add a peer id or a
 * group id to dialogsList or groupDialogList. readMessages and readGroupMessages use those id
 * lists to pick rows from "Users" and "Groups", build mUsers and mGroups, and give each list a new
 * adapter. A click reads its row back from the same list, and onDestroyView removes the three
 * database listeners.
 */
package com.lorbefen.layers;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorbefen.layers.adapter.DialogAdapter;
import com.lorbefen.layers.adapter.GroupDialAdapter;
import com.lorbefen.layers.model.Author;
import com.lorbefen.layers.model.DataHolder;
import com.lorbefen.layers.model.Dialog;
import com.lorbefen.layers.model.Group;
import com.lorbefen.layers.model.GroupName;
import com.lorbefen.layers.model.MyNet;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as the click listener for both adapters. Click positions index mUsers and mGroups, which
 * are the same list objects the current adapters were built with.
 */
public class MessagingFragment extends Fragment implements DialogAdapter.OnDialogItemClickListener,
        GroupDialAdapter.OnGroupDialogItemClickListener, Communicator {
    protected String TAG = MessagingFragment.class.getSimpleName();
    private RecyclerView groupRecyclerView;
    private GroupDialAdapter groupDialAdapter;
    private DialogAdapter dialogAdapter;
    private RecyclerView dialMemRecyclerView;
    private GroupMessageActivity activity;
    private FirebaseUser fuser;
    DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();
    private DatabaseReference mRef;
    /**
     * Ids of the other users in one-to-one chats, without duplicates. The "Messages" listener
     * fills it and the "Users" listener reads it.
     */
    private List<String> dialogsList;
    /**
     * Ids of groups that have messages and also appear in groupIds, without duplicates. The
     * "Groups" listener reads it.
     */
    private List<String> groupDialogList;
    private String lastMessageTxt;
    private String groupLastMessageTxt;
    private FloatingActionButton chatFAB;
    private String dlId;
    private String dlName;
    private String dlImage;
    private String dlGroup;
    private ArrayList<Dialog> mDialogs = new ArrayList<>();
    private ArrayList<Group> mGroups = new ArrayList<>();
    private ArrayList<Author> mUsers = new ArrayList<>();
    public ArrayList<MyNet> gMembers = new ArrayList<>();
    private ArrayList<MyNet> mMembers = new ArrayList<>();
    private ArrayList<String> userIds = new ArrayList<>();
    private ArrayList<String> groupIds = new ArrayList<>();
    /**
     * Pairs of group id and member id from DataHolder. getGrMembers reads it when a group row is
     * tapped.
     */
    private ArrayList<GroupName> grMembers = new ArrayList<>();
    private ArrayList<String> memGroupIds = new ArrayList<>();
    private String groupName, groupPic;
    /**
     * Kept so that each listener can be removed before it is added again, and again in
     * onDestroyView.
     */
    private ValueEventListener messagesListener, usersListener, groupsListener;

    public MessagingFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_messaging, container, false);

        super.onCreateView(inflater, container, savedInstanceState);

        // Both are read once per view creation. groupIds filters which groups can appear, and a
        // null value lets no group in.
        groupIds = DataHolder.getGroupIds();
        grMembers = DataHolder.getSelGroup();

        Bundle bundle = getArguments();
        Log.d(TAG, "bundle is " + bundle);
        if (bundle != null) {
            String link = bundle.getString("deeplink");
            // The link must be non-null and split into at least four comma-separated parts, or
            // get(3) throws. For example, "u42,Ann,pic.png,false" calls startChat("u42", "Ann",
            // "pic.png"). A fourth part other than "true" or "false" opens nothing. In every case
            // the lists below are still set up.
            List<String> linkData = Arrays.asList(link.split(","));
            ArrayList<String> deepLink = new ArrayList<>(linkData);
            String dialogId = deepLink.get(0).toString();
            String dialogName = deepLink.get(1).toString();
            String dialogImage = deepLink.get(2).toString();
            String group = deepLink.get(3).toString();
            Log.d(TAG, "id is " + dialogId);
            Log.d(TAG, "name is " + dialogName);
            Log.d(TAG, "image is " + dialogImage);
            Log.d(TAG, "group is " + group);

            if (dialogId != null && dialogName != null && dialogImage != null && group != null) {
                if (group.equals("true")) {
                    startGroupChat(dialogId, dialogName, dialogImage);
                } else if (group.equals("false")) {
                    startChat(dialogId, dialogName, dialogImage);
                }

            }
        }

        // The Messages callback compares against fuser.getUid(), so a signed-in user is needed
        // before that listener fires.
        fuser = FirebaseAuth.getInstance().getCurrentUser();
        groupRecyclerView = view.findViewById(R.id.groupdial_list);
        // onDraw is overridden to draw nothing, so no divider line shows. DividerItemDecoration
        // still adds its item offsets, so rows keep the divider's spacing.
        groupRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL) {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                // Do nothing
            }
        });

        // Starts with the empty mGroups, so the list shows nothing until the "Groups" callback
        // swaps in a new adapter.
        groupDialAdapter = new GroupDialAdapter(getContext(), mGroups, false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        groupRecyclerView.setLayoutManager(layoutManager);

        groupRecyclerView.setAdapter(groupDialAdapter);

        dialMemRecyclerView = view.findViewById(R.id.memdial_list);
        dialMemRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL) {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                // Do nothing
            }
        });

        dialogAdapter = new DialogAdapter(getContext(), mUsers, false);
        LinearLayoutManager mnlayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        dialMemRecyclerView.setLayoutManager(mnlayoutManager);

        dialMemRecyclerView.setAdapter(dialogAdapter);

        dialogsList = new ArrayList<>();
        groupDialogList = new ArrayList<>();

        mRef = FirebaseDatabase.getInstance().getReference("Messages");
        // Fires now and on every change under "Messages", until the view is destroyed. Both id lists
        // are rebuilt from scratch each time.
        messagesListener = mRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                dialogsList.clear();
                groupDialogList.clear();

                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    String groupId = snapshot.child("groupId").getValue(String.class);
                    String senderId = snapshot.child("senderId").getValue(String.class);
                    String receiverId = snapshot.child("receiverId").getValue(String.class);
                    // Only a non-null, empty groupId counts as a direct message. A null or
                    // non-empty groupId goes to the group branch. For example, sender = me and
                    // receiver = B adds B once. A message from B to me also adds B, and contains()
                    // stops the duplicate.
                    if (groupId != null && groupId.isEmpty()) {
                        if (senderId!=null && senderId.equals(fuser.getUid()) && !dialogsList.contains(receiverId)) {
                            dialogsList.add(receiverId);
                        }
                        if (receiverId!=null && receiverId.equals(fuser.getUid()) && !dialogsList.contains(senderId)) {
                            dialogsList.add(senderId);
                        }

                        // This runs once for each direct message in the snapshot. Each run
                        // replaces the "Users" listener of the run before.
                        DataHolder.setDialogList(dialogsList);
                        readMessages();
                    } else {
                        // A group is listed only when DataHolder's groupIds holds it, so groups
                        // with messages that the user is not listed in stay hidden.
                        if(groupIds!=null && groupDialogList!=null && groupIds.contains(groupId) &&
                                !groupDialogList.contains(groupId)) {
                            groupDialogList.add(groupId);
                        }
                        // Called for every non-direct message, including one whose groupId is
                        // null. Each call replaces the "Groups" listener of the call before.
                        readGroupMessages();
                    }


                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        chatFAB = view.findViewById(R.id.chatfab);
        chatFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the new-chat screen through an implicit intent with this action string.
                startActivity(new Intent("com.lorbefen.layers.ChatActivity"));
            }
        });

        return view;

    }

    private void readMessages() {
        // New lists on each call, so the adapter made earlier keeps its old list. That is why a
        // new adapter is built at the end of the callback.
        mUsers = new ArrayList<>();
        userIds = new ArrayList<>();

        // From here mRef points at "Users" rather than "Messages". For that reason onDestroyView
        // builds a fresh "Messages" reference to remove messagesListener.
        mRef = FirebaseDatabase.getInstance().getReference("Users");
        if (usersListener != null) {
            mRef.removeEventListener(usersListener);
        }
        usersListener = mRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                mUsers.clear();
                userIds.clear();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    String key = snapshot.getKey();
                    String name = snapshot.child("username").getValue(String.class);
                    String image = snapshot.child("image").getValue(String.class);
                    Boolean online = snapshot.child("online").getValue(Boolean.class);

                    // dialogsList has no duplicates, so a user key matches at most one id here.
                    for (String id : dialogsList) {
                        if (key.equals(id)) {
                            if (mUsers.size() != 0) {
                               // Iterates over a copy because the loop adds to mUsers. The userIds
                               // check lets a key be added at most once, however many existing
                               // users differ from it.
                               for (Author user : new ArrayList<>(mUsers)) {
                                    if (!key.equals(user.getId()) &&
                                            !userIds.contains(key)) {
                                        mUsers.add(new Author(key, name, image, online));
                                       userIds.add(key);
                                    }
                                }
                            } else {
                                mUsers.add(new Author(key, name, image, online));
                                userIds.add(key);
                            }
                        }
                    }
                }
                // A new adapter is built so that it gets the current mUsers list and the click
                // listener. The one from onCreateView has neither.
                dialogAdapter = new DialogAdapter(getContext(), mUsers, true);
                dialogAdapter.setOnDialogItemClickListener(MessagingFragment.this::onDialogItemClick);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

                dialMemRecyclerView.setAdapter(dialogAdapter);
                dialMemRecyclerView.setLayoutManager(layoutManager);

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Builds mGroups from the "Groups" entries whose key is in groupDialogList. Each group carries
     * its members, excluding the current user. The "Groups" listener of the call before is replaced.
     */
    private void readGroupMessages() {
        // A new list per call. The adapter at the end of the callback is rebuilt to hold it.
        mGroups = new ArrayList<>();
        if (groupsListener != null) {
            FirebaseDatabase.getInstance().getReference("Groups").removeEventListener(groupsListener);
        }
        groupsListener = FirebaseDatabase.getInstance().getReference("Groups").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                mGroups.clear();
                // If "Groups" is missing, mGroups stays empty and the list is still replaced with
                // an empty adapter.
                if (dataSnapshot.exists()) {
                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        String id = data.getKey();
                        String gname = data.child("groupname").getValue(String.class);
                        String gimage = data.child("groupImage").getValue(String.class);
                        // The members snapshot is read before the id loop and is walked only when
                        // the group id matches.
                        Iterable<DataSnapshot> mmbr = data.child("members").getChildren();
                        for (String groupId : groupDialogList) {
                            if (id.equals(groupId)) {
                                // A fresh list for each matched group, so each Group keeps its own
                                // members and the list is not shared across groups.
                                gMembers = new ArrayList<>();
                                for (DataSnapshot member : mmbr) {
                                    String memberId = member.getKey();
                                    String memberIcon = member.child("image").getValue(String.class);
                                    String memberName = member.child("name").getValue(String.class);
                                    // The current user is left out, so a group whose only member
                                    // is the current user gets an empty list.
                                    if (!memberId.equals(fuser.getUid())) {
                                        gMembers.add(new MyNet(memberId, memberName, memberIcon, ""));
                                    }
                                }

                                mGroups.add(new Group(id, gname, gimage, gMembers));

                            }
                        }

                    }
                }

                groupDialAdapter = new GroupDialAdapter(getContext(), mGroups, true);
                groupDialAdapter.setOnGroupDialogItemClickListener(MessagingFragment.this::onGroupDialogItemClick);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                groupRecyclerView.setAdapter(groupDialAdapter);
                groupRecyclerView.setLayoutManager(layoutManager);

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void refreshAdapter() {

    }

    public void startGroupChat(String dialogUid, String dialogName, String dialogPhoto) {
        // Uses the same extra keys as startChat, so both chat screens read "dialogId",
        // "dialogName" and "dialogIcon".
        Intent intent = new Intent("com.lorbefen.layers.GroupMessageActivity");
        intent.putExtra("dialogId", dialogUid);
        intent.putExtra("dialogName", dialogName);
        intent.putExtra("dialogIcon", dialogPhoto);
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * The lists' listeners end with the view they fill; onCreateView adds them again. Taking the
     * adapter away recycles the group rows, which ends their listeners too.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // messagesListener is set in onCreateView, which runs before this method whenever a view
        // exists. The other two listeners may never have been added, hence the null checks.
        FirebaseDatabase.getInstance().getReference("Messages").removeEventListener(messagesListener);
        if (usersListener != null) {
            FirebaseDatabase.getInstance().getReference("Users").removeEventListener(usersListener);
        }
        if (groupsListener != null) {
            FirebaseDatabase.getInstance().getReference("Groups").removeEventListener(groupsListener);
        }
        groupRecyclerView.setAdapter(null);
    }

    public void startChat(String dialogUid, String dialogName, String dialogPhoto) {
        Intent intent = new Intent("com.lorbefen.layers.MessageActivity");
        intent.putExtra("dialogId", dialogUid);
        intent.putExtra("dialogName", dialogName);
        intent.putExtra("dialogIcon", dialogPhoto);
        startActivity(intent);

    }

    @Override
    public void onDialogItemClick(int position) {
        // The position comes from the adapter built over this same mUsers list, so the row and the
        // Author match.
        String chatId = mUsers.get(position).getId();
        String chatName = mUsers.get(position).getName();
        String chatIcon = mUsers.get(position).getAvatar();

        startChat(chatId, chatName, chatIcon);

    }

    @Override
    public void onGroupDialogItemClick(int position) {
        String dialogUid = mGroups.get(position).getGroupId();
        String dialogName = mGroups.get(position).getGroupName();
        String dialogPhoto = mGroups.get(position).getGroupPic();

        // The member ids are stored in DataHolder before the group chat starts, for the group chat
        // screen to read.
        memGroupIds =getGrMembers(dialogUid);
        DataHolder.setGmemberIds(memGroupIds);
        startGroupChat(dialogUid, dialogName, dialogPhoto);
    }

    /**
     * Returns the member ids of the given group, without the uid from DataHolder. For example,
     * with entries (g1, A), (g1, me) and (g2, B) and id g1, it returns [A]. An unknown id returns
     * an empty list.
     */
    private ArrayList<String> getGrMembers(String id) {
        ArrayList<String> mIds = new ArrayList<>();
        String uId = DataHolder.getUid();
        for(GroupName member: grMembers) {
            if (member.getGroupId().equals(id) && !member.getMemberId().equals(uId)) {
                mIds.add(member.getMemberId());
            }
        }
        return mIds;
    }

}
