/*
 * Lets the user draw a circular geofence around one place for a group and mark, for each member,
 * entry and exit choices, then saves the result as a notice. The place comes in as intent extras.
 * The group name and members come from extras when present and otherwise from DataHolder. A map
 * shows the place with a circle whose radius follows a seek bar. GroupNotifAdapter reports each
 * member's choices through onMethodCallback, which keeps the id and name lists and shows the save
 * button only while at least one choice is set. onSave merges a notice for this place and group
 * into the list loaded from the "geonotices" preferences, writes it back, restarts
 * MyLocationService and closes the screen.
 */
package com.lorbefen.layers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbefen.layers.adapter.GroupNotifAdapter;
import com.lorbefen.layers.model.DataHolder;
import com.lorbefen.layers.model.GeoNotif;
import com.lorbefen.layers.model.MyNet;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GeoGroupNotif extends AppCompatActivity implements OnMapReadyCallback, GroupNotifAdapter.OnAdapterCallback{

    protected String TAG = GeoGroupNotif.class.getSimpleName();

    private String name, lat, lon, groupId, groupName;
    private RelativeLayout mapLayout;
    private Button saveButton;
    private GoogleMap mMap;
    private Circle circle;
    private ScrollView sv;
    private GroupNotifAdapter vertGroupAdapter;

    private SeekBar geofenceSB;
    private TextView nameTV, gfRadiusTV;
    private RecyclerView membersRecyclerView;
    public ArrayList<MyNet> groupMembers = new ArrayList<>();

    private boolean isContinue = false;
    /**
     * Radius in metres drawn on the map. The default of 100 matches the seek bar's lowest value,
     * progress 0.
     */
    private int geofenceRadius = 100;
    /**
     * gfRadius is the radius passed in with the intent, and 0 when none was given. geoRadius is
     * the last seek-bar value in metres.
     */
    private int geoRadius, gfRadius;
    private LatLng latlng;

    /**
     * Ids and names of the members chosen for entry (ent) and exit (ext). Each ids list is changed
     * together with its names list.
     */
    private ArrayList<String> entIds = new ArrayList<>();
    private ArrayList<String> entNames = new ArrayList<>();
    private ArrayList<String> extIds = new ArrayList<>();
    private ArrayList<String> extNames = new ArrayList<>();

    /**
     * Every stored notice for all places and groups, not only this one, because onSave writes the
     * whole list back.
     */
    private List<GeoNotif> Geofences = new ArrayList<>();
    /**
     * Radius in kilometres as saved in the notice; 0.1 corresponds to the 100 m default.
     */
    private float radius = 0.1f;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.geofence_group_notif);

        groupId = DataHolder.getGroupId();
        // The stored notices, so that saving keeps the others.
        String json = getSharedPreferences("geonotices", Context.MODE_PRIVATE).getString("geonotices_", null);
        if (json != null) Geofences = new ArrayList<>(Arrays.asList(new Gson().fromJson(json, GeoNotif[].class)));

        Bundle extras = getIntent().getExtras();
        this.name = extras.getString("name_");
        this.lat = extras.getString("lat_");
        this.lon = extras.getString("lon_");
        // getInt returns 0 when the extra is missing, and the code treats 0 as no radius given.
        this.gfRadius = extras.getInt("radius_");

        Intent intent = getIntent();
        // Extras take priority over DataHolder for the group name and members, while groupId
        // always comes from DataHolder.
        if(intent.hasExtra("groupname_")) {
            groupName = extras.getString("groupname_");
        }else{
            groupName = DataHolder.getGroupName();
        }
        if(intent.hasExtra("arrylist_")) {
            groupMembers = extras.getParcelableArrayList("arrylist_");
        }else{
            groupMembers = DataHolder.getGroupMembers();
        }
        // Entry and exit selections, if they were passed in; otherwise these lists start empty.
        if(intent.hasExtra("entIds_")) {
            entIds = extras.getStringArrayList("entIds_");
        }
        if(intent.hasExtra("entNames_")) {
            entNames = extras.getStringArrayList("entNames_");
        }
        if(intent.hasExtra("extIds_")) {
            extIds = extras.getStringArrayList("extIds_");
        }
        if(intent.hasExtra("extNames_")) {
            extNames = extras.getStringArrayList("extNames_");
        }

        sv = (ScrollView) findViewById(R.id.ScrollView);
        mapLayout = (RelativeLayout) findViewById(R.id.mapLayout);
        geofenceSB = (SeekBar) findViewById(R.id.geoFenceSB);
        gfRadiusTV = (TextView) findViewById(R.id.geoFenceRadiusTV);
        nameTV = (TextView) findViewById(R.id.nameTV);
        membersRecyclerView = (RecyclerView) findViewById(R.id.memdial_list);
        saveButton = (Button) findViewById(R.id.saveButton);

        // Divider decoration that draws nothing
        membersRecyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL) {
            @Override
            public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            }
        });

        // The adapter reports every change to a member's choices back through onMethodCallback.
        vertGroupAdapter = new GroupNotifAdapter(groupMembers, getApplicationContext(), this::onMethodCallback);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        membersRecyclerView.setLayoutManager(linearLayoutManager);
        membersRecyclerView.setAdapter(vertGroupAdapter);

        DataHolder.setPlace(name);
        nameTV.setText(name);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs later, once the map is available, and circle stays null until then.
        mapFragment.getMapAsync(this);

        // Progress 0..400 becomes 100..500 m because the listener adds 100.
        geofenceSB.setMax(400);
        if (gfRadius != 0) {
            // This is set before the listener is attached, so it does not reach the listener,
            // which needs the circle from onMapReady. Until the bar moves, geofenceRadius keeps
            // 100; radius is the saved one.
            geofenceSB.setProgress(gfRadius-100);
            // For example, a gfRadius of 300 gives progress 200 and a radius of 0.3.
            radius = gfRadius / 1000f;
            gfRadiusTV.setText(String.valueOf(gfRadius) + "m");
        }

        geofenceSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 150 gives 250 m for the label and the circle, and 0.25 as
                // the radius to save.
                geoRadius = progress + 100;
                geofenceRadius = geoRadius;

                radius = geofenceRadius / 1000f;
                gfRadiusTV.setText(String.valueOf(geoRadius) + "m");
                // circle exists only after onMapReady has run; the bar can move while the map loads.
                if (circle != null) circle.setRadius(geofenceRadius);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // lat and lon arrive as strings. Double.parseDouble throws if either is null or not
        // numeric.
        latlng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
        CameraUpdate center =
                CameraUpdateFactory.newLatLngZoom(latlng, 16);
        mMap.moveCamera(center);

        mMap.addMarker(new MarkerOptions().position(latlng).title(name));

        CircleOptions circleOptions = new CircleOptions()
                .center(latlng)
                .radius(geofenceRadius)
                .fillColor(0x40ABF7B6)
                .strokeColor(Color.TRANSPARENT)
                .strokeWidth(2);
        circle = mMap.addCircle(circleOptions);

        // When a radius was passed in, the circle shows it even if the bar has already moved.
        // Otherwise it shows geofenceRadius.
        if (gfRadius != 0) {
            circle.setRadius(gfRadius);
        } else {
            circle.setRadius(geofenceRadius);
        }

    }

    @Override
    public void onMethodCallback(String memId, String memName, boolean isEnt, boolean isExt) {
        if (isEnt){
            if (!entIds.contains(memId)){
                entIds.add(memId);
                entNames.add(memName);
            }
        }else{
            if (!isEnt && entIds.contains(memId)){
                entIds.remove(memId);
                entNames.remove(memName);
            }
        }
        if (isExt){
            if (!extIds.contains(memId)){
                extIds.add(memId);
                extNames.add(memName);
            }
        }else{
            if (!isExt && extIds.contains(memId)){
                extIds.remove(memId);
                extNames.remove(memName);
            }
        }
        // The button hides when no member is left with entry or exit set.
        if (entIds.isEmpty() && extIds.isEmpty()) {
            saveButton.setVisibility(View.GONE);
        }else{
            saveButton.setVisibility(View.VISIBLE);
        }

    }

    public void onSave(View view){

        boolean stored = false;
        // stored becomes true if any notice already has this place and group name. Both must
        // match, so one place can hold separate notices for different groups.
        for (GeoNotif notice : Geofences) stored |= notice.getPlace().equals(name) && notice.getGroupName().equals(groupName);
        if (stored) {
            // Each matching notice is removed and a new one appended, so the saved notice ends up
            // last. For example, [A, X, C] with X matching becomes [A, C, X']. When the loop
            // reaches X' at the end, it is swapped for an equal new notice before the loop stops.
            for (int i = 0; i < Geofences.size(); i++) {
                if (Geofences.get(i).getPlace().equals(name) && Geofences.get(i).getGroupName().equals(groupName)) {
                    Geofences.remove(i);
                    Geofences.add(new GeoNotif(name, lat, lon, radius, groupId, groupName, entIds, entNames, extIds, extNames));
                }
            }
        }else {
            Geofences.add(new GeoNotif(name, lat, lon, radius, groupId, groupName, entIds, entNames, extIds, extNames));
        }
        Gson gson = new Gson();
        String geoMap = gson.toJson(Geofences);
        SharedPreferences.Editor editor = getSharedPreferences("geonotices", Context.MODE_PRIVATE).edit();
        editor.putString("geonotices_", geoMap);
        // commit writes synchronously, so the new list is stored before the service is restarted
        // below.
        editor.commit();

        Intent intent = new Intent(getApplicationContext(), MyLocationService.class);
        // Stopping the service and then starting it gives it a new start after the save.
        getApplicationContext().stopService(intent);
        getApplicationContext().startService(intent);

        Toast.makeText(this, "Geofence Saved for " + name, Toast.LENGTH_SHORT).show();

        // Closes this screen once the notice is stored.
        finish();
    }


}
