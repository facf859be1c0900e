/*
 * Runs a direct chat on top of the group chat screen it extends. onCreate fixes up the intent
 * before the superclass reads it, installs its own adapter and hides the group-only buttons.
 * onResume attaches one listener over the whole Messages node; it filters the two users' messages
 * into the adapter, marks incoming ones read and drops rows whose node is gone, and onPause
 * detaches it. Typed text and a pending forward go through save, which writes the node and then
 * sends the push, while a picked video is handed on to VideoActivity.
 */
package com.lorbefen.layers;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lorbefen.layers.model.Author;
import com.lorbefen.layers.model.DataHolder;
import com.lorbefen.layers.model.Message;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The one-to-one chat with the user dialogId (or "userid" from a push). It is the group chat
 * screen (action bar, attachment panel, speech to text, opening, deleting and forwarding a message,
 * the "video-message" echo, online state) showing instead the direct messages between the two
 * (Messages/<id> with groupId "", senderId, receiverId) with the one-to-one holders and their read
 * marks, and writing its own: text, videos through VideoActivity and forwarded messages. The
 * group screen's senders of photos, positions, voice and PDFs write group fields, so their buttons
 * are hidden here.
 */
public class MessageActivity extends GroupMessageActivity implements Action<ArrayList<AlbumFile>> {

    // The content types of GroupMessageActivity.hasContentFor.
    private static final byte VIDEO = 2, VOICE = 3, LOCATION = 4, DOCUMENT = 5;

    /**
     * partnerName may start null when the intent has no "dialogName"; it is then filled in later
     * by a one-shot database read.
     */
    private String partnerId, partnerName, partnerIcon, deeplink;
    /**
     * Holds the extras of a forward until onResume writes it; null when there is nothing to send.
     */
    private Bundle forwarded;
    private DatabaseReference messages;
    /**
     * Keys of the messages currently in the adapter, so that the listener can tell which ones were
     * removed from the database since the last change.
     */
    private final Set<String> shown = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // A push opens the chat with "userid" only; copying it into "dialogId" before
        // super.onCreate lets the superclass and the lines below read a single key.
        if (intent.getStringExtra("dialogId") == null) {
            intent.putExtra("dialogId", intent.getStringExtra("userid"));
        }
        // A forward is written below as a direct message, so the group screen does not see it.
        if (intent.getStringExtra("mid") != null) {
            // Intent.getExtras returns a copy, so removing "mid" from the intent afterwards still
            // leaves it in forwarded for onResume.
            forwarded = intent.getExtras();
            intent.removeExtra("mid");
        }
        // The group screen's own queries look for messages whose groupId is dialogId: none for a user.
        super.onCreate(savedInstanceState);

        partnerId = intent.getStringExtra("dialogId");
        partnerName = intent.getStringExtra("dialogName");
        partnerIcon = intent.getStringExtra("dialogIcon");
        // The receiver's push opens the chat with the sender.
        deeplink = String.join(",", senderId, DataHolder.getUserName(), DataHolder.getUserImage(), "false");
        messages = FirebaseDatabase.getInstance().getReference("Messages");

        // Replaces the superclass's adapter with one built on this screen's holders; the content
        // type codes above must match what hasContentFor returns, or a message falls back to the
        // text and image holders.
        messagesAdapter = new MessagesListAdapter<>(senderId, new MessageHolders()
                .registerContentType(VIDEO, CustomIncomingVideoMessageViewHolder.class,
                        R.layout.item_custom_incoming_video_message, CustomOutcomingVideoMessageViewHolder.class,
                        R.layout.item_custom_outcoming_video_message, this)
                .registerContentType(VOICE, IncomingVoiceMessageViewHolder.class,
                        R.layout.item_custom_incoming_voice_message, OutcomingVoiceMessageViewHolder.class,
                        R.layout.item_custom_outcoming_voice_message, this)
                .registerContentType(LOCATION, CustomIncomingLocationMessageViewHolder.class,
                        R.layout.item_custom_incoming_location_message, CustomOutcomingLocationMessageViewHolder.class,
                        R.layout.item_custom_outcoming_location_message, this)
                .registerContentType(DOCUMENT, CustomIncomingDocumentMessageViewHolder.class,
                        R.layout.item_custom_incoming_document_message, CustomOutcomingDocumentMessageViewHolder.class,
                        R.layout.item_custom_outcoming_document_message, this)
                .setIncomingTextConfig(CustomIncomingTextMessageViewHolder.class, R.layout.item_custom_incoming_text_message)
                .setOutcomingTextConfig(CustomOutcomingTextMessageViewHolder.class, R.layout.item_custom_outcoming_text_message)
                .setIncomingImageConfig(CustomIncomingImageMessageViewHolder.class, R.layout.item_custom_incoming_image_message)
                .setOutcomingImageConfig(CustomOutcomingImageMessageViewHolder.class, R.layout.item_custom_outcoming_image_message),
                imageLoader);
        messagesAdapter.setOnMessageClickListener(this);
        messagesAdapter.setOnMessageLongClickListener(this);
        ((MessagesList) findViewById(R.id.messagesList)).setAdapter(messagesAdapter);

