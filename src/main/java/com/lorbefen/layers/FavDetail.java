/*
 * Shows one saved place: its name, address, phone and website taken from the launching intent, a
 * map marker at its coordinates, and two lists of the geofence actions and group notices stored
 * for that place. Both lists are read as JSON arrays from shared preferences and filtered by place
 * name. Index lists sit beside them and map each shown row back to its position in the full stored
 * array. Tapping a row opens an editor activity with that row's fields. Long-pressing a row
 * removes it from the stored array, rewrites the JSON and restarts MyLocationService. onResume
 * rebuilds both filtered lists, and onMapReady centres the map and then fetches the device
 * location used as the start point for directions.
 */
package com.lorbefen.layers;

import android.Manifest;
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
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Registered as its own OnMapReadyCallback in onCreate, so onMapReady runs once the map fragment
 * has loaded.
 */
public class FavDetail extends AppCompatActivity implements OnMapReadyCallback {

    private ScrollView sv;
    private TextView favnameTV;
    private TextView favaddressTV;
    private TextView favphoneTV;
    private TextView favwebsiteTV;
    private TableRow favPhoneTR;
    private TableRow favWebTR;
    private TableRow addGeoActions;
    private TableRow addGroupNotif;
    private ExpandableHeightListView geofenceLV;
    /**
     * Place details copied from the launching intent's extras in onCreate. name is also the key
     * that selects which stored geofences and notices belong to this place.
     */
    private String address;
    private String phone;
    private String website;
    /**
     * lat and lon stay as text: onMapReady parses them with Double.parseDouble, and they are
     * passed unchanged to the editor activities.
     */
    private String lat;
    private String lon;
    private String name;
    /**
     * Device coordinates as text, written by the last-location listener or by the update callback;
     * they are null until a fix arrives.
     */
    private String myLatitude;
    private String myLongitude;
    /**
     * Copied from lat and lon in onMapReady and used as the destination in onDirectionsClick.
     */
    private String targetLatitude;
    private String targetLongitude;
    private boolean mShowMap;
    private RelativeLayout mapLayout;
    private SharedPreferences mSharedPreferences;
    private GoogleMap mMap;
    /**
     * Row position shared by both removal dialogs. The geofence dialog sets it when Yes is
     * pressed; the notice dialog sets it when the long press opens the dialog.
     */
    private int nPos;

    protected static String TAG = "FavDetail";

    private static final int INITIAL_REQUEST = 1337;
    private static final String[] PHONE_PERM = {
            Manifest.permission.CALL_PHONE
    };
    /**
     * Works out to 1438, which differs from locationRequestCode (1000), so
     * onRequestPermissionsResult can tell the two permission requests apart.
     */
    private static final int PHONE_REQUEST = INITIAL_REQUEST + 101;

    //location updates
    private final int locationRequestCode = 1000;
    /**
     * Raw coordinates of the latest fix, kept as doubles before being turned into myLatitude and
     * myLongitude.
     */
    private double wayLatitude = 0.0, wayLongitude = 0.0;
    private LocationManager locationManager;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    /**
     * When false, getLocation asks for the last known location, and the update callback
     * unregisters itself after a usable fix. When true, getLocation starts continuous updates.
     */
    private boolean isContinue = false;
    private LatLng latlng;
    private ImageView phoneIcon;
    private ImageView webIcon;

    /**
     * geofences and nGeofences hold the full stored arrays; tempGeofences and tempNotices hold the
     * subsets whose place equals name. The temp lists back the adapters, so they are cleared and
     * refilled in place rather than replaced.
     */
    private List<GeoActData> geofences;
    private List<GeoActData> tempGeofences;
    private List<GeoNotif> nGeofences;
    private List<GeoNotif> tempNotices;

    /**
     * Indexed directly by GeoActData.getActionSelect(), so positions 0 to 7 must line up with the
     * action codes labelled in CustomAdapter. Index 6 is also the icon for every notice row.
     */
    private int [] actionIcons;

