/*
 * Previews a recorded local video and sends it as a chat message to one receiver. onCreate reads
 * the file path, the receiver details and the duration from the intent extras, fills a custom
 * action bar, and shows a thumbnail that starts playback when tapped. Pressing send starts the
 * upload to Firebase Storage and, in the same click, broadcasts a local "video-message" intent
 * carrying the local file. When the upload finishes, its download URL is written as a full message
 * record under Messages/<rid>. A title, a summary text and the deeplink are then posted through
 * this package's HttpURLConnection class.
 */
package com.lorbefen.layers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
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
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class VideoActivity extends AppCompatActivity {

    protected String TAG = VideoActivity.class.getSimpleName();

    private Uri videoUri;
    private DatabaseReference mDatabase;

    private ImageView videoThumb;
    private TextView vidDuration;

    private VideoView vidView;
    private ImageView vidPlay;
    private ProgressBar progressBar;
    private TextView progressTv;

    private ImageButton btn_send;
    private EditText text_send;

    private String messageTitle;

    private String senderId;
    private String receiveId;

    private String videoMsg;

    private String userName;
    private String userIcon;

    /**
     * Push key shared by the broadcast message and the database record, so both refer to the same
     * message. It is assigned in the send click.
     */
    private String rid;
    /**
     * Duration text in minutes:seconds form. It is reused for the preview label, the broadcast and
     * the stored record.
     */
    private String mDuration;
    private long duration;

    private FirebaseStorage storage;
    private StorageReference storageReference;

    /**
     * Static, so it outlives this activity and keeps the last uploaded URL between sends. Each
     * successful upload overwrites it.
     */
    public static String chatVideoUrl;
    private String videoTxt;

    private ActionBar actionBar;
    private ImageButton abBackButton;
    private ImageView abLogo;
    private TextView abTV;

    private String deeplink;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDatabase = FirebaseDatabase.getInstance().getReference();
        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();

        setContentView(R.layout.activity_video);

        Bundle bundle = getIntent().getExtras();
        // The extras are required: without them getExtras returns null and this line throws.
        // duration is in milliseconds, as convertDuration expects, and a missing key reads as 0.
        final String path = bundle.getString("path");
        userName = bundle.getString("userName");
        userIcon = bundle.getString("userIcon");
        receiveId = bundle.getString("receiveId");
        duration = bundle.getLong("duration");
        deeplink = bundle.getString("deeplink");

        senderId = DataHolder.getUid();
        messageTitle = "New message from " + DataHolder.getUserName();

        // Inflated without a parent so it can be set as the action bar's custom view. The title
        // and the up arrow are turned off so that only this view shows.
        View actionView = getLayoutInflater().inflate(R.layout.custom_actionbar, null);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setCustomView(actionView);

        abBackButton = actionView.findViewById(R.id.backButton);
        abBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        abLogo = actionView.findViewById(R.id.abLogo_iv);
        Glide.with(VideoActivity.this).load(userIcon).into(abLogo);

        abTV = actionView.findViewById(R.id.abName_tv);
        abTV.setText(userName);

        // The path points to a local file. Its Uri form feeds Glide, the upload and the broadcast,
        // while playback uses the raw path.
        videoUri = Uri.fromFile(new File(path));

        videoThumb = findViewById(R.id.vidThumbIV);
        vidPlay = findViewById(R.id.vidPlay);
        vidDuration = findViewById(R.id.vidDurationTv);

        mDuration = convertDuration(duration);
        String vidD = "\uD83D\uDCF9" + "   " + mDuration;
        vidDuration.setText(vidD);

        vidView = findViewById(R.id.videoView);
        progressBar = findViewById(R.id.vidprogressbar);
        progressTv = findViewById(R.id.vidprogressTv);

        // Glide decodes a frame of the local video to use as the still preview.
        Glide.with(getApplicationContext()).load(videoUri).into(videoThumb);

        videoThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback begins on the tap. The thumbnail, play icon and duration label are
                // hidden so the VideoView shows through, and the thumbnail cannot be tapped again.
                vidView.setVideoPath(path);
                vidView.start();
                vidPlay.setVisibility(View.GONE);
                videoThumb.setVisibility(View.GONE);
                vidDuration.setVisibility(View.GONE);
            }
        });

        btn_send = findViewById(R.id.btn_send);
        text_send = findViewById(R.id.text_send);

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upload starts first but runs asynchronously. Its listeners run later on the
                // main thread, after this handler has set rid and returned, so saveVideoMessage
                // sees the key created below.
                saveToFirebaseStorage();
                // Disabled so that repeated taps cannot start a second upload. saveVideoMessage
                // enables it again.
                btn_send.setEnabled(false);
                closeKeyboard();

                Intent navIntent = new Intent("video-message");
                rid = mDatabase.push().getKey();
                videoMsg = rid + "," + videoUri.toString() + "," + mDuration + "," + text_send.getText().toString();
                navIntent.putExtra("vidMsg", videoMsg);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(navIntent);

                finish();
            }
        });
    }

    /**
     * Minutes are the whole minutes, and seconds are what remains after they are subtracted.
     * 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, formatted as 2:5 with no zero padding.
     * 3600000 ms gives 60:0.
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
            // A random UUID names each upload, so repeated sends of the same file do not overwrite
            // each other under messagevideos.
            final StorageReference videoRef = storageReference.child("messagevideos/" + UUID.randomUUID().toString());

            UploadTask uploadTask = videoRef.putFile(videoUri);

            // Rethrowing the upload error makes the completion listener see a failed task instead
            // of asking for a download URL; it then tells the user.
            uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                @Override
                public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                    if (!task.isSuccessful()) {
                        throw task.getException();
                    }
                    return videoRef.getDownloadUrl();
                }
            }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(Task<Uri> task) {
                    if (task.isSuccessful()) {
                        Uri downloadUrl = task.getResult();
                        chatVideoUrl = downloadUrl.toString();

                    if (chatVideoUrl != null) {
                        // The time is stored as Date.toString text in the device's default time
                        // zone, not as a number.
                        Date currentTime = Calendar.getInstance().getTime();
                        String dateTime = currentTime.toString();
                        saveVideoMessage(receiveId, senderId, chatVideoUrl, text_send.getText().toString(), mDuration, dateTime);
                    }
                    if (downloadUrl == null) {
                        return;
                    }
                    } else {
                        Toast.makeText(getApplicationContext(), "The video could not be sent", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    // Percentage of bytes transferred: 512 of 2048 bytes gives 25.0, which becomes
                    // the text "25 %".
                    double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                    String percentage = String.valueOf((int) progress) + " %";
                }
            });
        }
    }

    private void saveVideoMessage(String receiveId, String senderId, String video, String videoCaption, String vidDuration, String dateTime) {

        // The fields of every message type are written, with empty strings, zeros and false for
        // those a video does not use. This way readers of Messages find the same keys on each
        // record. Each setValue is a separate write.
        DatabaseReference chatRef = mDatabase.child("Messages").child(rid);
        chatRef.child("groupId").setValue("");
        chatRef.child("receiverId").setValue(receiveId);
        chatRef.child("senderId").setValue(senderId);
        chatRef.child("text").setValue("");
        chatRef.child("translatedText").setValue("");
        chatRef.child("voice").setValue("");
        chatRef.child("voiceDuration").setValue(0);
        chatRef.child("image").setValue("");
        chatRef.child("imageCaption").setValue("");
        chatRef.child("video").setValue(video);
        chatRef.child("videoCaption").setValue(videoCaption);
        chatRef.child("vidDuration").setValue(vidDuration);
        chatRef.child("locationUrl").setValue("");
        chatRef.child("mapImageUrl").setValue("");
        chatRef.child("docUrl").setValue("");
        chatRef.child("docImageUrl").setValue("");
        chatRef.child("docTitle").setValue("");
        chatRef.child("docPages").setValue(0);
        chatRef.child("isRead").setValue(false);
        chatRef.child("dateTime").setValue(dateTime);

        btn_send.setEnabled(true);

        // Summary text for the post. A caption gives the camera symbol followed by "Video:
        // <caption>", and an empty or null caption gives just "Video".
        if (videoCaption != null && !videoCaption.isEmpty()) {
            videoTxt = "\uD83D\uDCF9" + " " + "Video: " + videoCaption;
        } else {
            videoTxt = "\uD83D\uDCF9" + " " + "Video";
        }

        // This is this package's own HttpURLConnection class, not java.net's. Errors from the post
        // are only printed, so the message record already written stays in place.
        HttpURLConnection connection = new HttpURLConnection();
        try {
            connection.sendPostAndroid(messageTitle, videoTxt, deeplink);
        } catch (Exception e) {
            e.printStackTrace();
        }

        finish();
    }

    private void closeKeyboard() {
        // HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
