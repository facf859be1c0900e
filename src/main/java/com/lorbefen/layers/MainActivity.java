/*
 * Takes the signed-in Firebase user, then keeps DataHolder filled from three database reads: the
 * user's profile once, the network and the groups live. The first groups snapshot picks the
 * current group (the one saved in preferences, else the first), attaches the tab listener and
 * opens any deeplink; until then no tab content is shown. Tab changes and spinner picks both go
 * through showTab, which puts a fresh fragment in the container and hands a deeplink to the Chats
 * tab once. Weather is fetched on a background thread into static fields.
 */
package com.lorbefen.layers;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.google.android.gms.location.LocationServices;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lorbefen.layers.model.DataHolder;
import com.lorbefen.layers.model.Group;
import com.lorbefen.layers.model.GroupName;
import com.lorbefen.layers.model.Member;
import com.lorbefen.layers.model.MyNet;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Scanner;

/**
 * The launcher: signs in as the current user, fills DataHolder from the database, hosts the Map,
 * Members, Chats and Calendar tabs for the current group and opens the other screens from its menu.
 */
public class MainActivity extends AppCompatActivity implements MembersFragment.OncDataPass,
        MembersFragment.OnmDataPass, MembersFragment.OnMyDataPass, MembersFragment.OnMemberIdDataPass {

    // Read by WeatherDialog.
    public static ArrayList<HashMap<String, String>> forecastDays = new ArrayList<>();
    /**
     * These start empty, and the units stay "C" because the weather query asks for metric values.
     */
    public static String wLocation = "";
    public static String wDesc = "";
    public static String wTemp = "";
    public static String wUnits = "C";
    public static String wIcon = "";

    private static final String WEATHER_KEY = "YOUR_OPENWEATHERMAP_API_KEY";

    /**
     * Implemented by a fragment that wants to reload when MembersFragment passes a new member list
     * through onmDataPass.
     */
    public interface FragmentRefreshListener {
        void onRefresh();
    }

    private FragmentRefreshListener fragmentRefreshListener;
    private DatabaseReference rootRef;
    private String uid;
    private Spinner groupSpinner;
    private TabLayout tabs;
    /**
     * Rebuilt on every groups snapshot; its indexes match the spinner's entries, which selectGroup
     * relies on.
     */
    private ArrayList<Group> groups = new ArrayList<>();
    private ArrayAdapter<String> groupAdapter;
    /**
     * A deeplink waiting to be shown; showTab clears it, so each one is used once.
     */
    private String deeplink;
    /**
     * Set by the first groups snapshot; before that a new intent only stores its deeplink for
     * later.
     */
    private boolean tabsJoined;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // This screen needs a signed-in user: without one getCurrentUser() returns null.
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        DataHolder.setUid(uid);
        // Any saved language other than "en" switches translation on; with nothing saved it is
        // English with no translation.
        String langCode = getSharedPreferences("langCode", MODE_PRIVATE).getString("langCode_", "en");
        DataHolder.setLangCode(langCode);
        DataHolder.setTranslate(!langCode.equals("en"));
        deeplink = getIntent().getStringExtra("deeplink");
        rootRef = FirebaseDatabase.getInstance().getReference();

        groupSpinner = findViewById(R.id.groupSpinner);
        groupAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, new ArrayList<String>());
        groupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        groupSpinner.setAdapter(groupAdapter);
        groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner also reports the selection made in code at the end of each groups
                // snapshot; that group is already current then, so this check keeps it from being
                // selected and shown a second time.
                if (!groups.get(position).groupId.equals(DataHolder.getGroupId())) {
                    selectGroup(position);
                    showTab(tabs.getSelectedTabPosition());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        tabs = findViewById(R.id.tabs);
        // The tab listener is attached only later, so adding these tabs shows no fragment yet.
        for (String title : new String[]{"Map", "Members", "Chats", "Calendar"}) {
            tabs.addTab(tabs.newTab().setText(title));
        }

        // These reads return at once; their results arrive later in callbacks, in no set order.
        loadUser();
        loadNetwork();
        loadGroups();
        getWeather();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        deeplink = intent.getStringExtra("deeplink");
        // If the tabs are not ready yet, the first groups snapshot opens this deeplink instead.
        if (tabsJoined) {
            openDeeplink();
        }
    }

    private void loadUser() {
        // Read once; a later profile change is not picked up here.
        rootRef.child("Users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                DataHolder.setUserName(dataSnapshot.child("username").getValue(String.class));
                DataHolder.setUserImage(dataSnapshot.child("image").getValue(String.class));
                DataHolder.setUserPhone(dataSnapshot.child("phonenumber").getValue(String.class));
                DataHolder.setUserEmail(dataSnapshot.child("email").getValue(String.class));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    private void loadNetwork() {
        rootRef.child("Network").child(uid).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The three lists are filled from the same children in the same order, so index i
                // names the same person in each.
                ArrayList<MyNet> myNet = new ArrayList<>();
                ArrayList<String> ids = new ArrayList<>();
                // The people that ChatActivity and ForwardActivity list, whichever tab opened first.
                ArrayList<Member> members = new ArrayList<>();
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    myNet.add(new MyNet(ds.getKey(), ds.child("senderName").getValue(String.class),
                            ds.child("senderImage").getValue(String.class), ds.child("senderPhone").getValue(String.class)));
                    ids.add(ds.getKey());
                    members.add(new Member(ds.getKey(), ds.child("senderImage").getValue(String.class),
                            ds.child("senderName").getValue(String.class), ds.child("senderPhone").getValue(String.class), true, false, false));
                }
                DataHolder.setMyNetMembers(myNet);
                DataHolder.setMemberIds(ids);
                DataHolder.setmMembers(members);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    // Every group that lists the user among its members, kept live.
    private void loadGroups() {
        rootRef.child("Groups").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A new list rather than clearing the old one, so lists already given to
                // DataHolder are not emptied under their holders.
                groups = new ArrayList<>();
                ArrayList<String> groupIds = new ArrayList<>();
                ArrayList<String> groupNames = new ArrayList<>();
                ArrayList<GroupName> selGroup = new ArrayList<>();
                ArrayList<ArrayList<MyNet>> gMembers = new ArrayList<>();
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    if (!ds.child("members").hasChild(uid)) {
                        continue;
                    }
                    String name = ds.child("groupname").getValue(String.class);
                    ArrayList<MyNet> members = new ArrayList<>();
                    for (DataSnapshot m : ds.child("members").getChildren()) {
                        String mName = m.child("name").getValue(String.class);
                        String mImage = m.child("image").getValue(String.class);
                        // Every member, the user included, gets a GroupName row tying the group to
                        // that member.
                        selGroup.add(new GroupName(ds.getKey(), name, m.getKey(), mName, mImage));
                        if (!m.getKey().equals(uid)) {
                            // The user is left out of the group's member list; groups hold no
                            // phone number, so it is empty.
                            members.add(new MyNet(m.getKey(), mName, mImage, ""));
                        }
                    }
                    groups.add(new Group(ds.getKey(), name, ds.child("groupImage").getValue(String.class), members));
                    groupIds.add(ds.getKey());
                    groupNames.add(name);
                    gMembers.add(members);
                }
                // Both setters receive the same list object.
                DataHolder.setmGroup(groups);
                DataHolder.setnGroup(groups);
                DataHolder.setGroupIds(groupIds);
                DataHolder.setGroupNames(groupNames);
                DataHolder.setSelGroup(selGroup);
                DataHolder.setgMembers(gMembers);
                // Spinner entries follow groupNames, which has the same order as groups.
                groupAdapter.clear();
                groupAdapter.addAll(groupNames);
                // A user in no group still gets the tabs; only the current group is not picked.
                if (!groups.isEmpty()) {
                    // indexOf gives -1 when nothing is saved or the saved group is gone, and
                    // Math.max turns that into 0, the first group; with saved "g2" and ids [g1,
                    // g2], current is 1.
                    int current = Math.max(0, groupIds.indexOf(PreferenceManager
                            .getDefaultSharedPreferences(MainActivity.this).getString("currentGroup", null)));
                    // Running on every snapshot brings changed members of the current group into
                    // DataHolder; setSelection afterwards finds that group already current and
                    // does nothing more.
                    selectGroup(current);
                    groupSpinner.setSelection(current);
                }
                if (!tabsJoined) {
                    tabsJoined = true;
                    // Attached once, after the first snapshot has picked a current group if there
                    // is one, so no tab is shown before that.
                    tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            showTab(tab.getPosition());
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {
                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {
                        }
                    });
                    // Shows the first tab's content, or the tab a waiting deeplink asks for.
                    openDeeplink();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    // Makes groups[position] the current group in DataHolder and keeps the choice.
    public void selectGroup(int position) {
        // position must be a valid index into groups.
        Group group = groups.get(position);
        DataHolder.setGroupId(group.groupId);
        DataHolder.setGroupName(group.groupName);
        DataHolder.setGroupMembers(group.groupMembers);
        DataHolder.setGrMembers(group.groupMembers);
        ArrayList<String> ids = new ArrayList<>();
        for (MyNet m : group.groupMembers) {
            ids.add(m.getMemberId());
        }
        DataHolder.setGmemberIds(ids);
        // Saved so the next start returns to this group.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("currentGroup", group.groupId).apply();
        // Members who share their position with this group.
        rootRef.child("Groups").child(group.groupId).child("members").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                ArrayList<MyNet> shared = new ArrayList<>();
                for (MyNet m : group.groupMembers) {
                    Boolean locBool = dataSnapshot.child(m.getMemberId()).child("locBool").getValue(Boolean.class);
                    // A member with no locBool counts as sharing; only an explicit false leaves
                    // them out.
                    if (locBool == null || locBool) {
                        shared.add(m);
                    }
                }
                // This arrives after selectGroup has returned, so for a moment DataHolder can hold
                // the new group with the previous shared list.
                DataHolder.setSharedGroupMembers(shared);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    private void openDeeplink() {
        if ("calendar".equals(deeplink)) {
            selectTab(3);
        } else if ("todolist".equals(deeplink)) {
            // Cleared before showTab so the current tab gets no deeplink; the list screen then
            // opens on top of it.
            deeplink = null;
            showTab(tabs.getSelectedTabPosition());
            startActivity(new Intent(this, TDListActivity.class));
        } else if (deeplink != null) {
            // Any other deeplink opens Chats, where showTab passes it to MessagingFragment.
            selectTab(2);
        } else {
            showTab(tabs.getSelectedTabPosition());
        }
    }

    private void selectTab(int position) {
        // Selecting the tab already selected fires only onTabReselected, which does nothing, so
        // the fragment is shown directly.
        if (tabs.getSelectedTabPosition() == position) {
            showTab(position);
        } else {
            tabs.getTabAt(position).select();
        }
    }

    private void showTab(int position) {
        Fragment fragment;
        if (position == 1) {
            fragment = new MembersFragment();
        } else if (position == 2) {
            fragment = new MessagingFragment();
            if (deeplink != null && !deeplink.equals("calendar")) {
                Bundle bundle = new Bundle();
                bundle.putString("deeplink", deeplink);
                fragment.setArguments(bundle);
            }
        } else if (position == 3) {
            fragment = new CalendarFragment();
        } else {
            fragment = new MapFragment();
        }
        // Cleared whichever tab is shown, so a deeplink is never handed on twice.
        deeplink = null;
        // Allows the commit even after the activity has saved its state, since database callbacks
        // can arrive then.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
    }

    public void setFragmentRefreshListener(FragmentRefreshListener fragmentRefreshListener) {
        this.fragmentRefreshListener = fragmentRefreshListener;
    }

    @Override
    public void oncDataPass(ArrayList<Member> data) {
        DataHolder.setcMember(data);
    }

    @Override
    public void onmDataPass(ArrayList<Member> data) {
        DataHolder.setmMember(data);
        // The listener is told after DataHolder holds the new list, so it reads the fresh data.
        if (fragmentRefreshListener != null) {
            fragmentRefreshListener.onRefresh();
        }
    }

    @Override
    public void onMyDataPass(ArrayList<MyNet> data) {
        DataHolder.setMyNetMembers(data);
    }

    @Override
    public void onMemberIdDataPass(ArrayList<String> data) {
        DataHolder.setMemberIds(data);
    }

    // The map fragment asks through the activity, so its answers are handed on to it.
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MapFragment) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // These two items are added in code beside the inflated menu.
        menu.add(0, R.id.menu_places, 0, "Places");
        menu.add(0, R.id.menu_search, 0, "Search");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_groups) {
            startActivity(new Intent(this, MyGroupsActivity.class));
        } else if (id == R.id.menu_favourites) {
            startActivity(new Intent(this, FavActivity.class));
        } else if (id == R.id.menu_lists) {
            startActivity(new Intent(this, TDListActivity.class));
        } else if (id == R.id.menu_notif) {
            startActivity(new Intent(this, NotifSettActivity.class));
        } else if (id == R.id.menu_profile) {
            startActivity(new Intent(this, ProfileActivity.class));
        } else if (id == R.id.menu_help) {
            startActivity(new Intent(this, HelpActivity.class));
        } else if (id == R.id.menu_weather) {
            new WeatherDialog().show(getFragmentManager(), "weather");
        } else if ((id == R.id.menu_places || id == R.id.menu_search)
                && getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MapFragment) {
            MapFragment map = (MapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (id == R.id.menu_search) {
                map.addressSearch();
            } else if (map.getView().findViewById(R.id.placesSV).getVisibility() == View.VISIBLE) {
                // Places toggles the places icons on the map, judged by whether placesSV is
                // currently visible.
                map.hidePlacesIcons();
            } else {
                map.showPlacesIcons();
            }
        } else {
            // Places and Search also end up here when the container does not hold the map.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    // Current weather and the daily forecast for the phone's last position.
    private void getWeather() {
        try {
            // getLastLocation throws SecurityException when location permission is missing.
            LocationServices.getFusedLocationProviderClient(this).getLastLocation()
                    .addOnSuccessListener(this, location -> {
                        // With no known last position there is no weather.
                        if (location != null) {
                            // The network requests run off the main thread.
                            new Thread(() -> fetchWeather(location)).start();
                        }
                    });
        } catch (SecurityException e) {
            // No location permission yet: no weather.
        }
    }

    private void fetchWeather(Location location) {
        String host = System.getProperty("layers.weather.host", "https://api.openweathermap.org");
        // units=metric gives Celsius, matching wUnits.
        String query = "?lat=" + location.getLatitude() + "&lon=" + location.getLongitude() + "&units=metric&appid=" + WEATHER_KEY;
        try {
            JSONObject now = new JSONObject(read(host + "/data/2.5/weather" + query));
            // cnt=8 asks for eight days of forecast.
            JSONObject daily = new JSONObject(read(host + "/data/2.5/forecast/daily" + query + "&cnt=8"));
            ArrayList<HashMap<String, String>> days = new ArrayList<>();
            JSONArray list = daily.getJSONArray("list");
            SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", Locale.getDefault());
            for (int i = 0; i < list.length(); i++) {
                JSONObject day = list.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                // dt is in seconds; times 1000 gives the milliseconds Date needs, and "EEE" turns
                // it into a short weekday name in the phone's language.
                map.put("day", dayFormat.format(new Date(day.getLong("dt") * 1000)));
                map.put("icon", day.getJSONArray("weather").getJSONObject(0).getString("icon"));
                // The day temperature is rounded: 21.6 becomes "22", 21.4 becomes "21".
                map.put("temp", String.valueOf(Math.round(day.getJSONObject("temp").getDouble("day"))));
                days.add(map);
            }
            JSONObject weather = now.getJSONArray("weather").getJSONObject(0);
            // The static fields are written on the main thread; if an earlier request or parse
            // fails, none of them changes.
            runOnUiThread(() -> {
                try {
                    wLocation = now.getString("name");
                    wDesc = weather.getString("description");
                    wIcon = weather.getString("icon");
                    wTemp = String.valueOf(Math.round(now.getJSONObject("main").getDouble("temp")));
                    forecastDays = days;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The "\A" delimiter matches only at the start of input, so next() returns the whole
            // body as one token; an empty body makes next() throw, which fetchWeather catches.
            return scanner.useDelimiter("\\A").next();
        }
    }
}
