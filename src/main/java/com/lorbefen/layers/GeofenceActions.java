/*
 * Lets the user attach one action to a geofence and store it. The map shows the fence with a
 * radius bar, and eight actions are offered across two radio groups that behave as one. On save,
 * the whole fence list is written as JSON to shared preferences and MyLocationService is
 * restarted. The launch extras carry the fence and, when editBool_ is set, its stored settings,
 * which onCreate and onMapReady put back into the controls. Listeners write each choice into
 * fields (actionSelect, the entry/exit flags, texts, recipient id, radius) that onSave reads at
 * the moment it runs. Ticking the location box snapshots the map, uploads it to Firebase Storage
 * and sets the image and geo URLs asynchronously.
 */
package com.lorbefen.layers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbefen.layers.adapter.EntryMsgAdapter;
import com.lorbefen.layers.adapter.ExitMsgAdapter;
import com.lorbefen.layers.adapter.OccurAdapter;
import com.lorbefen.layers.adapter.SpinnerAdapter;
import com.lorbefen.layers.model.DataHolder;
import com.lorbefen.layers.model.GeoActData;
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
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Implements OnMapReadyCallback so onCreate can pass itself to getMapAsync. The marker, circle,
 * occurrence spinner and location box are set up only once onMapReady runs.
 */
public class GeofenceActions extends AppCompatActivity implements OnMapReadyCallback{

    /**
     * Log tag used by the upload callback.
     */
    protected static String TAG="GeofenceActions";
    /**
     * Set in onMapReady and null before it. The location box listener that snapshots it is
     * attached only there.
     */
    private GoogleMap mMap;
    private RelativeLayout mapLayout,notifyRL,msgRL;
    private TextView geofenceActionTV, notifTV,geofenceRadiusTV;
    /**
     * Fence circle drawn in onMapReady; the seek bar listener resizes it when it exists.
     */
    private Circle circle;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest locationRequest;
    private Spinner occurenceSpinner;
    private SeekBar geofenceSB;
    private RadioGroup rg1,rg2;
    private ScrollView sv;
    private RadioButton btOn, btOff, WifiOn, WifiOff, silent, ringer, notify,msg;
    private EditText notifET,customMsgET;
    /**
     * lat and lon stay strings from the extras: onMapReady parses them, while onSave and the geo
     * URI reuse the strings unchanged. msgRecId is the chosen member's id.
     */
    private String name,lat,lon,notifTxt,msgTxt,msgRecId,myLatitude,myLongitude,locationUrl;
    private LatLng latlng;
    /**
     * gfRadius is the saved radius in metres from the extras, 0 for a new fence. geoRadius is the
     * bar progress plus 100. oPos is the index of the edited entry in the stored list.
     */
    private int gfRadius, geoRadius,oPos;
    private Button saveButton;
    private SharedPreferences mSharedPreferences;
    /**
     * Stored fences. onCreate replaces this with a growable copy of the saved JSON so onSave can
     * add and remove.
     */
    private List<GeoActData> Geofences=new ArrayList<>();
    /**
     * entryBool and exitBool name the occurrence. memSelBool turns true on a member-spinner report
     * and gates the save button for the message action.
     */
    private boolean entryBool=true,exitBool=false,locMsgBool,editBool,memSelBool,msgSelBool;
    /**
     * True only after a tap on the notify button opened the notification panel; the occurrence
     * spinner relabels the panel only then.
     */
    private boolean rlVisBool =false;
    /**
     * Location-message flag that onSave stores. It starts from the extra and then follows the
     * check box.
     */
    private boolean locationMsgBool=false;
    /**
     * Picture URL for the placeholder member at the head of selectMembers.
     */
    public static String profilePicUrl="https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/profile.jpg?alt=media&token=YOUR_TOKEN";
    /**
     * Members from DataHolder, copied after the placeholder into selectMembers.
     */
    public ArrayList<MyNet> groupMembers=new ArrayList<>();
    /**
     * Static, so the last uploaded URL outlives this activity. It goes into every later new save
     * until another upload replaces it; an edit starts from its entry's URL.
     */
    public static String chatMapImageUrl;
    private CheckBox locCB;
    private String[] msgRplyTypes;
    private Spinner msgSpinner,selectSpinner;
    private LinearLayout customMsgLL;
    private String[] occurTypes;
    /**
     * Backs the member spinner: index 0 is a fixed placeholder with id "abcd", followed by each
     * group member, so spinner positions index this list directly.
     */
    public ArrayList<MyNet> selectMembers=new ArrayList<>();
    /**
     * Action code saved with the fence: 0 btOn, 1 btOff, 2 WifiOn, 3 WifiOff, 4 silent, 5 ringer,
     * 6 notify, 7 msg. The same codes drive the restore in onCreate.
     */
    private int actionSelect;
    /**
     * Records the device position into wayLatitude/wayLongitude and their string copies. With
     * isContinue false it unregisters itself after a result.
     */
    private LocationCallback locationCallback;
    private StorageReference storageReference;
    private FirebaseStorage storage;
    /**
     * File URI of the cached snapshot, set by getImage and read by saveImageToFirebase.
     */
    private Uri mapUri;
    private LocationManager locationManager;
    private int locationRequestCode = 1000;
    private double wayLatitude = 0.0, wayLongitude = 0.0;
    /**
     * False means one-shot: the location callback removes itself after a fix.
     */
    private boolean isContinue = false;
    /**
     * Current radius in metres. It starts at 100, the bar's minimum, and follows the bar;
     * restoring an edit leaves it at 100, so onMapReady sizes the circle from gfRadius instead.
     */
    private int geofenceRadius = 100;
    /**
     * Radius that onSave stores, in metres divided by 1000: 100 m gives 0.1f, and 250 m gives
     * 0.25f.
     */
    private float radius = 0.1f;

