/*
 * Robolectric tests drive the Chats tab of MainActivity, the direct chat in MessageActivity,
 * VideoActivity and ChatActivity. They check the rendered views, the entries stored under Messages
 * and the pushes WebStandIn records. setUp resets the database and fills DataHolder for user u1
 * with two other group members and no people list, so each test starts from the same state. The
 * helpers read the screen as a user would: texts gathers TextView strings, row finds the attached
 * list child that shows a text, badge reads a row's unread count and send types and taps send.
 * Writes and clicks are followed by Launcher.run before any assertion.
 */
package com.lorbefen.layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.lorbefen.layers.model.DataHolder;
import com.lorbefen.layers.model.MyNet;
import com.lorbefen.layers.stub.WebStandIn;
import com.yanzhenjie.album.AlbumFile;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The Chats tab and the direct chat. */
@RunWith(RobolectricTestRunner.class)
public class DirectChatTest {

    /**
     * Key of the Family group in the stored data, compared against the dialogId a Family row click
     * sends.
     */
    private static final String FAMILY = "-P8Txq--GroupFamily0";

    /** DataHolder as MainActivity fills it for u1 (current group Family), for the chat opened alone. */
    @Before
    public void setUp() {
        // The reset comes first so each test reads the same stored data, and clearing pushes keeps
        // earlier tests' pushes out of the push assertions.
        FirebaseDatabase.reset();
        WebStandIn.pointAppAtMe();
        WebStandIn.clearPushes();
        Launcher.phone(48.8566, 2.3522);
        DataHolder.setUid("u1");
        DataHolder.setUserName("Ann Martin");
        DataHolder.setUserImage("");
        // These are the group members other than u1, and the two people ChatActivity is expected
        // to list at the end of the first test.
        DataHolder.setGrMembers(new ArrayList<>(Arrays.asList(new MyNet("u2", "Bob Durand", "", ""), new MyNet("u3", "Chloe Petit", "", ""))));
        // The Members tab, which fills the people list too, has not been opened.
        DataHolder.setmMembers(null);
    }

    /**
     * A hidden badge reads as the empty string, so a group with nothing unread compares as ""
     * rather than as whatever text the hidden view still holds.
     */
    private static String badge(Activity a, String group) {
        TextView badge = row(a, R.id.groupdial_list, group).findViewById(R.id.badge);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }


    /** The message written with this value. */
    private static DataSnapshot message(String field, String value) {
        // Returns the first stored message whose field equals the value, compared as a String.
        for (DataSnapshot m : Launcher.read("Messages").getChildren()) {
            if (value.equals(m.child(field).getValue(String.class))) return m;
        }
        // A missing write fails here with the field and value named, rather than later as a null
        // pointer.
        throw new AssertionError("no message with " + field + " " + value);
    }

