/*
 * Lets the user pick a contact or a group as the destination for a forwarded message, then passes
 * the message on to the matching chat screen. onCreate copies the message payload from the
 * launching intent's extras into fields. It also fills two vertical RecyclerViews, one of groups
 * and one of members, from lists held in DataHolder. A tap on either list opens a yes/no dialog;
 * on yes a fresh Firebase push key goes into rid, and startChat or startGroupChat launches the
 * chat activity with the payload and finishes this one. The save methods write a flat message node
 * under Messages in the Realtime Database and then post a notification through sendPostAndroid.
 */
package com.lorbefen.layers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Serves as the click listener for both adapters. Member taps arrive in onVerticalItemClick and
 * group taps in onVerticalGroupItemClick, each with the adapter position of the tapped row, which
 * is then used as an index into the list that adapter was built from.
 */
public class ForwardActivity extends AppCompatActivity implements VerticalGroupAdapter.OnVerticalGroupItemClickListener, VerticalListAdapter.OnVerticalItemClickListener{
    protected String TAG = ForwardActivity.class.getSimpleName();
    private RecyclerView groupchatRecyclerView;
    private RecyclerView memchatRecyclerView;
    private VerticalGroupAdapter groupAdapter;
    private VerticalListAdapter membersAdapter;
    /**
     * Rows of the group list. onCreate replaces this list with the one from DataHolder and hands
     * that same list to groupAdapter, so a tapped position indexes the entries on screen.
     */
    private ArrayList<Group> mGroups = new ArrayList<>();
    /**
     * Rows of the member list. As with mGroups, onCreate replaces it with the DataHolder list
     * given to membersAdapter, and onVerticalItemClick reads the tapped member from it by
     * position.
     */
    private ArrayList<Member> mMembers = new ArrayList<>();

    private ArrayList<String> groupIds = new ArrayList<>();
    private ArrayList<String> uidArrays = new ArrayList<>();
    /**
     * Members of the most recently tapped group, taken from that Group in
     * onVerticalGroupItemClick.
     */
    private ArrayList<MyNet> nMembers = new ArrayList<>();
    /**
     * Member ids of the tapped group, filled by getIdsFromGroup and also handed to
     * DataHolder.setIdArray. A member tap clears this same list.
     */
    private ArrayList<String> idArray = new ArrayList<>();
    /**
     * Group and member id pairs from DataHolder.getSelGroup; getIdsFromGroup scans every entry to
     * collect the ids for one group.
     */
    private ArrayList<GroupName> grMembers = new ArrayList<>();
    /**
     * Ids from DataHolder.getGmemberIds. Each group save method writes one groupRead flag per
     * entry in this list, and a null list writes none.
     */
    private ArrayList<String> memGroupIds = new ArrayList<>();

