/*
 * Previews a video picked for a group chat, plays it on tap, and on send uploads the file to
 * Firebase Storage and records a group message. onCreate reads the file path, the duration in
 * milliseconds and the group details from the extras, and the member ids from DataHolder. The send
 * button broadcasts a "video-message" intent, starts the upload and finishes the activity. A
 * progress listener shows the percentage sent while the upload runs. Once the upload and the
 * download URL request succeed, saveVideoMessage writes the record under the key made at send time
 * and posts a notification through HttpURLConnection.
 */
package com.lorbefen.layers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.lorbefen.layers.model.DataHolder;
import com.lorbefen.layers.model.MyNet;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class GroupVideoActivity extends AppCompatActivity {

    protected String TAG = GroupVideoActivity.class.getSimpleName();

    private ActionBar actionBar;
    private ImageButton abBackButton;
    private ImageView abLogo;
    private TextView abTV;
    private String grpName;

    private Uri videoUri;
    private ImageView videoThumb;
    private ImageView vidPlay;
    private TextView vidDuration;
    /**
     * Static, so the latest download URL is shared by every instance and can be read from other
     * classes.
     */
    public static String chatVideoUrl;
    private String videoMsg;
    private String videoTxt;
    private VideoView vidView;
    private ProgressBar progressBar;
    private TextView progressTv;
    private String messageTitle;
    private String deeplink;

    private DatabaseReference mDatabase;
    private FirebaseStorage storage;
    private StorageReference storageReference;

    private ImageButton btn_send;
    private EditText text_send;

    /**
     * Length in milliseconds, taken from the "duration" extra.
     */
    private long duration;
    /**
     * The minutes:seconds text made by convertDuration; it is shown, broadcast and stored with the
     * message.
     */
    private String mDuration;
    private String userName;
    private String userIcon;
    private String groupId;
    private String senderId;
    private String rid;
    private ArrayList<MyNet> mMembers = new ArrayList<>();
    /**
     * Replaced in onCreate by DataHolder's list, which may be null; saveVideoMessage checks for
     * that before marking each member unread.
     */
    private ArrayList<String> memGroupIds = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDatabase = FirebaseDatabase.getInstance().getReference();
        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();
        setContentView(R.layout.activity_video);
        // path is final because the thumbnail click listener reads it.
        final Bundle extras = getIntent().getExtras();
        final String path = extras.getString("path");
        userName = extras.getString("userName");
        userIcon = extras.getString("userIcon");
        groupId = extras.getString("groupId");
        // Bundle.getLong returns 0 when the key is missing, which makes the label "0:0".
        duration = extras.getLong("duration");
        grpName = extras.getString("groupName");
        deeplink = extras.getString("deeplink");
        senderId = DataHolder.getUid();
        messageTitle = grpName + " Group Chat";
        mMembers = DataHolder.getGrMembers();
        memGroupIds = DataHolder.getGmemberIds();
        LayoutInflater inflater = getLayoutInflater();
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
        // The upload sends this Uri of the original file; unlike images, no compressed copy is
        // made.
        videoUri = Uri.fromFile(new File(path));
        videoThumb = (ImageView) findViewById(R.id.vidThumbIV);
        vidPlay = (ImageView) findViewById(R.id.vidPlay);
        vidDuration = (TextView) findViewById(R.id.vidDurationTv);
        mDuration = convertDuration(duration);
        String vidTime = "\uD83D\uDCF9   " + mDuration;
        vidDuration.setText(vidTime);
        vidView = (VideoView) findViewById(R.id.videoView);
        progressBar = (ProgressBar) findViewById(R.id.vidprogressbar);
        progressTv = (TextView) findViewById(R.id.vidprogressTv);
        // Glide decodes a frame of the local video file to use as the thumbnail.
        Glide.with(getApplicationContext())
                .load(videoUri)
                .into(videoThumb);
        videoThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The video is attached only on the first tap, so nothing is loaded for playback
                // until the user asks. The play icon, thumbnail and duration label are then
                // hidden, leaving the VideoView.
                vidView.setVideoPath(path);
                vidView.start();
                vidPlay.setVisibility(View.GONE);
                videoThumb.setVisibility(View.GONE);
                vidDuration.setVisibility(View.GONE);
            }
        });
        btn_send = (ImageButton) findViewById(R.id.btn_send);
        text_send = (EditText) findViewById(R.id.text_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the upload without a guard. Its completion listener runs on the main
                // thread after this handler returns, so rid, assigned just below, is set before
                // saveVideoMessage reads it.
                saveToFirebaseStorage();
                btn_send.setEnabled(false);
                closeKeyboard();
                rid = mDatabase.push().getKey();
                videoMsg = rid + "," + videoUri.toString() + "," + mDuration + "," + text_send.getText().toString();
                Intent intent = new Intent("video-message");
                intent.putExtra("vidMsg", videoMsg);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                // Finishing does not cancel the upload; its listeners keep running and
                // saveVideoMessage calls finish again.
                finish();
            }
        });
    }

    /**
     * Whole minutes come first, then the seconds left after taking those minutes away. For 125000
     * ms that is 2, and 125 minus 120 gives 5, so the result is "2:5". %d does not pad the
     * seconds, and 3600000 ms gives "60:0" because hours are not split out.
     */
    private String convertDuration(long duration) {
        return String.format("%d:%d",
                TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
        );
    }

    private void saveToFirebaseStorage() {
        if (videoUri != null) {
            // A random UUID name under messagevideos/ keeps separate sends in separate objects.
            final StorageReference storageRef = storageReference.child("messagevideos/" + UUID.randomUUID().toString());
            UploadTask uploadTask = storageRef.putFile(videoUri);

            // Rethrowing the upload failure skips the download URL step, so a failed upload writes
            // no database message and the user is told.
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
                    if (task.isSuccessful()) {
                        Uri uri = task.getResult();
                        chatVideoUrl = uri.toString();
                        // On this path, success covers both the upload and the download URL
                        // request.
                        if (chatVideoUrl != null) {
                            Calendar calendar = Calendar.getInstance();
                            String dateTime = calendar.getTime().toString();
                            // The caption is read when the upload completes; mDuration is the text
                            // computed in onCreate.
                            saveVideoMessage(groupId, senderId, chatVideoUrl, text_send.getText().toString(), mDuration, dateTime);
                        }
                        if (uri == null) {
                            return;
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "The video could not be sent", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Attached to the upload task itself, not to the chained URL task, so it reports only
            // the bytes being uploaded.
            uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    // Get progress of the upload
                    double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                    // For example, 512 of 2048 bytes gives 25.0, shown as "25 %"; the cast
                    // truncates, so 99.9 shows 99.
                    int progressInt = (int) progress;
                    String progressStr = String.valueOf(progressInt) + " %";
                    progressBar.setProgress(progressInt);
                    progressTv.setText(progressStr);
                }
            });
        }
    }

    /**
     * Writes the same full key set as an image message, but fills the video, caption and duration
     * fields and leaves the image fields blank. Each key is stored by its own setValue, and the
     * path relies on rid from the send handler.
     */
    private void saveVideoMessage(String grId, String sendId, String vUrl, String cap, String vDuration, String dateTime) {
        // Writes the video message fields under Messages/<rid>
        final DatabaseReference grRef = mDatabase.child("Messages").child(rid);
        grRef.child("groupId").setValue(grId);
        grRef.child("receiverId").setValue("");
        grRef.child("senderId").setValue(sendId);
        grRef.child("senderName").setValue(DataHolder.getUserName());
        grRef.child("text").setValue("");
        grRef.child("translatedText").setValue("");
        grRef.child("voice").setValue("");
        grRef.child("voiceDuration").setValue(0);
        grRef.child("image").setValue("");
        grRef.child("imageCaption").setValue("");
        grRef.child("video").setValue(vUrl);
        grRef.child("videoCaption").setValue(cap);
        // Stored as text such as "2:5", while voiceDuration and docPages are stored as numbers.
        grRef.child("vidDuration").setValue(vDuration);
        grRef.child("locationUrl").setValue("");
        grRef.child("mapImageUrl").setValue("");
        grRef.child("docUrl").setValue("");
        grRef.child("docImageUrl").setValue("");
        grRef.child("docTitle").setValue("");
        grRef.child("docPages").setValue(0);
        grRef.child("isRead").setValue(false);
        grRef.child("dateTime").setValue(dateTime);
        // Each member id gets groupRead/<id> set to false; a null list skips this and an empty one
        // writes nothing.
        if (memGroupIds != null) {
            for (int i = 0; i < memGroupIds.size(); i++) {
                String memberId = memGroupIds.get(i);
                grRef.child("groupRead").child(memberId).setValue(false);
            }
        }
        // With caption "fun" the text is the emoji prefix plus " Video: fun"; a null or empty
        // caption gives only the prefix and " Video".
        if (cap != null && !cap.isEmpty()) {
            videoTxt = "\uD83D\uDCF9 Video: " + cap;
        } else {
            videoTxt = "\uD83D\uDCF9 Video";
        }
        HttpURLConnection http = new HttpURLConnection();
        String values = DataHolder.getUserName() + ": " + videoTxt;
        try {
            // A failed notification is only logged; the database writes have already been issued.
            http.sendPostAndroid(messageTitle, values, deeplink);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Enabled again only after the notification attempt, then the activity ends.
        btn_send.setEnabled(true);
        finish();
    }

    /**
     * Hides the soft keyboard using the decor view's window token, so it does not depend on which
     * view has focus.
     */
    private void closeKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                getWindow().getDecorView().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
