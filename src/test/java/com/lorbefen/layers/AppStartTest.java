package com.lorbefen.layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.widget.Spinner;

import com.batch.android.Batch;
import com.google.firebase.database.FirebaseDatabase;
import com.lorbefen.layers.model.DataHolder;
import com.lorbefen.layers.stub.WebStandIn;
import com.yanzhenjie.album.Album;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app starts as the signed-in user, with its groups, tabs and menu. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        FirebaseDatabase.reset();
        WebStandIn.pointAppAtMe();
        Launcher.phone(48.8566, 2.3522);
    }

    @Test
    public void startsAsUserWithGroupsTabsAndMenu() {
        // setup() takes the activity through create, start and resume. The longer 1500 run here
        // covers the start-up loading.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Launcher.run(1500);

        // MyFirebaseApp set up push display and the album picker's loader.
        assertTrue(Batch.Push.isManualDisplay());
        assertTrue(Album.getAlbumConfig().getAlbumLoader() instanceof MediaLoader);
        assertEquals("u1", DataHolder.getUid());
        assertEquals("Ann Martin", DataHolder.getUserName());
        // Two groups are loaded for u1, and the spinner below lists exactly those two.
        assertEquals(2, DataHolder.getmGroup().size());
        assertTrue(DataHolder.getMyNetMembers().size() > 0);
        Spinner groups = activity.findViewById(R.id.groupSpinner);
        assertEquals(2, groups.getCount());
        // At start the first loaded group is the current one, and the map fragment fills the
        // shared container.
        assertEquals(DataHolder.getGroupIds().get(0), DataHolder.getGroupId());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MapFragment);

        // Picking the other group makes it the current one.
        groups.setSelection(1);
        Launcher.run(500);
        assertEquals(DataHolder.getGroupIds().get(1), DataHolder.getGroupId());
        assertEquals(groups.getSelectedItem(), DataHolder.getGroupName());

        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Tab index 3 is the one that puts CalendarFragment into the same container.
        tabs.getTabAt(3).select();
        Launcher.run(500);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof CalendarFragment);

        shadowOf(activity).clickMenuItem(R.id.menu_groups);
        // Robolectric records the intent rather than opening the screen. Its component names
        // MyGroupsActivity.
        assertEquals(MyGroupsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
