/*
 * Shows one saved place (Home, Work or School, picked by the "fav_" extra) on a map with its phone
 * number, and lists the geofence actions and group notices stored for that place. Coordinates,
 * phone numbers and both rule lists are kept in SharedPreferences. The rule lists are JSON arrays
 * decoded with Gson and filtered by place into row lists that the two adapters display, and
 * parallel index lists map each row back to its slot in the full stored array. Map work waits for
 * onMapReady, which either pins the stored place or fetches the device position into
 * wayLatitude/wayLongitude, and setLocClick later saves that fix as the place. Removing a row
 * rewrites the stored JSON and restarts MyLocationService, and onResume rebuilds both row lists
 * from storage each time the activity resumes.
 */
package com.lorbefen.layers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView;
import com.lorbefen.layers.model.DataHolder;
import com.lorbefen.layers.model.GeoActData;
import com.lorbefen.layers.model.GeoNotif;
import com.lorbefen.layers.model.GroupName;
import com.lorbefen.layers.model.MyNet;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements OnMapReadyCallback so onCreate can pass itself to getMapAsync; mMap stays null until
 * onMapReady runs, and setMap and setLocation depend on it.
 */
public class HWSDetail extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Request code sent with PHONE_PERM when onPhoneCall finds CALL_PHONE not granted.
     */
    private static final int PHONE_REQUEST = 1438;
    private static final String[] PHONE_PERM = new String[] {Manifest.permission.CALL_PHONE};

    protected String TAG = HWSDetail.class.getSimpleName();
    private ScrollView sv;
    private RelativeLayout mapLayout;
    private GoogleMap mMap;
    private ToggleButton editButton;
    private Button clButton, saveButton;
    private TableRow favPhoneTR, addGeoActions, addGroupNotif;
    private EditText phoneET;

    private TextView favnameTV, favaddressTV, phoneTV;
    /**
     * lat and lon hold the place's stored coordinates as text and stay null until they are loaded
     * in onCreate or set by setLocClick; onMapReady, onGeoActionsClick and onGeoNotifClick branch
     * on lat. targetLatitude and targetLongitude copy them as the directions destination.
     */
    private String lat, lon, targetLatitude;
    /**
     * myLatitude and myLongitude hold the device fix as text for the directions URL. favorite is
     * the place name from the "fav_" extra and decides which preference files are read and
     * written.
     */
    private String targetLongitude, myLatitude, myLongitude, favorite;
    /**
     * Latest device fix; both start at 0.0, which setLocClick reads as no fix yet.
     */
    private double wayLatitude = 0.0, wayLongitude = 0.0;
    /**
     * Request code passed to requestPermissions in getLocation and matched in
     * onRequestPermissionsResult.
     */
    private int locationRequestCode = 1000;
    private String url;
    private String phoneText, userPhone;
    /**
     * setMap keeps the Home, Work and School markers in hMarker, wMarker and sMarker so it can
     * remove the old one before adding a new one.
     */
    private Marker sMarker, wMarker, hMarker, cMarker;
    /**
     * True while the phone EditText is shown; each tap on the toggle flips it.
     */
    private boolean editBool = false;

    private LatLng latlng;
    private MarkerOptions markerOptions;

    private ExpandableHeightListView geofenceLV;
    private ExpandableHeightListView geonoticeLV;
    private CustomAdapter adapter;
    private LayoutInflater inflater;
    /**
     * Full decoded geofence list. tempGeofences holds only this place's rows and is the list
     * CustomAdapter was built with, so it is refilled in place and never replaced.
     */
    private List<GeoActData> geofences = new ArrayList<>();
    private List<GeoActData> tempGeofences = new ArrayList<>();
    /**
     * Same pairing for group notices: nGeofences is the full stored list and tempNotices is the
     * rows CusAdapter shows.
     */
    private List<GeoNotif> nGeofences = new ArrayList<>();
    private List<GeoNotif> tempNotices = new ArrayList<>();

    /**
     * Scratch text written by the adapters' getView for the row being built.
     */
    private String occurence, actionDescTxt;
    private String noticeTxt, groupId, groupName;
    /**
     * Row chosen for removal, read by the confirm handler of either long-press dialog.
     */
    private int nPos;
    /**
     * Indexed by a geofence's actionSelect value 0 to 7, in the same order as the texts in
     * CustomAdapter.getView; CusAdapter always uses entry 6.
     */
    private int [] actionIcons = {R.drawable.ic_bluetooth_on, R.drawable.ic_bluetooth_off,
            R.drawable.ic_wifi_on, R.drawable.ic_wifi_off, R.drawable.ic_vibration,
            R.drawable.ic_ringer_on, R.drawable.ic_notifications, R.drawable.messaging};

    /**
     * geofenceIndexes.get(k) is the index in geofences of tempGeofences row k, and noticeIndexes
     * does the same for tempNotices within nGeofences; both are rebuilt whenever the row lists
     * are.
     */
    private List<Integer> geofenceIndexes = new ArrayList<>();
    private List<Integer> noticeIndexes = new ArrayList<>();

    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    private LocationManager locationManager;
    /**
     * While false, location fetching is one-shot: getLocation tries the last known fix first, and
     * the callback unregisters itself after its first batch.
     */
    private boolean isContinue = false;
    private CusAdapter cusAdapter;
    /**
     * Recipient ids and names of the tapped notice, passed on as extras.
     */
    private ArrayList<String> entIds = new ArrayList<>();
    private ArrayList<String> entNames = new ArrayList<>();
    private ArrayList<String> extIds = new ArrayList<>();
    private ArrayList<String> extNames = new ArrayList<>();

    private ArrayList<MyNet> gmembers = new ArrayList<>();
    private ArrayList<MyNet> smembers = new ArrayList<>();
    private ArrayList<GroupName> selGroup = new ArrayList<>();

    private static final long MIN_TIME = 20000;
    private static final float MIN_DISTANCE = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favhsc_detail);

        // Group data is read once from DataHolder; selGroup supplies the members gathered when a
        // notice row is tapped.
        groupName = DataHolder.getGroupName();
        selGroup = DataHolder.getSelGroup();

        // Used by both adapters' getView to inflate row layouts.
        inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        sv = findViewById(R.id.ScrollView);
        mapLayout = findViewById(R.id.mapLayout);

        favnameTV = findViewById(R.id.favhwsnameTV);
        favaddressTV = findViewById(R.id.favAddressTV);
        phoneTV = findViewById(R.id.hwsphoneTV);

        clButton = findViewById(R.id.currloc_button);

        favPhoneTR = findViewById(R.id.favPhoneTR);
        addGeoActions = findViewById(R.id.addGeoActions);
        addGroupNotif = findViewById(R.id.addGroupNotif);
        editButton = findViewById(R.id.editTB);
        phoneET = findViewById(R.id.hwsphoneET);

        geofenceLV = findViewById(R.id.geofence_list);
        geonoticeLV = findViewById(R.id.geofence_notif_list);

        // Clearing all three texts leaves the toggle showing only its background drawable.
        editButton.setText(null);
        editButton.setTextOn(null);
        editButton.setTextOff(null);

        editButton.setBackgroundResource(R.drawable.ic_edittoggle);

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First tap swaps the label for the EditText; the next tap saves the entry and
                // swaps back.
                if (!editBool) {
                    phoneET.setVisibility(View.VISIBLE);
                    phoneTV.setVisibility(View.GONE);
                    editBool = true;
                } else {

                    // Empty input keeps the stored number, so the value saved below is the last
                    // non-empty entry, or the number read in onCreate if none was made.
                    phoneText = userPhone;
                    if (!phoneET.getText().toString().isEmpty()) {
                        phoneText = phoneET.getText().toString();
                        userPhone = phoneText;
                    }

                    phoneET.setVisibility(View.GONE);
                    phoneTV.setVisibility(View.VISIBLE);
                    phoneTV.setText(phoneText);
                    phoneTV.setEnabled(true);

                    // The number goes to the preference file for this place, and commit writes it
                    // synchronously. A favorite other than the three names updates the label but
                    // stores nothing.
                    if (favorite.equals("Home")) {

                        SharedPreferences myHomePref = getSharedPreferences("homePhone", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = myHomePref.edit();
                        editor.putString("homePhone_", phoneText);
                        editor.commit();

                    } else if (favorite.equals("Work")) {

                        SharedPreferences myWorkPref = getSharedPreferences("workPhone", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = myWorkPref.edit();
                        editor.putString("workPhone_", phoneText);
                        editor.commit();

                    } else if (favorite.equals("School")) {

                        SharedPreferences mySchoolPref = getSharedPreferences("schoolPhone", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = mySchoolPref.edit();
                        editor.putString("schoolPhone_", phoneText);
                        editor.commit();

                    }

                    editBool = false;

                }

            }
        });

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called later, once the map is ready.
        mapFragment.getMapAsync(this);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // High-accuracy updates about every 10 s, delivered no faster than every 5 s.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                // Each non-null location in a batch overwrites the fields, so the last one wins.
                for (Location location : locationResult.getLocations()) {
                    if (location != null) {

                        wayLatitude = location.getLatitude();
                        wayLongitude = location.getLongitude();

                        myLatitude = String.valueOf(wayLatitude);
                        myLongitude = String.valueOf(wayLongitude);

                        // Removing the callback after the first batch makes the request act as a
                        // single fetch when isContinue is false.
                        if (!isContinue && (mFusedLocationClient != null)) {
                            mFusedLocationClient.removeLocationUpdates(locationCallback);
                        }

                    }
                }
            }
        };


        Bundle bundle = getIntent().getExtras();
        // The extras must carry "fav_"; the favorite.equals calls below and in the other methods
        // need a non-null value.
        favorite = bundle.getString("fav_");

        favnameTV.setText(favorite);

        // Each place reads coordinates and phone from its own preference files; Work and School
        // repeat this pattern with their own names.
        if (favorite.equals("Home")) {

            clButton.setText(R.string.setcurrpos_home);

            SharedPreferences mlatSP = getSharedPreferences("homeLat", Context.MODE_PRIVATE);
            SharedPreferences mlonSP = getSharedPreferences("homeLon", Context.MODE_PRIVATE);

            // Coordinates are read only when a latitude was saved, so lat stays null otherwise.
            // wayLatitude and wayLongitude are still 0.0 here, so a latitude saved without a
            // longitude gives lon "0.0".
            if (!mlatSP.getString("homeLat_", "").isEmpty()) {
                lat = mlatSP.getString("homeLat_", String.valueOf(wayLatitude));
                lon = mlonSP.getString("homeLon_", String.valueOf(wayLongitude));

                targetLatitude = lat;
                targetLongitude = lon;
            }

            SharedPreferences mphoneSP = getSharedPreferences("homePhone", Context.MODE_PRIVATE);
            // Null when no number was saved; the label then shows empty and the check below
            // disables it.
            userPhone = mphoneSP.getString("homePhone_", null);

            phoneTV.setText(userPhone);

        } else if (favorite.equals("Work")) {

            clButton.setText(R.string.setcurrpos_work);

            SharedPreferences mlatSP = getSharedPreferences("workLat", Context.MODE_PRIVATE);
            SharedPreferences mlonSP = getSharedPreferences("workLon", Context.MODE_PRIVATE);

            if (!mlatSP.getString("workLat_", "").isEmpty()) {
                lat = mlatSP.getString("workLat_", String.valueOf(wayLatitude));
                lon = mlonSP.getString("workLon_", String.valueOf(wayLongitude));

                targetLatitude = lat;
                targetLongitude = lon;
            }

            SharedPreferences mphoneSP = getSharedPreferences("workPhone", Context.MODE_PRIVATE);
            userPhone = mphoneSP.getString("workPhone_", null);

            phoneTV.setText(userPhone);

        } else if (favorite.equals("School")) {

            clButton.setText(R.string.setcurrpos_school);

            SharedPreferences mlatSP = getSharedPreferences("schoolLat", Context.MODE_PRIVATE);
            SharedPreferences mlonSP = getSharedPreferences("schoolLon", Context.MODE_PRIVATE);

            if (!mlatSP.getString("schoolLat_", "").isEmpty()) {
                lat = mlatSP.getString("schoolLat_", String.valueOf(wayLatitude));
                lon = mlonSP.getString("schoolLon_", String.valueOf(wayLongitude));

                targetLatitude = lat;
                targetLongitude = lon;
            }

            SharedPreferences mphoneSP = getSharedPreferences("schoolPhone", Context.MODE_PRIVATE);
            userPhone = mphoneSP.getString("schoolPhone_", null);

            phoneTV.setText(userPhone);

        }

        if (phoneTV.getText().toString().isEmpty()) {
            phoneTV.setEnabled(false);
        } else {
            phoneTV.setEnabled(true);
        }

        SharedPreferences myFencesPref = getSharedPreferences("geofences", Context.MODE_PRIVATE);

        Gson gson = new Gson();
        // The stored value is a JSON array of GeoActData under "geofences_"; with no value,
        // geofences stays the empty list set at declaration.
        String json = myFencesPref.getString("geofences_", null);

        if (json != null) {
            GeoActData[] gcomplete = gson.fromJson(json, GeoActData[].class);
            // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList to allow
            // the remove in the long-press handler.
            geofences = Arrays.asList(gcomplete);
            geofences = new ArrayList(geofences);
        }

        // Keeps this place's entries and their stored indexes: with places [Home, Work, Home] and
        // favorite Home, tempGeofences gets items 0 and 2 and geofenceIndexes becomes [0, 2].
        for (int i = 0; i < geofences.size(); i++) {

            if (geofences.get(i).getPlace().equals(favorite)) {
                tempGeofences.add(geofences.get(i));
                geofenceIndexes.add(i);
            }

        }

        // The adapter holds tempGeofences itself, so later changes to that list appear after
        // notifyDataSetChanged.
        adapter = new CustomAdapter(this, R.layout.geo_action_item, tempGeofences);
        geofenceLV.setAdapter(adapter);
        geofenceLV.setExpanded(true);

        geofenceLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The stored radius is multiplied by 1000 and truncated to int, so 0.25 is sent as
                // 250.
                int radius = (int) (tempGeofences.get(position).getRadius() * 1000);
                boolean entryBool = tempGeofences.get(position).isEntryBool();
                boolean exitBool = tempGeofences.get(position).isExitBool();
                int actionSelect = tempGeofences.get(position).getActionSelect();
                String notifTxt = tempGeofences.get(position).getNotifTxt();
                String msgTxt = tempGeofences.get(position).getMsgTxt();
                String msgRecId = tempGeofences.get(position).getMsgRecId();
                boolean locationMsgBool = tempGeofences.get(position).isLocationMsgBool();
                // position_ carries the entry's index in the full stored list rather than the row
                // number: in the example above, tapping row 1 sends 2.
                int actionPos = geofenceIndexes.get(position);

                // Opens the geofence editor by action string, with every field of the tapped entry
                // and editBool_ set to true.
                Intent intent = new Intent("com.lorbefen.layers.GeofenceActions");
                intent.putExtra("name_", favorite);
                intent.putExtra("lat_", lat);
                intent.putExtra("lon_", lon);
                intent.putExtra("radius_", radius);
                intent.putExtra("entryBool_", entryBool);
                intent.putExtra("exitBool_", exitBool);
                intent.putExtra("actionSel_", actionSelect);
                intent.putExtra("notifTxt_", notifTxt);
                intent.putExtra("msgTxt_", msgTxt);
                intent.putExtra("msgRecId_", msgRecId);
                intent.putExtra("locMsgBool_", locationMsgBool);
                intent.putExtra("locationUrl_", tempGeofences.get(position).getLocationUrl());
                intent.putExtra("chatMapUrl_", tempGeofences.get(position).getChatMapUrl());
                intent.putExtra("editBool_", true);
                intent.putExtra("position_", actionPos);

                startActivity(intent);

            }
        });

        geofenceLV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {

                AlertDialog dialog = new AlertDialog.Builder(HWSDetail.this)
                        .setTitle(getResources().getString(R.string.remove_geofence_title))
                        .setMessage(getResources().getString(R.string.remove_geofence))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                nPos = pos;

                                for (int i = 0; i < geofences.size(); i++) {
                                    // The == comparison works because tempGeofences holds the very
                                    // objects decoded into geofences.
                                    if (geofences.get(i) == tempGeofences.get(nPos)) {
                                        geofences.remove(i);

                                        Gson gson = new Gson();
                                        String json = gson.toJson(geofences);

                                        SharedPreferences myFencesPref = getSharedPreferences("geofences", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = myFencesPref.edit();
                                        editor.putString("geofences_", json);
                                        editor.commit();

                                        // MyLocationService is stopped and started again after the
                                        // stored list changes.
                                        Intent service = new Intent(getApplicationContext(), MyLocationService.class);
                                        getApplicationContext().stopService(service);
                                        getApplicationContext().startService(service);

                                    }

                                }

                                tempGeofences.remove(nPos);
                                // Its index goes too; the later rows' stored entries have moved
                                // down by one.
                                geofenceIndexes.remove(nPos);
                                // With indexes [0, 2, 5] and row 0 removed, the list becomes [2,
                                // 5] and then [1, 4].
                                for (int k = nPos; k < geofenceIndexes.size(); k++) {
                                    geofenceIndexes.set(k, geofenceIndexes.get(k) - 1);
                                }
                                adapter.notifyDataSetChanged();

                                Toast.makeText(HWSDetail.this, getString(R.string.removed_geofence), Toast.LENGTH_SHORT).show();

                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int i) {
                            }
                        })
                        .setIcon(getResources().getDrawable(R.drawable.ic_alert))
                        .show();

                // getButton returns the buttons only after show(), so both are coloured
                // afterwards.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#4CAF50"));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#4CAF50"));

                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });

        SharedPreferences myNoticesPref = getSharedPreferences("geonotices", Context.MODE_PRIVATE);

        Gson gsonn = new Gson();
        // Notices use the same storage pattern, a JSON array of GeoNotif under "geonotices_".
        String jsonn = myNoticesPref.getString("geonotices_", null);

        if (jsonn != null) {
            GeoNotif[] gcomplete = gsonn.fromJson(jsonn, GeoNotif[].class);
            nGeofences = Arrays.asList(gcomplete);
            nGeofences = new ArrayList(nGeofences);
        }

        for (int i = 0; i < nGeofences.size(); i++) {

            if (nGeofences.get(i).getPlace().equals(favorite)) {
                tempNotices.add(nGeofences.get(i));
                noticeIndexes.add(i);
            }

        }

        cusAdapter = new CusAdapter(HWSDetail.this, R.layout.geo_notif_item, tempNotices);
        geonoticeLV.setAdapter(cusAdapter);
        geonoticeLV.setExpanded(true);

        geonoticeLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Same scaling as for geofence rows: a stored 0.25 is sent as 250.
                int radius = (int) (tempNotices.get(position).getRadius() * 1000);
                groupId = tempNotices.get(position).getGroupId();
                String groupName = tempNotices.get(position).getGroupName();

                entIds = tempNotices.get(position).getEntIds();
                entNames = tempNotices.get(position).getEntNames();
                extIds = tempNotices.get(position).getExtIds();
                extNames = tempNotices.get(position).getExtNames();

                // Collects every member of the selected group whose group id matches this notice's
                // group, afresh on each tap.
                gmembers = new ArrayList<>();
                for (int j = 0; j < selGroup.size(); j++) {

                    if (selGroup.get(j).getGroupId().equals(groupId)) {

                        String memberId = selGroup.get(j).getMemberId();
                        String name = selGroup.get(j).getName();
                        String image = selGroup.get(j).getImage();

                        gmembers.add(new MyNet(memberId, name, image, null));

                    }

                }

                int actionPos = noticeIndexes.get(position);

                // The recipient names go to DataHolder as well as into the intent extras.
                DataHolder.setEntNames(entNames);
                DataHolder.setExtNames(extNames);

                Intent intent = new Intent("com.lorbefen.layers.GeoGroupNotif");
                intent.putExtra("name_", favorite);
                intent.putExtra("lat_", lat);
                intent.putExtra("lon_", lon);
                intent.putExtra("radius_", radius);
                intent.putExtra("groupname_", groupName);
                // putParcelableArrayListExtra needs MyNet to be Parcelable; each member is built
                // with a null fourth field.
                intent.putParcelableArrayListExtra("arrylist_", gmembers);
                intent.putStringArrayListExtra("entIds_", entIds);
                intent.putStringArrayListExtra("entNames_", entNames);
                intent.putStringArrayListExtra("extIds_", extIds);
                intent.putStringArrayListExtra("extNames_", extNames);

                startActivity(intent);

            }
        });

        geonoticeLV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {

                // nPos is set before the dialog opens, and the confirm handler reads it.
                nPos = pos;

                AlertDialog dialog = new AlertDialog.Builder(HWSDetail.this)
                        .setTitle(getResources().getString(R.string.remove_geofence_title))
                        .setMessage(getResources().getString(R.string.remove_geofence))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                for (int i = 0; i < nGeofences.size(); i++) {
                                    if (nGeofences.get(i) == tempNotices.get(nPos)) {
                                        nGeofences.remove(i);

                                        Gson gson = new Gson();
                                        String json = gson.toJson(nGeofences);

                                        SharedPreferences myNoticesPref = getSharedPreferences("geonotices", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = myNoticesPref.edit();
                                        editor.putString("geonotices_", json);
                                        editor.commit();

                                        Intent service = new Intent(getApplicationContext(), MyLocationService.class);
                                        getApplicationContext().stopService(service);
                                        getApplicationContext().startService(service);

                                    }

                                }

                                // The row is dropped from the displayed list, and the adapter
                                // redraws.
                                tempNotices.remove(nPos);
                                cusAdapter.notifyDataSetChanged();
                                Toast.makeText(HWSDetail.this, getString(R.string.removed_geofence), Toast.LENGTH_SHORT).show();

                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int i) {
                            }
                        })
                        .setIcon(getResources().getDrawable(R.drawable.ic_alert))
                        .show();

                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#4CAF50"));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#4CAF50"));

                return true;
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both row lists are cleared and refilled in place, not reassigned, because the adapters
        // hold these same list objects; clearing first keeps the refill after onCreate from
        // duplicating rows.
        tempGeofences.clear();
        geofenceIndexes.clear();

        SharedPreferences myFencesPref = getSharedPreferences("geofences", Context.MODE_PRIVATE);

        Gson gson = new Gson();
        String json = myFencesPref.getString("geofences_", null);

        // If nothing is stored, geofences keeps its earlier contents and is filtered again.
        if (json != null) {
            GeoActData[] gcomplete = gson.fromJson(json, GeoActData[].class);
            geofences = Arrays.asList(gcomplete);
            geofences = new ArrayList(geofences);
        }

        for (int i = 0; i < geofences.size(); i++) {

            if (geofences.get(i).getPlace().equals(favorite)) {
                tempGeofences.add(geofences.get(i));
                geofenceIndexes.add(i);
            }

        }

        adapter.notifyDataSetChanged();

        tempNotices.clear();
        noticeIndexes.clear();

        SharedPreferences myNoticesPref = getSharedPreferences("geonotices", Context.MODE_PRIVATE);

        Gson gsonn = new Gson();
        String jsonn = myNoticesPref.getString("geonotices_", null);

        if (jsonn != null) {
            GeoNotif[] gcomplete = gsonn.fromJson(jsonn, GeoNotif[].class);
            nGeofences = Arrays.asList(gcomplete);
            nGeofences = new ArrayList(nGeofences);
        }

        for (int i = 0; i < nGeofences.size(); i++) {

            if (nGeofences.get(i).getPlace().equals(favorite)) {
                tempNotices.add(nGeofences.get(i));
                noticeIndexes.add(i);
            }

        }

        cusAdapter.notifyDataSetChanged();

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // A stored place is pinned at once; without one, the map centres on the device instead.
        if (lat != null && !lat.isEmpty()) {

            // parseDouble throws NumberFormatException if a stored coordinate is not numeric.
            latlng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));

            setMap(latlng);
            // The device position is still needed, for directions and to set the place again.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);

        } else {
            getLocation();
        }

    }

    private void setMap(final LatLng point) {

        // Centres on the place at zoom 16.
        final CameraUpdate center = CameraUpdateFactory.newLatLngZoom(point, 16);

        mMap.moveCamera(center);

        markerOptions = new MarkerOptions();
        // Anchors the icon at its centre, so the icon's middle sits on the point.
        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.position(point);

        if (favorite.equals("Home")) {

            markerOptions.title("Home");
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_home));
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_home));

            // Removing the previous marker leaves one marker per place when the place is set
            // again.
            if (hMarker != null) {
                hMarker.remove();
            }

            hMarker = mMap.addMarker(markerOptions);

        } else if (favorite.equals("Work")) {

            markerOptions.title("Work");
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_work));

            if (wMarker != null) {
                wMarker.remove();
            }

            wMarker = mMap.addMarker(markerOptions);

        } else if (favorite.equals("School")) {

            markerOptions.title("School");
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_schoolg));

            if (sMarker != null) {
                sMarker.remove();
            }

            sMarker = mMap.addMarker(markerOptions);
        }

    }

    private void getLocation() {

        // Asks only when neither location permission is granted; onRequestPermissionsResult calls
        // this method again once either one is.
        if (ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, locationRequestCode);

        } else {

            if (isContinue) {

                mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null /* Looper */);


            } else {

                // Tries the last known location first; the listener is tied to this activity, and
                // only this path moves the camera through setLocation.
                mFusedLocationClient.getLastLocation().addOnSuccessListener(HWSDetail.this, location -> {

                    if (location != null) {

                        wayLatitude = location.getLatitude();
                        wayLongitude = location.getLongitude();

                        myLatitude = String.valueOf(wayLatitude);
                        myLongitude = String.valueOf(wayLongitude);

                        setLocation();

                    } else {

                        // With no last known location, updates are requested; the callback only
                        // stores the fix and does not move the camera.
                        mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null /* Looper */);

                    }

                });

            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // getLocation asked for fine and coarse location and fetches with either.
        if (requestCode == locationRequestCode && (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) || hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION))) {
            getLocation();
        }
    }

    private void setLocation() {

        LatLng location = new LatLng(wayLatitude, wayLongitude);
        // Zoom 18, closer than the place view at 16.
        final CameraUpdate center = CameraUpdateFactory.newLatLngZoom(location, 18);

        if (ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // setMyLocationEnabled needs a location permission, so the check above returns early
        // without one.
        mMap.setMyLocationEnabled(true);
        mMap.moveCamera(center);

    }

    /**
     * Saves the latest device fix as this place's location, redraws its marker and stores both
     * coordinates.
     */
    public void setLocClick(View view) {

        // A latitude of 0.0 means no fix has arrived yet, and the user gets a toast instead.
        if (wayLatitude != 0.0) {

            lat = String.valueOf(wayLatitude);
            lon = String.valueOf(wayLongitude);

            targetLatitude = lat;
            targetLongitude = lon;

            latlng = new LatLng(wayLatitude, wayLongitude);

            setMap(latlng);

            // Latitude and longitude each go to their own preference file, which onCreate reads
            // back.
            if (favorite.equals("Home")) {

                SharedPreferences myLatPref = getSharedPreferences("homeLat", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = myLatPref.edit();
                editor.putString("homeLat_", String.valueOf(wayLatitude));
                editor.commit();

                SharedPreferences myLonPref = getSharedPreferences("homeLon", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor2 = myLonPref.edit();
                editor2.putString("homeLon_", String.valueOf(wayLongitude));
                editor2.commit();

            } else if (favorite.equals("Work")) {

                SharedPreferences myLatPref = getSharedPreferences("workLat", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = myLatPref.edit();
                editor.putString("workLat_", String.valueOf(wayLatitude));
                editor.commit();

                SharedPreferences myLonPref = getSharedPreferences("workLon", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor2 = myLonPref.edit();
                editor2.putString("workLon_", String.valueOf(wayLongitude));
                editor2.commit();

            } else if (favorite.equals("School")) {

                SharedPreferences myLatPref = getSharedPreferences("schoolLat", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = myLatPref.edit();
                editor.putString("schoolLat_", String.valueOf(wayLatitude));
                editor.commit();

                SharedPreferences myLonPref = getSharedPreferences("schoolLon", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor2 = myLonPref.edit();
                editor2.putString("schoolLon_", String.valueOf(wayLongitude));
                editor2.commit();

            }

        } else {

            Toast.makeText(HWSDetail.this, R.string.location_notavailable, Toast.LENGTH_SHORT).show();
        }

    }

    public void onDirectionsClick(View view) {

        // The Car place uses dirflg=w and every other place uses dirflg=d, with the device fix as
        // start and the stored place as destination.
        if (favorite.equals("Car")) {
            url = "http://maps.google.com/maps?saddr=" + myLatitude + "," + myLongitude + "&daddr=" + targetLatitude + "," + targetLongitude + "&dirflg=w";
        } else {
            url = "http://maps.google.com/maps?saddr=" + myLatitude + "," + myLongitude + "&daddr=" + targetLatitude + "," + targetLongitude + "&dirflg=d";
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The explicit class name requires that Maps activity to be installed; otherwise
        // startActivity throws ActivityNotFoundException.
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");

        startActivity(intent);
    }

    public void onPhoneCall(View view) {

        // The permission request is asynchronous, so startPhoneCall runs at once and places no
        // call until CALL_PHONE has been granted.
        if (!canAccessPhone()) {
            requestPermissions(PHONE_PERM, PHONE_REQUEST);
        }

        startPhoneCall();

    }

    private boolean canAccessPhone() {

        return(hasPermission(Manifest.permission.CALL_PHONE));

    }

    public void startPhoneCall() {

        // Spaces are removed before dialling, so "12 34 56" becomes "tel:123456"; a null or empty
        // number does nothing.
        if (userPhone != null && !userPhone.isEmpty()) {

            String uri = "tel:" + userPhone.replace(" ", "");

            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse(uri));

            // Without CALL_PHONE the method returns silently.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            startActivity(intent);

        }

    }

    private boolean hasPermission(String perm) {

        // True only when the permission is currently granted.
        return(PackageManager.PERMISSION_GRANTED==checkSelfPermission(perm));
    }

    public void onGeoActionsClick(View view) {

        // Opens the geofence editor with only the place name and coordinates, unlike a row tap,
        // which also sends editBool_ and position_.
        if (lat != null) {
            Intent intent = new Intent("com.lorbefen.layers.GeofenceActions");
            intent.putExtra("name_", favorite);
            intent.putExtra("lat_", lat);
            intent.putExtra("lon_", lon);
            startActivity(intent);
        } else {

            if (favorite.equals("Home")) {
                Toast.makeText(this, getString(R.string.set_location_home), Toast.LENGTH_SHORT).show();
            } else if (favorite.equals("Work")) {
                Toast.makeText(this, getString(R.string.set_location_work), Toast.LENGTH_SHORT).show();
            } else if (favorite.equals("School")) {
                Toast.makeText(this, getString(R.string.set_location_school), Toast.LENGTH_SHORT).show();
            }

        }

    }

    public void onGeoNotifClick(View view) {

        if (lat != null) {

            // Clearing the name lists lets DataHolder hand the notice screen empty recipient lists
            // for a new notice.
            entNames.clear();
            extNames.clear();

            DataHolder.setEntNames(entNames);
            DataHolder.setExtNames(extNames);

            Intent intent = new Intent("com.lorbefen.layers.GeoGroupNotif");
            intent.putExtra("name_", favorite);
            intent.putExtra("lat_", lat);
            intent.putExtra("lon_", lon);
            startActivity(intent);

        } else {
            // Without saved coordinates, the toast asks the user to set the place first.
            if (favorite.equals("Home")) {
                Toast.makeText(this, getString(R.string.set_location_home), Toast.LENGTH_SHORT).show();
            } else if (favorite.equals("Work")) {
                Toast.makeText(this, getString(R.string.set_location_work), Toast.LENGTH_SHORT).show();
            } else if (favorite.equals("School")) {
                Toast.makeText(this, getString(R.string.set_location_school), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Builds one row per geofence of this place: an icon chosen by actionSelect and a text naming
     * the action and when it fires.
     */
    private class CustomAdapter extends ArrayAdapter<GeoActData> {

        ViewHolder viewHolder;

        public CustomAdapter(Context context, int resource, List<GeoActData> objects) {
            super(context, resource, objects);
        }

        @NonNull
        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // Each call inflates a fresh row from geo_action_item and fills it from tempGeofences
            // at the same position.
            View convertView = inflater.inflate(R.layout.geo_action_item, null);
            viewHolder = new ViewHolder();
            viewHolder.actionIcon = convertView.findViewById(R.id.actionIconIv);
            viewHolder.actionDesc = convertView.findViewById(R.id.actionDescTv);

            convertView.setTag(viewHolder);

            // Entry takes precedence when both entry and exit are set.
            if (tempGeofences.get(position).isEntryBool()) {
                occurence = "Upon Entry";
            } else if (tempGeofences.get(position).isExitBool()) {
                occurence = "Upon Exit";
            }

            // actionSelect 0 to 7 picks the description text, in the same order as actionIcons.
            if (tempGeofences.get(position).getActionSelect() == 0) {

                actionDescTxt = "Bluetooth On " + occurence;

            } else if (tempGeofences.get(position).getActionSelect() == 1) {

                actionDescTxt = "Bluetooth Off " + occurence;

            } else if (tempGeofences.get(position).getActionSelect() == 2) {

                actionDescTxt = "Wifi On " + occurence;

            } else if (tempGeofences.get(position).getActionSelect() == 3) {

                actionDescTxt = "Wifi Off " + occurence;

            } else if (tempGeofences.get(position).getActionSelect() == 4) {

                actionDescTxt = "Silent + Vibrate " + occurence;

            } else if (tempGeofences.get(position).getActionSelect() == 5) {

                actionDescTxt = "Ringer On " + occurence;

            } else if (tempGeofences.get(position).getActionSelect() == 6) {

                actionDescTxt = "Notification " + occurence;

            } else if (tempGeofences.get(position).getActionSelect() == 7) {

                actionDescTxt = "Send Message " + occurence;

            }

            // An actionSelect outside 0 to 7 would throw ArrayIndexOutOfBoundsException here.
            viewHolder.actionIcon.setImageResource(actionIcons[tempGeofences.get(position).getActionSelect()]);

            viewHolder.actionDesc.setText(actionDescTxt);

            return convertView;
        }

        private class ViewHolder {

            ImageView actionIcon;
            TextView actionDesc;
        }
    }

    /**
     * Builds one row per group notice of this place, showing the notification icon and the group's
     * name.
     */
    private class CusAdapter extends ArrayAdapter<GeoNotif> {

        ViewHolder viewHolder;

        public CusAdapter(Context context, int resource, List<GeoNotif> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            View convertView = inflater.inflate(R.layout.geo_notif_item, null);
            viewHolder = new ViewHolder();
            viewHolder.iconIV = convertView.findViewById(R.id.iconIv);
            viewHolder.groupNotifTV = convertView.findViewById(R.id.notifGroupTv);

            convertView.setTag(viewHolder);

            String groupName = tempNotices.get(position).getGroupName();

            noticeTxt = "Group Notification for " + groupName;

            // Every notice row uses the notification icon at index 6 of actionIcons.
            viewHolder.iconIV.setImageResource(actionIcons[6]);

            viewHolder.groupNotifTV.setText(noticeTxt);

            return convertView;
        }

        private class ViewHolder {

            ImageView iconIV;
            TextView groupNotifTV;
        }
    }

}
