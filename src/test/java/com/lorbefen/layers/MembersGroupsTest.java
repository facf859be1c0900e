/*
 * Drives the members tab, friend requests, the network list and group screens under Robolectric,
 * then checks both the views and the records written under Inbox, Network, Groups and Users. Book
 * answers contact queries, so the members tab has an address book to match against users' phone
 * numbers. Helpers open MainActivity, switch to the members tab or build another screen from an
 * Intent, each followed by Launcher.run before views are read. They also pop intents the screens
 * started. Tests share static DataHolder state and the layers.uid property, so any test that
 * changes them sets them itself or restores them.
 */
package com.lorbefen.layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.lorbefen.layers.model.DataHolder;
import com.lorbefen.layers.model.Member;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Members tab, friend requests, network, group creation and group profiles. */
@RunWith(RobolectricTestRunner.class)
public class MembersGroupsTest {

    /** The phone's address book: Bob (already in the network), David (a user), Eve (not a user) and a voicemail code. */
    public static class Book extends ContentProvider {
        /**
         * Each row is id, display name and number. Both query kinds read the same rows, so the id
         * is what ties a phone row to its contact row. The fourth number, "123", matches no user.
         */
        static final String[][] PEOPLE = {{"1", "Bob Durand", "+33622222222"}, {"2", "David Smith", "+447700900444"}, {"3", "Eve", "+33699999999"}, {"4", "Voicemail", "123"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Phone queries are told apart only by the URI path prefix. Any other URI gets the
            // contacts table. Projection, selection, args and order are ignored, so every query
            // returns all four people.
            boolean phones = uri.getPath().startsWith("/data/phones");
            // The column names are the ContactsContract constants, so the app's column lookups by
            // those names resolve here.
            MatrixCursor c = new MatrixCursor(phones ? new String[]{Phone.NUMBER, Phone.TYPE, Phone.CONTACT_ID}
                    : new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            for (String[] p : PEOPLE) {
                // Example: for Bob, a phones query yields ("+33622222222", TYPE_MOBILE, "1") and a
                // contacts query yields ("1", "Bob Durand").
                c.addRow(phones ? new Object[]{p[2], Phone.TYPE_MOBILE, p[0]} : new Object[]{p[0], p[1]});
            }
            return c;
        }

        /**
         * Returning true marks the provider as loaded. The write methods below change nothing and
         * report zero rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        // Called first, so each test starts from the database's reset state rather than from
        // whatever earlier tests wrote.
        FirebaseDatabase.reset();
        // DataHolder fields are static and outlive a test. Clearing the group id means no group is
        // selected unless a test sets one.
        DataHolder.setGroupId(null);
        // Sets the phone position the app reads for the signed-in user.
        Launcher.phone(48.8566, 2.3522);
        // Registers Book under the contacts authority, so ContactsContract URIs the app queries
        // reach it.
        Robolectric.setupContentProvider(Book.class, ContactsContract.AUTHORITY);
    }


    /** MainActivity as the app opens it. */
    private static Activity main() {
        // setup() takes the activity through create, start, resume and visible before the wait.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Launcher.run(1000);
        return activity;
    }

    private static Activity membersTab() throws Exception {
        Activity activity = main();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        // Tab index 1 holds the membersRv, inboxRv and myNetworkRv lists the tests read.
        Launcher.run(1500);
        return activity;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Launcher.run(500);
        return activity;
    }

    /**
     * Reads one TextView per child view, in layout order. For a RecyclerView these are only the
     * rows laid out now. A row without textId throws.
     */
    private static List<String> texts(ViewGroup list, int textId) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return names;
    }

    private static Intent next(Activity activity) {
        // Each call pops the next intent from the shadow's queue, so successive calls return later
        // starts. It returns null once the queue is empty.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void contactsWhoUseTheAppCanBeAdded() throws Exception {
        Activity activity = membersTab();
        RecyclerView members = activity.findViewById(R.id.membersRv);
        // Bob is already in the network and Eve is no user: only David is offered.
        assertEquals(List.of("David Smith"), texts(members, R.id.memtvName));
        // Row 0 is David, the only contact offered.
        members.getChildAt(0).findViewById(R.id.memAdd).performClick();
        Launcher.run(500);
        int sent = 0;
        // Counts matching requests instead of looking one up, so a duplicate write fails the test
        // as well as a missing one.
        for (Object request : ((Map<?, ?>) Launcher.read("Inbox").getValue()).values()) {
            Map<?, ?> r = (Map<?, ?>) request;
            // u1 is the signed-in Ann Martin and u4 is David, as the names asserted in the other
            // tests show.
            if ("u1".equals(r.get("senderId")) && "u4".equals(r.get("receiverId")) && "Ann Martin".equals(r.get("senderName"))) sent++;
        }
        assertEquals(1, sent);
        // memPending on the same row marks a request already sent to that contact.
        assertEquals(View.VISIBLE, members.getChildAt(0).findViewById(R.id.memPending).getVisibility());
    }

    @Test
    public void eachContactRowIsItsOwnUser() throws Exception {
        // Eve joined the app as Amelie Roux; Fay's number holds the voicemail code.
        FirebaseDatabase.getInstance().getReference("Users/u5").setValue(Map.of("username", "Amelie Roux", "image", "", "phonenumber", "+33699999999"));
        // Fay's number contains "123", so the voicemail contact must not be matched to her merely
        // by a substring.
        FirebaseDatabase.getInstance().getReference("Users/u9").setValue(Map.of("username", "Fay Blanc", "image", "", "phonenumber", "+33612300000"));
        Activity activity = membersTab();
        // Amelie replaces Eve's contact entry because her stored phone equals Eve's number.
        assertEquals(List.of("Amelie Roux", "David Smith"), texts(activity.findViewById(R.id.membersRv), R.id.memtvName));
        // The stored contact rows: users in place of their contacts, Bob (in the network) left out.
        List<String> rows = new ArrayList<>();
        // A contact with no matching user has a null uid, which string concatenation prints as
        // "null".
        for (Member m : DataHolder.getcMember()) rows.add(m.getName() + " " + m.getUid());
        // Four contacts give three rows. Bob is dropped for being in the network, and Voicemail
        // stays unmatched despite Fay's number.
        assertEquals(List.of("Amelie Roux u5", "David Smith u4", "Voicemail null"), rows);
    }

    @Test
    public void sentRequestStaysPendingAfterTheTabIsLeft() throws Exception {
        Activity activity = membersTab();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Leaving to tab 2 and back before the click tests the add button on a members list
        // rebuilt after a tab switch.
        tabs.getTabAt(2).select();
        Launcher.run(1000);
        tabs.getTabAt(1).select();
        Launcher.run(1500);
        ((RecyclerView) activity.findViewById(R.id.membersRv)).getChildAt(0).findViewById(R.id.memAdd).performClick();
        Launcher.run(500);
        // Chloe comes online while the tab is away.
        tabs.getTabAt(2).select();
        // Changes Users/u3 while another tab shows, so the members tab comes back after user data
        // has changed.
        FirebaseDatabase.getInstance().getReference("Users/u3/online").setValue(true);
        Launcher.run(1000);
        tabs.getTabAt(1).select();
        Launcher.run(1500);
        RecyclerView members = activity.findViewById(R.id.membersRv);
        // Row 0 is still David. His pending mark must survive both the tab switch and the change
        // to Chloe's record.
        assertEquals(View.VISIBLE, members.getChildAt(0).findViewById(R.id.memPending).getVisibility());
    }

    @Test
    public void friendRequestsAreAcceptedBothWaysOrDeclined() throws Exception {
        // Adds a second request, from Eve (u5), next to the request from David that the test
        // expects in the starting data.
        FirebaseDatabase.getInstance().getReference("Inbox/req2").setValue(Map.of("senderId", "u5",
                "senderName", "Eve", "senderPic", "", "senderPhone", "+33699999999", "receiverId", "u1"));
        Activity activity = membersTab();
        RecyclerView inbox = activity.findViewById(R.id.inboxRv);
        // Two rows: David's request and Eve's.
        assertEquals(2, inbox.getChildCount());
        // Accepting removes row 0. Row 0 then holds Eve's request, which the decline click
        // removes.
        inbox.getChildAt(0).findViewById(R.id.inbxAccept).performClick();
        Launcher.run(500);
        inbox.getChildAt(0).findViewById(R.id.inbxDecline).performClick();
        Launcher.run(500);
        // Accept and decline both delete their Inbox record, so the node ends empty.
        assertNull(Launcher.read("Inbox").getValue());
        // Accepting writes both directions: David's details under u1, and Ann's name and phone
        // under u4.
        assertEquals("David Smith", Launcher.read("Network/u1/u4/senderName").getValue());
        assertEquals("Ann Martin", Launcher.read("Network/u4/u1/senderName").getValue());
        assertEquals("+33611111111", Launcher.read("Network/u4/u1/senderPhone").getValue());
        // The declined sender gets no Network entry.
        assertNull(Launcher.read("Network/u1/u5").getValue());
        // The accepted David joins the list after Bob and Chloe.
        assertEquals(List.of("Bob Durand", "Chloe Petit", "David Smith"),
                texts(activity.findViewById(R.id.myNetworkRv), R.id.netTv));
    }

    @Test
    public void networkRowOpensChatAndAvatarOpensInfo() throws Exception {
        Activity activity = membersTab();
        RecyclerView network = activity.findViewById(R.id.myNetworkRv);
        // Row 0 is Bob (u2). A click on the row and a click on its avatar start different screens.
        network.getChildAt(0).performClick();
        Intent chat = next(activity);
        // Screens here are started by action strings naming the target class.
        assertEquals("com.lorbefen.layers.MessageActivity", chat.getAction());
        assertEquals("u2", chat.getStringExtra("dialogId"));
        assertEquals("Bob Durand", chat.getStringExtra("dialogName"));
        network.getChildAt(0).findViewById(R.id.netprofileIv).performClick();
        Intent info = next(activity);
        assertEquals("com.lorbefen.layers.InfoActivity", info.getAction());
        // InfoActivity is built from the started intent, so its extras alone supply the name and
        // phone shown.
        Activity screen = open(InfoActivity.class, info);
        assertEquals("Bob Durand", ((TextView) screen.findViewById(R.id.infoName)).getText().toString());
        assertEquals("+33622222222", ((TextView) screen.findViewById(R.id.infoPhone)).getText().toString());
    }

    @Test
    public void createGroupWithPictureAndPickedMembers() throws Exception {
        // What MainActivity holds for the signed-in user.
        DataHolder.setUid("u1");
        // CreateGroup is opened directly, not through MainActivity, so the signed-in user's
        // DataHolder fields are set by hand.
        DataHolder.setUserName("Ann Martin");
        DataHolder.setUserImage("");
        DataHolder.setUserPhone("+33611111111");
        CreateGroup create = open(CreateGroup.class, new Intent("com.lorbefen.layers.CreateGroup"));
        ((EditText) create.findViewById(R.id.group_name)).setText("Climbing");

        // Camera: the picker's only tile, then the camera app's shot.
        create.findViewById(R.id.group_camera).performClick();
        Launcher.run(300);
        // The picker is found by the tag "picker". Its root view is itself a RecyclerView of
        // tiles.
        DialogFragment picker = (DialogFragment) create.getSupportFragmentManager().findFragmentByTag("picker");
        ((RecyclerView) picker.getView()).getChildAt(0).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The app chooses the output Uri. The test writes a JPEG under its last path segment in
        // the app's pictures directory, playing the camera's part.
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File dir = create.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        try (OutputStream out = new FileOutputStream(new File(dir, output.getLastPathSegment()))) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries null data, so the app must take the picture from the file it named.
        shadowOf(create).receiveResult(shot.intent, Activity.RESULT_OK, null);
        Launcher.run(1000);

        create.findViewById(R.id.add_members_ib).performClick();
        Intent pick = next(create);
        // The typed name travels as an extra, so it survives the round trip through AddMembers.
        assertEquals("Climbing", pick.getStringExtra("groupName"));
        AddMembers add = open(AddMembers.class, pick);
        RecyclerView candidates = add.findViewById(R.id.addMembersRV);
        // The candidates are u1's network, Bob and Chloe. David is not in it in this test.
        assertEquals(List.of("Bob Durand", "Chloe Petit"), texts(candidates, R.id.vertmemtv_Name));
        // Picks Bob.
        candidates.getChildAt(0).performClick();
        add.findViewById(R.id.addMembersDone).performClick();

        Intent back = next(add);
        assertEquals("com.lorbefen.layers.CreateGroup", back.getAction());
        CreateGroup done = open(CreateGroup.class, back);
        // Two tiles, matching the members u1 and u2 checked below.
        assertEquals(2, ((GridView) done.findViewById(R.id.members_grid)).getAdapter().getCount());
        done.findViewById(R.id.done_fab).performClick();
        Launcher.run(500);

        assertEquals("com.lorbefen.layers.MainActivity", next(done).getAction());
        String id = null;
        // The group key is generated by the app, so it is found by name. If two groups shared the
        // name, the last one iterated would win.
        for (Map.Entry<?, ?> g : ((Map<?, ?>) Launcher.read("Groups").getValue()).entrySet()) {
            if ("Climbing".equals(((Map<?, ?>) g.getValue()).get("groupname"))) id = (String) g.getKey();
        }
        assertNotNull(id);
        assertEquals("u1", Launcher.read("Groups/" + id + "/groupcreator").getValue());
        assertTrue(((String) Launcher.read("Groups/" + id + "/groupImage").getValue()).contains("groupimages"));
        assertEquals(Set.of("u1", "u2"), ((Map<?, ?>) Launcher.read("Groups/" + id + "/members").getValue()).keySet());
        // Every member's user record gets groupIds/<id> set to the id itself.
        assertEquals(id, Launcher.read("Users/u2/groupIds/" + id).getValue());
        assertEquals(id, Launcher.read("Users/u1/groupIds/" + id).getValue());
    }

    @Test
    public void groupProfileEditsNameAndMembers() throws Exception {
        // Puts David in u1's network, so he is the one candidate not already in Family.
        FirebaseDatabase.getInstance().getReference("Network/u1/u4").setValue(Map.of("senderName", "David Smith",
                "senderImage", "", "senderPhone", "+447700900444"));
        Activity activity = main();
        shadowOf(activity).clickMenuItem(R.id.menu_groups);
        MyGroupsActivity groups = open(MyGroupsActivity.class, next(activity));
        RecyclerView list = groups.findViewById(R.id.mygroupsRv);
        // Family and Friends exist in the data the test starts from.
        assertEquals(List.of("Family", "Friends"), texts(list, R.id.grouptvName));
        list.getChildAt(0).performClick();

        MyGroupProfile profile = open(MyGroupProfile.class, next(groups));
        // Three members: Ann, Bob and Chloe.
        assertEquals(3, ((GridView) profile.findViewById(R.id.members_grid)).getAdapter().getCount());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.add_members_frame).getVisibility());
        ((EditText) profile.findViewById(R.id.group_name)).setText("The Family");
        profile.findViewById(R.id.add_members_button).performClick();