    /**
     * Payload of the forwarded message, read from the intent extras in onCreate and passed on
     * unchanged by startChat and startGroupChat; an extra that was not sent stays null.
     * messageTitle, grpName and groupMessageTitle feed notification titles, and groupId holds the
     * id of the last tapped group.
     */
    private String messageTitle, senderId, receiverId, messTxt, translatedTxt, voiceUrl, imageUrl, imageCaption, videoUrl, videoCaption, videoDuration, locationUrl, mapImageUrl, docUrl, docImageUrl, docTitle, grpName, groupMessageTitle, groupId;
    /**
     * Read with Bundle.getInt, so a missing extra leaves 0.
     */
    private int voiceDuration, docPages;
    /**
     * rid holds the push key made when a destination is confirmed. The one-to-one save methods
     * write under it as it stands, while each group save method first overwrites it with a new
     * key.
     */
    private String uid, rid;
    /**
     * Notification bodies, each built by a save method just before posting. deeplink comes from
     * the intent and goes out with every notification.
     */
    private String audioTxt, imageTxt, videoTxt, locationTxt, docTxt, deeplink;
    private DatabaseReference mDatabase;
    private ActionBar actionBar;
    private ImageButton abBackButton;
    private boolean spotBool = false;
    private AlertDialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forward_message);
        // Root reference of the Realtime Database; every write and push key in this class goes
        // through it.
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // The launching intent must carry an extras bundle, since it is read without a check. For
        // each key that is absent, getString gives null and getInt gives 0, so only the kinds
        // actually sent end up with values.
        final Bundle bundle = getIntent().getExtras();
        messTxt = bundle.getString("messTxt");
        translatedTxt = bundle.getString("translatedTxt");
        voiceUrl = bundle.getString("voiceUrl");
        voiceDuration = bundle.getInt("voiceDuration");
        imageUrl = bundle.getString("imageUrl");
        imageCaption = bundle.getString("imageCaption");
        videoUrl = bundle.getString("videoUrl");
        videoDuration = bundle.getString("videoDuration");
        videoCaption = bundle.getString("videoCaption");
        locationUrl = bundle.getString("locationUrl");
        mapImageUrl = bundle.getString("mapImageUrl");
        docUrl = bundle.getString("docUrl");
        docImageUrl = bundle.getString("docImageUrl");
        docTitle = bundle.getString("docTitle");
        docPages = bundle.getInt("docPages");
        deeplink = bundle.getString("deeplink");
        String name = DataHolder.getUserName();
        // Title for one-to-one notifications, built once here: a user name N gives "New message
        // from N". A later change of the name in DataHolder does not reach this field.
        messageTitle = "New message from "+name;

        // Progress dialog from the dmax SpotsDialog library, built with this activity as context
        // and kept in dialog; it is not shown at creation.
        dialog = new SpotsDialog(this);
        //--------------------action bar--------------------------------------------//
        final View actionBarView = getLayoutInflater().inflate(R.layout.forward_actionbar, null);
        // The theme must supply a support action bar, because the result is used directly. The
        // custom layout replaces the default title and up arrow.
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setCustomView(actionBarView);

        abBackButton = (ImageButton) actionBarView.findViewById(R.id.backButton);
        abBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The custom back button does the same as the system back key.
                onBackPressed();
            }
        });

        // Sender id used by the save methods, taken from the signed-in user's data in DataHolder.
        senderId = DataHolder.getUid();
        mMembers = DataHolder.getmMembers();
        grMembers = DataHolder.getSelGroup();

        groupchatRecyclerView = (RecyclerView) findViewById(R.id.groupchat_list);
        // onDraw is overridden to paint nothing, so no divider line is drawn, while
        // DividerItemDecoration still reserves the divider's height below each row as spacing.
        DividerItemDecoration horizontal = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL){
            @Override
            public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            }
        };
        groupchatRecyclerView.addItemDecoration(horizontal);
        mGroups = DataHolder.getmGroup();
        memGroupIds = DataHolder.getGmemberIds();

        // The adapter receives the same mGroups list that onVerticalGroupItemClick indexes, and
        // the application context rather than the activity.
        groupAdapter = new VerticalGroupAdapter(mGroups, getApplicationContext());
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(ForwardActivity.this, LinearLayoutManager.VERTICAL, false);
        groupchatRecyclerView.setLayoutManager(layoutManager);
        groupchatRecyclerView.setAdapter(groupAdapter);
        groupAdapter.setOnVerticalGroupItemClickListener(this);

        memchatRecyclerView = (RecyclerView) findViewById(R.id.memchat_list);
        DividerItemDecoration horiz = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL){
            @Override
            public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            }
        };
        memchatRecyclerView.addItemDecoration(horiz);
        // Built from the same mMembers list that onVerticalItemClick indexes, so the two stay in
        // step as long as neither is swapped alone.
        membersAdapter = new VerticalListAdapter(mMembers, getApplicationContext());
        LinearLayoutManager memLayoutManager
                = new LinearLayoutManager(ForwardActivity.this, LinearLayoutManager.VERTICAL, false);
        memchatRecyclerView.setLayoutManager(memLayoutManager);
        memchatRecyclerView.setAdapter(membersAdapter);
        membersAdapter.setOnVerticalItemClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Opens the one-to-one chat with an implicit intent whose action string must be declared by a
     * chat activity, or startActivity throws ActivityNotFoundException. dialogId is the contact's
     * uid, dialogName and dialogIcon its name and picture. The payload fields travel under the
     * same keys they arrived with, so the chat screen can rebuild the message from them.
     */
    public void startChat(String mid, String dialogId, String dialogName, String dialogPic) {
        Intent chatIntent = new Intent("com.lorbefen.layers.MessageActivity");
        chatIntent.putExtra("dialogId", dialogId);
        chatIntent.putExtra("dialogName", dialogName);
        chatIntent.putExtra("dialogIcon", dialogPic);
        chatIntent.putExtra("mid", mid); //this is dbkey of current chat
        chatIntent.putExtra("messTxt", messTxt);
        chatIntent.putExtra("translatedTxt", translatedTxt);
        chatIntent.putExtra("voiceUrl", voiceUrl);
        chatIntent.putExtra("voiceDuration", voiceDuration);
        chatIntent.putExtra("imageUrl", imageUrl);
        chatIntent.putExtra("imageCaption", imageCaption);
        chatIntent.putExtra("videoUrl", videoUrl);
        chatIntent.putExtra("videoCaption", videoCaption);
        chatIntent.putExtra("videoDuration", videoDuration);
        chatIntent.putExtra("locationUrl", locationUrl);
        chatIntent.putExtra("mapImageUrl", mapImageUrl);
        chatIntent.putExtra("docUrl", docUrl);
        chatIntent.putExtra("docImageUrl", docImageUrl);
        chatIntent.putExtra("docTitle", docTitle);
        chatIntent.putExtra("docPages", docPages);
        // finish() right after startActivity closes this picker, so Back from the chat skips it.
        startActivity(chatIntent);
        finish();
    }

    /**
     * Same hand-off as startChat but to the group chat action. The group id travels under the
     * dialogId key, so the receiving screen reads it from the slot where a contact id would be.
     */
    public void startGroupChat(String mid, String groupId, String groupName, String groupPic) {
        Intent chatIntent = new Intent("com.lorbefen.layers.GroupMessageActivity");
        chatIntent.putExtra("dialogId", groupId);
        chatIntent.putExtra("dialogName", groupName);
        chatIntent.putExtra("dialogIcon", groupPic);
        chatIntent.putExtra("mid", mid); //this is dbkey of current chat
        chatIntent.putExtra("messTxt", messTxt);
        chatIntent.putExtra("translatedTxt", translatedTxt);
        chatIntent.putExtra("voiceUrl", voiceUrl);
        chatIntent.putExtra("voiceDuration", voiceDuration);
        chatIntent.putExtra("imageUrl", imageUrl);
        chatIntent.putExtra("imageCaption", imageCaption);
        chatIntent.putExtra("videoUrl", videoUrl);
        chatIntent.putExtra("videoCaption", videoCaption);
        chatIntent.putExtra("videoDuration", videoDuration);
        chatIntent.putExtra("locationUrl", locationUrl);
        chatIntent.putExtra("mapImageUrl", mapImageUrl);
        chatIntent.putExtra("docUrl", docUrl);
        chatIntent.putExtra("docImageUrl", docImageUrl);
        chatIntent.putExtra("docTitle", docTitle);
        chatIntent.putExtra("docPages", docPages);
        startActivity(chatIntent);
        finish();
    }


    @Override
    public void onVerticalItemClick(int position) {
        // Both id lists are emptied on every member tap, so ids from a group tapped earlier do not
        // linger.
        uidArrays.clear();
        idArray.clear();
        // position indexes mMembers directly, matching the rows shown by membersAdapter. The three
        // values are final so the Yes listener can capture them.
        final String uid = mMembers.get(position).getUid();
        final String name = mMembers.get(position).getName();
        final String image = mMembers.get(position).getProfilePicString();
        // receiverId is set on the tap, before the user answers, and stays set when No is chosen.
        receiverId = uid;
        // The prompt names the tapped member: a member called N yields "Forward this to N?".
        String msgStr = "Forward this to "+name+"?";
        new android.support.v7.app.AlertDialog.Builder(this,R.style.MyDialogTheme)
                .setMessage(msgStr)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // push().getKey() only creates a new unique, time-ordered key on the
                        // client; nothing is written to the database by this call. The key is kept
                        // in rid and passed as mid.
                        rid =  mDatabase.push().getKey();
                        // Argument order matters: the push key goes first as mid, then the member
                        // uid as dialogId.
                        startChat(rid, uid, name, image);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    // No just closes the dialog; fields set by the tap remain as they are.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();




    }
    /**
     * Writes the forwarded message as a one-to-one message, choosing the kind from the payload
     * fields. The first non-empty url in the order image, video, location, document decides, so
     * with both imageUrl and videoUrl set only the image is saved. With none of the four set,
     * nothing is written. did becomes the receiverId of the node.
     */
    private void saveForwardedMsg(String did, String groupId, String receiverId){
        // Date.toString renders local time in the form "dow mon dd hh:mm:ss zzz yyyy"; that text
        // is stored as dateTime as it stands.
        String date = Calendar.getInstance().getTime().toString();
        if (imageUrl != null && !imageUrl.isEmpty()) {
            //send image
            saveImageMessage(did, senderId, imageUrl, imageCaption, date);
        } else if (videoUrl != null && !videoUrl.isEmpty()) {
            //send video
            saveVideoMessage(did, senderId, videoUrl, videoCaption, videoDuration, date);
        } else if (locationUrl != null && !locationUrl.isEmpty()) {
            //send location
            saveLocationMessage(did, senderId, locationUrl, mapImageUrl, date);
        } else if (docUrl != null && !docUrl.isEmpty()) {
            //send doc
            saveDocMessage(did, senderId, docUrl, docImageUrl, docTitle, docPages, date);
        }
    }



    @Override
    public void onVerticalGroupItemClick(int position) {
        // The id goes into a field, not a local: the Yes listener reads groupId when pressed,
        // while groupName and groupPic are the finals captured here.
        groupId = mGroups.get(position).getGroupId();
        final String groupName = mGroups.get(position).getGroupName();
        final String groupPic = mGroups.get(position).getGroupPic();
        // grpName is kept for the group notification title, which is grpName plus " Group Chat".
        nMembers = mGroups.get(position).getGroupMembers();
        grpName = groupName;
        // getIdsFromGroup fills and returns the idArray list itself, so this assignment leaves
        // idArray on the same list. The ids reach DataHolder before the user answers, so they are
        // set even if No is chosen.
        idArray = getIdsFromGroup(groupId);
        DataHolder.setIdArray(idArray);
        String msgStr = "Forward this to "+groupName+"?";
        new android.support.v7.app.AlertDialog.Builder(this,R.style.MyDialogTheme)
                .setMessage(msgStr)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // As for a member, a fresh push key becomes the mid handed to the group
                        // chat.
                        rid =  mDatabase.push().getKey();
                        startGroupChat(rid, groupId, groupName, groupPic);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }
    /**
     * Writes a one-to-one text node under Messages/rid, so rid must already hold a push key. Every
     * field of the shared schema is written, with empty strings or 0 for the kinds not used, so
     * every node has the same keys. Each setValue is a separate write rather than one update. mid
     * is stored as receiverId, and groupId is empty.
     */
    private void saveTextMessage(String mid, String uid, String composed, String translated, String date) {
        DatabaseReference messageRef = mDatabase.child("Messages").child(rid);
        messageRef.child("groupId").setValue("");
        messageRef.child("receiverId").setValue(mid);
        messageRef.child("senderId").setValue(uid);
        messageRef.child("text").setValue(composed);
        messageRef.child("translatedText").setValue(translated);
        messageRef.child("voice").setValue("");
        messageRef.child("voiceDuration").setValue(0);
        messageRef.child("image").setValue("");
        messageRef.child("imageCaption").setValue("");
        messageRef.child("video").setValue("");
        messageRef.child("videoCaption").setValue("");
        messageRef.child("vidDuration").setValue("");
        messageRef.child("locationUrl").setValue("");
        messageRef.child("mapImageUrl").setValue("");
        messageRef.child("docUrl").setValue("");
        messageRef.child("docImageUrl").setValue("");
        messageRef.child("docTitle").setValue("");
        messageRef.child("docPages").setValue(0);
        // isRead starts false for the receiver.
        messageRef.child("isRead").setValue(false);
        messageRef.child("dateTime").setValue(date);

        // The body is the text itself under messageTitle. Any exception from sendPostAndroid is
        // printed and swallowed, so the writes above stay in place when the post fails.
        HttpURLConnection conn = new HttpURLConnection();
        try {
            conn.sendPostAndroid(messageTitle, composed, deeplink);
        }catch(Exception e1){e1.printStackTrace();}
    }
    /**
     * Same schema and order as saveTextMessage, with voice and voiceDuration filled and text left
     * empty.
     */
    private void saveVoiceMessage(String mid, String uid, String voiceUrl, int duration, String date) {
        DatabaseReference messageRef = mDatabase.child("Messages").child(rid);
        messageRef.child("groupId").setValue("");
        messageRef.child("receiverId").setValue(mid);
        messageRef.child("senderId").setValue(uid);
        messageRef.child("text").setValue("");
        messageRef.child("translatedText").setValue("");
        messageRef.child("voice").setValue(voiceUrl);
        messageRef.child("voiceDuration").setValue(duration);
        messageRef.child("image").setValue("");
        messageRef.child("imageCaption").setValue("");
        messageRef.child("video").setValue("");
        messageRef.child("videoCaption").setValue("");
        messageRef.child("vidDuration").setValue("");
        messageRef.child("locationUrl").setValue("");
        messageRef.child("mapImageUrl").setValue("");
        messageRef.child("docUrl").setValue("");
        messageRef.child("docImageUrl").setValue("");
        messageRef.child("docTitle").setValue("");
        messageRef.child("docPages").setValue(0);
        messageRef.child("isRead").setValue(false);
        messageRef.child("dateTime").setValue(date);

        // The body is a fixed prefix plus "Audio"; the voice url is not part of the notification.
        audioTxt = "\uD83D\uDD09 Audio";
        HttpURLConnection conn = new HttpURLConnection();
        try {
            conn.sendPostAndroid(messageTitle, audioTxt, deeplink);
        }catch(Exception e1){e1.printStackTrace();}
    }
    /**
     * Image form of the one-to-one writer: image holds the url and imageCaption the caption, which
     * may be null.
     */
    private void saveImageMessage(String mid, String uid, String imageUrl, String caption, String date) {
        DatabaseReference messageRef = mDatabase.child("Messages").child(rid);
        messageRef.child("groupId").setValue("");
        messageRef.child("receiverId").setValue(mid);
        messageRef.child("senderId").setValue(uid);
        messageRef.child("text").setValue("");
        messageRef.child("translatedText").setValue("");
        messageRef.child("voice").setValue("");
        messageRef.child("voiceDuration").setValue(0);
        messageRef.child("image").setValue(imageUrl);
        messageRef.child("imageCaption").setValue(caption);
        messageRef.child("video").setValue("");
        messageRef.child("videoCaption").setValue("");
        messageRef.child("vidDuration").setValue("");
        messageRef.child("locationUrl").setValue("");
        messageRef.child("mapImageUrl").setValue("");
        messageRef.child("docUrl").setValue("");
        messageRef.child("docImageUrl").setValue("");
        messageRef.child("docTitle").setValue("");
        messageRef.child("docPages").setValue(0);

        messageRef.child("isRead").setValue(false);
        messageRef.child("dateTime").setValue(date);

        //send push notification
        if(caption!=null && !caption.isEmpty()){
            // A caption is appended to the body: caption "beach" gives the prefix plus "Photo:
            // beach". A null or empty caption takes the else branch and gives the prefix plus
            // "Photo".
            imageTxt = "\uD83D\uDCF7 Photo: " + caption;
        }else{
            imageTxt = "\uD83D\uDCF7 Photo";
        }
        HttpURLConnection conn = new HttpURLConnection();
        try {
            conn.sendPostAndroid(messageTitle, imageTxt, deeplink);
        }catch(Exception e1){e1.printStackTrace();}
    }
    /**
     * Video form: video, videoCaption and vidDuration are filled, with the duration stored as the
     * string it arrived as.
     */
    private void saveVideoMessage(String mid, String uid, String videoUrl, String caption, String duration, String date) {
        DatabaseReference messageRef = mDatabase.child("Messages").child(rid);
        messageRef.child("groupId").setValue("");
        messageRef.child("receiverId").setValue(mid);
        // senderId here comes from DataHolder.getUid() rather than from the uid argument.
        messageRef.child("senderId").setValue(DataHolder.getUid());
        messageRef.child("text").setValue("");
        messageRef.child("translatedText").setValue("");
        messageRef.child("voice").setValue("");
        messageRef.child("voiceDuration").setValue(0);
        messageRef.child("image").setValue("");
        messageRef.child("imageCaption").setValue("");
        messageRef.child("video").setValue(videoUrl);
        messageRef.child("videoCaption").setValue(caption);
        messageRef.child("vidDuration").setValue(duration);
        messageRef.child("locationUrl").setValue("");
        messageRef.child("mapImageUrl").setValue("");
        messageRef.child("docUrl").setValue("");
        messageRef.child("docImageUrl").setValue("");
        messageRef.child("docTitle").setValue("");
        messageRef.child("docPages").setValue(0);

        messageRef.child("isRead").setValue(false);
        messageRef.child("dateTime").setValue(date);

        //send push notif
        if (caption != null && !caption.isEmpty()) {
            // Same caption rule as for images: caption "clip" gives the prefix plus "Video: clip".
            videoTxt = "\uD83D\uDCF9 Video: " + caption;
        } else {
            videoTxt = "\uD83D\uDCF9 Video";
        }
        HttpURLConnection conn = new HttpURLConnection();
        try {
            conn.sendPostAndroid(messageTitle, videoTxt, deeplink);
        }catch(Exception e1){e1.printStackTrace();}
    }
    /**
     * Location form: loc goes to locationUrl and map to mapImageUrl. The notification body is
     * fixed and carries no place.
     */
    private void saveLocationMessage(String mid, String uid, String loc, String map, String date) {
        DatabaseReference messageRef = mDatabase.child("Messages").child(rid);
        messageRef.child("groupId").setValue("");
        messageRef.child("receiverId").setValue(mid);
        messageRef.child("senderId").setValue(uid);
        messageRef.child("text").setValue("");
        messageRef.child("translatedText").setValue("");
        messageRef.child("voice").setValue("");
        messageRef.child("voiceDuration").setValue(0);
        messageRef.child("image").setValue("");
        messageRef.child("imageCaption").setValue("");
        messageRef.child("video").setValue("");
        messageRef.child("videoCaption").setValue("");
        messageRef.child("vidDuration").setValue("");
        messageRef.child("locationUrl").setValue(loc);
        messageRef.child("mapImageUrl").setValue(map);
        messageRef.child("docUrl").setValue("");
        messageRef.child("docImageUrl").setValue("");
        messageRef.child("docTitle").setValue("");
        messageRef.child("docPages").setValue(0);

        messageRef.child("isRead").setValue(false);
        messageRef.child("dateTime").setValue(date);

        //send push notif
        locationTxt = "\uD83D\uDCCD Location";
        HttpURLConnection conn = new HttpURLConnection();
        try {
            conn.sendPostAndroid(messageTitle, locationTxt, deeplink);
        }catch(Exception e1){e1.printStackTrace();}
    }
    /**
     * Document form: url, preview image, title and page count fill the doc fields; pages is 0 when
     * the extra was missing.
     */
    private void saveDocMessage(String mid, String uid, String url, String img, String title, int pages, String date) {
        DatabaseReference messageRef = mDatabase.child("Messages").child(rid);
        messageRef.child("groupId").setValue("");
        messageRef.child("receiverId").setValue(mid);
        messageRef.child("senderId").setValue(uid);
        messageRef.child("text").setValue("");
        messageRef.child("translatedText").setValue("");
        messageRef.child("voice").setValue("");
        messageRef.child("voiceDuration").setValue(0);
        messageRef.child("image").setValue("");
        messageRef.child("imageCaption").setValue("");
        messageRef.child("video").setValue("");
        messageRef.child("videoCaption").setValue("");
        messageRef.child("vidDuration").setValue("");
        messageRef.child("locationUrl").setValue("");
        messageRef.child("mapImageUrl").setValue("");
        messageRef.child("docUrl").setValue(url);
        messageRef.child("docImageUrl").setValue(img);
        messageRef.child("docTitle").setValue(title);
        messageRef.child("docPages").setValue(pages);

        messageRef.child("isRead").setValue(false);
        messageRef.child("dateTime").setValue(date);

        //send push notif
        docTxt = "\uD83D\uDCC3 Document";
        HttpURLConnection conn = new HttpURLConnection();
        try {
            conn.sendPostAndroid(messageTitle, docTxt, deeplink);
        }catch(Exception e1){e1.printStackTrace();}
    }

    /**
     * Group text writer. Unlike the one-to-one writers it first makes its own push key into rid,
     * so each call writes a new node even when several run in a row. groupId holds gid and
     * receiverId is empty, the reverse of the one-to-one form, and senderName is stored from
     * DataHolder.
     */
    private void saveGroupTextMessage(String gid, String uid, String composed, String date){
        rid =  mDatabase.push().getKey();
        DatabaseReference messageRef = mDatabase.child("Messages").child(rid);
        messageRef.child("groupId").setValue(gid);
        messageRef.child("receiverId").setValue("");
        messageRef.child("senderId").setValue(uid);
        messageRef.child("senderName").setValue(DataHolder.getUserName());
        messageRef.child("text").setValue(composed);
        messageRef.child("translatedText").setValue("");
        messageRef.child("voice").setValue("");
        messageRef.child("voiceDuration").setValue(0);
        messageRef.child("image").setValue("");
        messageRef.child("imageCaption").setValue("");
        messageRef.child("video").setValue("");
        messageRef.child("videoCaption").setValue("");
        messageRef.child("vidDuration").setValue("");
        messageRef.child("locationUrl").setValue("");
        messageRef.child("mapImageUrl").setValue("");
        messageRef.child("docUrl").setValue("");
        messageRef.child("docImageUrl").setValue("");
        messageRef.child("docTitle").setValue("");
        messageRef.child("docPages").setValue(0);

        messageRef.child("dateTime").setValue(date);
        // Instead of one isRead flag, the node gets a groupRead map with a false entry per id in
        // memGroupIds: three ids give three flags. A null list skips the loop, and duplicate ids
        // land on the same key.
        if(memGroupIds!=null) {
            for (int i=0; i<memGroupIds.size();i++) {
                String mId = memGroupIds.get(i);
                messageRef.child("groupRead").child(mId).setValue(false);
            }
        }
        //sendPushNotification
        groupMessageTitle = grpName+" Group Chat";
        HttpURLConnection conn = new HttpURLConnection();
        // The body puts the sender name first: name N and text "hi" give "N: hi", under the title
        // grpName plus " Group Chat".
        String textMessage = DataHolder.getUserName()+": "+composed;
        try {
            conn.sendPostAndroid(groupMessageTitle, textMessage, deeplink);
        }catch (Exception e){e.printStackTrace();}
    }
    /**
     * Group voice writer: the same steps as saveGroupTextMessage, with voice and voiceDuration
     * filled and text empty.
     */
    private void saveGroupVoiceMessage(String gid, String uid, String voiceUrl, int duration, String date){
        rid =  mDatabase.push().getKey();
        DatabaseReference messageRef = mDatabase.child("Messages").child(rid);
        messageRef.child("groupId").setValue(gid);
        messageRef.child("receiverId").setValue("");
        messageRef.child("senderId").setValue(uid);
        messageRef.child("senderName").setValue(DataHolder.getUserName());
        messageRef.child("text").setValue("");
        messageRef.child("translatedText").setValue("");
        messageRef.child("voice").setValue(voiceUrl);
        messageRef.child("voiceDuration").setValue(duration);
        messageRef.child("image").setValue("");
        messageRef.child("imageCaption").setValue("");
        messageRef.child("video").setValue("");
        messageRef.child("videoCaption").setValue("");
        messageRef.child("vidDuration").setValue("");
        messageRef.child("locationUrl").setValue("");
        messageRef.child("mapImageUrl").setValue("");
        messageRef.child("docUrl").setValue("");
        messageRef.child("docImageUrl").setValue("");
        messageRef.child("docTitle").setValue("");
        messageRef.child("docPages").setValue(0);

        messageRef.child("dateTime").setValue(date);
        if(memGroupIds!=null) {
            for (int i=0; i<memGroupIds.size();i++) {
                String mId = memGroupIds.get(i);
                messageRef.child("groupRead").child(mId).setValue(false);
            }
        }
        //sendPushNotification
        groupMessageTitle = grpName+" Group Chat";
        audioTxt = "\uD83D\uDD09 Audio";
        HttpURLConnection conn = new HttpURLConnection();
        // Body is the sender name, a colon and the fixed audio text.
        String textMessage = DataHolder.getUserName()+": "+audioTxt;
        try {
            conn.sendPostAndroid(groupMessageTitle, textMessage, deeplink);
        }catch (Exception e){e.printStackTrace();}
    }
    /**
     * Group image writer: the image url and caption are stored, and the body follows the same
     * caption rule as the one-to-one image form.
     */
    private void saveGroupImageMessage(String gid, String uid, String imageUrl, String caption, String date){
        rid =  mDatabase.push().getKey();
        DatabaseReference messageRef = mDatabase.child("Messages").child(rid);
        messageRef.child("groupId").setValue(gid);
        messageRef.child("receiverId").setValue("");
        messageRef.child("senderId").setValue(uid);
        messageRef.child("senderName").setValue(DataHolder.getUserName());
        messageRef.child("text").setValue("");
        messageRef.child("translatedText").setValue("");
        messageRef.child("voice").setValue("");
        messageRef.child("voiceDuration").setValue(0);
        messageRef.child("image").setValue(imageUrl);
        messageRef.child("imageCaption").setValue(caption);
        messageRef.child("video").setValue("");
        messageRef.child("videoCaption").setValue("");
        messageRef.child("vidDuration").setValue("");
        messageRef.child("locationUrl").setValue("");
        messageRef.child("mapImageUrl").setValue("");
        messageRef.child("docUrl").setValue("");
        messageRef.child("docImageUrl").setValue("");
        messageRef.child("docTitle").setValue("");
        messageRef.child("docPages").setValue(0);

        messageRef.child("dateTime").setValue(date);
        if(memGroupIds!=null) {
            for (int i=0; i<memGroupIds.size();i++) {
                String mId = memGroupIds.get(i);
                messageRef.child("groupRead").child(mId).setValue(false);
            }
        }
        //sendPushNotification
        groupMessageTitle = grpName+" Group Chat";
        // Caption "beach" gives "N: " plus the prefix and "Photo: beach" for sender N; without a
        // caption only "Photo" follows the prefix.
        if(caption!=null && !caption.isEmpty()){
            imageTxt = "\uD83D\uDCF7 Photo: " + caption;
        }else{
            imageTxt = "\uD83D\uDCF7 Photo";
        }
        HttpURLConnection conn = new HttpURLConnection();
        String textMessage = DataHolder.getUserName()+": "+imageTxt;
        try {
            conn.sendPostAndroid(groupMessageTitle, textMessage, deeplink);
        }catch (Exception e){e.printStackTrace();}
    }
    /**
     * Group video writer: video url, caption and the duration string are stored; the body follows
     * the image caption rule with "Video".
     */
    private void saveGroupVideoMessage(String gid, String uid, String videoUrl, String caption, String duration, String date){
        rid =  mDatabase.push().getKey();
        DatabaseReference messageRef = mDatabase.child("Messages").child(rid);
        messageRef.child("groupId").setValue(gid);
        messageRef.child("receiverId").setValue("");
        messageRef.child("senderId").setValue(uid);
        messageRef.child("senderName").setValue(DataHolder.getUserName());
        messageRef.child("text").setValue("");
        messageRef.child("translatedText").setValue("");
        messageRef.child("voice").setValue("");
        messageRef.child("voiceDuration").setValue(0);
        messageRef.child("image").setValue("");
        messageRef.child("imageCaption").setValue("");
        messageRef.child("video").setValue(videoUrl);
        messageRef.child("videoCaption").setValue(caption);
        messageRef.child("vidDuration").setValue(duration);
        messageRef.child("locationUrl").setValue("");
        messageRef.child("mapImageUrl").setValue("");
        messageRef.child("docUrl").setValue("");
        messageRef.child("docImageUrl").setValue("");
        messageRef.child("docTitle").setValue("");
        messageRef.child("docPages").setValue(0);

        messageRef.child("dateTime").setValue(date);
        if(memGroupIds!=null) {
            for (int i=0; i<memGroupIds.size();i++) {
                String mId = memGroupIds.get(i);
                messageRef.child("groupRead").child(mId).setValue(false);
            }
        }
        //sendPushNotification
        groupMessageTitle = grpName+" Group Chat";
        if (caption != null && !caption.isEmpty()) {
            videoTxt = "\uD83D\uDCF9 Video: " + caption;
        } else {
            videoTxt = "\uD83D\uDCF9 Video";
        }
        HttpURLConnection conn = new HttpURLConnection();
        String textMessage = DataHolder.getUserName()+": "+videoTxt;
        try {
            conn.sendPostAndroid(groupMessageTitle, textMessage, deeplink);
        }catch (Exception e){e.printStackTrace();}
    }
    /**
     * Group location writer: loc and map fill locationUrl and mapImageUrl, and the body is the
     * sender name plus the fixed location text.
     */
    private void saveGroupLocationMessage(String gid, String uid, String loc, String map, String date){
        rid =  mDatabase.push().getKey();
        DatabaseReference messageRef = mDatabase.child("Messages").child(rid);
        messageRef.child("groupId").setValue(gid);
        messageRef.child("receiverId").setValue("");
        messageRef.child("senderId").setValue(uid);
        messageRef.child("senderName").setValue(DataHolder.getUserName());
        messageRef.child("text").setValue("");
        messageRef.child("translatedText").setValue("");
        messageRef.child("voice").setValue("");
        messageRef.child("voiceDuration").setValue(0);
        messageRef.child("image").setValue("");
        messageRef.child("imageCaption").setValue("");
        messageRef.child("video").setValue("");
        messageRef.child("videoCaption").setValue("");
        messageRef.child("vidDuration").setValue("");
        messageRef.child("locationUrl").setValue(loc);
        messageRef.child("mapImageUrl").setValue(map);
        messageRef.child("docUrl").setValue("");
        messageRef.child("docImageUrl").setValue("");
        messageRef.child("docTitle").setValue("");
        messageRef.child("docPages").setValue(0);

        messageRef.child("dateTime").setValue(date);
        if(memGroupIds!=null) {
            for (int i=0; i<memGroupIds.size();i++) {
                String mId = memGroupIds.get(i);
                messageRef.child("groupRead").child(mId).setValue(false);
            }
        }
        //sendPushNotification
        groupMessageTitle = grpName+" Group Chat";
        locationTxt = "\uD83D\uDCCD Location";
        HttpURLConnection conn = new HttpURLConnection();
        String textMessage = DataHolder.getUserName()+": "+locationTxt;
        try {
            conn.sendPostAndroid(groupMessageTitle, textMessage, deeplink);
        }catch (Exception e){e.printStackTrace();}
    }
    /**
     * Group document writer: the doc url, preview image, title and page count are stored. No
     * receiverId key is written in this form.
     */
    private void saveGroupDocMessage(String gid, String uid, String docUrl, String img, String title, int pages, String date){
        rid =  mDatabase.push().getKey();
        DatabaseReference messageRef = mDatabase.child("Messages").child(rid);
        messageRef.child("groupId").setValue(gid);
        messageRef.child("senderId").setValue(uid);
        messageRef.child("senderName").setValue(DataHolder.getUserName());
        messageRef.child("text").setValue("");
        messageRef.child("translatedText").setValue("");
        messageRef.child("voice").setValue("");
        messageRef.child("voiceDuration").setValue(0);
        messageRef.child("image").setValue("");
        messageRef.child("imageCaption").setValue("");
        messageRef.child("video").setValue("");
        messageRef.child("videoCaption").setValue("");
        messageRef.child("vidDuration").setValue("");
        messageRef.child("locationUrl").setValue("");
        messageRef.child("mapImageUrl").setValue("");
        messageRef.child("docUrl").setValue(docUrl);
        messageRef.child("docImageUrl").setValue(img);
        messageRef.child("docTitle").setValue(title);
        messageRef.child("docPages").setValue(pages);

        messageRef.child("dateTime").setValue(date);
        if(memGroupIds!=null) {
            for (int i=0; i<memGroupIds.size();i++) {
                String mId = memGroupIds.get(i);
                messageRef.child("groupRead").child(mId).setValue(false);
            }
        }
        //sendPushNotification
        groupMessageTitle = grpName+" Group Chat";
        docTxt = "\uD83D\uDCC3 Document";
        HttpURLConnection conn = new HttpURLConnection();
        String textMessage = DataHolder.getUserName()+": "+docTxt;
        try {
            conn.sendPostAndroid(groupMessageTitle, textMessage, deeplink);
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Fills the idArray field with the member id of every GroupName entry whose group id equals
     * grId and returns that same list. Ids from an earlier tap are dropped first. The caller's
     * assignment points idArray back at the list it already holds. With one entry per group and
     * member pair, a group of three members gives three ids. A repeated pair adds a repeated id.
     */
    private ArrayList<String> getIdsFromGroup(String grId) {
        // Emptying first keeps ids from an earlier tap out. Because the returned list is the field
        // itself, a later clear in onVerticalItemClick empties the returned list too.
        idArray.clear();
        for (GroupName group : grMembers) {
            // String.equals is exact and case-sensitive. A null grId matches no entry, but each
            // entry's getGroupId must be non-null.
            if((group.getGroupId()).equals(grId)){
                idArray.add(group.getMemberId());
            }
        }
        return idArray;
    }
}