    private ExpandableHeightListView geonoticeLV;

    private CustomAdapter adapter;
    private CusAdapter cusAdapter;
    /**
     * geofenceIndexes.get(k) is the index in geofences of row k of tempGeofences. For example, if
     * stored entries 1 and 4 match name, tempGeofences has two rows and geofenceIndexes is [1, 4].
     */
    private List<Integer> geofenceIndexes;
    private List<Integer> noticeIndexes;

    private String actionDescTxt;
    private String occurence;
    private String noticeTxt;
    private String groupId;

    /**
     * Recipient id and name lists for a notice. A notice tap replaces them with that notice's own
     * lists; onGeoNotifClick clears the name lists.
     */
    private ArrayList<String> entIds;
    private ArrayList<String> entNames;
    private ArrayList<String> extIds;
    private ArrayList<String> extNames;
    /**
     * Members of the tapped notice's group, rebuilt on each tap from selGroup and sent as a
     * parcelable list extra.
     */
    private ArrayList<MyNet> gmembers;
    private ArrayList<MyNet> smembers;
    private ArrayList<GroupName> selGroup;


    private LayoutInflater inflater;

    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    /**
     * Allocates every list before onCreate, so the filtering loops and adapters have lists to work
     * with even when preferences hold no stored JSON.
     */
    public FavDetail(){
        geofences = new ArrayList<>();
        tempGeofences = new ArrayList<>();

        nGeofences = new ArrayList<>();
        tempNotices = new ArrayList<>();

        actionIcons = new int[]{
                R.drawable.ic_bluetooth_on,
                R.drawable.ic_bluetooth_off,
                R.drawable.ic_wifi_on,
                R.drawable.ic_wifi_off,
                R.drawable.ic_vibration,
                R.drawable.ic_ringer_on,
                R.drawable.ic_notifications,
                R.drawable.messaging
        };

        geofenceIndexes = new ArrayList<>();
        noticeIndexes = new ArrayList<>();

        entIds = new ArrayList<>();
        entNames = new ArrayList<>();

        extIds = new ArrayList<>();
        extNames = new ArrayList<>();

        gmembers = new ArrayList<>();
        smembers = new ArrayList<>();
        selGroup = new ArrayList<>();

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fav_detail);
        // Loaded first because the notice tap handler matches group ids against it.
        selGroup = DataHolder.getSelGroup();

