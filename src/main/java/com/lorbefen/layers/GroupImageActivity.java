/*
 * Shows an image picked for a group chat, lets the sender add a caption, and on send uploads a
 * compressed copy to Firebase Storage and records a group message. onCreate reads the image URI
 * and the sender and group details from the intent extras, and the member ids from DataHolder. It
 * then calls loadImage, which previews the picture and prepares the compressed copy in photoUri.
 * The send button broadcasts an "image-message" intent, starts the upload and finishes the
 * activity. When the upload and the download URL request both succeed, saveImageMessage writes the
 * record under the key made at send time and posts a notification through HttpURLConnection.
 */
package com.lorbefen.layers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lorbefen.layers.model.DataHolder;
import com.lorbefen.layers.model.MyNet;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

public class GroupImageActivity extends AppCompatActivity{

    protected String TAG = GroupImageActivity.class.getSimpleName();

    private ActionBar actionBar;
    private ImageButton abBackButton;
    private ImageView abLogo;
    private TextView abTV;
    private String grpName;
    
    private ImageView photoImageView;
    private Uri imageUri;
    /**
     * Static, so the download URL of the latest upload is shared by every instance of this
     * activity and can be read from other classes.
     */
    public static String chatImageUrl;
    /**
     * Uri of the compressed copy. It is null until loadImage succeeds, and the send handler
     * refuses to send while it is null.
     */
    private Uri photoUri;
    private String imageTxt;
    private String messageTitle;
    private String deeplink;

    private DatabaseReference mDatabase;
    private FirebaseStorage storage;
    private StorageReference storageReference;

    private ImageButton btn_send;
    private EditText text_send;
    private ProgressBar progressBar;

