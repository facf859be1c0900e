/*
 * Tests saved places: favourites, Home/Work/School, geofence actions and group arrive/leave
 * notices. Each test seeds JSON into SharedPreferences, opens screens from Intents and reads the
 * JSON back with Gson. Each preference file holds one value, under the file name with an
 * underscore appended. fence and notice build records that share a fixed position, so tests can
 * seed lists whose order and places they check after deletes and edits. Positions in these lists
 * are indexes into the whole stored list, not into one place's rows. setUp signs in u1 with Family
 * as the current group, whose members the notice screens list.
 */
package com.lorbefen.layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.lorbefen.layers.adapter.GroupNotifAdapter;
import com.lorbefen.layers.model.DataHolder;
import com.lorbefen.layers.model.Favorite;
import com.lorbefen.layers.model.GeoActData;
import com.lorbefen.layers.model.GeoNotif;
import com.lorbefen.layers.model.GroupName;
import com.lorbefen.layers.model.MyNet;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Favourites, Home/Work/School, their geofence actions and arrive/leave notices. */
@RunWith(RobolectricTestRunner.class)
public class PlacesSavedTest {

    /**
     * The Family group key, used as the groupId of notices.
     */
    private static final String FAMILY = "-P8Txq--GroupFamily0";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        FirebaseDatabase.reset();
        // The phone position that directions are expected to start from (saddr=48.85,2.35).
        Launcher.phone(48.85, 2.35);
        // Granted so that phone taps start ACTION_CALL.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // DataHolder as MainActivity fills it from the seed, with Family as the current group.
        DataHolder.setUid("u1");
        DataHolder.setGroupId(FAMILY);
        DataHolder.setGroupName("Family");
        // groupMembers holds Bob and Chloe only, while selGroup below lists all three members, Ann
        // included.
        DataHolder.setGroupMembers(new ArrayList<>(Arrays.asList(new MyNet("u2", "Bob Durand", "", ""), new MyNet("u3", "Chloe Petit", "", ""))));
        ArrayList<GroupName> selGroup = new ArrayList<>();
        for (String[] m : new String[][]{{"u1", "Ann Martin"}, {"u2", "Bob Durand"}, {"u3", "Chloe Petit"}}) {
            selGroup.add(new GroupName(FAMILY, "Family", m[0], m[1], ""));
        }
        DataHolder.setSelGroup(selGroup);
    }


    private String pref(String name) {
        // Example: pref("homeLat") reads the key "homeLat_" from the file "homeLat", and returns
        // null when it is unset.
        return app.getSharedPreferences(name, Context.MODE_PRIVATE).getString(name + "_", null);
    }

    private void pref(String name, String value) {
        // commit() writes synchronously, so a screen opened next already reads the value.
        app.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(name + "_", value).commit();
    }

    private static String fence(String place, int action) {
        return "{\"place\":\"" + place + "\",\"lat\":\"48.8\",\"lng\":\"2.3\",\"radius\":0.25,\"entryBool\":true,\"actionSelect\":" + action
                + ",\"msgTxt\":\"I have arrived.\",\"msgRecId\":\"u2\"}";
    }

    private static String notice(String place) {
        // Radius 0.2. Bob is listed on arrival and nobody on leaving, under Family.
        return "{\"place\":\"" + place + "\",\"lat\":\"48.8\",\"lng\":\"2.3\",\"radius\":0.2,\"groupId\":\"" + FAMILY
                + "\",\"groupName\":\"Family\",\"entIds\":[\"u2\"],\"entNames\":[\"Bob Durand\"],\"extIds\":[],\"extNames\":[]}";
    }

    private GeoActData[] fences() {
        // Gson maps a missing preference (null) to null, so callers rely on the list being stored.
        return new Gson().fromJson(pref("geofences"), GeoActData[].class);
    }

    private GeoNotif[] notices() {
        return new Gson().fromJson(pref("geonotices"), GeoNotif[].class);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Launcher.run(500);
        return activity;
    }

    /** Opens a geofence screen whose radius bar is moved before its map is ready. */
    private static <T extends Activity> T openMovingRadius(Class<T> screen, Intent intent, int progress) {
        // Only create() runs before setProgress, so the radius bar moves before start, postCreate
        // and resume. Progress 150 is expected to save radius 0.25, and 200 to save 0.3.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).create();
        ((SeekBar) controller.get().findViewById(R.id.geoFenceSB)).setProgress(progress);
        T activity = controller.start().postCreate(null).resume().visible().get();
        Launcher.run(500);
        return activity;
    }

    /** Opens the screen with no location permission yet, then grants the one it asks for. */
    private <T extends Activity> T openGrantingLocation(Class<T> screen, Intent intent) {
        // Both location permissions are denied, so the screen has to ask for them while opening.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        T activity = open(screen, intent);
        // The last request carries the code and permissions the screen asked for. The test grants
        // exactly those, then delivers the result by hand.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // The two grant results assume the screen asked for two permissions.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Launcher.run(300);
        return activity;
    }

    private static void longPressYes(ListView list, int position) {
        // Calls the listener directly with a null view and id 0, so the listener must work from
        // the position alone.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.run(200);
    }

    private static View withText(View view, String text) {
        // Depth-first search for the first TextView whose text matches exactly. It returns null if
        // none does. This is how the "Directions" control is found.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void favouritesListedOpenedAndDeletedWithTheirGeofences() {
        pref("favlist", new Gson().toJson(Arrays.asList(new Favorite("Louvre", "Rue de Rivoli", "+33140205050", "none", "48.8606", "2.3376"),
                new Favorite("Cafe de Flore", "Bd Saint-Germain", "none", "none", "48.854", "2.333"))));
        // Two fences for Louvre and one for Home.
        pref("geofences", "[" + fence("Louvre", 0) + "," + fence("Louvre", 6) + "," + fence("Home", 7) + "]");
        FavActivity screen = open(FavActivity.class, new Intent(app, FavActivity.class));
        ListView list = screen.findViewById(R.id.favLV);
        assertEquals(2, list.getCount());

        // Row 0 is Louvre. Its fields travel as extras such as name_ and lat_.
        shadowOf(list).performItemClick(0);
        Intent detail = next(screen);
        assertEquals("com.lorbefen.layers.FavDetail", detail.getAction());
        assertEquals("Louvre", detail.getStringExtra("name_"));
        assertEquals("48.8606", detail.getStringExtra("lat_"));
        screen.findViewById(R.id.homeTR).performClick();
        // homeTR opens the Home detail, with the place passed in fav_.
        assertEquals("Home", next(screen).getStringExtra("fav_"));

        // A geofence saved meanwhile for another place (FavDetail -> GeofenceActions) is kept.
        pref("geofences", pref("geofences").replace("]", "," + fence("Cafe de Flore", 2) + "]"));
        // Deleting Louvre drops its favourite and both of its fences. It keeps Home's fence and
        // the Cafe fence stored after the screen opened, so the delete works on the stored list as
        // it is at that moment.
        longPressYes(list, 0);
        Favorite[] left = new Gson().fromJson(pref("favlist"), Favorite[].class);
        assertEquals(1, left.length);
        assertEquals("Cafe de Flore", left[0].getName());
        assertEquals(2, fences().length);
        assertEquals("Home", fences()[0].getPlace());
        // The order of the remaining fences is kept.
        assertEquals("Cafe de Flore", fences()[1].getPlace());
    }

    @Test
    public void homeSetHerePhoneEditedAndCalledDirectionsAndItsActionsAndNotices() {
        // Home's one fence sits at stored index 1, after Work's.
        pref("geofences", "[" + fence("Work", 0) + "," + fence("Home", 7) + "]");
        pref("geonotices", "[" + notice("Home") + "]");
        HWSDetail screen = open(HWSDetail.class, new Intent("com.lorbefen.layers.HWSDetail").putExtra("fav_", "Home"));

        // No action or notice before Home's position is set.
        screen.findViewById(R.id.addGeoActions).performClick();
        // With no Home position stored, adding is refused with a toast.
        assertEquals("Please set your Home location first", ShadowToast.getTextOfLatestToast());
        // The current position is stored as the strings "48.85" and "2.35".
        screen.findViewById(R.id.currloc_button).performClick();
        assertEquals("48.85", pref("homeLat"));
        assertEquals("2.35", pref("homeLon"));
        screen.findViewById(R.id.editTB).performClick();
        ((EditText) screen.findViewById(R.id.hwsphoneET)).setText("+33 1 40 00 00 00");
        // editTB toggles editing. The second click saves the typed number.
        screen.findViewById(R.id.editTB).performClick();
        assertEquals("+33 1 40 00 00 00", pref("homePhone"));
        screen.findViewById(R.id.hwsphoneTV).performClick();
        Intent call = next(screen);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialled URI drops the spaces from the stored number.
        assertEquals("tel:+33140000000", call.getDataString());
        withText(screen.getWindow().getDecorView(), "Directions").performClick();
        // Source and destination are both 48.85,2.35, since Home was just set to the phone's own
        // position. Home directions carry dirflg=d.
        assertEquals("http://maps.google.com/maps?saddr=48.85,2.35&daddr=48.85,2.35&dirflg=d", next(screen).getDataString());

        // Its geofence action, opened for edit and saved, stays the one edited.
        ListView actions = screen.findViewById(R.id.geofence_list);
        // Only Home's fence is listed, out of the two stored.
        assertEquals(1, actions.getCount());
        shadowOf(actions).performItemClick(0);
        Intent edit = next(screen);
        assertEquals("com.lorbefen.layers.GeofenceActions", edit.getAction());
        // Saving an unchanged edit must overwrite Home's record in place. Work stays first and the
        // count stays two.
        open(GeofenceActions.class, edit).findViewById(R.id.saveButton).performClick();
        assertEquals("Work", fences()[0].getPlace());
        assertEquals(2, fences().length);

        ListView notices = screen.findViewById(R.id.geofence_notif_list);
        assertEquals(1, notices.getCount());
        shadowOf(notices).performItemClick(0);
        next(screen);
        shadowOf(notices).performItemClick(0); // opened again: the members are listed once
        Intent notice = next(screen);
        assertEquals("com.lorbefen.layers.GeoGroupNotif", notice.getAction());
        assertEquals("Family", notice.getStringExtra("groupname_"));
        // Three members, the same count as selGroup.
        assertEquals(3, notice.getParcelableArrayListExtra("arrylist_").size());

        // A new HWSDetail instance. The preferences written above persist.
        screen = open(HWSDetail.class, new Intent("com.lorbefen.layers.HWSDetail").putExtra("fav_", "Home"));
        // Reopened, the edit is opened and closed with nothing typed: the number stays.
        screen.findViewById(R.id.editTB).performClick();
        screen.findViewById(R.id.editTB).performClick();
        assertEquals("+33 1 40 00 00 00", pref("homePhone"));
        // Reopened with Home saved, directions start where the phone now is.
        Launcher.phone(48.86, 2.34);
        // The phone moves after Home was saved, so the start of the directions follows the phone
        // while the destination stays at Home.
        Launcher.run(300);
        withText(screen.getWindow().getDecorView(), "Directions").performClick();
        assertEquals("http://maps.google.com/maps?saddr=48.86,2.34&daddr=48.85,2.35&dirflg=d", next(screen).getDataString());
        longPressYes((ListView) screen.findViewById(R.id.geofence_list), 0);
        // Deleting Home's only row leaves just Work's fence.
        assertEquals(1, fences().length);
        assertEquals("Work", fences()[0].getPlace());
        longPressYes((ListView) screen.findViewById(R.id.geofence_notif_list), 0);
        // An emptied list is still stored, so notices() parses to length 0 rather than null.
        assertEquals(0, notices().length);
    }

    @Test
    public void favouriteDetailCallsWebDirectionsAndItsActionsAndNotices() {
        pref("geofences", "[" + fence("Work", 0) + "," + fence("Louvre", 6) + "]");
        pref("geonotices", "[" + notice("Louvre") + "]");
        // Every field arrives as an extra, including phone and website.
        FavDetail screen = open(FavDetail.class, new Intent("com.lorbefen.layers.FavDetail").putExtra("name_", "Louvre")
                .putExtra("address_", "Rue de Rivoli").putExtra("phone_", "+33 1 40 20 50 50").putExtra("website_", "https://www.louvre.fr")
                .putExtra("lat_", "48.8606").putExtra("lon_", "2.3376"));
        assertEquals("Rue de Rivoli", ((TextView) screen.findViewById(R.id.favdaddressTV)).getText().toString());

        screen.findViewById(R.id.favPhoneTR).performClick();
        // The spaces in "+33 1 40 20 50 50" are removed for the tel: URI.
        assertEquals("tel:+33140205050", next(screen).getDataString());
        screen.findViewById(R.id.favWebTR).performClick();
        Intent web = next(screen);
        assertEquals("com.lorbefen.layers.WebSite", web.getAction());
        assertEquals("https://www.louvre.fr", web.getStringExtra("weblink_"));
        withText(screen.getWindow().getDecorView(), "Directions").performClick();
        // Favourite directions carry no dirflg, unlike Home's.
        assertEquals("http://maps.google.com/maps?saddr=48.85,2.35&daddr=48.8606,2.3376", next(screen).getDataString());

        ListView actions = screen.findViewById(R.id.geofence_list);
        shadowOf(actions).performItemClick(0);
        Intent edit = next(screen);
        assertEquals(6, edit.getIntExtra("actionSel_", -1));
        // Row 0 is Louvre's one fence, but position_ is 1, its index in the full stored list after
        // Work.
        assertEquals(1, edit.getIntExtra("position_", -1));
        ListView notices = screen.findViewById(R.id.geofence_notif_list);
        shadowOf(notices).performItemClick(0);
        next(screen);
        shadowOf(notices).performItemClick(0); // opened again: the members are listed once
        GeoGroupNotif editor = open(GeoGroupNotif.class, next(screen));
        assertEquals(3, ((RecyclerView) editor.findViewById(R.id.memdial_list)).getAdapter().getItemCount());

        longPressYes(actions, 0);
        assertEquals(1, fences().length);
        assertEquals("Work", fences()[0].getPlace());
        longPressYes(notices, 0);
        assertEquals(0, notices().length);
    }

    @Test
    public void detailScreensUseTheLocationGrantedWhenAskedAndEditTheRightActionAfterADelete() {
        // Stored order: Louvre, Home, Work, Louvre, Home.
        pref("geofences", "[" + fence("Louvre", 0) + "," + fence("Home", 0) + "," + fence("Work", 2) + "," + fence("Louvre", 6) + "," + fence("Home", 6) + "]");
        // A favourite saved without its phone and website.
        FavDetail louvre = openGrantingLocation(FavDetail.class, new Intent("com.lorbefen.layers.FavDetail").putExtra("name_", "Louvre")
                .putExtra("lat_", "48.8606").putExtra("lon_", "2.3376"));
        withText(louvre.getWindow().getDecorView(), "Directions").performClick();
        assertEquals("http://maps.google.com/maps?saddr=48.85,2.35&daddr=48.8606,2.3376", next(louvre).getDataString());
        ListView actions = louvre.findViewById(R.id.geofence_list);
        // Deleting Louvre's row 0 removes stored index 0. Row 0 is then the other Louvre fence, at
        // index 2 of the four left.
        longPressYes(actions, 0);
        shadowOf(actions).performItemClick(0);
        assertEquals(2, next(louvre).getIntExtra("position_", -1)); // of Home, Work, Louvre, Home

        HWSDetail home = openGrantingLocation(HWSDetail.class, new Intent("com.lorbefen.layers.HWSDetail").putExtra("fav_", "Home"));
        home.findViewById(R.id.currloc_button).performClick();
        assertEquals("48.85", pref("homeLat"));
        actions = home.findViewById(R.id.geofence_list);
        // Deleting Home's row 0 removes the first Home, leaving Work, Louvre, Home. The remaining
        // Home is at index 2.
        longPressYes(actions, 0);
        shadowOf(actions).performItemClick(0);
        assertEquals(2, next(home).getIntExtra("position_", -1)); // of Work, Louvre, Home
    }

    @Test
    public void geofenceActionCreatedWithCustomMessageAndSnapshotThenEdited() {
        // Work's fence is stored first, so the new Home fence is appended at index 1.
        pref("geofences", "[" + fence("Work", 0) + "]");
        Intent add = new Intent("com.lorbefen.layers.GeofenceActions").putExtra("name_", "Home").putExtra("lat_", "48.8").putExtra("lon_", "2.3");
        GeofenceActions screen = openMovingRadius(GeofenceActions.class, add, 150);
        // Chooses the message action. The recipient saved below is u2.
        screen.findViewById(R.id.msgAction).performClick();
        ((Spinner) screen.findViewById(R.id.selectSpinner)).setSelection(1);
        ((EditText) screen.findViewById(R.id.customMsgET)).setText("Home in 5 minutes");
        // A preset looked at, then the custom reply picked again: the typed text is the message.
        for (int reply : new int[]{1, 4}) {
            ((Spinner) screen.findViewById(R.id.msgSpinner)).setSelection(reply);
            Launcher.run(100);
        }
        // Adds a location snapshot. The longer wait comes before the save button is checked.
        screen.findViewById(R.id.locCB).performClick();
        Launcher.run(1000);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.saveButton).getVisibility());
        screen.findViewById(R.id.saveButton).performClick();

        assertTrue(screen.isFinishing());
        // Saving starts MyLocationService.
        assertEquals(MyLocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(2, fences().length);
        GeoActData home = fences()[1];
        assertEquals("Home", home.getPlace());
        assertEquals(0.25f, home.getRadius(), 1e-6);
        assertTrue(home.isEntryBool());
        // The test expects action code 7 for a message action with a custom reply.
        assertEquals(7, home.getActionSelect());
        assertEquals("Home in 5 minutes", home.getMsgTxt());
        assertEquals("u2", home.getMsgRecId());
        assertTrue(home.isLocationMsgBool());
        assertEquals("geo:48.8,2.3?z=18", home.getLocationUrl());
        // The chat map URL is a file Uri whose file exists.
        assertTrue(new File(Uri.parse(home.getChatMapUrl()).getPath()).isFile());

        // Opened later (a new run of the app) from Home's screen and moved to leaving: the rest is kept.
        GeofenceActions.chatMapImageUrl = null;
        // Stores Home's position as currloc_button would have done.
        pref("homeLat", "48.8");
        pref("homeLon", "2.3");
        HWSDetail place = open(HWSDetail.class, new Intent("com.lorbefen.layers.HWSDetail").putExtra("fav_", "Home"));
        shadowOf((ListView) place.findViewById(R.id.geofence_list)).performItemClick(0);
        screen = open(GeofenceActions.class, next(place));
        ((Spinner) screen.findViewById(R.id.entryexitSpinner)).setSelection(1);
        Launcher.run(300);
        screen.findViewById(R.id.saveButton).performClick();
        assertEquals(2, fences().length);
        assertEquals("Work", fences()[0].getPlace());
        GeoActData edited = fences()[1];
        assertTrue(edited.isExitBool() && !edited.isEntryBool());
        assertEquals(0.25f, edited.getRadius(), 1e-6);
        // Every field other than the trigger is carried over from the stored record unchanged.
        assertEquals(Arrays.asList(7, "Home in 5 minutes", "u2", true, home.getLocationUrl(), home.getChatMapUrl()), Arrays.asList(edited.getActionSelect(),
                edited.getMsgTxt(), edited.getMsgRecId(), edited.isLocationMsgBool(), edited.getLocationUrl(), edited.getChatMapUrl()));
    }

    @Test
    public void arriveLeaveNoticeCreatedAndEditedPerMember() {
        // One Work notice exists, so the new Home notice is appended at index 1.
        pref("geonotices", "[" + notice("Work") + "]");
        Intent add = new Intent("com.lorbefen.layers.GeoGroupNotif").putExtra("name_", "Home").putExtra("lat_", "48.8").putExtra("lon_", "2.3");
        GeoGroupNotif screen = openMovingRadius(GeoGroupNotif.class, add, 200);
        RecyclerView members = screen.findViewById(R.id.memdial_list);
        // Two rows, from groupMembers: Bob and Chloe.
        assertEquals(2, members.getAdapter().getItemCount());
        View bob = members.findViewHolderForAdapterPosition(0).itemView, chloe = members.findViewHolderForAdapterPosition(1).itemView;
        bob.findViewById(R.id.arriveSwitch).performClick();
        chloe.findViewById(R.id.arriveSwitch).performClick();
        chloe.findViewById(R.id.arriveSwitch).performClick(); // Chloe off again: Bob is still chosen
        // Save is still shown, with Bob chosen for arrival.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.saveButton).getVisibility());
        // Chloe is set for leaving.
        chloe.findViewById(R.id.leaveSwitch).performClick();
        screen.findViewById(R.id.saveButton).performClick();

        assertEquals(2, notices().length);
        GeoNotif home = notices()[1];
        assertEquals("Home", home.getPlace());
        assertEquals(0.3f, home.getRadius(), 1e-6);
        assertEquals(FAMILY, home.getGroupId());
        assertEquals(Arrays.asList("u2"), home.getEntIds());
        // Arrivals and leavings are stored as separate id lists.
        assertEquals(Arrays.asList("u3"), home.getExtIds());

        // Edited as Home's screen opens it: Bob now on leaving, Chloe on arriving.
        DataHolder.setEntNames(home.getEntNames());
        // Sets the names in DataHolder as Home's screen does before opening the editor.
        DataHolder.setExtNames(home.getExtNames());
        // A radius_ extra of 300 is expected to store 0.3.
        screen = open(GeoGroupNotif.class, new Intent(add).putExtra("radius_", 300).putExtra("groupname_", "Family")
                .putParcelableArrayListExtra("arrylist_", DataHolder.getGroupMembers())
                .putStringArrayListExtra("entIds_", home.getEntIds()).putStringArrayListExtra("entNames_", home.getEntNames())
                .putStringArrayListExtra("extIds_", home.getExtIds()).putStringArrayListExtra("extNames_", home.getExtNames()));
        members = screen.findViewById(R.id.memdial_list);
        // Chloe's row reused for Bob shows Bob's switches and reports nothing.
        GroupNotifAdapter adapter = (GroupNotifAdapter) members.getAdapter();
        GroupNotifAdapter.MemberViewHolder reused = (GroupNotifAdapter.MemberViewHolder) members.findViewHolderForAdapterPosition(1);
        adapter.bindViewHolder(reused, 0);
        assertTrue(((Switch) reused.itemView.findViewById(R.id.arriveSwitch)).isChecked());
        assertFalse(((Switch) reused.itemView.findViewById(R.id.leaveSwitch)).isChecked());
        // Rebinding must not fire the switch listeners, so the save button stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.saveButton).getVisibility());
        // Binds the holder back to Chloe before the clicks.
        adapter.bindViewHolder(reused, 1);
        // Bob's arrive is switched off and his leave on. Chloe's arrive is switched on and her
        // leave off.
        for (int[] click : new int[][]{{0, R.id.arriveSwitch}, {0, R.id.leaveSwitch}, {1, R.id.arriveSwitch}, {1, R.id.leaveSwitch}}) {
            members.findViewHolderForAdapterPosition(click[0]).itemView.findViewById(click[1]).performClick();
        }
        screen.findViewById(R.id.saveButton).performClick();

        assertEquals(2, notices().length);
        assertEquals("Work", notices()[0].getPlace());
        home = notices()[1];
        assertEquals(0.3f, home.getRadius(), 1e-6);
        assertEquals(Arrays.asList("u3"), home.getEntIds());
        assertEquals(Arrays.asList("u2"), home.getExtIds());
        // Names follow the ids when a member moves between lists.
        assertEquals(Arrays.asList("Bob Durand"), home.getExtNames());
    }
}