        // Both adapters inflate their rows through this inflater, so it must be set before any
        // list is drawn.
        inflater =(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        sv = (ScrollView)findViewById(R.id.ScrollView);
        mapLayout = (RelativeLayout) findViewById(R.id.mapLayout);
        favPhoneTR = (TableRow)findViewById(R.id.favPhoneTR);
        favWebTR = (TableRow)findViewById(R.id.favWebTR);
        addGeoActions = (TableRow)findViewById(R.id.addGeoActions);
        addGroupNotif = (TableRow)findViewById(R.id.addGroupNotif);
        phoneIcon = (ImageView)findViewById(R.id.favdphoneIV);
        webIcon = (ImageView)findViewById(R.id.favdwebIV);
        favnameTV = (TextView)findViewById(R.id.favdnameTV);
        favaddressTV = (TextView)findViewById(R.id.favdaddressTV);
        favphoneTV = (TextView)findViewById(R.id.favdphoneTV);
        favwebsiteTV = (TextView)findViewById(R.id.favdwebTV);
        geofenceLV = (ExpandableHeightListView)findViewById(R.id.geofence_list);
        geonoticeLV = (ExpandableHeightListView)findViewById(R.id.geofence_notif_list);

        // getExtras returns null when the intent carries no extras, and the next line dereferences
        // it, so this activity must be launched with its extras.
        Bundle extras = getIntent().getExtras();
        name = extras.getString("name_");
        address = extras.getString("address_");
        phone = extras.getString("phone_");
        website = extras.getString("website_");
        lat = extras.getString("lat_");
        lon = extras.getString("lon_");

        favnameTV.setText(name);

        // With a null address, the address view keeps whatever text the layout gives it.
        if(address != null) {
            favaddressTV.setText(address);
        }

        // A missing phone or website (a place saved without its details) and the value "none" are
        // treated the same as empty and hide the row.
        if(phone == null || phone.isEmpty() || phone.equals("none")){
            favPhoneTR.setVisibility(View.GONE);
        }else {
            favPhoneTR.setVisibility(View.VISIBLE);
            favphoneTV.setText(phone);
        }

        if(website == null || website.isEmpty() || website.equals("none")){
            favWebTR.setVisibility(View.GONE);
        }else {
            favWebTR.setVisibility(View.VISIBLE);
            favwebsiteTV.setText(website);
        }


        // The map loads asynchronously; the camera move and the location lookup wait for
        // onMapReady.
        SupportMapFragment mMapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mMapFragment.getMapAsync(this);
        // Construct a FusedLocationProviderClient.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);


        // Create the LocationRequest object
        locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(10 * 1000)        // 10 seconds, in milliseconds
                .setFastestInterval(5 * 1000); // 5 seconds, in milliseconds

        // untuk dapatkan current location as a callback
        // which tells you when you can access current location.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                // Each non-null fix in the batch overwrites the coordinates, so the last one in
                // the batch wins.
                for (Location location : locationResult.getLocations()) {
                    if (location != null) {


                        wayLatitude = location.getLatitude();
                        wayLongitude = location.getLongitude();

                                        myLatitude = String.valueOf(wayLatitude);
                                        myLongitude = String.valueOf(wayLongitude);

                                        // In one-shot mode the callback unregisters itself, which
                                        // stops the 10-second polling started by getLocation.
                                        if (!isContinue && (mFusedLocationClient != null)) {
                                            mFusedLocationClient.removeLocationUpdates(locationCallback);
                                        }

                    }
                }
            }
        };


        //retrieve the geofences and notices that branch out from this location

        SharedPreferences mySharedPreferences = getSharedPreferences("geofences", Context.MODE_PRIVATE);
        // Key geofences_ in the geofences file holds a JSON array of GeoActData. When the key is
        // absent, geofences keeps the empty list from the constructor.
        String jsonGeofences = mySharedPreferences.getString("geofences_", null);
        if(jsonGeofences != null){
            // Arrays.asList gives a fixed-size view, so it is copied into an ArrayList. Without
            // the copy, the remove call in the long-press handler would throw
            // UnsupportedOperationException.
            this.geofences = Arrays.<GeoActData>asList(new Gson().fromJson(jsonGeofences, GeoActData[].class));
            this.geofences = new ArrayList<GeoActData>(this.geofences);
        }

        // This is an exact, case-sensitive match on the place name, and the entry's place is
        // dereferenced, so a stored entry whose place is null would throw NullPointerException.
        for(int i=0; i<geofences.size(); i++){
            if(geofences.get(i).getPlace().equals(name)){
                tempGeofences.add(geofences.get(i));
                geofenceIndexes.add(i);
            }
        }

        // The adapter wraps tempGeofences itself, so later changes to that list show after
        // notifyDataSetChanged.
        adapter = new CustomAdapter(this, R.layout.geo_action_item, tempGeofences);
        geofenceLV.setAdapter(adapter);
        geofenceLV.setExpanded(true);

        geofenceLV.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The stored radius is multiplied by 1000 and truncated to an int. For example,
                // 0.25 becomes 250, and 0.0005 becomes 0.
                int radius = (int) (tempGeofences.get(position).getRadius() * 1000);

                boolean entryBool = tempGeofences.get(position).isEntryBool();
                boolean exitBool = tempGeofences.get(position).isExitBool();
                int actionSelect =  tempGeofences.get(position).getActionSelect();
                String notifTxt = tempGeofences.get(position).getNotifTxt();
                String msgTxt = tempGeofences.get(position).getMsgTxt();
                String msgRecId = tempGeofences.get(position).getMsgRecId();
                boolean locationMsgBool = tempGeofences.get(position).isLocationMsgBool();
                // The editor receives the index into the full stored array, not the row position
                // in the filtered list.
                int nPosition = geofenceIndexes.get(position);

                // Launched through an implicit action string, so that action must be declared for
                // the editor activity. editBool_ is true here; onGeoActionsClick opens the same
                // action without it or any row data.
                Intent intent = new Intent("com.lorbefen.layers.GeofenceActions");
                intent.putExtra("name_", name);
                intent.putExtra("lat_", lat);
                intent.putExtra("lon_", lon);
                intent.putExtra("radius_", radius);
                intent.putExtra("entryBool_", entryBool);
                intent.putExtra("exitBool_", exitBool);
                intent.putExtra("actionSel_", actionSelect);
                intent.putExtra("notifTxt_", notifTxt);
                intent.putExtra("msgTxt_",msgTxt);
                intent.putExtra("msgRecId_",msgRecId);
                intent.putExtra("editBool_", true);
                intent.putExtra("locMsgBool_",locationMsgBool);
                intent.putExtra("locationUrl_", tempGeofences.get(position).getLocationUrl());
                intent.putExtra("chatMapUrl_", tempGeofences.get(position).getChatMapUrl());
                intent.putExtra("position_",nPosition);

                startActivity(intent);
            }
        });


        // LISTENER
        geofenceLV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int pos, long id) {
                AlertDialog alert = new AlertDialog.Builder(FavDetail.this)
                        .setTitle(getResources().getString(R.string.remove_geofence_title))
                        .setMessage(getResources().getString(R.string.remove_geofence))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                nPos =pos;
                                // Matches by reference. This works because tempGeofences holds the
                                // very objects taken from geofences, and onResume reloads both
                                // from the same parsed list.
                                for(int j=0; j< geofences.size(); j++){
                                    if(geofences.get(j) == tempGeofences.get(nPos)){
                                        geofences.remove(j);
                                        // The whole remaining array is serialized again. commit
                                        // writes synchronously, so the stored JSON is already
                                        // updated when the service is restarted below.
                                        String jsonGeofences = new Gson().toJson(geofences);
                                        SharedPreferences mySharedPreferences = getSharedPreferences("geofences", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = mySharedPreferences.edit();
                                        editor.putString("geofences_", jsonGeofences);
                                        editor.commit();

                                        //reset the service to update its geofences
                                        final Intent intent = new Intent(getApplicationContext(), MyLocationService.class);
                                        getApplicationContext().stopService(intent);
                                        getApplicationContext().startService(intent);

                                    }
                                }
                                // nPos is set from pos when Yes is pressed. The filtered row is
                                // dropped here after the stored copy is gone, with its index; the
                                // later rows' stored entries have moved down by one.
                                tempGeofences.remove(nPos);
                                geofenceIndexes.remove(nPos);
                                // Example: with geofenceIndexes [1, 4, 6], removing row 0 leaves
                                // [4, 6], which this loop shifts to [3, 5] to match the stored
                                // array that lost entry 1.
                                for (int k = nPos; k < geofenceIndexes.size(); k++) {
                                    geofenceIndexes.set(k, geofenceIndexes.get(k) - 1);
                                }
                                adapter.notifyDataSetChanged();
                                Toast.makeText(FavDetail.this, getString(R.string.removed_geofence), Toast.LENGTH_SHORT).show();
                            }

                        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                            }

                        }).setIcon(getResources().getDrawable(R.drawable.ic_alert)).show();

                // The dialog's buttons exist only after show(), so their text colour is set
                // afterwards.
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#4CAF50"));
                alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#4CAF50"));

                // Returning true consumes the long press, so the row's click listener does not
                // also fire.
                return true;
            }
        });