        AddMembers add = open(AddMembers.class, next(profile));
        RecyclerView candidates = add.findViewById(R.id.addMembersRV);
        // Only David is offered, since Bob and Chloe are already members.
        assertEquals(List.of("David Smith"), texts(candidates, R.id.vertmemtv_Name));
        candidates.getChildAt(0).performClick();
        add.findViewById(R.id.addMembersDone).performClick();

        MyGroupProfile edited = open(MyGroupProfile.class, next(add));
        assertEquals("The Family", ((EditText) edited.findViewById(R.id.group_name)).getText().toString());
        // Four tiles: the three members plus David.
        assertEquals(4, ((GridView) edited.findViewById(R.id.members_grid)).getAdapter().getCount());
        edited.findViewById(R.id.done_fab).performClick();
        Launcher.run(500);

        // Still two groups, so the edit rewrites the existing key rather than adding a group.
        assertEquals(2, ((Map<?, ?>) Launcher.read("Groups").getValue()).size());
        assertEquals("The Family", Launcher.read("Groups/-P8Txq--GroupFamily0/groupname").getValue());
        assertEquals("u1", Launcher.read("Groups/-P8Txq--GroupFamily0/groupcreator").getValue());
        assertEquals("David Smith", Launcher.read("Groups/-P8Txq--GroupFamily0/members/u4/name").getValue());
        assertEquals("-P8Txq--GroupFamily0", Launcher.read("Users/u4/groupIds/-P8Txq--GroupFamily0").getValue());
        // Members keep sharing their position; the one added starts as a new member does.
        assertEquals(true, Launcher.read("Groups/-P8Txq--GroupFamily0/members/u2/locBool").getValue());
        assertEquals(false, Launcher.read("Groups/-P8Txq--GroupFamily0/members/u4/locBool").getValue());
    }

