/*
 * Shows one place passed in through intent extras as text rows, with a map centered on it, and
 * offers actions on it: directions from the user's own position, a phone call, the website,
 * sharing a link, or saving it. Saving stores the place as home, work or school coordinates in
 * separate preference files, or appends it to a JSON favorites list. A call goes through a runtime
 * permission request that resumes in onRequestPermissionsResult. A call-state listener registered
 * in onCreate and removed in onDestroy relaunches the app's launch activity once a call ends. The
 * lat, lon and text fields filled in onCreate are what the map, share, directions and save
 * handlers read later.
 */
package com.lorbefen.layers;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbefen.layers.model.Favorite;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Receives the map through onMapReady after onCreate calls getMapAsync; the click handlers are
 * public so the layout can bind them by name.
 */
public class PlaceDetail extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Favorites read from the "favlist" preference file under key "favlist_"; it stays this empty
     * list when nothing is stored, and choice 3 of onAddFavClick appends to it and rewrites the
     * whole list.
     */
    public ArrayList<Favorite> mFavorite = new ArrayList<>();
    /**
     * Dialog labels whose index order 0 to 3 picks home, work, school and favorites in
     * onAddFavClick; existingLocationAlert compares against the first three strings, so a rename
     * or reorder must change both places.
     */
    private String[] selectFav = {"Home", "Work", "School", "Favorites"};
    /**
     * Filled from intent extras in onCreate; lat and lon are kept as the passed strings and
     * written unchanged into preferences and favorites.
     */
    public String name, address, vicinity, phone, website, lat, lon, detailUrl, openingHrs;
    public String locLink;
    private TextView nameTV, addressTV, phoneTV, websiteTV;
    private ImageView phoneIcon, webIcon, openIcon;
    private boolean openBool;
    private Toolbar toolbar;
    private TableRow addressTR, ldOpeningTR, phoneTR, webTR;
    private GoogleMap mMap;
    private LatLng latlng;
    /**
     * myLatitude and myLongitude are the route start for directions; the target pair is a copy of
     * lat and lon.
     */
    private String myLatitude, myLongitude, targetLatitude, targetLongitude;
    private static final String[] PHONE_PERM = {Manifest.permission.CALL_PHONE};
    /**
     * onRequestPermissionsResult reacts only to this request code; results for any other code are
     * ignored.
     */
    private static final int PHONE_REQUEST = 1438;
    private boolean mShowMap;
    /**
     * Kept in a field so onDestroy can pass the same instance to listen with LISTEN_NONE.
     */
    private PhoneCallListener phoneListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.place_detail);

        //Set orientation to portrait mode only
        PlaceDetail.this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.ic_list);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The favorites list is stored as one JSON string, so a missing key leaves the list empty
        // and any save replaces the whole string.
        SharedPreferences prefs = getSharedPreferences("favlist", MODE_PRIVATE);
        String json = prefs.getString("favlist_", null);
        if (json != null) {
            mFavorite = new Gson().fromJson(json, ArrayList.class);
        }

        addressTR = (TableRow) findViewById(R.id.addressTR);
        phoneTR = (TableRow) findViewById(R.id.ldPhoneTR);
        webTR = (TableRow) findViewById(R.id.ldWebTR);
        ldOpeningTR = (TableRow) findViewById(R.id.ldOpeningTR);

        nameTV = (TextView) findViewById(R.id.nameTV);
        addressTV = (TextView) findViewById(R.id.addressTV);
        phoneTV = (TextView) findViewById(R.id.phoneTV);
        websiteTV = (TextView) findViewById(R.id.webTV);
        phoneIcon = (ImageView) findViewById(R.id.phoneIV);
        webIcon = (ImageView) findViewById(R.id.webIV);
        openIcon = (ImageView) findViewById(R.id.openingIV);

        //get the place data passed in the intent
        Bundle bundle = getIntent().getExtras();
        // Bundle.getString gives null for any key the caller did not put, and the null checks
        // below hide or skip those rows.
        name = bundle.getString("name_");
        address = bundle.getString("address_");
        vicinity = bundle.getString("vicinity_");
        phone = bundle.getString("phone_");
        website = bundle.getString("website_");
        lat = bundle.getString("lat_");
        lon = bundle.getString("lon_");
        myLatitude = bundle.getString("myLat_");
        myLongitude = bundle.getString("myLon_");
        detailUrl = bundle.getString("url_");
        openingHrs = bundle.getString("open_");
        targetLatitude = lat;
        targetLongitude = lon;
        // Double.parseDouble throws on a null or non-numeric string, so the caller must always
        // pass both lat_ and lon_, e.g. "3.5" and "4.25" give LatLng(3.5, 4.25).
        latlng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));

        // Set texts from the passed data
        nameTV.setText(name);
        if (address != null) {
            addressTV.setText(address);
        }
        // The literal "none" is treated like an empty value, so a phone of "none" hides the whole
        // row instead of showing that text.
        if (phone != null && !phone.isEmpty() && !phone.equals("none")) {
            phoneTR.setVisibility(TableRow.VISIBLE);
            phoneTV.setText(phone);
        } else {
            phoneTR.setVisibility(TableRow.GONE);
        }
        if (website != null && !website.isEmpty() && !website.equals("none")) {
            webTR.setVisibility(TableRow.VISIBLE);
            websiteTV.setText(website);
        } else {
            webTR.setVisibility(TableRow.GONE);
        }
        if (openingHrs != null && !openingHrs.isEmpty()) {
            // Boolean.valueOf is true only for "true" in any letter case, so any other non-empty
            // value such as "yes" still shows the row but with the closed icon.
            openBool = Boolean.valueOf(openingHrs);
            ldOpeningTR.setVisibility(TableRow.VISIBLE);
            if (openBool) {
                openIcon.setImageResource(R.drawable.open);
            } else {
                openIcon.setImageResource(R.drawable.closed);
            }
        } else {
            ldOpeningTR.setVisibility(TableRow.GONE);
        }

        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later through onMapReady, which reads latlng, so latlng has to be set
        // before this call.
        mapFragment.getMapAsync(this);

        //[INSTANTIATE lISTENER]
        phoneListener = new PhoneCallListener();
        TelephonyManager telephonyManager = (TelephonyManager)
                this.getSystemService(Context.TELEPHONY_SERVICE);
        // The listener is registered on every create and removed in onDestroy.
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Stops call-state updates for this instance; without it the listener could keep firing after
     * the activity is gone and relaunch the app on a later call.
     */
    @Override
    protected void onDestroy() {
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    private boolean canAccessPhone() {
        return (hasPermission(Manifest.permission.CALL_PHONE));
    }

    /**
     * True only when checkSelfPermission reports PERMISSION_GRANTED for the given permission.
     */
    private boolean hasPermission(String perm) {
        return (PackageManager.PERMISSION_GRANTED ==
                checkSelfPermission(perm));
    }

    public void onDirectionsClick(View view) {
        // Start is the user's position and destination is the place, e.g. my 1.0,2.0 and place
        // 3.0,4.0 give "...saddr=1.0,2.0&daddr=3.0,4.0".
        String url = "http://maps.google.com/maps?saddr=" + myLatitude + "," + myLongitude
                + "&daddr=" + targetLatitude + "," + targetLongitude;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Pins the intent to one maps activity, so startActivity needs that package and activity
        // present on the device.
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        startActivity(intent);
    }

    public void onAddFavClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PlaceDetail.this, R.style.MyDialogTheme);
        builder.setTitle("Add as...")
                .setItems(selectFav, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, final int i) {
                        // i is the picked index into selectFav.
                        if (i == 0) {
                            SharedPreferences sharedPref = getSharedPreferences("homeLat", Context.MODE_PRIVATE);
                            // Only the latitude key is checked; the empty default means nothing
                            // has been saved for this slot yet, so the place is written without
                            // asking.
                            String exists = sharedPref.getString("homeLat_", "");
                            //If there exists a previous home location, procced to alert dialog
                            if (!exists.isEmpty()) {
                                String place = selectFav[i];
                                existingLocationAlert(place);
                                //if not, update the location
                            } else {
                                updateHomeLocation();
                            }
                        } else if (i == 1) {
                            SharedPreferences sharedPref = getSharedPreferences("workLat", Context.MODE_PRIVATE);
                            String exists = sharedPref.getString("workLat_", "");
                            if (!exists.isEmpty()) {
                                String place = selectFav[i];
                                existingLocationAlert(place);
                            } else {
                                updateWorkLocation();
                            }
                        } else if (i == 2) {
                            SharedPreferences sharedPref = getSharedPreferences("schoolLat", Context.MODE_PRIVATE);
                            String exists = sharedPref.getString("schoolLat_", "");
                            if (!exists.isEmpty()) {
                                String place = selectFav[i];
                                existingLocationAlert(place);
                            } else {
                                updateSchoolLocation();
                            }
                        } else if (i == 3) {
                            //[CHECK IF PLACE HAS BEEN ADDED PREVIOUSLY]
                            String json = new Gson().toJson(mFavorite);
                            // A place counts as already added when its address text appears
                            // anywhere in the serialized list; one without an address is added.
                            if (address != null && json.contains(address)) {
                                Toast.makeText(PlaceDetail.this, getString(R.string.hasadded_fav), Toast.LENGTH_SHORT).show();
                            } else {
                                //[PROCEED IF PLACE DOESN'T EXIST]
                                mFavorite.add(new Favorite(name, address, phone, website, lat, lon));
                                String json1 = new Gson().toJson(mFavorite);
                                SharedPreferences.Editor editor = getSharedPreferences("favlist", MODE_PRIVATE).edit();
                                editor.putString("favlist_", json1);
                                // commit writes synchronously, so the confirmation toast appears
                                // only after the list is stored.
                                editor.commit();
                                Toast.makeText(PlaceDetail.this, getString(R.string.added_fav), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
        .show();
    }

    /**
     * Asks before overwriting a saved slot. OK dispatches on the place label, and a label other
     * than Home, Work or School does nothing. It is called only with selectFav entries 0 to 2.
     */
    private void existingLocationAlert(final String place) {
        String mes = "A location had been set for " + place + ". Click OK to override previous location.";
        new android.support.v7.app.AlertDialog.Builder(PlaceDetail.this, R.style.MyDialogTheme)
                .setTitle("Alert")
                .setMessage(mes)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (place.equals("Home")) {
                            updateHomeLocation();
                        } else if (place.equals("Work")) {
                            updateWorkLocation();
                        } else if (place.equals("School")) {
                            updateSchoolLocation();
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .setIcon(getResources().getDrawable(R.drawable.ic_alert))
                .show();
    }

    /**
     * Latitude and longitude go to two separate preference files, homeLat under "homeLat_" and
     * homeLon under "homeLon_". The "homeLat_" value is what onAddFavClick checks before
     * prompting.
     */
    private void updateHomeLocation() {
        SharedPreferences.Editor editorH = getSharedPreferences("homeLat", MODE_PRIVATE).edit();
        editorH.putString("homeLat_", lat);
        editorH.commit();
        SharedPreferences.Editor editorH2 = getSharedPreferences("homeLon", MODE_PRIVATE).edit();
        editorH2.putString("homeLon_", lon);
        editorH2.commit();
        Toast.makeText(PlaceDetail.this, getString(R.string.added_home), Toast.LENGTH_SHORT).show();
    }

    /**
     * Same pattern as home, using the workLat and workLon files; "workLat_" is the key
     * onAddFavClick checks.
     */
    private void updateWorkLocation() {
        SharedPreferences.Editor editorW = getSharedPreferences("workLat", MODE_PRIVATE).edit();
        editorW.putString("workLat_", lat);
        editorW.commit();
        SharedPreferences.Editor editorW2 = getSharedPreferences("workLon", MODE_PRIVATE).edit();
        editorW2.putString("workLon_", lon);
        editorW2.commit();
        Toast.makeText(PlaceDetail.this, getString(R.string.added_work), Toast.LENGTH_SHORT).show();
    }

    /**
     * Same pattern as home, using the schoolLat and schoolLon files; "schoolLat_" is the key
     * onAddFavClick checks.
     */
    private void updateSchoolLocation() {
        SharedPreferences.Editor editorS = getSharedPreferences("schoolLat", MODE_PRIVATE).edit();
        editorS.putString("schoolLat_", lat);
        editorS.commit();
        SharedPreferences.Editor editorS2 = getSharedPreferences("schoolLon", MODE_PRIVATE).edit();
        editorS2.putString("schoolLon_", lon);
        editorS2.commit();
        Toast.makeText(PlaceDetail.this, getString(R.string.added_school), Toast.LENGTH_SHORT).show();
    }

    /**
     * requestPermissions returns at once while the dialog is shown, so startPhoneCall runs here
     * either way. Without the grant it exits early, and the call is placed once the result
     * arrives.
     */
    public void onCallClick(View view) {
        if (!canAccessPhone()) {
            requestPermissions(PHONE_PERM, PHONE_REQUEST);
        }
        startPhoneCall();
    }

    public void startPhoneCall() {
        if (phone != null) {
            // Spaces are stripped before building the URI, e.g. "12 34 56" becomes "tel:123456".
            String tel = "tel:" + phone.replace(" ", "");
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse(tel));
            // Without the permission the call is started from onRequestPermissionsResult
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            startActivity(callIntent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] perms,
                                           int[] results) {
        switch (requestCode) {
            case PHONE_REQUEST:
                // An empty results array is handled like a denial and shows the permission toast.
                if (results.length > 0 &&
                        results[0] == PackageManager.PERMISSION_GRANTED) {
                    startPhoneCall();
                } else {
                    Toast.makeText(this, getString(R.string.phone_permission), Toast.LENGTH_SHORT)
                            .show();
                }
                return;
        }
    }

    public void onWebClick(View view) {
        if (website != null) {
            // Starts a screen by action string and passes the address under "weblink_", so an
            // activity must declare that action.
            Intent intent = new Intent("com.lorbefen.locatenearby.WebSite");
            intent.putExtra("weblink_", website);
            startActivity(intent);
        }
    }

    public void onShareClick(View view) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        locLink = "https://www.google.com/maps/place/" + lat + "," + lon;
        // Share the detail URL if there is one, otherwise a map link
        String website_link = detailUrl;
        if (website_link == null || website_link.isEmpty()) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, locLink);
        } else {
            shareIntent.putExtra(Intent.EXTRA_TEXT, website_link);
        }
        // A chooser titled with share_using lets the user pick the receiving app each time.
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_using)));
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        // Center the camera on the place
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latlng, 13);
        mMap.moveCamera(cameraUpdate);

        // Add a marker with the place name
        mMap.addMarker(new MarkerOptions().position(latlng).title(name));
    }

    /**
     * Relaunches the app after a call it saw go off-hook ends. The flag keeps an IDLE report that
     * did not follow an off-hook state, such as one delivered on registration, from doing
     * anything.
     */
    private class PhoneCallListener extends PhoneStateListener {

        /**
         * Set on OFFHOOK and cleared after the relaunch.
         */
        private boolean isPhoneCalling = false;
        String LOG_TAG = "LOGGING 123";

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            if (TelephonyManager.CALL_STATE_RINGING == state) {
                // phone ringing
                Log.i(LOG_TAG, "RINGING, number: " + incomingNumber);
            }

            if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
                // active
                Log.i(LOG_TAG, "OFFHOOK");
                isPhoneCalling = true;
            }

            if (TelephonyManager.CALL_STATE_IDLE == state) {
                // run when class initial and phone call ended,
                // need detect flag from CALL_STATE_OFFHOOK
                Log.i(LOG_TAG, "IDLE");
                if (isPhoneCalling) {
                    Log.i(LOG_TAG, "restart app");
                    // restart app
                    Intent i = getBaseContext().getPackageManager()
                            .getLaunchIntentForPackage(
                                    getBaseContext().getPackageName());
                    // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing instance of the
                    // launch activity instead of stacking a new copy on top of this screen.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    // Reset so that a later IDLE without a new call does not relaunch again.
                    isPhoneCalling = false;
                }

            }
        }
    }
}
