/*
 * Robolectric tests drive GroupMessageActivity and the screens it opens for images, videos,
 * documents, location, forwarding and to-do lists. They check rendered text, stored Messages
 * entries, toasts and pushes recorded by WebStandIn. setUp resets the database and rebuilds
 * DataHolder from the stored Groups node, with Family as the current group. openChat sets the ids
 * of the other members and starts the chat by action and extras, and start builds any screen to
 * resumed, then runs Launcher.run(1000). Screens reached from a chat are mostly built from the
 * intent the previous screen started, so each test follows the app's own navigation.
 */
package com.lorbefen.layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.lorbefen.layers.model.DataHolder;
import com.lorbefen.layers.model.Author;
import com.lorbefen.layers.model.Group;
import com.lorbefen.layers.model.GroupName;
import com.lorbefen.layers.model.Member;
import com.lorbefen.layers.model.Message;
import com.lorbefen.layers.model.MyNet;
import com.lorbefen.layers.stub.WebStandIn;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Group chat, its media, delete and forward, and pushes out. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    /**
     * FRIENDS is the forward target and the group whose push is checked in the last test.
     */
    private static final String FAMILY = "-P8Txq--GroupFamily0", FRIENDS = "-P8TyzEVGroupFriend0";

    /** DataHolder as MainActivity fills it (current group Family) and as MessagingFragment sets gmemberIds. */
    @Before
    public void setUp() {
        // Reset and cleared first so that setUp's read of Groups and each push count see only this
        // test's data.
        FirebaseDatabase.reset();
        WebStandIn.pointAppAtMe();
        WebStandIn.clearPushes();
        Launcher.phone(48.8566, 2.3522);
        // sel gets one GroupName for every member of every group, u1 included; groups gets each
        // group with its members other than u1.
        ArrayList<GroupName> sel = new ArrayList<>();
        ArrayList<Group> groups = new ArrayList<>();
        for (DataSnapshot g : Launcher.read("Groups").getChildren()) {
            String name = g.child("groupname").getValue(String.class);
            ArrayList<MyNet> others = new ArrayList<>();
            for (DataSnapshot m : g.child("members").getChildren()) {
                String mName = m.child("name").getValue(String.class);
                sel.add(new GroupName(g.getKey(), name, m.getKey(), mName, ""));
                if (!m.getKey().equals("u1")) others.add(new MyNet(m.getKey(), mName, "", ""));
            }
            groups.add(new Group(g.getKey(), name, "", others));
            // Only Family's other members become the current group's members, since Family is the
            // current group here.
            if (g.getKey().equals(FAMILY)) {
                DataHolder.setGrMembers(others);
                DataHolder.setGroupMembers(others);
            }
        }
        DataHolder.setUid("u1");
        DataHolder.setUserName("Ann Martin");
        DataHolder.setUserImage("");
        DataHolder.setSelGroup(sel);
        DataHolder.setmGroup(groups);
        // The people list holds u2 alone.
        DataHolder.setmMembers(new ArrayList<>(Arrays.asList(
                new Member("u2", "", "Bob Durand", "+33622222222", true, false, false))));
    }


    /** The message written with this text or caption. */
    private static DataSnapshot message(String field, String value) {
        // Returns null when nothing matches, so a deletion can be asserted with assertNull;
        // callers that expect a message dereference the result directly.
        for (DataSnapshot m : Launcher.read("Messages").getChildren()) {
            if (value.equals(m.child(field).getValue(String.class))) return m;
        }
        return null;
    }

    /**
     * gmemberIds is set before the activity is built. The ids passed are the group's members other
     * than u1, and the intent carries the same action and extras a group row tap sends.
     */
    private static GroupMessageActivity openChat(String groupId, String name, String... otherIds) {
        DataHolder.setGmemberIds(new ArrayList<>(Arrays.asList(otherIds)));
        Intent intent = new Intent("com.lorbefen.layers.GroupMessageActivity")
                .putExtra("dialogId", groupId).putExtra("dialogName", name).putExtra("dialogIcon", "");
        return start(GroupMessageActivity.class, intent);
    }

    /**
     * setup() brings the screen to resumed; the following 1000 ms run lets its first data arrive
     * before any assertion.
     */
    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Launcher.run(1000);
        return activity;
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /**
     * Covers the whole window, toolbar included, which is where the group name is found.
     */
    private static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** The list row (a RecyclerView child) under the given list that shows this text. */
    private static View row(Activity a, int listId, String text) {
        ViewGroup list = a.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /**
     * Searches children before the view itself and returns the first EditText found, or null when
     * there is none; used to reach the text box inside a dialog.
     */
    private static EditText field(View v) {
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = field(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return v instanceof EditText ? (EditText) v : null;
    }

    /**
     * Besides requestFocus, the shadow's current focus is set so the activity's getCurrentFocus
     * returns the field. The text is only typed, not sent.
     */
    private static void type(Activity a, String text) {
        EditText field = a.findViewById(R.id.text_send);
        field.requestFocus();
        shadowOf(a).setCurrentFocus(field);
        field.setText(text);
    }

    /**
     * Waits in 100 ms steps, up to 50 times, for at least n pushes. It then returns the list
     * whatever its size, so indexing past it fails with an exception rather than an assertion.
     */
    private static List<WebStandIn.Push> pushes(int n) {
        for (int i = 0; i < 50 && WebStandIn.pushes().size() < n; i++) Launcher.run(100);
        return WebStandIn.pushes();
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void groupChatShowsMessagesMarksThemReadAndSendsText() {
        // u1 is set offline first, so the check below shows that opening the chat sets it online.
        FirebaseDatabase.getInstance().getReference("Users/u1/online").setValue(false);
        GroupMessageActivity chat = openChat(FAMILY, "Family", "u2", "u3");
        assertTrue(texts(chat).containsAll(Arrays.asList("Family", "Bob Durand", "Hello family!",
                "Chloe Petit", "Count me in", "Hi Bob, dinner on Friday?")));
        // The stored English dates are read on a French phone too: each message has its time.
        assertTrue(texts(row(chat, R.id.messagesList, "Hello family!")).stream().anyMatch(t -> t.matches("\\d\\d:\\d\\d")));
        // Opening the chat marks another member's stored message as read for u1.
        assertEquals(true, Launcher.read("Messages/-P92Fzd-MsgChloe0003/groupRead/u1").getValue());
        assertEquals(true, Launcher.read("Users/u1/online").getValue());

        // A message that comes while the chat is away stays unread until the chat is back.
        Instrumentation phone = new Instrumentation();
        phone.callActivityOnPause(chat);
        FirebaseDatabase.getInstance().getReference("Messages/-P93Aa-MsgBob000005").setValue(Map.of("groupId", FAMILY,
                "senderId", "u2", "text", "Home soon", "dateTime", "Thu Dec 17 10:00:00 UTC 2026", "groupRead", Map.of("u1", false)));
        Launcher.run(300);
        // While paused, the new message stays unread for u1; after resume it is marked read.
        assertEquals(false, Launcher.read("Messages/-P93Aa-MsgBob000005/groupRead/u1").getValue());
        phone.callActivityOnResume(chat);
        Launcher.run(300);
        assertEquals(true, Launcher.read("Messages/-P93Aa-MsgBob000005/groupRead/u1").getValue());

        type(chat, "On my way");
        chat.findViewById(R.id.btn_send).performClick();
        // 2500 ms covers the write and the push that follows it.
        Launcher.run(2500);
        DataSnapshot sent = message("text", "On my way");
        assertEquals(FAMILY, sent.child("groupId").getValue());
        assertEquals("u1", sent.child("senderId").getValue());
        // Other members start with groupRead false on a new message.
        assertEquals(false, sent.child("groupRead/u3").getValue());
        assertTrue(texts(chat).contains("On my way"));

        // Two texts a second apart: both are stored, each pushed once.
        WebStandIn.clearPushes();
        type(chat, "Parking now");
        chat.findViewById(R.id.btn_send).performClick();
        Launcher.run(1000);
        type(chat, "Coming up");
        chat.findViewById(R.id.btn_send).performClick();
        Launcher.run(2500);
        assertEquals("Parking now", message("text", "Parking now").child("text").getValue());
        assertEquals("Coming up", message("text", "Coming up").child("text").getValue());
        List<String> bodies = new ArrayList<>();
        for (WebStandIn.Push push : pushes(2)) bodies.add(push.body);
        assertEquals(Arrays.asList("Ann Martin: Parking now", "Ann Martin: Coming up"), bodies);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryImageWithCaptionIsSentAndShownInTheChat() throws Exception {
        GroupMessageActivity chat = openChat(FAMILY, "Family", "u2", "u3");
        // GraphicsMode NATIVE lets Bitmap.compress write real JPEG bytes, so the image screen gets
        // a file it can read.
        File photo = new File(chat.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The gallery button shows the picker fragment tagged "picker".
        chat.findViewById(R.id.gallery_btn).performClick();
        Launcher.run(300);
        // The picker's first tile (no camera tile) opens the phone's gallery.
        ((ViewGroup) chat.getSupportFragmentManager().findFragmentByTag("picker").getView()).getChildAt(0).performClick();
        // The gallery intent the chat started gets the photo's file URI back as its result, and
        // the chat then starts GroupImageActivity, built here from that intent.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        GroupImageActivity send = start(GroupImageActivity.class, shadowOf(chat).getNextStartedActivity());
        type(send, "At the beach");
        send.findViewById(R.id.btn_send).performClick();
        Launcher.run(1500);
        DataSnapshot sent = message("imageCaption", "At the beach");
        assertEquals(FAMILY, sent.child("groupId").getValue());
        // The stored image field is set after the upload.
        assertFalse(sent.child("image").getValue(String.class).isEmpty());
        assertTrue(texts(chat).contains("At the beach"));
        // The push body is the sender's name, the photo label and the caption.
        assertEquals("Ann Martin: \uD83D\uDCF7 Photo: At the beach", pushes(1).get(0).body);

        // Forwarded with its caption: the chat stays until the question is answered.
        row(chat, R.id.messagesList, "At the beach").performLongClick();
        shadowOf(chat).clickMenuItem(R.id.action_forward);
        assertFalse(chat.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.run(100);
        // The positive answer finishes the chat and starts ForwardActivity with the caption as an
        // extra.
        assertTrue(chat.isFinishing());
        Intent forwarding = shadowOf(chat).getNextStartedActivity();
        assertEquals("At the beach", forwarding.getStringExtra("imageCaption"));
        ForwardActivity forward = start(ForwardActivity.class, forwarding);
        // Choosing Friends asks again; the positive answer starts GroupMessageActivity for
        // Friends, which writes the copy.
        row(forward, R.id.groupchat_list, "Friends").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.run(100);
        start(GroupMessageActivity.class, shadowOf(forward).getNextStartedActivity());
        Launcher.run(2500);
        // Exactly one copy must exist in Friends, even after the target chat has had 2500 ms more.
        int copies = 0;
        for (DataSnapshot m : Launcher.read("Messages").getChildren()) {
            if ("At the beach".equals(m.child("imageCaption").getValue(String.class)) && FRIENDS.equals(m.child("groupId").getValue())) copies++;
        }
        assertEquals(1, copies);

        // A picture that cannot be compressed is not shown as sent; the user is told.
        GroupImageActivity broken = start(GroupImageActivity.class, new Intent("com.lorbefen.layers.GroupImageActivity")
                .putExtra("imageUri", Uri.fromFile(new File(chat.getCacheDir(), "gone.jpg")).toString()));
        // gone.jpg was never created, so the image cannot be compressed: the screen stays open and
        // a toast tells the user.
        broken.findViewById(R.id.btn_send).performClick();
        assertFalse(broken.isFinishing());
        assertEquals("This image could not be sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryVideoIsSentWithNoFieldFocusedAndAFailedUploadIsTold() throws Exception {
        GroupMessageActivity chat = openChat(FAMILY, "Family", "u2", "u3");
        // 2048 zero bytes give the picked path a file to upload.
        File clip = new File(chat.getCacheDir(), "walk.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[2048]);
        }
        // The duration extra of 75000 ms is 75 s, which is stored as vidDuration "1:15" (1 minute,
        // 15 seconds).
        Intent pick = new Intent("com.lorbefen.layers.GroupVideoActivity").putExtra("groupId", FAMILY)
                .putExtra("groupName", "Family").putExtra("path", clip.getPath()).putExtra("duration", 75000L);
        // Send is clicked without typing in or focusing any field.
        start(GroupVideoActivity.class, pick).findViewById(R.id.btn_send).performClick();
        Launcher.run(1000);
        assertEquals(FAMILY, message("vidDuration", "1:15").child("groupId").getValue());

        // Starting again with the file deleted makes the upload fail.
        clip.delete();
        start(GroupVideoActivity.class, pick).findViewById(R.id.btn_send).performClick();
        Launcher.run(500);
        assertEquals("The video could not be sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pdfShowsItsTitleAndPagesAsANewOwnMessage() throws Exception {
        GroupMessageActivity chat = openChat(FAMILY, "Family", "u2", "u3");
        File pdf = new File(chat.getCacheDir(), "plan.pdf");
        // Two blank pages, so the stored docPages must read 2.
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            doc.addPage(new PDPage());
            doc.save(pdf);
        }
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
        // The documents button starts a picker whose result returns the PDF's file URI; 3000 ms
        // covers reading the file and uploading it.
        chat.findViewById(R.id.documents_btn).performClick();
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(pdf)));
        Launcher.run(3000);
        // String.valueOf compares docPages as text, whether it comes back as a number or as a
        // string.
        assertEquals("2", String.valueOf(message("docTitle", "plan.pdf").child("docPages").getValue()));
        assertTrue(texts(chat).containsAll(Arrays.asList("plan.pdf", "2 pages")));
        // A freshly opened chat also shows the page count, read back from Messages.
        assertTrue(texts(openChat(FAMILY, "Family", "u2", "u3")).contains("2 pages"));

        // A row used again for a document with no title or pages keeps nothing of the last one.
        View item = LayoutInflater.from(chat).inflate(R.layout.item_custom_incoming_document_message, null);
        CustomIncomingDocumentMessageViewHolder holder = new CustomIncomingDocumentMessageViewHolder(item, null);
        // The holder is built directly with a null second argument. The loop binds a titled
        // document with 2 pages, then one with a null title and 0 pages.
        for (String title : new String[]{"plan.pdf", null}) {
            // The id is "-Doc" plus the title, so the second pass gives "-Docnull".
            Message doc = new Message("-Doc" + title, FAMILY, "", new Author("u2", "Bob Durand", "", false), null, null, false, null);
            doc.setDocuments(new Message.Documents(title, title == null ? 0 : 2, null, "file:///plan.pdf"));
            holder.onBind(doc);
        }
        assertEquals(Arrays.asList("", ""), Arrays.asList(((TextView) item.findViewById(R.id.docTitletv)).getText().toString(),
                ((TextView) item.findViewById(R.id.docPages)).getText().toString()));

        // A document that cannot be uploaded is told.
        chat.findViewById(R.id.documents_btn).performClick();
        // gone.pdf does not exist, so the upload fails and a toast reports it.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(chat.getCacheDir(), "gone.pdf"))));
        Launcher.run(300);
        assertEquals("The document could not be sent", ShadowToast.getTextOfLatestToast());
        // The user's own document can be deleted through the long-press menu.
        row(chat, R.id.messagesList, "plan.pdf").performLongClick();
        shadowOf(chat).clickMenuItem(R.id.action_delete);
        Launcher.run(300);
        assertNull(message("docTitle", "plan.pdf"));
        // Checking the total means a stray entry left by the failed document would show up here.
        assertEquals(4, Launcher.read("Messages").getChildrenCount());
    }

    @Test
    public void chatStaysOpenWhenItsPermissionsAreGranted() {
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // All four permissions are denied at first, so the chat must request them on opening, in
        // this order.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(asked);
        GroupMessageActivity chat = openChat(FAMILY, "Family", "u2", "u3");
        ShadowActivity.PermissionsRequest request = shadowOf(chat).getLastRequestedPermission();
        assertEquals(Arrays.asList(asked), Arrays.asList(request.requestedPermissions));
        // A result for a different request code is ignored and the chat stays open.
        chat.onRequestPermissionsResult(request.requestCode + 1, new String[0], new int[0]);
        assertFalse(chat.isFinishing());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // new int[4] holds four zeros, each equal to PERMISSION_GRANTED, so the chat stays open.
        chat.onRequestPermissionsResult(request.requestCode, asked, new int[4]);
        assertFalse(chat.isFinishing());
        // A cancelled request (no results) counts as refused.
        chat.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        assertTrue(chat.isFinishing());
    }

    @Test
    public void positionIsSentOnceTheMapAndAFixAreThere() {
        // Approximate location is granted after the screen asks, and the phone has no cached fix.
        String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Denied permissions and a null last-known location for each provider leave the screen
        // without a fix until Launcher.phone supplies one.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(asked);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            shadowOf(lm).setLastKnownLocation(provider, null);
        }
        GroupMessageActivity chat = openChat(FAMILY, "Family", "u2", "u3");
        chat.findViewById(R.id.location_btn).performClick();
        // Only create() has run, so the map is not ready when the button is first tapped.
        ActivityController<MyGroupLocationActivity> controller = Robolectric.buildActivity(MyGroupLocationActivity.class,
                shadowOf(chat).getNextStartedActivity()).create();
        // A tap before the map is there sends nothing.
        controller.get().findViewById(R.id.sendLocationBtn).performClick();
        // Only now is the screen started, resumed and made visible.
        MyGroupLocationActivity screen = controller.start().resume().visible().get();
        Launcher.run(500);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked[1]);
        // Fine location is refused and coarse is granted, matching the grant just made, so the
        // screen goes on with approximate location.
        screen.onRequestPermissionsResult(1000, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        Launcher.run(100);
        // The new position arrives after the grant as the first fix.
        Launcher.phone(48.8606, 2.3376);
        Launcher.run(500);
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(map ->
                assertEquals(48.8606, map.getCameraPosition().target.latitude, 1e-6));
        // With the map and a fix in place the tap sends, and the stored locationUrl carries the
        // latitude and longitude given to Launcher.phone above.
        screen.findViewById(R.id.sendLocationBtn).performClick();
        Launcher.run(1000);
        assertNotNull(message("locationUrl", "geo:48.8606,2.3376?z=18"));
    }

    @Test
    public void ownMessageIsDeletedAndAnyIsForwardedToAnotherGroup() {
        GroupMessageActivity chat = openChat(FAMILY, "Family", "u2", "u3");
        // The user's own stored message is removed from both the database and the list.
        row(chat, R.id.messagesList, "Hi Bob, dinner on Friday?").performLongClick();
        shadowOf(chat).clickMenuItem(R.id.action_delete);
        Launcher.run(300);
        assertNull(Launcher.read("Messages/-P92EqOVMsgAnn000002").getValue());
        assertFalse(texts(chat).contains("Hi Bob, dinner on Friday?"));

        // Any message can be forwarded, here one from another member.
        row(chat, R.id.messagesList, "Hello family!").performLongClick();
        shadowOf(chat).clickMenuItem(R.id.action_forward);
        ForwardActivity forward = start(ForwardActivity.class, shadowOf(chat).getNextStartedActivity());
        // Picking the chat's own group and answering negative forwards nothing; Friends is picked
        // next.
        row(forward, R.id.groupchat_list, "Family").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        row(forward, R.id.groupchat_list, "Friends").performClick();
        // The ids held for Friends include u1 itself, unlike the member lists built in setUp.
        assertEquals(Arrays.asList("u1", "u2"), DataHolder.getIdArray());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.run(100);
        // The new chat's intent carries the copy's key as mid, and the stored copy has Friends'
        // groupId.
        GroupMessageActivity target = start(GroupMessageActivity.class, shadowOf(forward).getNextStartedActivity());
        Launcher.run(2500);
        assertTrue(texts(target).contains("Hello family!"));
        assertEquals(FRIENDS, Launcher.read("Messages/" + target.getIntent().getStringExtra("mid") + "/groupId").getValue());
    }

    @Test
    public void pushesGoToTheOtherMembersOfTheirGroup() {
        // u2 is the only other member passed for Friends, and the only recipient of the push.
        GroupMessageActivity chat = openChat(FRIENDS, "Friends", "u2");
        type(chat, "Match tonight?");
        chat.findViewById(R.id.btn_send).performClick();
        Launcher.run(2500);
        WebStandIn.Push push = pushes(1).get(0);
        assertEquals(Arrays.asList("u2"), push.customIds);
        assertEquals("Friends Group Chat", push.title);
        assertEquals("Ann Martin: Match tonight?", push.body);
        // The deeplink joins the group key, the group name, an empty icon field and true.
        assertEquals(FRIENDS + ",Friends,,true", push.deeplink);

        // A new to-do list is pushed to the current group (Family).
        DataHolder.setGroupId(FAMILY);
        DataHolder.setGroupName("Family");
        TDListActivity lists = start(TDListActivity.class, new Intent());
        // addNewList is called directly with a null view, and field finds the dialog's text box.
        lists.addNewList(null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        field(dialog.getWindow().getDecorView()).setText("Chores");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This is the second recorded push; the first is the chat message above.
        push = pushes(2).get(1);
        assertEquals(Arrays.asList("u2", "u3"), push.customIds);
        assertEquals("\u2611\uFE0F : Chores", push.body);
        assertEquals("todolist", push.deeplink);
    }
}
