/*
 * Lets a group member share their current position in a group chat. Once the map reports ready,
 * the activity asks for location permission if needed, takes the last known fix or a one-shot
 * update, and marks it on the map at zoom 18. Pressing the send button snapshots the map, caches
 * it as a JPEG, broadcasts a local "location-message" intent and finishes. Meanwhile the image
 * uploads to Firebase Storage, and its download URL is written with a geo URI into a new Messages
 * record before a notification is posted. The fields rid, locationUrl, myLatitude and myLongitude
 * carry state between these asynchronous steps.
 */
package com.lorbefen.layers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lorbefen.layers.model.DataHolder;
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
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

/**
 * Registered through getMapAsync in onCreate, so onMapReady is the point where location lookup
 * starts.
 */
public class MyGroupLocationActivity extends AppCompatActivity implements OnMapReadyCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_location);

        mDatabase = FirebaseDatabase.getInstance().getReference();
        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();

        // The launching intent must carry extras, since getString is called on the bundle without
        // a null check.
        Bundle extras = getIntent().getExtras();
        userName = extras.getString("userName");
        userIcon = extras.getString("userIcon");
        groupId = extras.getString("groupId");
        grpName = extras.getString("groupName");
        deeplink = extras.getString("deeplink");
        senderId = DataHolder.getUid();

        // Used as the notification title in saveLocationMessage, e.g. group name "Hikers" gives
        // "Hikers Group Chat"; a missing name gives "null Group Chat".
        messageTitle = grpName + " Group Chat";

        mMembers = DataHolder.getGrMembers();
        // These ids become the keys marked unread under groupRead in saveLocationMessage.
        memGroupIds = DataHolder.getGmemberIds();

        LayoutInflater mInflater = getLayoutInflater();
        View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);
        actionBar = getSupportActionBar();
        // The inflated view replaces the default title, and its own back button stands in for the
        // home-as-up arrow.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setCustomView(mCustomView);
        abBackButton = mCustomView.findViewById(R.id.backButton);
        abBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        abLogo = mCustomView.findViewById(R.id.abLogo_iv);
        Glide.with(this).load(userIcon).into(abLogo);
        abTV = mCustomView.findViewById(R.id.abName_tv);
        abTV.setText(userName);
        progressBar = findViewById(R.id.progressbar);
        sendLocationBtn = findViewById(R.id.sendLocationBtn);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // High accuracy with a 10000 ms interval and updates no more often than every 5000 ms; it
        // is used only when no last fix exists or isContinue is true.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                // Each non-null fix overwrites the position, so with several locations in one
                // result the last one wins, while setLocation adds a marker for every one.
                for (Location location : locationResult.getLocations()) {
                    if (location != null) {
                        wayLatitude = location.getLatitude();
                        wayLongitude = location.getLongitude();
                        // The string copies are what the send button checks and what goes into the
                        // geo URI.
                        myLatitude = String.valueOf(wayLatitude);
                        myLongitude = String.valueOf(wayLongitude);
                        // While isContinue is false, the first non-null fix stops updates, so this
                        // works as a one-shot request.
                        if (!isContinue && mFusedLocationClient != null) {
                            mFusedLocationClient.removeLocationUpdates(locationCallback);
                        }
                        setLocation();
                    }
                }
            }

        };

        sendLocationBtn.setOnClickListener(view -> {
            // Nothing is sent before the map and the position are there.
            if (mMap == null || myLatitude == null) {
                return;
            }
            progressBar.setVisibility(View.VISIBLE);
            // The snapshot arrives asynchronously, and getImage then writes, uploads and finishes.
            mMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
                Bitmap bitmap;

                @Override
                public void onSnapshotReady(Bitmap snapshot) {
                    bitmap = snapshot;
                    getImage(bitmap);
                }
            });
        });
    }

    /**
     * Runs on the snapshot callback; on any exception the stack trace is printed, the activity
     * stays open and the progress bar stays visible.
     */
    final void getImage(Bitmap bitmap) {
        try {
            // The same cache file is reused, so each send overwrites the previous snapshot; the
            // data written is JPEG at quality 75 despite the file name.
            File locFile = new File(getBaseContext().getCacheDir(), "myLocation.png");
            FileOutputStream fos = new FileOutputStream(locFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
            fos.flush();
            fos.close();
            // The second argument false makes the file readable by every user, not only the owner.
            locFile.setReadable(true, false);
            mapUri = Uri.fromFile(locFile);
            // The upload only starts here; saveLocationMessage, reached from its completion
            // listener, reads rid and locationUrl, which are assigned below.
            saveImageToFirebase();
            // For example, latitude "10.5" and longitude "20.25" give "geo:10.5,20.25?z=18".
            String lurl = "geo:" + myLatitude + "," + myLongitude + "?z=18";
            // push().getKey() makes a new unique key without writing anything; it names the
            // Messages child written later.
            rid = mDatabase.push().getKey();
            locationUrl = lurl;
            locationMsg = rid + ";" + lurl + ";" + mapUri.toString();
            Intent intent = new Intent("location-message");
            intent.putExtra("locationMsg", locationMsg);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            // The activity finishes before the upload ends; the storage listener is not tied to
            // the activity, so the message is still written afterwards.
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Skipped entirely if getImage produced no file URI.
     */
    private void saveImageToFirebase() {
        if (mapUri != null) {
            // A random UUID per upload keeps stored images from replacing one another.
            final StorageReference ref = storageReference.child("messagelocation/" + UUID.randomUUID().toString());
            UploadTask uploadTask = ref.putFile(mapUri);

            Task<Uri> urlTask = uploadTask.continueWithTask(task -> {
                // Rethrowing turns an upload failure into a failed task, so the completion
                // listener below writes no message.
                if (!task.isSuccessful()) {
                    throw task.getException();
                }

                // Continue with the task to get the download URL
                return ref.getDownloadUrl();
            }).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    Uri downloadUri = task.getResult();
                    // Static, so the last download URL is shared by every instance of this
                    // activity.
                    chatMapImageUrl = downloadUri.toString();
                    if (chatMapImageUrl != null) {
                        // Stored as Date.toString text in the device's default time zone, not as a
                        // timestamp number.
                        String dateTime = Calendar.getInstance().getTime().toString();
                        saveLocationMessage(groupId, senderId, locationUrl, chatMapImageUrl, dateTime);
                    }
                    assert downloadUri != null;
                }
            });
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // mMap must be set before getLocation, because setLocation draws on it.
        mMap = googleMap;
        // The position is asked for once the map is there to show it.
        getLocation();
    }

    protected String TAG = MyGroupLocationActivity.class.getSimpleName();
    private GoogleMap mMap;
    private static final long MIN_TIME = 20000;
    private static final float MIN_DISTANCE = 0;
    private LocationManager locationManager;
    /**
     * Location updates and last-known lookups both go through this client.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * The request code of the location permission request, checked in onRequestPermissionsResult.
     */
    private int locationRequestCode = 1000;
    /**
     * Stay 0.0 until the first fix; setLocation reads them.
     */
    private double wayLatitude = 0.0, wayLongitude = 0.0;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    private ActionBar actionBar;
    private TextView abTV;
    private ImageView abLogo;
    private ImageButton abBackButton;
    private String userName, userIcon, groupId, grpName, senderId, myLatitude, myLongitude;
    private Button sendLocationBtn;
    private Uri mapUri;
    private ProgressBar progressBar;
    private DatabaseReference mDatabase;
    private StorageReference storageReference;
    private FirebaseStorage storage;
    public static String chatMapImageUrl;
    private String locationUrl, rid, locationMsg, locationTxt, messageTitle, deeplink;
    private ArrayList<MyNet> mMembers = new ArrayList<>();
    private ArrayList<String> memGroupIds = new ArrayList<>();


    private void getLocation() {
        // Permission is requested only when both fine and coarse are denied; either one alone is
        // enough to continue.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    locationRequestCode);

        } else {
            if (isContinue) {
                // Updates keep running while isContinue is true, since the callback removes itself
                // only when it is false.
                mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
            } else {
                // The success listener is bound to this activity, so it is dropped if the activity
                // stops first.
                mFusedLocationClient.getLastLocation().addOnSuccessListener(this, location -> {
                    if (location != null) {
                        wayLatitude = location.getLatitude();
                        wayLongitude = location.getLongitude();
                        myLatitude = String.valueOf(wayLatitude);
                        myLongitude = String.valueOf(wayLongitude);
                        setLocation();

                    } else {
                        // No cached fix exists, so a fresh update is requested; the callback stops
                        // after the first non-null fix.
                        mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                    }
                });
            }
        }
    }

    /**
     * Every call adds a new marker without removing earlier ones, then centres the camera at zoom
     * 18.
     */
    private void setLocation() {
        LatLng latLng = new LatLng(wayLatitude, wayLongitude);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 18);
        mMap.addMarker(new MarkerOptions().position(latLng));
        mMap.moveCamera(cameraUpdate);
    }

    /**
     * The lint warning is suppressed because grantResults has already been checked before the
     * location calls.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // For the request from getLocation, grantResults holds fine at index 0 and coarse at the
        // last index, so [denied, granted] still passes through the last-index check.
        if (requestCode == locationRequestCode) {

            // Fine or coarse location is enough, as in getLocation.
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    || grantResults[grantResults.length - 1] == PackageManager.PERMISSION_GRANTED)) {
                if (isContinue) {
                    mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);

                } else {
                    mFusedLocationClient.getLastLocation().addOnSuccessListener(this, location -> {
                        if (location != null) {
                            wayLatitude = location.getLatitude();
                            wayLongitude = location.getLongitude();
                            myLatitude = String.valueOf(wayLatitude);
                            myLongitude = String.valueOf(wayLongitude);
                            setLocation();

                        } else {
                            mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                        }
                    });
                }
            } else {
                // The map then shows no marker, and the send button does nothing because
                // myLatitude stays null.
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * While false, a fix comes from the last known location or a single update.
     */
    private boolean isContinue = false;

    /**
     * Writes every field of the record under Messages/rid, filling unused text, media and document
     * fields with empty strings, 0 or false.
     */
    private void saveLocationMessage(String grpId, String senderId, String locationUrl, String mapImageUrl, String messageDate) {

        // Each child is set with its own write rather than one combined update.
        DatabaseReference messageRef = mDatabase.child("Messages").child(rid);
        messageRef.child("groupId").setValue(grpId);
        messageRef.child("receiverId").setValue("");
        messageRef.child("senderId").setValue(senderId);
        messageRef.child("senderName").setValue(DataHolder.getUserName());
        messageRef.child("text").setValue("");
        messageRef.child("translatedText").setValue("");
        messageRef.child("voice").setValue("");
        messageRef.child("voiceDuration").setValue(0);
        messageRef.child("image").setValue("");
        messageRef.child("imageCaption").setValue("");
        messageRef.child("video").setValue("");
        messageRef.child("videoCaption").setValue("");
        messageRef.child("vidDuration").setValue("");
        messageRef.child("locationUrl").setValue(locationUrl);
        messageRef.child("mapImageUrl").setValue(mapImageUrl);
        messageRef.child("docUrl").setValue("");
        messageRef.child("docImageUrl").setValue("");
        messageRef.child("docTitle").setValue("");
        messageRef.child("docPages").setValue(0);
        messageRef.child("isRead").setValue(false);
        messageRef.child("dateTime").setValue(messageDate);

        // For ids ["a", "b"] this sets groupRead/a and groupRead/b to false.
        if(memGroupIds != null) {
            for (int i = 0; i < memGroupIds.size(); i++) {
                String memId = memGroupIds.get(i);
                messageRef.child("groupRead").child(memId).setValue(false);

            }
        }

        locationTxt = "\uD83D\uDCCD Location";
        // HttpURLConnection here is the project's own class, not java.net's, which is not
        // imported.
        HttpURLConnection httpURLConnection = new HttpURLConnection();
        // The body is the sender's name, a colon and locationTxt, posted under messageTitle with
        // the deeplink.
        String messageBody = DataHolder.getUserName() + ": " + locationTxt;
        try {
            httpURLConnection.sendPostAndroid(messageTitle, messageBody, deeplink);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // By now getImage has already finished the activity once, from the end of the send path.
        finish();
    }

}