//retrieve all geo notices

        SharedPreferences nmySharedPreferences = getSharedPreferences("geonotices", Context.MODE_PRIVATE);
        // Key geonotices_ in the geonotices file holds a JSON array of GeoNotif. When the key is
        // absent, nGeofences keeps its empty list.
        String njsonGeofences = nmySharedPreferences.getString("geonotices_", null);
        if(njsonGeofences != null){
            // Copied out of the fixed-size Arrays.asList view so the notice dialog can remove
            // entries.
            this.nGeofences = Arrays.<GeoNotif>asList(new Gson().fromJson(njsonGeofences, GeoNotif[].class));
            this.nGeofences = new ArrayList<GeoNotif>(this.nGeofences);
        }

        for(int i=0; i<nGeofences.size(); i++){
            if(nGeofences.get(i).getPlace().equals(name)){
                tempNotices.add(nGeofences.get(i));
                noticeIndexes.add(i);
            }
        }

        cusAdapter = new CusAdapter(this, R.layout.geo_notif_item, tempNotices);
        geonoticeLV.setAdapter(cusAdapter);
        geonoticeLV.setExpanded(true);

        geonoticeLV.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Same scaling as for geofence rows: for example, 0.5 becomes 500.
                int radius = (int) (tempNotices.get(position).getRadius() * 1000);
                groupId = tempNotices.get(position).getGroupId();
                String groupName = tempNotices.get(position).getGroupName();


                // The notice's own recipient lists are kept in the fields and handed on both as
                // string-list extras and, for the names, through DataHolder.
                entIds = tempNotices.get(position).getEntIds();
                entNames = tempNotices.get(position).getEntNames();
                extIds = tempNotices.get(position).getExtIds();
                extNames = tempNotices.get(position).getExtNames();

                // Every member of selGroup whose group id matches is put in gmembers, afresh on
                // each tap.
                gmembers = new ArrayList<>();
                for(int i=0; i< selGroup.size(); i++) {
                    if(selGroup.get(i).getGroupId().equals(groupId)) {

                        String memberId = selGroup.get(i).getMemberId();
                        String memberName = selGroup.get(i).getName();
                        String memberImage = selGroup.get(i).getImage();

                        gmembers.add(new MyNet(memberId, memberName, memberImage, null));
                    }
                }
                DataHolder.setEntNames(entNames);
                DataHolder.setExtNames(extNames);

                // Same editor action as onGeoNotifClick, but here with the group, its members and
                // the recipients of the tapped notice filled in.
                Intent intent = new Intent("com.lorbefen.layers.GeoGroupNotif");
                intent.putExtra("name_", name);
                intent.putExtra("lat_", lat);
                intent.putExtra("lon_", lon);
                intent.putExtra("radius_", radius);
                intent.putExtra("groupname_", groupName);
                intent.putParcelableArrayListExtra("arrylist_",gmembers);
                intent.putStringArrayListExtra("entIds_",entIds);
                intent.putStringArrayListExtra("entNames_",entNames);
                intent.putStringArrayListExtra("extIds_",extIds);
                intent.putStringArrayListExtra("extNames_",extNames);
                startActivity(intent);
            }
        });


        // LISTENER
        geonoticeLV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int pos, long id) {
                // Unlike the geofence dialog, the row position is captured when the dialog opens,
                // before the user answers.
                nPos = pos;
                AlertDialog alert = new AlertDialog.Builder(FavDetail.this)
                        .setTitle(getResources().getString(R.string.remove_geofence_title))
                        .setMessage(getResources().getString(R.string.remove_geofence))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                // Reference match, valid because tempNotices holds the objects
                                // taken from nGeofences.
                                for(int j=0; j<nGeofences.size(); j++) {
                                    if (nGeofences.get(j) == tempNotices.get(nPos)) {
                                        nGeofences.remove(j);

                                        String njsonGeofences = new Gson().toJson(nGeofences);
                                        SharedPreferences mySharedPreferences = getSharedPreferences("geonotices", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = mySharedPreferences.edit();
                                        editor.putString("geonotices_", njsonGeofences);
                                        editor.commit();

                                        //reset the service to update its geofences
                                        final Intent intent = new Intent(getApplicationContext(), MyLocationService.class);
                                        getApplicationContext().stopService(intent);
                                        getApplicationContext().startService(intent);
                                    }
                                }
                                tempNotices.remove(nPos);
                                cusAdapter.notifyDataSetChanged();
                                Toast.makeText(FavDetail.this, getString(R.string.removed_geofence), Toast.LENGTH_SHORT).show();
                            }

                        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                            }

                        }).setIcon(getResources().getDrawable(R.drawable.ic_alert)).show();

                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#4CAF50"));
                alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#4CAF50"));

                return true;
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs right after onCreate, so on first start both lists are filtered
        // twice. Clearing first keeps rows from appearing twice.
        tempGeofences.clear();
        geofenceIndexes.clear();