    /**
     * Collects strings depth-first with each parent before its children. Every TextView counts,
     * EditText included since it extends TextView.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** The row of the list that shows this text. */
    private static View row(Activity a, int listId, String text) {
        // Only children currently attached to the list are searched, so a row outside the laid-out
        // part of a RecyclerView is not found; the error lists every text that was seen.
        ViewGroup list = a.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /**
     * The field gets focus before its text is set, and the click is followed by a 1000 ms run so
     * the stored message exists before the caller reads Messages.
     */
    private static void send(Activity a, String text) {
        EditText field = a.findViewById(R.id.text_send);
        field.requestFocus();
        field.setText(text);
        a.findViewById(R.id.btn_send).performClick();
        Launcher.run(1000);
    }

    @Test
    public void chatsTabListsChatsWithUnreadCountsAndOpensThem() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Launcher.run(1500);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        // With tab index 2 selected, the Family row starts with one unread message from the stored
        // data.
        Launcher.run(1000);
        assertEquals("1", badge(main, "Family"));
        // A message arrives field by field, as the media screens write it: meanwhile its row shows
        // none of Family's preview.
        FirebaseDatabase.getInstance().getReference("Messages/-P93Zz-MsgFriends05/groupId").setValue("-P8TyzEVGroupFriend0");
        // Only groupId of the new message exists at this point; the Friends row must not borrow
        // Family's preview text while the rest is missing.
        Launcher.run(500);
        assertFalse(texts(row(main, R.id.groupdial_list, "Friends")).contains("Count me in"));
        // A new unread message in Friends: each row counts its own.
        FirebaseDatabase.getInstance().getReference("Messages/-P93Zz-MsgFriends05").setValue(Map.of("groupId",
                "-P8TyzEVGroupFriend0", "senderId", "u2", "senderName", "Bob Durand", "text", "Match tonight?",
                "dateTime", "Mon Jan 05 18:00:00 +0100 2026", "groupRead", Map.of("u1", false, "u2", true)));
        // Once the full message lands with groupRead false for u1, Friends counts one unread while
        // Family keeps its own single one.
        Launcher.run(500);
        assertEquals("1", badge(main, "Family"));
        assertEquals("1", badge(main, "Friends"));
        // The people list row for u2 shows its direct-chat preview together with its own unread
        // count.
        assertTrue(texts(row(main, R.id.memdial_list, "Bob Durand")).containsAll(Arrays.asList("See you at 7", "1")));
        // Each group keeps its own members: Friends, listed last, holds Bob alone.
        assertEquals(1, ((MessagingFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).gMembers.size());

        // A person row starts MessageActivity by action with the person's uid as dialogId; a group
        // row sends the group key instead.
        row(main, R.id.memdial_list, "Bob Durand").performClick();
        Intent direct = shadowOf(main).getNextStartedActivity();
        assertEquals("com.lorbefen.layers.MessageActivity", direct.getAction());
        assertEquals("u2", direct.getStringExtra("dialogId"));
        row(main, R.id.groupdial_list, "Family").performClick();
        assertEquals(FAMILY, shadowOf(main).getNextStartedActivity().getStringExtra("dialogId"));
        // Tapping Family also stores the ids of its members other than u1.
        assertEquals(Arrays.asList("u2", "u3"), DataHolder.getGmemberIds());
        // The chat button starts ChatActivity, which is then built from that same intent; row
        // throws if either member is missing from its list.
        main.findViewById(R.id.chatfab).performClick();
        Intent start = shadowOf(main).getNextStartedActivity();
        assertEquals("com.lorbefen.layers.ChatActivity", start.getAction());
        ChatActivity chats = Robolectric.buildActivity(ChatActivity.class, start).setup().get();
        Launcher.run(300);
        row(chats, R.id.memchat_list, "Bob Durand");
        row(chats, R.id.memchat_list, "Chloe Petit");
        // A push's deeplink opening its chat through MainActivity: PushInTest.
    }

    @Test
    @Config(qualifiers = "fr")
    public void chatsTabReadsDatesOnAFrenchPhoneAndStopsListeningOnceLeft() {
        // The fr qualifier runs the tab under a French locale, while the stored dateTime strings
        // are in English.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Launcher.run(1500);
        TabLayout tabs = main.findViewById(R.id.tabs);
        tabs.getTabAt(2).select();
        Launcher.run(1000);
        FirebaseDatabase.getInstance().getReference("Messages/-P93Zz-MsgFamily05").setValue(Map.of("groupId", FAMILY,
                "senderId", "u2", "senderName", "Bob Durand", "text", "Dinner at 8", "dateTime", "Mon Jan 05 18:00:00 +0100 2026"));
        Launcher.run(500);
        RecyclerView people = main.findViewById(R.id.memdial_list), groups = main.findViewById(R.id.groupdial_list);
        // The adapter shown now is kept so the test can tell later that leaving the tab did not
        // replace it.
        RecyclerView.Adapter<?> shown = people.getAdapter();
        View family = row(main, R.id.groupdial_list, "Family");
        assertEquals(View.VISIBLE, family.findViewById(R.id.dialogchat_date).getVisibility());
        // Tab 0 leaves Chats; each of the three writes below touches data that one of the tab's
        // lists shows.
        tabs.getTabAt(0).select();
        Launcher.run(1000);
        // Users, Groups and Messages change after the tab is left: none of its lists or rows hears it.
        FirebaseDatabase.getInstance().getReference("Users/u2/online").setValue(false);
        FirebaseDatabase.getInstance().getReference("Groups/" + FAMILY + "/groupname").setValue("Home");
        FirebaseDatabase.getInstance().getReference("Messages/-P93Zz-MsgFamily05/text").setValue("Dinner at 9");
        Launcher.run(500);
        // The people list keeps its old adapter, the groups list has none, and the old Family row
        // never gets the new preview of sender name, " : " and text.
        assertSame(shown, people.getAdapter());
        assertNull(groups.getAdapter());
        assertFalse(texts(family).contains("Bob Durand : Dinner at 9"));
    }

    @Test
    public void directChatShowsReadsSendsTextAndVideoAndTakesForwards() throws Exception {
        // Opens the direct chat with u2 the way a Chats row tap does, by action and the dialogId,
        // dialogName and dialogIcon extras.
        Intent open = new Intent("com.lorbefen.layers.MessageActivity")
                .putExtra("dialogId", "u2").putExtra("dialogName", "Bob Durand").putExtra("dialogIcon", "");
        MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        Launcher.run(1000);
        assertTrue(texts(chat.getWindow().getDecorView()).containsAll(Arrays.asList("Bob Durand", "See you at 7")));
        // Opening the chat sets isRead on a stored incoming message.
        assertEquals(true, Launcher.read("Messages/-P92RR3-MsgDirect004/isRead").getValue());

        send(chat, "Coming!");
        DataSnapshot sent = message("text", "Coming!");
        // A direct message keeps groupId empty and names its receiver instead.
        assertEquals("", sent.child("groupId").getValue());
        assertEquals("u2", sent.child("receiverId").getValue());
        TextView mark = row(chat, R.id.messagesList, "Coming!").findViewById(R.id.readStatus);
        // The read mark starts in the unread color; after isRead turns true the row is looked up
        // again, since the list may have bound a different view.
        assertEquals(Color.parseColor("#bfbfbf"), mark.getCurrentTextColor());
        FirebaseDatabase.getInstance().getReference("Messages/" + sent.getKey() + "/isRead").setValue(true);
        Launcher.run(300);
        mark = row(chat, R.id.messagesList, "Coming!").findViewById(R.id.readStatus);
        assertEquals(Color.parseColor("#0000ff"), mark.getCurrentTextColor());
        // Polls in 100 ms steps, up to 30 times, for the push. Its deeplink joins the sender's
        // uid, the sender's name, an empty image field and false.
        for (int i = 0; i < 30 && WebStandIn.pushes().isEmpty(); i++) Launcher.run(100);
        assertEquals(Arrays.asList("u2"), WebStandIn.pushes().get(0).customIds);
        assertEquals("u1,Ann Martin,,false", WebStandIn.pushes().get(0).deeplink);

        // A video picked in the gallery goes through VideoActivity.
        File clip = new File(chat.getCacheDir(), "walk.mp4");
        // Writes 2048 zero bytes so the picked path names an existing file for the upload.
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[2048]);
        }
        AlbumFile picked = new AlbumFile();
        picked.setPath(clip.getPath());
        // 75000 ms is the picked clip's duration.
        picked.setDuration(75000);
        // Hands the picked file to the chat as a gallery pick; the chat starts VideoActivity,
        // which is built here from that started intent.
        chat.onAction(new ArrayList<>(Arrays.asList(picked)));
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        send(video, "Our walk");
        assertEquals("u2", message("videoCaption", "Our walk").child("receiverId").getValue());
        // The caption sent from VideoActivity also shows in the chat that stayed open behind it.
        assertTrue(texts(chat.getWindow().getDecorView()).contains("Our walk"));
        // One whose upload fails is told.
        clip.delete();
        chat.onAction(new ArrayList<>(Arrays.asList(picked)));
        send(Robolectric.buildActivity(VideoActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get(), "Lost");
        assertEquals("The video could not be sent", ShadowToast.getTextOfLatestToast());

        // A message forwarded from ForwardActivity is written to this chat.
        MessageActivity target = Robolectric.buildActivity(MessageActivity.class, new Intent(open)
                .putExtra("mid", "-Forwarded0001").putExtra("messTxt", "Hello family!")).setup().get();
        // The mid and messTxt extras make the new chat write that text under the given key,
        // addressed to u2 as a direct message, and show it.
        Launcher.run(1000);
        assertEquals("u2", Launcher.read("Messages/-Forwarded0001/receiverId").getValue());
        assertTrue(texts(target.getWindow().getDecorView()).contains("Hello family!"));
    }
}