    private String userName;
    private String userIcon;
    private String groupId;
    private String senderId;
    private String rid;
    private String imageMsg;
    private File actualImage;
    private File compressedImage;
    private ArrayList<MyNet> mMembers = new ArrayList<>();
    /**
     * DataHolder's list replaces this one in onCreate and may be null, which saveImageMessage
     * checks before setting each member's groupRead flag.
     */
    private ArrayList<String> memGroupIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDatabase = FirebaseDatabase.getInstance().getReference();
        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();
        setContentView(R.layout.activity_image);
        Bundle extras = getIntent().getExtras();
        // The extras bundle and its "imageUri" string must be present; without them this line
        // throws before the layout is filled.
        imageUri = Uri.parse(extras.getString("imageUri"));
        userName = extras.getString("userName");
        userIcon = extras.getString("userIcon");
        groupId = extras.getString("groupId");
        grpName = extras.getString("groupName");
        deeplink = extras.getString("deeplink");
        senderId = DataHolder.getUid();
        // Used as the notification title; a group named Hikers gives "Hikers Group Chat".
        messageTitle = grpName + " Group Chat";
        mMembers = DataHolder.getGrMembers();
        memGroupIds = DataHolder.getGmemberIds();
        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent because setCustomView below attaches it to the action bar.
        View actionbarView = inflater.inflate(R.layout.custom_actionbar, null);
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
        abLogo = (ImageView) actionbarView.findViewById(R.id.abLogo_iv);
        Glide.with(this)
                .load(userIcon)
                .into(abLogo);
        abTV = (TextView) actionbarView.findViewById(R.id.abName_tv);
        abTV.setText(userName);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        btn_send = (ImageButton) findViewById(R.id.btn_send);
        text_send = (EditText) findViewById(R.id.text_send);
        photoImageView = (ImageView) findViewById(R.id.photoIV);
        // Must run after photoImageView is bound, since loadImage draws into it and sets the
        // photoUri that the send handler checks.
        loadImage(imageUri);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoUri == null) {
                    Toast.makeText(getApplicationContext(), "This image could not be sent", Toast.LENGTH_SHORT).show();
                    return;
                }
                progressBar.setVisibility(View.VISIBLE);
                // Starts the upload only. Its completion listener runs on the main thread after
                // this handler returns, so rid, assigned a few lines below, is already set when
                // saveImageMessage builds the Messages path.
                saveToFirebaseStorage();
                // Disabled so another tap cannot start a second upload; saveImageMessage enables
                // it again.
                btn_send.setEnabled(false);
                closeKeyboard();
                // push().getKey() only makes a unique key on the client; nothing is stored until
                // saveImageMessage writes under it.
                rid = mDatabase.push().getKey();
                imageMsg = rid + ",," + imageUri.toString() +",," + text_send.getText().toString();
                Intent intent = new Intent("image-message");
                intent.putExtra("imgMsg", imageMsg);
                // Sent within this app, so a receiver registered for "image-message" can show the
                // message before the upload ends.
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                // Finishing does not cancel the upload; its listener still writes the message and
                // calls finish again.
                finish();
            }
        });
    }

    /**
     * Hides the soft keyboard using the decor view's window token, so the result does not depend
     * on which view holds focus.
     */
    private void closeKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                getWindow().getDecorView().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * The original is shown through Glide, and a copy of at most 120x120 px is written as JPEG at
     * quality 75. If compression fails (an IOException, or a file that decodes to no picture),
     * photoUri stays null and send only tells the user that the image could not be sent.
     */
    private void loadImage(Uri path) {
        Glide.with(this)
                .load(path)
                .into(photoImageView);
        // The URI's path part is used directly as a file path for the compressor.
        actualImage = new File(path.getPath());
        try {
            compressedImage = new Compressor(this)
                    .setMaxWidth(120)
                    .setMaxHeight(120)
                    .setQuality(75)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .compressToFile(actualImage);
            photoUri = Uri.fromFile(compressedImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when photoUri is null. Each upload gets a random UUID name under
     * messageimages/, so separate sends are stored as separate objects.
     */
    private void saveToFirebaseStorage() {
        if (photoUri != null) {
            final StorageReference storageRef = storageReference.child("messageimages/" + UUID.randomUUID().toString());
            UploadTask uploadTask = storageRef.putFile(photoUri);

            // Rethrowing the upload failure skips the download URL request, so the listener below
            // receives a failed task. On any failure no database message is written and the user
            // is told.
            uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                @Override
                public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                    if (!task.isSuccessful()) {
                        throw task.getException();
                    }

                    // Continue with the task to get the download URL
                    return storageRef.getDownloadUrl();
                }
            }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(@NonNull Task<Uri> task) {
                    // Success here means that both the upload and the download URL request
                    // succeeded.
                    if (task.isSuccessful()) {
                        Uri uri = task.getResult();
                        chatImageUrl = uri.toString();
                        if (chatImageUrl != null) {
                            Calendar calendar = Calendar.getInstance();
                            // The time is the device clock rendered by Date.toString, not a server
                            // timestamp.
                            String dateTime = calendar.getTime().toString();
                            // The caption is read from the field when the upload completes, not
                            // when send was tapped.
                            saveImageMessage(groupId, senderId, chatImageUrl, text_send.getText().toString(), dateTime);
                        }
                        if(uri == null) {
                            return;
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "The image could not be sent", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Each field is stored by its own setValue call. Every message kind's keys are set, with empty
     * strings, zeros or false for those an image does not use. This method relies on rid having
     * been assigned by the send handler.
     */
    private void saveImageMessage(String grId, String sendId, String imageUrl, String cap, String dateTime) {
        // Writes the image message fields under Messages/<rid>
        final DatabaseReference grRef = mDatabase.child("Messages").child(rid);
        grRef.child("groupId").setValue(grId);
        grRef.child("receiverId").setValue("");
        grRef.child("senderId").setValue(sendId);
        grRef.child("senderName").setValue(DataHolder.getUserName());
        grRef.child("text").setValue("");
        grRef.child("translatedText").setValue("");
        grRef.child("voice").setValue("");
        grRef.child("voiceDuration").setValue(0);
        grRef.child("image").setValue(imageUrl);
        grRef.child("imageCaption").setValue(cap);
        grRef.child("video").setValue("");
        grRef.child("videoCaption").setValue("");
        grRef.child("vidDuration").setValue("");
        grRef.child("locationUrl").setValue("");
        grRef.child("mapImageUrl").setValue("");
        grRef.child("docUrl").setValue("");
        grRef.child("docImageUrl").setValue("");
        grRef.child("docTitle").setValue("");
        grRef.child("docPages").setValue(0);
        grRef.child("isRead").setValue(false);
        grRef.child("dateTime").setValue(dateTime);
        // Each member id gets groupRead/<id> set to false; a null list skips this step and an
        // empty list writes nothing.
        if (memGroupIds != null) {
            for (int i = 0; i < memGroupIds.size(); i++) {
                String memberId = memGroupIds.get(i);
                grRef.child("groupRead").child(memberId).setValue(false);
            }
        }
        // Enabled again here, before the notification is posted.
        btn_send.setEnabled(true);
        if (cap != null && !cap.isEmpty()) {
            // With caption "nice" the text is the emoji prefix plus " Photo: nice"; a null or
            // empty caption leaves only the prefix and " Photo".
            imageTxt = "\uD83D\uDCF7 Photo: " + cap;
        } else {
            imageTxt = "\uD83D\uDCF7 Photo";
        }
        // HttpURLConnection is not imported from java.net, so this resolves to the class in
        // com.lorbefen.layers.
        HttpURLConnection http = new HttpURLConnection();
        // The body is the sender name, then ": ", then the text above; for example "<name>: "
        // followed by the photo text.
        String values = DataHolder.getUserName() + ": " + imageTxt;
        try {
            // A failed notification is only logged; the message writes above have already been
            // issued.
            http.sendPostAndroid(messageTitle, values, deeplink);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Ends the activity from the upload path as well as from the send handler.
        finish();
    }
}