//re-retrieve updated geofences list
        SharedPreferences mySharedPreferences = getSharedPreferences("geofences", Context.MODE_PRIVATE);
        String jsonGeofences = mySharedPreferences.getString("geofences_", null);
        // If the key has been removed, the previous in-memory list is kept and filtered again.
        if(jsonGeofences != null){
            this.geofences = Arrays.<GeoActData>asList(new Gson().fromJson(jsonGeofences, GeoActData[].class));
            this.geofences = new ArrayList<GeoActData>(this.geofences);
        }

        for(int i=0; i<geofences.size(); i++){
            if(geofences.get(i).getPlace().equals(name)){
                tempGeofences.add(geofences.get(i));
                geofenceIndexes.add(i);
            }
        }
        // The adapter still wraps tempGeofences, which was refilled in place, so a notify is
        // enough to redraw it.
        adapter.notifyDataSetChanged();

        tempNotices.clear();
        noticeIndexes.clear();
//re-retrieve updated geo notices list
        SharedPreferences nmySharedPreferences = getSharedPreferences("geonotices", Context.MODE_PRIVATE);
        String njsonGeofences = nmySharedPreferences.getString("geonotices_", null);
        if(njsonGeofences != null){
            this.nGeofences = Arrays.<GeoNotif>asList(new Gson().fromJson(njsonGeofences, GeoNotif[].class));
            this.nGeofences = new ArrayList<GeoNotif>(this.nGeofences);
        }

        for(int i=0; i<nGeofences.size(); i++){
            if(nGeofences.get(i).getPlace().equals(name)){
                tempNotices.add(nGeofences.get(i));
                noticeIndexes.add(i);
            }
        }
        cusAdapter.notifyDataSetChanged();

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

            //the place's coordinates are the directions target

            targetLatitude = lat;
            targetLongitude = lon;

            // parseDouble throws on a null or non-numeric lat or lon, so the launching intent must
            // supply both as numbers.
            latlng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
            final CameraUpdate location = CameraUpdateFactory.newLatLngZoom(
                    latlng, 16);
            mMap.moveCamera(location);
            mMap.addMarker(new MarkerOptions().position(latlng).title(name));

        // The device location is requested only once the map is ready. This may prompt for
        // permission, and the answer comes back through onRequestPermissionsResult.
        getLocation(); //for mylatlongs

    }

    private void scrollDown(){
        // Posted to the view's queue so the scroll runs after pending layout, when the full
        // content height is known.
        sv.post(new Runnable() {
            @Override
            public void run() {
                sv.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    //check permission to place phone calls
    private boolean canAccessPhone() {
        return(hasPermission(Manifest.permission.CALL_PHONE));
    }

    private boolean hasPermission(String perm) {
        return(PackageManager.PERMISSION_GRANTED== checkSelfPermission(perm));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Each request code retries only its own action, and only on a grant; a denial leaves
        // things as they are.
        switch (requestCode) {
            case PHONE_REQUEST:
                // grantResults can be empty when the request is cancelled, hence the length check
                // before reading index 0.
                if (grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED) {
                    startPhoneCall();
                }
                break;
            case locationRequestCode:
                // getLocation asked for fine and coarse location and fetches with either.
                if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) || hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    getLocation();
                }
                break;
        }
    }

    public void onDirectionsClick(View v) {
        // Builds a URL with the device location as saddr and the place as daddr, e.g.
        // saddr=1.5,103.7&daddr=1.3,103.8, and names the maps app's activity explicitly.
        // startActivity throws ActivityNotFoundException when that activity is not installed.
        String addr1 = myLatitude +","+myLongitude;
        String addr2 = targetLatitude + "," +targetLongitude;
        String url = "http://maps.google.com/maps?saddr=" +addr1 + "&daddr=" + addr2;
        Intent directions = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        directions.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        directions.addCategory(Intent.CATEGORY_LAUNCHER);
        directions.setClassName("com.google.android.apps.maps",
                "com.google.android.maps.MapsActivity");
        startActivity(directions);

    }

    public void onCallClick(View v) {
        // When permission is missing, it is requested and startPhoneCall still runs at once. That
        // call returns without dialling until the grant arrives, and onRequestPermissionsResult
        // then calls it again.
        if (!canAccessPhone()) {
            requestPermissions(PHONE_PERM, PHONE_REQUEST);
        }


        startPhoneCall();
    }

    public void startPhoneCall(){
        if(phone != null) {
            // Spaces are stripped after the scheme is added, e.g. a phone of "12 34 56" becomes
            // tel:123456.
            String phno = "tel:" + phone;
            phno = phno.replace(" ", "");
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse(phno));
            // ACTION_CALL dials directly and needs CALL_PHONE, so without that permission the
            // method returns without starting anything.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            startActivity(intent);
        }
    }

    public void onWebClick(View v) {
        // A null website does nothing; otherwise the link is handed to the in-app web view
        // activity under weblink_.
        if(website != null) {

            Intent intent = new Intent("com.lorbefen.layers.WebSite");
            intent.putExtra("weblink_", website);
            startActivity(intent);
        }
    }

    public void onGeoActionsClick(View v) {

        // Opens the action editor for a new entry: only the place's name and coordinates are sent,
        // with no editBool_ or position_.
        Intent intent = new Intent("com.lorbefen.layers.GeofenceActions");
        intent.putExtra("name_", name);
        intent.putExtra("lat_", lat);
        intent.putExtra("lon_", lon);
        startActivity(intent);
    }

    public void onGeoNotifClick(View v) {
        // Empties the recipient name lists and publishes them through DataHolder, so it no longer
        // holds names left from a previously tapped notice.
        entNames.clear();
        extNames.clear();
        DataHolder.setEntNames(entNames);
        DataHolder.setExtNames(extNames);
        Intent intent = new Intent("com.lorbefen.layers.GeoGroupNotif");
        intent.putExtra("name_", name);
        intent.putExtra("lat_", lat);
        intent.putExtra("lon_", lon);
        startActivity(intent);
    }

     //judge location permission and get location

    private void getLocation() {
        // Either fine or coarse permission is enough. Only when both are missing are both
        // requested, and the answer arrives under locationRequestCode.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,},
                    locationRequestCode);
        } else {
            if (isContinue) {
                mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
            } else {
                // The last known location can be null; then high-accuracy updates are started, and
                // locationCallback records the first fix and unregisters itself.
                mFusedLocationClient.getLastLocation().addOnSuccessListener(this, location -> {
                    if (location != null) {
                        wayLatitude = location.getLatitude();
                        wayLongitude = location.getLongitude();

                        myLatitude = String.valueOf(wayLatitude);
                        myLongitude = String.valueOf(wayLongitude);

                    } else {
                        mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);

                    }
                });
            }
        }
    }


    //refresh view customize for listview items
    private class CustomAdapter extends ArrayAdapter<GeoActData> {

        /**
         * Inner, non-static class, so getView can read the activity's inflater, tempGeofences and
         * actionIcons. The holder field only keeps the last row built.
         */
        ViewHolder viewHolder;

        public CustomAdapter(Context context, int textViewResourceId, List<GeoActData> objects) {
            super(context, textViewResourceId, objects);
        }

        private class ViewHolder {

            ImageView actionIcon;
            TextView actionDesc;

        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Every call inflates a fresh row and ignores any recycled convertView.
            convertView = inflater.inflate(R.layout.geo_action_item, null);

            viewHolder = new ViewHolder();
            viewHolder.actionIcon = (ImageView) convertView.findViewById(R.id.actionIconIv);
            viewHolder.actionDesc = (TextView) convertView.findViewById(R.id.actionDescTv);

            convertView.setTag(viewHolder);

            // Entry takes precedence when both flags are set. With neither set, occurence is an
            // activity field and keeps the value from the row drawn before.
            if(tempGeofences.get(position).isEntryBool()){
                occurence = "Upon Entry";
            }else if(tempGeofences.get(position).isExitBool()){
                occurence = "Upon Exit";
            }

            // Action codes 0 to 7 map to these labels and to actionIcons in the same order. For
            // example, code 3 on an exit geofence gives "Wifi Off Upon Exit" with the wifi-off
            // icon. A code outside 0 to 7 makes the icon lookup below throw
            // ArrayIndexOutOfBoundsException.
            if(tempGeofences.get(position).getActionSelect() == 0 ){
                actionDescTxt = "Bluetooth On "+occurence;
            }else if(tempGeofences.get(position).getActionSelect() == 1){
                actionDescTxt = "Bluetooth Off "+occurence;
            }else if(tempGeofences.get(position).getActionSelect() == 2){
                actionDescTxt = "Wifi On "+occurence;
            }else if(tempGeofences.get(position).getActionSelect() == 3){
                actionDescTxt = "Wifi Off "+occurence;
            }else if(tempGeofences.get(position).getActionSelect() == 4){
                actionDescTxt = "Silent + Vibrate "+occurence;
            }else if(tempGeofences.get(position).getActionSelect() == 5){
                actionDescTxt = "Ringer On "+occurence;
            }else if(tempGeofences.get(position).getActionSelect() == 6){
                actionDescTxt = "Notification "+occurence;
            }else if(tempGeofences.get(position).getActionSelect() == 7){
                actionDescTxt = "Send Message "+occurence;
            }

            viewHolder.actionIcon.setImageResource(actionIcons[tempGeofences.get(position).getActionSelect()]);
            viewHolder.actionDesc.setText(actionDescTxt);

            return convertView;

        }

    }

    //refresh view customize for listview items
    private class CusAdapter extends ArrayAdapter<GeoNotif> {

        /**
         * Draws each notice row with the notification icon (actionIcons[6]) and a label built from
         * the notice's group name.
         */
        ViewHolder viewHolder;

        public CusAdapter(Context context, int textViewResourceId, List<GeoNotif> objects) {
            super(context, textViewResourceId, objects);
        }

        private class ViewHolder {

            ImageView iconIV;
            TextView groupNotifTV;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            convertView = inflater.inflate(R.layout.geo_notif_item, null);

            viewHolder = new ViewHolder();

            viewHolder.iconIV = (ImageView) convertView.findViewById(R.id.iconIv);
            viewHolder.groupNotifTV = (TextView) convertView.findViewById(R.id.notifGroupTv);

            convertView.setTag(viewHolder);

            // For example, group name Family gives "Group Notification for Family"; a null group
            // name shows as "Group Notification for null".
            String groupName = tempNotices.get(position).getGroupName();
            noticeTxt = "Group Notification for "+groupName;

            viewHolder.iconIV.setImageResource(actionIcons[6]);
            viewHolder.groupNotifTV.setText(noticeTxt);

            return convertView;

        }

    }

}