    @Test
    public void membersLeaveAGroupAndItsCreatorDeletesIt() throws Exception {
        Activity activity = main();
        Spinner groups = activity.findViewById(R.id.groupSpinner);
        // Row 1 (Friends) is handled before row 0 (Family). After Ann leaves Friends, Family stays
        // at row 0. The reverse order would leave no row 1.
        for (int row : new int[]{1, 0}) {
            shadowOf(activity).clickMenuItem(R.id.menu_groups);
            MyGroupsActivity list = open(MyGroupsActivity.class, next(activity));
            ((RecyclerView) list.findViewById(R.id.mygroupsRv)).getChildAt(row).performClick();
            MyGroupProfile profile = open(MyGroupProfile.class, next(list));
            // Friends is Bob's: Ann leaves it. Family is Ann's: she deletes it.
            profile.findViewById(row == 1 ? R.id.leave_fab : R.id.delete_fab).performClick();
            Launcher.run(500);
            // Leaving and deleting both start MainActivity and finish the profile.
            assertEquals("com.lorbefen.layers.MainActivity", next(profile).getAction());
            assertTrue(profile.isFinishing());
        }
        // Friends keeps only its creator, Bob.
        assertEquals(List.of("u2"), List.copyOf(((Map<?, ?>) Launcher.read("Groups/-P8TyzEVGroupFriend0/members").getValue()).keySet()));
        // Ann's groupIds node is gone entirely: she left one group and deleted the other.
        assertNull(Launcher.read("Users/u1/groupIds").getValue());
        assertNull(Launcher.read("Groups/-P8Txq--GroupFamily0").getValue());
        // Chloe's groupIds vanish with Family, her only group.
        assertNull(Launcher.read("Users/u3/groupIds").getValue());
        assertEquals(Set.of("-P8TyzEVGroupFriend0"), ((Map<?, ?>) Launcher.read("Users/u2/groupIds").getValue()).keySet());
        // MainActivity's group spinner is emptied too.
        assertEquals(0, groups.getAdapter().getCount());
    }

    @Test
    public void userInNoGroupGetsTheTabs() throws Exception {
        // A request from Bob to u4, David.
        FirebaseDatabase.getInstance().getReference("Inbox/req3").setValue(Map.of("senderId", "u2",
                "senderName", "Bob Durand", "senderPic", "", "senderPhone", "+33622222222", "receiverId", "u4"));
        // Switches the signed-in user to u4 for this test. The finally block restores u1 for the
        // tests that follow.
        System.setProperty("layers.uid", "u4");
        try {
            Activity activity = membersTab();
            ((RecyclerView) activity.findViewById(R.id.inboxRv)).getChildAt(0).findViewById(R.id.inbxAccept).performClick();
            Launcher.run(500);
            assertEquals("Bob Durand", Launcher.read("Network/u4/u2/senderName").getValue());
            // u4 is in no group, yet the tab still offers createGroup, which leads to CreateGroup.
            activity.findViewById(R.id.createGroup).performClick();
            assertEquals("com.lorbefen.layers.CreateGroup", next(activity).getAction());
        } finally {
            System.setProperty("layers.uid", "u1");
        }
    }
}