    /**
     * Loads stored fences and members, binds views, reads the launch extras and restores an edited
     * fence's action. It then wires the text, seek bar, radio and member listeners.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.geofence_actions);

        groupMembers=DataHolder.getGroupMembers();

        storage=FirebaseStorage.getInstance();
        storageReference=storage.getReference();
        mSharedPreferences = getSharedPreferences("geofences", Context.MODE_PRIVATE);
        String json=mSharedPreferences.getString("geofences_",null);
        if(json!=null) {
            Gson gson = new Gson();
            // Arrays.asList gives a fixed-size view, so the next line copies it; add and remove in
            // onSave would throw on the view. With no stored JSON the list stays empty.
            Geofences = Arrays.asList(gson.fromJson(json, GeoActData[].class));
            Geofences= new ArrayList<>(Geofences);
        }

        // The placeholder goes first, so a fence with no recipient yet shows it at index 0.
        selectMembers.add(new MyNet("abcd","Member",profilePicUrl,"12345678"));
        selectMembers.addAll(groupMembers);

        sv=(ScrollView) findViewById(R.id.ScrollView);
        mapLayout=(RelativeLayout) findViewById(R.id.mapLayout);
        geofenceSB=(SeekBar) findViewById(R.id.geoFenceSB);
        geofenceActionTV=(TextView) findViewById(R.id.gfanameTV);
        geofenceRadiusTV=(TextView) findViewById(R.id.geoFenceRadius);
        notifTV=(TextView) findViewById(R.id.NotifTV);
        occurenceSpinner=(Spinner) findViewById(R.id.entryexitSpinner);
        msgSpinner=(Spinner) findViewById(R.id.msgSpinner);
        selectSpinner=(Spinner) findViewById(R.id.selectSpinner);
        notifyRL=(RelativeLayout) findViewById(R.id.NotifyRL);
        msgRL=(RelativeLayout) findViewById(R.id.MsgRL);
        customMsgLL=(LinearLayout) findViewById(R.id.customMsgLL);
        customMsgET=(EditText) findViewById(R.id.customMsgET);
        saveButton=(Button) findViewById(R.id.saveButton);
        notifET=(EditText) findViewById(R.id.notifyET);
        locCB=(CheckBox) findViewById(R.id.locCB);
        rg1=(RadioGroup)findViewById(R.id.actionsRG);
        rg2=(RadioGroup)findViewById(R.id.actions2RG);
        // Both groups start empty, and the listeners then keep at most one button checked across
        // them.
        rg1.clearCheck();
        rg2.clearCheck();
        rg1.setOnCheckedChangeListener(listener1);
        rg2.setOnCheckedChangeListener(listener2);

        btOn=(RadioButton)findViewById(R.id.btOnAction);
        btOff=(RadioButton)findViewById(R.id.btOffAction);
        WifiOn=(RadioButton)findViewById(R.id.wfOnAction);
        WifiOff=(RadioButton)findViewById(R.id.wfOffAction);
        silent=(RadioButton)findViewById(R.id.silentvAction);
        ringer=(RadioButton)findViewById(R.id.ringerAction);
        notify=(RadioButton)findViewById(R.id.notifAction);
        msg=(RadioButton)findViewById(R.id.msgAction);
        // getExtras must be non-null, since every key below is read unguarded. Missing ints and
        // booleans default to 0 and false, so a new fence arrives with gfRadius 0 and editBool
        // false.
        Bundle b=getIntent().getExtras();
        name=b.getString("name_");
        lat=b.getString("lat_");
        lon=b.getString("lon_");
        gfRadius=b.getInt("radius_");
        entryBool=b.getBoolean("entryBool_");
        exitBool=b.getBoolean("exitBool_");
        actionSelect=b.getInt("actionSel_");
        notifTxt=b.getString("notifTxt_");
        msgTxt=b.getString("msgTxt_");
        msgRecId=b.getString("msgRecId_");
        editBool=b.getBoolean("editBool_");
        locMsgBool=b.getBoolean("locMsgBool_");
        oPos=b.getInt("position_");
        // An edited entry keeps its location message unless the box is changed.
        locationMsgBool=locMsgBool;
        locationUrl=b.getString("locationUrl_");
        // Only an edit takes the image URL from the extras; a new fence keeps the static value.
        if(editBool) chatMapImageUrl=b.getString("chatMapUrl_");

        // Restores the saved action. setChecked runs the group listeners, which clear the other
        // group, but not the click listeners. So actionSelect keeps its extra value, and the save
        // button's visibility is not changed here.
        if(editBool) {

            if (actionSelect < 4) {
                if (actionSelect == 0) {
                    btOn.setChecked(true);
                } else if (actionSelect == 1) {
                    btOff.setChecked(true);
                } else if (actionSelect == 2) {
                    WifiOn.setChecked(true);
                } else if (actionSelect == 3) {
                    WifiOff.setChecked(true);
                }
            } else if (actionSelect == 4) {
                silent.setChecked(true);
            } else if (actionSelect == 5) {
                ringer.setChecked(true);
            } else if (actionSelect == 6) {
                notify.setChecked(true);
                notifyRL.setVisibility(View.VISIBLE);
                // The panel label follows the occurrence; an exit fence arrives with entryBool
                // false.
                if (entryBool) {
                    notifTV.setText("Entry Notification");
                } else if (exitBool) {
                    notifTV.setText("Exit Notification");
                }
                notifET.setText(notifTxt);
            } else if (actionSelect == 7) {
                msg.setChecked(true);
                msgRL.setVisibility(View.VISIBLE);
                if (entryBool) {
                    // This runs before the custom-text watcher below is attached, so filling the
                    // custom field here leaves msgTxt and the save button untouched.
                    setEntryMsgSpinner();
                } else {
                    setExitMsgSpinner();
                }
            }
        }

        // A typed custom reply is the message text.
        customMsgET.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable editable) {
                // Only the message action takes typed text. An emptied field leaves msgTxt and the
                // save button as they were.
                if(actionSelect==7 && !editable.toString().isEmpty()){
                    msgTxt=editable.toString();
                    saveButton.setVisibility(View.VISIBLE);
                }
            }
        });

        notifET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Unlike the custom field, emptying this one hides the save button again. The
                // check does not consult actionSelect.
                if(!notifET.getText().toString().isEmpty()){
                    notifTxt=notifET.getText().toString();
                    saveButton.setVisibility(View.VISIBLE);
                }else{
                    saveButton.setVisibility(View.GONE);
                }
            }
        });

        geofenceActionTV.setText(name);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(GeofenceActions.this);
        // High-accuracy fixes every 10 s, delivered no faster than every 5 s.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationCallback= new LocationCallback(){
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if(locationResult == null){
                    return;
                }
                // Each fix overwrites the last, so the newest location in the batch wins.
                for(Location location:locationResult.getLocations()){
                    if(location != null){
                        wayLatitude=location.getLatitude();
                        wayLongitude=location.getLongitude();
                        myLatitude=String.valueOf(wayLatitude);
                        myLongitude=String.valueOf(wayLongitude);
                        // In one-shot mode, removing the callback from inside it stops further
                        // results.
                        if(!isContinue){
                            if(mFusedLocationClient !=null){
                                mFusedLocationClient.removeLocationUpdates(locationCallback);
                            }
                        }
                    }
                }
            }
        };

        // Progress 0..400 maps to 100..500 m through the +100 offset.
        geofenceSB.setMax(400);
        // The bar's listener is attached only after this, so setProgress does not run it, and the
        // label and radius are set by hand. For example, gfRadius 300 gives progress 200, radius
        // 0.3f and label "300m".
        if(gfRadius!=0) {
            geofenceSB.setProgress(gfRadius - 100);
            radius = gfRadius / 1000f;
            geofenceRadiusTV.setText(String.valueOf(gfRadius) + "m");

        }
        geofenceSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                // For example, progress 150 gives geoRadius and geofenceRadius 250, radius 0.25f,
                // label "250m" and a 250 m circle.
                geoRadius=i+100;
                geofenceRadius=geoRadius;
                radius=geofenceRadius/1000f;
                geofenceRadiusTV.setText(String.valueOf(geoRadius)+"m");
                // Before onMapReady there is no circle yet; the bar can move while the map loads.
                if(circle!=null) circle.setRadius(geofenceRadius);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The eight buttons share one pattern: when checked, each sets actionSelect and the panel
        // visibility. The first six need no further input, so they show the save button at once.
        btOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((Checkable) view).isChecked()) {
                    notifyRL.setVisibility(View.GONE);
                    msgRL.setVisibility(View.GONE);
                    rlVisBool =false;
                    actionSelect=0;
                    saveButton.setVisibility(View.VISIBLE);
                }
            }
        });
        btOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((Checkable) view).isChecked()) {
                    notifyRL.setVisibility(View.GONE);
                    msgRL.setVisibility(View.GONE);
                    rlVisBool =false;
                    actionSelect=1;
                    saveButton.setVisibility(View.VISIBLE);
                }
            }
        });
        WifiOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((Checkable) view).isChecked()) {
                    notifyRL.setVisibility(View.GONE);
                    msgRL.setVisibility(View.GONE);
                    rlVisBool =false;
                    actionSelect=2;
                    saveButton.setVisibility(View.VISIBLE);
                }
            }
        });
        WifiOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((Checkable) view).isChecked()) {
                    notifyRL.setVisibility(View.GONE);
                    msgRL.setVisibility(View.GONE);
                    rlVisBool =false;
                    actionSelect=3;
                    saveButton.setVisibility(View.VISIBLE);
                }
            }
        });
        silent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((Checkable) view).isChecked()) {
                    notifyRL.setVisibility(View.GONE);
                    msgRL.setVisibility(View.GONE);
                    rlVisBool =false;
                    actionSelect=4;
                    saveButton.setVisibility(View.VISIBLE);
                }
            }
        });
        ringer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((Checkable) view).isChecked()) {
                    notifyRL.setVisibility(View.GONE);
                    msgRL.setVisibility(View.GONE);
                    rlVisBool =false;
                    actionSelect=5;
                    saveButton.setVisibility(View.VISIBLE);
                }
            }
        });
        // Notify shows its panel and allows saving only once text exists. rlVisBool lets the
        // occurrence spinner relabel the panel later.
        notify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((Checkable) view).isChecked()) {
                    notifyRL.setVisibility(View.VISIBLE);
                    msgRL.setVisibility(View.GONE);
                    rlVisBool =true;
                    if(entryBool){
                        notifTV.setText("Entry Notification");
                    }else if(exitBool){
                        notifTV.setText("Exit Notification");
                    }
                    actionSelect=6;
                    if(!notifET.getText().toString().isEmpty()){
                        notifTxt=notifET.getText().toString();
                        saveButton.setVisibility(View.VISIBLE);
                    }else{
                        saveButton.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Message shows its panel but leaves the save button to the reply spinner, the member
        // spinner and the custom-text watcher.
        msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((Checkable) view).isChecked()) {
                    notifyRL.setVisibility(View.GONE);
                    msgRL.setVisibility(View.VISIBLE);
                    rlVisBool =false;
                    actionSelect=7;
                }
            }
        });

        SpinnerAdapter spinnerAdapter=new SpinnerAdapter(this,R.layout.select_member_item,selectMembers);
        selectSpinner.setAdapter(spinnerAdapter);

        // Preselects the stored recipient. With no break the last matching id wins, and a null
        // msgRecId matches nothing, so the first entry stays selected.
        for (int i=0;i<selectMembers.size();i++){
            if(selectMembers.get(i).getMemberId().equals(msgRecId)){
                selectSpinner.setSelection(i);
            }
        }

        selectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                memSelBool=true;
                // Any report, including the placeholder at index 0, sets memSelBool and overwrites
                // msgRecId.
                msgRecId=selectMembers.get(i).getMemberId();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Draws the fence and wires the map-dependent controls once the fragment's map is ready.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap=googleMap;
        // lat and lon must parse as decimals, since parseDouble throws otherwise.
        latlng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
        CameraUpdate center = CameraUpdateFactory.newLatLngZoom(latlng, 16);
        mMap.moveCamera(center);
        mMap.addMarker(new MarkerOptions().position(latlng).title(name));
        // The circle is built at geofenceRadius, then resized to the saved gfRadius for an edit.
        CircleOptions circleOptions=new CircleOptions().center(latlng)
                .radius(geofenceRadius)
                .fillColor(0x40abf7b6)
                .strokeColor(Color.TRANSPARENT)
                .strokeWidth(2);
        circle=mMap.addCircle(circleOptions);
        if(gfRadius!=0){
            circle.setRadius(gfRadius);
        }else{
            circle.setRadius(geofenceRadius);
        }

        occurTypes=getResources().getStringArray(R.array.occurence_type);

        // Rebuilds the reply spinner for the current occurrence, replacing any adapter and
        // listener set in onCreate. The custom-text watcher exists by now, so a custom msgTxt
        // written back into the field runs it.
        if(entryBool){
            setEntryMsgSpinner();
        }else if(exitBool){
            setExitMsgSpinner();
        }

        occurenceSpinner.setAdapter(new OccurAdapter(this,R.layout.occur,occurTypes));
        // Index 0 is entry and 1 is exit, matching the listener below. A new fence gets no
        // explicit selection.
        if(editBool){
            if(entryBool){
                occurenceSpinner.setSelection(0);
            }else {
                occurenceSpinner.setSelection(1);
            }}

        // Switching occurrence sets both flags as a pair and rebuilds the reply list. That list
        // keeps msgTxt selected when it is one of the new presets, and otherwise shows it as
        // custom text.
        occurenceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    entryBool = true;
                    exitBool = false;
                    setEntryMsgSpinner();
                    if (rlVisBool) {
                        notifTV.setText("Entry Notification");
                    }
                } else if (i == 1) {
                    entryBool =false;
                    exitBool=true;
                    setExitMsgSpinner();
                    if(rlVisBool){
                        notifTV.setText("Exit Notification");
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Set before the listener is attached, so restoring the flag does not start a snapshot.
        locCB.setChecked(locMsgBool);
        locCB.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checking snapshots the map and passes it through getImage to the upload.
                // Unchecking only clears the flag, so URLs from an earlier upload stay in the
                // fields.
                if (b) {
                    locationMsgBool = true;
                    GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
                        Bitmap bitmap;
                        @Override
                        public void onSnapshotReady(Bitmap snapshot) {
                            bitmap = snapshot;
                            getImage(bitmap);
                        }
                    };
                    mMap.snapshot(callback);
                }
                else{
                    locationMsgBool=false;
                }
            }
        });
    }


    /**
     * Save button handler that stores the fence and closes the screen. It reads the fields as they
     * are now, and the upload sets its URLs asynchronously, so a save before the upload completes
     * stores the earlier values.
     */
    public void onSave(View view){
            // A new fence is appended. An edit removes the entry at oPos and appends the
            // replacement, so it moves to the end and later entries shift down one. oPos must be a
            // valid index or remove throws.
            if(!editBool) {
                Geofences.add(new GeoActData(name, lat, lon, this.radius, entryBool, exitBool, actionSelect, notifTxt, msgTxt, msgRecId, locationMsgBool, locationUrl, chatMapImageUrl));
            }else{
                Geofences.remove(oPos);
                Geofences.add(new GeoActData(name, lat, lon,radius, entryBool, exitBool,actionSelect,notifTxt, msgTxt, msgRecId, locationMsgBool, locationUrl, chatMapImageUrl ));
            }
        Gson gson=new Gson();
        String json=gson.toJson(Geofences);
        SharedPreferences.Editor edit=mSharedPreferences.edit();
        edit.putString("geofences_",json);
        // commit writes synchronously, so the JSON is stored before the service is restarted.
        edit.commit();
        // A stop followed by a start restarts MyLocationService.
        Intent endIntent=new Intent(getApplicationContext(),MyLocationService.class);
        getApplicationContext().stopService(endIntent);
        endIntent=new Intent(getApplicationContext(),MyLocationService.class);
        getApplicationContext().startService(endIntent);
        Toast.makeText(GeofenceActions.this, "Geofence Saved for "+name, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Together with listener2, makes the two groups act as one. A real check clears the other
     * group with that group's listener detached, so the clear does not call back across. Clears
     * report -1 and are ignored.
     */
    private RadioGroup.OnCheckedChangeListener listener1 = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId){
            if(checkedId != -1){
                rg2.setOnCheckedChangeListener(null);
                rg2.clearCheck();
                rg2.setOnCheckedChangeListener(listener2);
            }
        }
    };
    private RadioGroup.OnCheckedChangeListener listener2 = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId){
            if(checkedId != -1){
                rg1.setOnCheckedChangeListener(null);
                rg1.clearCheck();
                rg1.setOnCheckedChangeListener(listener1);
            }
        }
    };
    /**
     * Loads the entry reply presets into msgSpinner and selects msgTxt. A preset match selects its
     * index; anything else, null included, selects index 4, the custom slot, and puts msgTxt in
     * the field, so the array needs at least five items. Each call installs a fresh adapter and
     * listener.
     */
    private void setEntryMsgSpinner(){
        msgRplyTypes=getResources().getStringArray(R.array.entryRpl_type);
        msgSpinner.setAdapter(new EntryMsgAdapter(GeofenceActions.this,R.layout.smtrpl,msgRplyTypes));

            // With no break, if msgTxt appears twice the later index is selected.
            for (int i=0;i<msgRplyTypes.length;i++){
                if(msgRplyTypes[i].equals(msgTxt)){
                    msgSpinner.setSelection(i);
                }
            }

        if(!Arrays.asList(msgRplyTypes).contains(msgTxt)){
            msgSpinner.setSelection(4);
            customMsgLL.setVisibility(View.VISIBLE);
            customMsgET.setText(msgTxt);
        }

        msgSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 4) {
                    customMsgLL.setVisibility(View.VISIBLE);
                    // The typed text, when there is some, is the message again. The save button
                    // for a custom reply needs both non-empty text and a chosen member.
                    if(!customMsgET.getText().toString().isEmpty()) msgTxt=customMsgET.getText().toString();
                    if(!customMsgET.getText().toString().isEmpty()&&memSelBool){
                    saveButton.setVisibility(View.VISIBLE);}
                } else {
                    customMsgLL.setVisibility(View.GONE);
                    // msgTxt follows the chosen preset.
                    msgTxt = msgRplyTypes[i];
                    msgSelBool=true;
                    if(memSelBool) {
                        saveButton.setVisibility(View.VISIBLE);
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Works the same way as setEntryMsgSpinner over the exit presets. The occurrence decides which
     * of the two runs, so msgTxt is matched against the current occurrence's list.
     */
    private void setExitMsgSpinner(){
        msgRplyTypes=getResources().getStringArray(R.array.exitRpl_type);
        msgSpinner.setAdapter(new ExitMsgAdapter(GeofenceActions.this,R.layout.smtrpl,msgRplyTypes));
            for (int i=0;i<msgRplyTypes.length;i++){
                if(msgRplyTypes[i].equals(msgTxt)){
                    msgSpinner.setSelection(i);
                }
            }

        if(!Arrays.asList(msgRplyTypes).contains(msgTxt)){
            msgSpinner.setSelection(4);
            customMsgLL.setVisibility(View.VISIBLE);
            customMsgET.setText(msgTxt);
        }

        msgSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Index 4 is the custom slot in this list too.
                if (i == 4) {
                    customMsgLL.setVisibility(View.VISIBLE);
                    if(!customMsgET.getText().toString().isEmpty()) msgTxt=customMsgET.getText().toString();
                    if(!customMsgET.getText().toString().isEmpty()&&memSelBool){
                        saveButton.setVisibility(View.VISIBLE);}
                } else {
                    customMsgLL.setVisibility(View.GONE);
                    msgTxt = msgRplyTypes[i];
                    msgSelBool=true;
                    if(memSelBool) {
                        saveButton.setVisibility(View.VISIBLE);
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Writes the snapshot as JPEG at quality 75 into a fixed cache file, replacing the previous
     * one. It then makes the file readable, records its URI and starts the upload. Any failure is
     * printed and the upload is skipped.
     */
    private void getImage(Bitmap bm) {
        try {
            File f = new File(getBaseContext().getCacheDir(), "myLocation" + ".png");
            FileOutputStream fos = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.JPEG, 75, fos);
            fos.flush();
            fos.close();
            f.setReadable(true, false);
            mapUri = Uri.fromFile(f);
            saveImageToFirebase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveImageToFirebase() {
        if (mapUri != null) {
            // A random UUID name makes each tick of the box upload a new object under
            // messagelocation/.
            final StorageReference storageRef = storageReference.child("messagelocation/" + UUID.randomUUID().toString());
            storageRef
                    .putFile(mapUri)
                    .continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                        @Override
                        public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                            // Rethrowing makes the chained task fail, so the completion listener
                            // skips a failed upload.
                            if (!task.isSuccessful()) {
                                throw task.getException();
                            }
                            // Continue with the task to get the download URL
                            return storageRef.getDownloadUrl();
                        }
                    })
                    .addOnCompleteListener(new OnCompleteListener<Uri>() {
                        @Override
                        public void onComplete(@NonNull Task<Uri> task) {
                            if (task.isSuccessful()) {
                                Uri downloadUri = task.getResult();

                                // On success the static image URL and a geo URI are set. The geo
                                // URI uses the fence's lat and lon, not the device fix: lat 12.5
                                // and lon 77.1 give geo:12.5,77.1?z=18.
                                chatMapImageUrl = downloadUri.toString();
                                if (chatMapImageUrl != null) {
                                    String serverTimestamp = Calendar.getInstance().getTime().toString();
                                    Log.d(TAG, "chatMapUrl is " + chatMapImageUrl);
                                    locationUrl="geo:" + lat + "," + lon +"?z=18";
                                    Log.d(TAG, "locationUrl is " + locationUrl);
                                }
                                if (downloadUri == null) {
                                    return;
                                }
                            }
                        }
                    });
        }
    }

}