        // These buttons would start the group screen's senders, which write group fields rather
        // than a direct message.
        for (int id : new int[]{R.id.camera_btn, R.id.gallery_btn, R.id.location_btn, R.id.voice_btn, R.id.documents_btn}) {
            findViewById(id).setVisibility(View.GONE);
        }
        // In voice mode the speak button records a group voice message.
        if (getSharedPreferences("voice", MODE_PRIVATE).getBoolean("voice_", false)) {
            findViewById(R.id.btn_speak).setVisibility(View.GONE);
        }

        final EditText text = findViewById(R.id.text_send);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input sends nothing, but the field is cleared either way; the key comes
                // from push(), so keys sort in creation order.
                if (!text.getText().toString().isEmpty()) {
                    Bundle message = new Bundle();
                    message.putString("messTxt", text.getText().toString());
                    save(messages.push().getKey(), message);
                }
                text.setText("");
            }
        });
        findViewById(R.id.video_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single choice with the camera off means onAction always gets one gallery video.
                Album.video(MessageActivity.this).singleChoice().camera(false).onResult(MessageActivity.this).start();
            }
        });

        // Only when the intent carried no name: one read of Users/<partnerId>/username, then the
        // action bar title is set; messages built before that read returns carry a null partner
        // name until the next change.
        if (partnerName == null) {
            messages.getRoot().child("Users").child(partnerId).child("username")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            partnerName = snapshot.getValue(String.class);
                            ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.abName_tv)).setText(partnerName);
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                        }
                    });
        }
    }

    /** The video picked in the gallery goes to VideoActivity, which sends it. */
    @Override
    public void onAction(@NonNull ArrayList<AlbumFile> result) {
        Intent intent = new Intent(this, VideoActivity.class);
        // result has one entry because the picker was started with singleChoice.
        intent.putExtra("path", result.get(0).getPath());
        intent.putExtra("duration", result.get(0).getDuration());
        intent.putExtra("userName", partnerName);
        intent.putExtra("userIcon", partnerIcon);
        intent.putExtra("receiveId", partnerId);
        intent.putExtra("deeplink", deeplink);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The push goes to the partner (HttpURLConnection reads the ids here).
        DataHolder.setIdArray(new ArrayList<>(Arrays.asList(partnerId)));
        // Attached here and removed in onPause, so the listener only runs while the screen is
        // visible and is never added twice.
        messages.addValueEventListener(chat);
        if (forwarded != null) {
            // The forward is written once, on the first resume after onCreate, with the "mid"
            // extra as its key; clearing the field stops a later resume from sending it again.
            save(forwarded.getString("mid"), forwarded);
            forwarded = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        messages.removeEventListener(chat);
    }

    /** Shows this chat's messages as they change, and marks the partner's as read. */
    private final ValueEventListener chat = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            // Keys seen in this pass; compared with shown after the loop to find deleted messages.
            Set<String> present = new HashSet<>();
            for (DataSnapshot ds : snapshot.getChildren()) {
                String sender = ds.child("senderId").getValue(String.class);
                String receiver = ds.child("receiverId").getValue(String.class);
                boolean toMe = partnerId.equals(sender) && senderId.equals(receiver);
                // A node with no groupId fails the "".equals check too, so only nodes with an
                // explicit empty groupId that went between these two users pass.
                if (!"".equals(ds.child("groupId").getValue(String.class))
                        || !(toMe || senderId.equals(sender) && partnerId.equals(receiver))) {
                    continue;
                }
                // Only the partner's unread messages are written; that write fires this listener
                // again, and on that pass isRead is true, so the writes stop.
                if (toMe && !Boolean.TRUE.equals(ds.child("isRead").getValue(Boolean.class))) {
                    ds.getRef().child("isRead").setValue(true);
                }
                present.add(ds.getKey());
                Message message = message(ds, toMe);
                // update returns false for an id the adapter does not hold; children arrive in key
                // order, so on the first load each newer message is added to the start after the
                // older ones.
                if (!messagesAdapter.update(message)) {
                    messagesAdapter.addToStart(message, true);
                }
            }
            // Example: shown {a,b,c}, present {a,c,d} leaves {b}, so b is deleted from the list
            // and shown becomes {a,c,d}.
            shown.removeAll(present);
            for (String gone : shown) {
                messagesAdapter.deleteById(gone);
            }
            shown.clear();
            shown.addAll(present);
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
        }
    };

    private Message message(DataSnapshot ds, boolean toMe) {
        // The author follows the direction: the partner for incoming messages, this user's id,
        // name and picture for outgoing ones.
        Author author = toMe ? new Author(partnerId, partnerName, partnerIcon, false)
                : new Author(senderId, DataHolder.getUserName(), DataHolder.getUserImage(), false);
        Date date;
        try {
            // The pattern matches Date.toString, which save writes into dateTime; a missing or
            // unparsable value falls back to the current time instead of failing the row.
            date = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(field(ds, "dateTime"));
        } catch (Exception e) {
            date = new Date();
        }
        // An empty text becomes null in the message, so a message carrying only an attachment has
        // no text.
        String text = field(ds, "text");
        Message message = new Message(ds.getKey(), "", field(ds, "receiverId"), author,
                text.isEmpty() ? null : text, field(ds, "translatedText"), ds.child("isRead").getValue(Boolean.class), date);
        Integer voiceDuration = ds.child("voiceDuration").getValue(Integer.class);
        Integer docPages = ds.child("docPages").getValue(Integer.class);
        // At most one attachment is set, tested in the order image, video, voice, location,
        // document; the first non-empty URL wins.
        if (!field(ds, "image").isEmpty()) {
            message.setImage(new Message.Image(field(ds, "image"), field(ds, "imageCaption")));
        } else if (!field(ds, "video").isEmpty()) {
            message.setVideo(new Message.Video(field(ds, "video"), field(ds, "vidDuration"), field(ds, "videoCaption")));
        } else if (!field(ds, "voice").isEmpty()) {
            // voiceDuration is divided by 1000 for the holder, so 65400 becomes 65, which the
            // voice holder shows as 1:05; a missing value gives 0.
            message.setVoice(new Message.Voice(field(ds, "voice"), voiceDuration == null ? 0 : voiceDuration / 1000));
        } else if (!field(ds, "locationUrl").isEmpty()) {
            message.setLocation(new Message.Location(field(ds, "locationUrl"), field(ds, "mapImageUrl")));
        } else if (!field(ds, "docUrl").isEmpty()) {
            message.setDocuments(new Message.Documents(field(ds, "docTitle"), docPages == null ? 0 : docPages,
                    field(ds, "docImageUrl"), field(ds, "docUrl")));
        }
        return message;
    }

    /**
     * Turns a missing key into "", so every isEmpty test above also covers absent fields.
     */
    private static String field(DataSnapshot ds, String key) {
        String value = ds.child(key).getValue(String.class);
        return value == null ? "" : value;
    }

    /**
     * Writes Messages/<rid> to the partner from a payload with ForwardActivity's keys, and sends
     * the push.
     */
    private void save(String rid, Bundle payload) {
        // Each pair is {database key, payload key}; a payload key that is absent stores "", so a
        // plain text message writes every attachment field as empty.
        String[][] fields = {{"text", "messTxt"}, {"translatedText", "translatedTxt"}, {"voice", "voiceUrl"},
                {"image", "imageUrl"}, {"imageCaption", "imageCaption"}, {"video", "videoUrl"},
                {"videoCaption", "videoCaption"}, {"vidDuration", "videoDuration"}, {"locationUrl", "locationUrl"},
                {"mapImageUrl", "mapImageUrl"}, {"docUrl", "docUrl"}, {"docImageUrl", "docImageUrl"},
                {"docTitle", "docTitle"}};
        HashMap<String, Object> message = new HashMap<>();
        for (String[] field : fields) {
            String value = payload.getString(field[1]);
            message.put(field[0], value == null ? "" : value);
        }
        message.put("groupId", "");
        message.put("receiverId", partnerId);
        message.put("senderId", senderId);
        // Bundle.getInt gives 0 for a missing key, so text and forwarded messages without these
        // values store 0.
        message.put("voiceDuration", payload.getInt("voiceDuration"));
        message.put("docPages", payload.getInt("docPages"));
        message.put("isRead", false);
        // Stored as Date.toString text; message() here and DialogAdapter.dateText parse this
        // format back.
        message.put("dateTime", new Date().toString());
        // setValue replaces the whole node at rid, and the database write comes before the push,
        // so a failing push still leaves the message stored.
        messages.child(rid).setValue(message);

        // The image caption is checked before the video caption; a non-empty one is appended after
        // ": ".
        String caption = !message.get("imageCaption").equals("") ? ": " + message.get("imageCaption")
                : !message.get("videoCaption").equals("") ? ": " + message.get("videoCaption") : "";
        // Text wins; otherwise the label names the first non-empty attachment, and anything
        // without image, video, voice or location is labelled as a document.
        String body = !message.get("text").equals("") ? (String) message.get("text")
                : !message.get("image").equals("") ? "\uD83D\uDCF7 Photo" + caption
                : !message.get("video").equals("") ? "\uD83D\uDCF9 Video" + caption
                : !message.get("voice").equals("") ? "\uD83D\uDD09 Audio"
                : !message.get("locationUrl").equals("") ? "\uD83D\uDCCD Location" : "\uD83D\uDCC3 Document";
        try {
            // A failing push is only printed; the caller is not told.
            new HttpURLConnection().sendPostAndroid("New message from " + DataHolder.getUserName(), body, deeplink);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
