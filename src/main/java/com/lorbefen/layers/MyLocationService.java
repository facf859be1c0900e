/*
 * Runs as a started foreground service that writes this device's position into a GeoFire index
 * under the "Location" node and reacts when positions cross stored circular areas. onCreate reads
 * two JSON lists from SharedPreferences, copies the first ten entries of each into numbered field
 * slots, and then opens one GeoFire query per slot: ten for action geofences and ten for arrival
 * and departure notices. The platform LocationManager feeds LocationListener, which writes each
 * fix under this user's uid, and those writes make the geofence queries fire. The geofence
 * listeners then toggle Bluetooth, Wi-Fi or ringer mode, post a notification, or write chat
 * messages into the "Messages" and "Dialogs" nodes, while the notice listeners post texts about
 * other listed users. All listeners share uidArrays, dialogId, receiverId and name, and onDestroy
 * ends every query and the location updates, so changes to the stored lists take effect only when
 * the service is created again.
 */
package com.lorbefen.layers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;
import com.lorbefen.layers.model.DataHolder;
import com.lorbefen.layers.model.GeoActData;
import com.lorbefen.layers.model.GeoNotif;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Every slot's settings live in separate suffixed fields rather than in collections, so slot N's
 * listeners read only the fields ending in N. Adding an eleventh slot would need new fields, a new
 * branch in the matching load loop and a new query block in onCreate.
 */
public class MyLocationService extends Service {


    private final String TAG = MyLocationService.class.getSimpleName();

    private final LocationServiceBinder binder = new LocationServiceBinder();
    /**
     * Set once by initializeLocationManager and kept so that onDestroy can remove
     * mLocationListener from the same manager.
     */
    private LocationManager mLocationManager = null;
    /**
     * Minimum time between location updates, in milliseconds, passed to requestLocationUpdates:
     * 1000 allows about one update per second at most.
     */
    private static final int LOCATION_INTERVAL = 1000;
    /**
     * Minimum movement between updates, in metres, passed together with the interval; a fix that
     * moved less than 10 m may be held back by the provider.
     */
    private static final float LOCATION_DISTANCE = 10;
    private double wayLatitude = 0.0, wayLongitude = 0.0;
    /**
     * Latest fix coordinates, overwritten by onLocationChanged just before they are written to
     * GeoFire under uid.
     */
    double mLatitude = 0, mLongitude = 0;
    private boolean isContinue = false;


    /**
     * This user's id from DataHolder; it is the GeoFire key that LocationListener writes and the
     * only key whose crossings run geofence actions.
     */
    private String uid;
    private int locationRequestCode = 1000;
    /**
     * Entries parsed from the "geofences_" preference; only indexes 0 to 9 are copied into slot
     * fields, and the list itself is not read by any listener.
     */
    private List<GeoActData> geofences = new ArrayList<>();
    /**
     * Entries parsed from the "geonotices_" preference; as with geofences, only indexes 0 to 9
     * reach the notice slots.
     */
    private List<GeoNotif> geonotices = new ArrayList<>();
    /**
     * Slot centres: latN and lonN hold geofences[N-1], nlatN and nlonN hold geonotices[N-1]. A
     * slot with no stored entry keeps 0.0, which is also the default for the double fields
     * declared here without an initializer.
     */
    private double latitude = 0, longitude = 0, lat1 = 0, lon1 = 0, lat2 = 0, lon2 = 0, lat3 = 0, lon3 = 0,
            lat4 = 0, lon4 = 0, lat5 = 0, lon5 = 0, lat6 = 0, lon6 = 0, lat7 = 0, lon7 = 0, lat8 = 0, lon8 = 0,
            lat9 = 0, lon9 = 0, lat10 = 0, lon10 = 0, nlat1, nlon1, nlat2, nlon2, nlat3, nlon3, nlat4, nlon4, nlat5, nlon5,
            nlat6, nlon6, nlat7, nlon7, nlat8, nlon8, nlat9, nlon9, nlat10 = 0, nlon10 = 0;
    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback locationCallback;
    /**
     * Set to an empty Location that carries only a provider name, when the listener is built and
     * when a provider is enabled; onLocationChanged writes to mLatitude and mLongitude instead.
     */
    public Location mlastLocation;
    /**
     * Starts as [uid]. A chat action adds the recipient and sorts the pair to form dialogId, and
     * saveNewMessage removes the recipient again, so between actions the list holds one id.
     */
    private ArrayList<String> uidArrays = new ArrayList<>();
    /**
     * The geofence and notice queries made in onCreate, ended in onDestroy.
     */
    private List<GeoQuery> geoQueries = new ArrayList<>();
    /**
     * Radius per geofence slot, passed to GeoFire.queryAtLocation, which reads it in kilometres;
     * only the tenth name has an initializer, but float fields default to 0 anyway.
     */
    private float rad1, rad2, rad3, rad4, rad5, rad6, rad7, rad8, rad9, rad10 = 0;
    /**
     * Radius per notice slot, also in kilometres; unfilled slots stay 0.
     */
    private float nrad1, nrad2, nrad3, nrad4, nrad5, nrad6, nrad7, nrad8, nrad9, nrad10 = 0;
    /**
     * Whether slot N runs its action when this user's key enters its area; false by default, so a
     * slot with no stored geofence never acts on entry.
     */
    private boolean entBool1, entBool2, entBool3, entBool4, entBool5, entBool6, entBool7, entBool8, entBool9, entBool10;
    /**
     * Whether slot N runs its action when this user's key leaves its area; like the entry flags,
     * false unless the stored geofence sets it.
     */
    private boolean extBool1, extBool2, extBool3, extBool4, extBool5, extBool6, extBool7, extBool8, extBool9, extBool10;
    /**
     * Action code per slot: 0 Bluetooth on, 1 Bluetooth off, 2 Wi-Fi on, 3 Wi-Fi off, 4 vibrate, 5
     * ringer at full volume, 6 notification, 7 chat message. Any other value matches no branch and
     * does nothing.
     */
    private int actSel1, actSel2, actSel3, actSel4, actSel5, actSel6, actSel7, actSel8, actSel9, actSel10;
    /**
     * Whether action 7 follows the text message with a location message built from locUrlN and
     * cMapUrlN.
     */
    private boolean locBool1, locBool2, locBool3, locBool4, locBool5, locBool6, locBool7, locBool8, locBool9, locBool10;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Text posted by action 6 for slot N.
     */
    private String notif1, notif2, notif3, notif4, notif5, notif6, notif7, notif8, notif9, notif10;
    /**
     * Chat text written by action 7 for slot N.
     */
    private String msgTxt1, msgTxt2, msgTxt3, msgTxt4, msgTxt5, msgTxt6, msgTxt7, msgTxt8, msgTxt9, msgTxt10;
    /**
     * Recipient id for slot N's chat message; paired with uid to build the dialog id and then
     * resolved back into receiverId.
     */
    private String recId1, recId2, recId3, recId4, recId5, recId6, recId7, recId8, recId9, recId10;
    /**
     * Location link written into the location message and into the dialog's lastMessageLocation.
     */
    private String locUrl1, locUrl2, locUrl3, locUrl4, locUrl5, locUrl6, locUrl7, locUrl8, locUrl9, locUrl10;
    /**
     * Map image link written as the location message's mapImageUrl.
     */
    private String cMapUrl1, cMapUrl2, cMapUrl3, cMapUrl4, cMapUrl5, cMapUrl6, cMapUrl7, cMapUrl8, cMapUrl9, cMapUrl10;

    private boolean entryBool, exitBool;
    private int actionSelect;
    /**
     * dialogId is rewritten by every chat action before it is passed to the save methods; rid
     * holds the key of the newest message pushed by either save method.
     */
    private String dialogId, rid, place, place1, place2, place3, place4, place5, place6, place7, place8, place9, place10;
    /**
     * nplaceN is the place name used in notice texts for slot N; name holds the matched person's
     * name from the lookup loop until the notice text is built.
     */
    private String nplace1, nplace2, nplace3, nplace4, nplace5, nplace6, nplace7, nplace8, nplace9, nplace10, name;
    private float radius;
    /**
     * Set by saveNewMessage and read by saveLocationMessage, so a location message gets the right
     * recipient only when it follows its text message.
     */
    private String receiverId;
    /**
     * Parallel lists per notice slot: entIdsN.get(i) is a key whose arrival is announced with the
     * name entNamesN.get(i). Only the tenth pair starts as empty lists.
     */
    private ArrayList<String> entIds1, entNames1, entIds2, entNames2, entIds3, entNames3, entIds4, entNames4, entIds5, entNames5,
            entIds6, entNames6, entIds7, entNames7, entIds8, entNames8, entIds9, entNames9, entIds10 = new ArrayList<>(), entNames10 = new ArrayList<>();
    /**
     * The same pairing for departures: extIdsN.get(i) is announced with extNamesN.get(i).
     */
    private ArrayList<String> extIds1, extNames1, extIds2, extNames2, extIds3, extNames3, extIds4, extNames4, extIds5, extNames5,
            extIds6, extNames6, extIds7, extNames7, extIds8, extNames8, extIds9, extNames9, extIds10 = new ArrayList<>(), extNames10 = new ArrayList<>();
    /**
     * Database root; chat writes go under its "Messages" and "Dialogs" children.
     */
    private DatabaseReference mDatabase;
    private FirebaseStorage storage;
    private StorageReference storageReference;
    /**
     * Same source as uid; saveNewMessage compares it with the ids in uidArrays to tell which one
     * is the receiver.
     */
    protected String senderId;
    /**
     * GeoFire index over the "Location" node; it receives this device's positions and serves every
     * query made in onCreate.
     */
    private GeoFire geoFire;
    /**
     * The node GeoFire stores its keys under; other users' positions written there also reach the
     * queries.
     */
    private DatabaseReference ref;


    public MyLocationService() {
    }

    /**
     * Stores a double in SharedPreferences' long slot by its raw IEEE 754 bits, so the value
     * round-trips exactly; a reader must decode it with Double.longBitsToDouble applied to
     * getLong. Example: 1.0 is written as the long 0x3FF0000000000000. The caller still has to
     * apply or commit the returned editor.
     */
    public SharedPreferences.Editor putDouble(SharedPreferences.Editor edit, final String key, final double value) {
        return edit.putLong(key, Double.doubleToRawLongBits(value));
    }

    /**
     * Returns START_STICKY so the system recreates the service after killing it; the restart may
     * pass a null intent, which this method never reads, and onCreate then reloads every slot.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    /** Keeps the query for onDestroy. */
    private GeoQuery watch(GeoQuery query) {
        // Returns the same query so that registering it and adding its listener fit in one
        // expression.
        geoQueries.add(query);
        return query;
    }

    /**
     * The order of steps matters: uid, the database references and geoFire must exist before a fix
     * can be written, the foreground notification follows, and each slot's fields are loaded
     * before its query is built, because a query takes its centre and radius when it is made.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        uid = DataHolder.getUid();
        // Seeds the pair list with this user's id, so each chat action has this user's id next to
        // the recipient's.
        uidArrays.add(uid);

        mDatabase = FirebaseDatabase.getInstance().getReference();
        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();
        // Matches uid; kept separately as the sender written into every message.
        senderId = DataHolder.getUid();

        // GeoFire keeps its indexed keys under this node; every query below reads the same node,
        // so all users' keys stored there are candidates.
        ref = FirebaseDatabase.getInstance().getReference("Location");
        geoFire = new GeoFire(ref);

        // Must run before requestLocationUpdates, which uses the manager this call sets.
        initializeLocationManager();

        // The provider name given here only labels the placeholder mlastLocation; the updates
        // below come from PASSIVE_PROVIDER, which delivers fixes requested by other apps or
        // components instead of turning on a receiver itself.
        mLocationListener = new LocationListener(LocationManager.GPS_PROVIDER);
        try {
            mLocationManager.requestLocationUpdates(
                    LocationManager.PASSIVE_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE,
                    mLocationListener);

        } catch (java.lang.SecurityException ex) {
            // Without location permission the service keeps running but never writes a position,
            // so no geofence query fires for this user's key.
            Log.i(TAG, "fail to request location update, ignore", ex);
        } catch (IllegalArgumentException ex) {
            // Thrown when the named provider does not exist on the device; handled by logging, as
            // with the permission case.
            Log.d(TAG, "network provider does not exist, " + ex.getMessage());
        }

        // Moves the service to the foreground with the notification from getNotification; the id
        // identifies that ongoing notification and must not be zero.
        startForeground(12345678, getNotification());

        // Get stored geofences
        String json = getSharedPreferences("geofences", Context.MODE_PRIVATE)
                .getString("geofences_", null);
        // With no saved list every geofence slot keeps its default values, and the queries below
        // still run.
        if (json != null) {
            // Gson yields an array; Arrays.asList wraps it in a fixed-size view.
            geofences = Arrays.asList(new Gson().fromJson(json, GeoActData[].class));
            // Copied into an ArrayList so the field holds a resizable list.
            geofences = new ArrayList<>(geofences);

            // Entry i goes into slot i+1 and entries past index 9 match no branch, so they are
            // ignored. A lat or lng string that is not a number makes parseDouble throw
            // NumberFormatException out of onCreate.
            for (int i = 0; i < geofences.size(); i++) {
                if (i == 0) {
                    // Slot 1 takes every field of entry 0; the branches below repeat this for the
                    // next nine entries.
                    lat1 = Double.parseDouble(geofences.get(0).getLat());
                    lon1 = Double.parseDouble(geofences.get(0).getLng());
                    rad1 = geofences.get(0).getRadius();
                    entBool1 = geofences.get(0).isEntryBool();
                    extBool1 = geofences.get(0).isExitBool();
                    actSel1 = geofences.get(0).getActionSelect();
                    notif1 = geofences.get(0).getNotifTxt();
                    msgTxt1 = geofences.get(0).getMsgTxt();
                    recId1 = geofences.get(0).getMsgRecId();
                    locBool1 = geofences.get(0).isLocationMsgBool();
                    locUrl1 = geofences.get(0).getLocationUrl();
                    cMapUrl1 = geofences.get(0).getChatMapUrl();

                } else if (i == 1) {
                    lat2 = Double.parseDouble(geofences.get(1).getLat());
                    lon2 = Double.parseDouble(geofences.get(1).getLng());
                    rad2 = geofences.get(1).getRadius();
                    entBool2 = geofences.get(1).isEntryBool();
                    extBool2 = geofences.get(1).isExitBool();
                    actSel2 = geofences.get(1).getActionSelect();
                    notif2 = geofences.get(1).getNotifTxt();
                    msgTxt2 = geofences.get(1).getMsgTxt();
                    recId2 = geofences.get(1).getMsgRecId();
                    locBool2 = geofences.get(1).isLocationMsgBool();
                    locUrl2 = geofences.get(1).getLocationUrl();
                    cMapUrl2 = geofences.get(1).getChatMapUrl();

                } else if (i == 2) {
                    lat3 = Double.parseDouble(geofences.get(2).getLat());
                    lon3 = Double.parseDouble(geofences.get(2).getLng());
                    rad3 = geofences.get(2).getRadius();
                    entBool3 = geofences.get(2).isEntryBool();
                    extBool3 = geofences.get(2).isExitBool();
                    actSel3 = geofences.get(2).getActionSelect();
                    notif3 = geofences.get(2).getNotifTxt();
                    msgTxt3 = geofences.get(2).getMsgTxt();
                    recId3 = geofences.get(2).getMsgRecId();
                    locBool3 = geofences.get(2).isLocationMsgBool();
                    locUrl3 = geofences.get(2).getLocationUrl();
                    cMapUrl3 = geofences.get(2).getChatMapUrl();

                } else if (i == 3) {
                    lat4 = Double.parseDouble(geofences.get(3).getLat());
                    lon4 = Double.parseDouble(geofences.get(3).getLng());
                    rad4 = geofences.get(3).getRadius();
                    entBool4 = geofences.get(3).isEntryBool();
                    extBool4 = geofences.get(3).isExitBool();
                    actSel4 = geofences.get(3).getActionSelect();
                    notif4 = geofences.get(3).getNotifTxt();
                    msgTxt4 = geofences.get(3).getMsgTxt();
                    recId4 = geofences.get(3).getMsgRecId();
                    locBool4 = geofences.get(3).isLocationMsgBool();
                    locUrl4 = geofences.get(3).getLocationUrl();
                    cMapUrl4 = geofences.get(3).getChatMapUrl();

                } else if (i == 4) {
                    lat5 = Double.parseDouble(geofences.get(4).getLat());
                    lon5 = Double.parseDouble(geofences.get(4).getLng());
                    rad5 = geofences.get(4).getRadius();
                    entBool5 = geofences.get(4).isEntryBool();
                    extBool5 = geofences.get(4).isExitBool();
                    actSel5 = geofences.get(4).getActionSelect();
                    notif5 = geofences.get(4).getNotifTxt();
                    msgTxt5 = geofences.get(4).getMsgTxt();
                    recId5 = geofences.get(4).getMsgRecId();
                    locBool5 = geofences.get(4).isLocationMsgBool();
                    locUrl5 = geofences.get(4).getLocationUrl();
                    cMapUrl5 = geofences.get(4).getChatMapUrl();

                } else if (i == 5) {
                    lat6 = Double.parseDouble(geofences.get(5).getLat());
                    lon6 = Double.parseDouble(geofences.get(5).getLng());
                    rad6 = geofences.get(5).getRadius();
                    entBool6 = geofences.get(5).isEntryBool();
                    extBool6 = geofences.get(5).isExitBool();
                    actSel6 = geofences.get(5).getActionSelect();
                    notif6 = geofences.get(5).getNotifTxt();
                    msgTxt6 = geofences.get(5).getMsgTxt();
                    recId6 = geofences.get(5).getMsgRecId();
                    locBool6 = geofences.get(5).isLocationMsgBool();
                    locUrl6 = geofences.get(5).getLocationUrl();
                    cMapUrl6 = geofences.get(5).getChatMapUrl();

                } else if (i == 6) {
                    lat7 = Double.parseDouble(geofences.get(6).getLat());
                    lon7 = Double.parseDouble(geofences.get(6).getLng());
                    rad7 = geofences.get(6).getRadius();
                    entBool7 = geofences.get(6).isEntryBool();
                    extBool7 = geofences.get(6).isExitBool();
                    actSel7 = geofences.get(6).getActionSelect();
                    notif7 = geofences.get(6).getNotifTxt();
                    msgTxt7 = geofences.get(6).getMsgTxt();
                    recId7 = geofences.get(6).getMsgRecId();
                    locBool7 = geofences.get(6).isLocationMsgBool();
                    locUrl7 = geofences.get(6).getLocationUrl();
                    cMapUrl7 = geofences.get(6).getChatMapUrl();

                } else if (i == 7) {
                    lat8 = Double.parseDouble(geofences.get(7).getLat());
                    lon8 = Double.parseDouble(geofences.get(7).getLng());
                    rad8 = geofences.get(7).getRadius();
                    entBool8 = geofences.get(7).isEntryBool();
                    extBool8 = geofences.get(7).isExitBool();
                    actSel8 = geofences.get(7).getActionSelect();
                    notif8 = geofences.get(7).getNotifTxt();
                    msgTxt8 = geofences.get(7).getMsgTxt();
                    recId8 = geofences.get(7).getMsgRecId();
                    locBool8 = geofences.get(7).isLocationMsgBool();
                    locUrl8 = geofences.get(7).getLocationUrl();
                    cMapUrl8 = geofences.get(7).getChatMapUrl();

                } else if (i == 8) {
                    lat9 = Double.parseDouble(geofences.get(8).getLat());
                    lon9 = Double.parseDouble(geofences.get(8).getLng());
                    rad9 = geofences.get(8).getRadius();
                    entBool9 = geofences.get(8).isEntryBool();
                    extBool9 = geofences.get(8).isExitBool();
                    actSel9 = geofences.get(8).getActionSelect();
                    notif9 = geofences.get(8).getNotifTxt();
                    msgTxt9 = geofences.get(8).getMsgTxt();
                    recId9 = geofences.get(8).getMsgRecId();
                    locBool9 = geofences.get(8).isLocationMsgBool();
                    locUrl9 = geofences.get(8).getLocationUrl();
                    cMapUrl9 = geofences.get(8).getChatMapUrl();

                } else if (i == 9) {
                    lat10 = Double.parseDouble(geofences.get(9).getLat());
                    lon10 = Double.parseDouble(geofences.get(9).getLng());
                    rad10 = geofences.get(9).getRadius();
                    entBool10 = geofences.get(9).isEntryBool();
                    extBool10 = geofences.get(9).isExitBool();
                    actSel10 = geofences.get(9).getActionSelect();
                    notif10 = geofences.get(9).getNotifTxt();
                    msgTxt10 = geofences.get(9).getMsgTxt();
                    recId10 = geofences.get(9).getMsgRecId();
                    locBool10 = geofences.get(9).isLocationMsgBool();
                    locUrl10 = geofences.get(9).getLocationUrl();
                    cMapUrl10 = geofences.get(9).getChatMapUrl();
                }
            }
        }

        // Slot 1, from geofences[0]. GeoFire reports each key of the "Location" node that comes
        // within rad1 km of (lat1, lon1), including keys already inside when the query first
        // loads, so restarting the service inside the area runs the entry action again.
        watch(geoFire.queryAtLocation(new GeoLocation(lat1, lon1), rad1)).addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
                // Entry actions run only when the slot enables them; a slot with no stored
                // geofence has entBool1 false.
                if (entBool1) {
                    // The query reports every user's key; only this device's key triggers the
                    // slot's action.
                    if (key.equals(uid)) {
                        // Codes 0 to 5 change device settings, 6 posts a notification and 7 writes
                        // chat messages, checked in this order.
                        if (actSel1 == 0) {
                            blueToothOn();
                        } else if (actSel1 == 1) {
                            blueToothOff();
                        } else if (actSel1 == 2) {
                            wifiOn();
                        } else if (actSel1 == 3) {
                            wifiOff();
                        } else if (actSel1 == 4) {
                            silentVibrate();
                        } else if (actSel1 == 5) {
                            ringerOn();
                        } else if (actSel1 == 6) {
                            sendNotification(notif1);
                            Log.d(TAG, "sendNotification");
                        } else if (actSel1 == 7) {
                            // Builds a dialog id that is the same whichever of the two users
                            // sends: add the recipient, sort both ids and join them. Example: uid
                            // "m2" and recId1 "k9" sort to ["k9", "m2"], giving dialogId "k9m2".
                            uidArrays.add(recId1);
                            Collections.sort((uidArrays));
                            dialogId = uidArrays.get(0) + uidArrays.get(1);
                            // One timestamp, from Date.toString in the default time zone, is
                            // shared by the text message and the location message.
                            Calendar c = Calendar.getInstance();
                            String dateTime = c.getTime().toString();
                            // saveNewMessage sets receiverId and removes the recipient from
                            // uidArrays, which returns the list to this user's id alone; the
                            // translated text is left empty.
                            saveNewMessage(dialogId, DataHolder.getUserName(), msgTxt1, "", dateTime);

                            // Sent only when the slot asks for it, and after the text message
                            // because it reads the receiverId set there.
                            if (locBool1) {
                                saveLocationMessage(dialogId, DataHolder.getUserName(), locUrl1, cMapUrl1, dateTime);
                            }
                        }
                    }
                }
            }

            // Exit mirrors entry: the same actSel1 action runs, gated by extBool1 instead of
            // entBool1, so a slot with both flags runs one action on arrival and again on
            // departure.
            @Override
            public void onKeyExited(String key) {
                if (extBool1) {
                    if (key.equals(uid)) {
                        if (actSel1 == 0) {
                            blueToothOn();
                        } else if (actSel1 == 1) {
                            blueToothOff();
                        } else if (actSel1 == 2) {
                            wifiOn();
                        } else if (actSel1 == 3) {
                            wifiOff();
                        } else if (actSel1 == 4) {
                            silentVibrate();
                        } else if (actSel1 == 5) {
                            ringerOn();
                        } else if (actSel1 == 6) {
                            sendNotification(notif1);
                            Log.d(TAG, "sendNotification");
                        } else if (actSel1 == 7) {
                            uidArrays.add(recId1);
                            Collections.sort((uidArrays));
                            dialogId = uidArrays.get(0) + uidArrays.get(1);
                            Calendar c = Calendar.getInstance();
                            String dateTime = c.getTime().toString();
                            saveNewMessage(dialogId, DataHolder.getUserName(), msgTxt1, "", dateTime);

                            if (locBool1) {
                                saveLocationMessage(dialogId, DataHolder.getUserName(), locUrl1, cMapUrl1, dateTime);
                            }
                        }
                    }
                }
            }

            // Movement inside the area is ignored; only crossings matter.
            @Override
            public void onKeyMoved(String key, GeoLocation location) {
            }

            // Nothing is needed when the initial load of matching keys finishes.
            @Override
            public void onGeoQueryReady() {
            }

            // Query errors are neither reported nor retried here.
            @Override
            public void onGeoQueryError(DatabaseError error) {
            }
        });

        // Slot 2, from geofences[1], with the same flow as slot 1 on the suffix-2 fields. When
        // fewer than two geofences are stored, it watches point (0, 0) with radius 0 and its flags
        // stay false, so it never acts.
        watch(geoFire.queryAtLocation(new GeoLocation(lat2, lon2), rad2)).addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
                if (entBool2) {
                    if (key.equals(uid)) {
                        if (actSel2 == 0) {
                            blueToothOn();
                        } else if (actSel2 == 1) {
                            blueToothOff();
                        } else if (actSel2 == 2) {
                            wifiOn();
                        } else if (actSel2 == 3) {
                            wifiOff();
                        } else if (actSel2 == 4) {
                            silentVibrate();
                        } else if (actSel2 == 5) {
                            ringerOn();
                        } else if (actSel2 == 6) {
                            sendNotification(notif2);
                            Log.d(TAG, "sendNotification");
                        } else if (actSel2 == 7) {
                            uidArrays.add(recId2);
                            Collections.sort((uidArrays));
                            dialogId = uidArrays.get(0) + uidArrays.get(1);
                            Calendar c = Calendar.getInstance();
                            String dateTime = c.getTime().toString();
                            saveNewMessage(dialogId, DataHolder.getUserName(), msgTxt2, "", dateTime);

                            if (locBool2) {
                                saveLocationMessage(dialogId, DataHolder.getUserName(), locUrl2, cMapUrl2, dateTime);
                            }
                        }
                    }
                }
            }

            @Override
            public void onKeyExited(String key) {
                if (extBool2) {
                    if (key.equals(uid)) {
                        if (actSel2 == 0) {
                            blueToothOn();
                        } else if (actSel2 == 1) {
                            blueToothOff();
                        } else if (actSel2 == 2) {
                            wifiOn();
                        } else if (actSel2 == 3) {
                            wifiOff();
                        } else if (actSel2 == 4) {
                            silentVibrate();
                        } else if (actSel2 == 5) {
                            ringerOn();
                        } else if (actSel2 == 6) {
                            sendNotification(notif2);
                            Log.d(TAG, "sendNotification");
                        } else if (actSel2 == 7) {
                            uidArrays.add(recId2);
                            Collections.sort((uidArrays));
                            dialogId = uidArrays.get(0) + uidArrays.get(1);
                            Calendar c = Calendar.getInstance();
                            String dateTime = c.getTime().toString();
                            saveNewMessage(dialogId, DataHolder.getUserName(), msgTxt2, "", dateTime);

                            if (locBool2) {
                                saveLocationMessage(dialogId, DataHolder.getUserName(), locUrl2, cMapUrl2, dateTime);
                            }
                        }
                    }
                }
            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {
            }

            @Override
            public void onGeoQueryReady() {
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
            }
        });

        // Slot 3, from geofences[2]. The listener reads actSel3 and the other fields when an event
        // arrives, but the centre and radius were fixed when the query was made, so changing lat3
        // or rad3 later would not move the area.
        watch(geoFire.queryAtLocation(new GeoLocation(lat3, lon3), rad3)).addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
                if (entBool3) {
                    if (key.equals(uid)) {
                        if (actSel3 == 0) {
                            blueToothOn();
                        } else if (actSel3 == 1) {
                            blueToothOff();
                        } else if (actSel3 == 2) {
                            wifiOn();
                        } else if (actSel3 == 3) {
                            wifiOff();
                        } else if (actSel3 == 4) {
                            silentVibrate();
                        } else if (actSel3 == 5) {
                            ringerOn();
                        } else if (actSel3 == 6) {
                            sendNotification(notif3);
                            Log.d(TAG, "sendNotification");
                        } else if (actSel3 == 7) {
                            uidArrays.add(recId3);
                            Collections.sort((uidArrays));
                            dialogId = uidArrays.get(0) + uidArrays.get(1);
                            Calendar c = Calendar.getInstance();
                            String dateTime = c.getTime().toString();
                            saveNewMessage(dialogId, DataHolder.getUserName(), msgTxt3, "", dateTime);

                            if (locBool3) {
                                saveLocationMessage(dialogId, DataHolder.getUserName(), locUrl3, cMapUrl3, dateTime);
                            }
                        }
                    }
                }
            }

            @Override
            public void onKeyExited(String key) {
                if (extBool3) {
                    if (key.equals(uid)) {
                        if (actSel3 == 0) {
                            blueToothOn();
                        } else if (actSel3 == 1) {
                            blueToothOff();
                        } else if (actSel3 == 2) {
                            wifiOn();
                        } else if (actSel3 == 3) {
                            wifiOff();
                        } else if (actSel3 == 4) {
                            silentVibrate();
                        } else if (actSel3 == 5) {
                            ringerOn();
                        } else if (actSel3 == 6) {
                            sendNotification(notif3);
                            Log.d(TAG, "sendNotification");
                        } else if (actSel3 == 7) {
                            uidArrays.add(recId3);
                            Collections.sort((uidArrays));
                            dialogId = uidArrays.get(0) + uidArrays.get(1);
                            Calendar c = Calendar.getInstance();
                            String dateTime = c.getTime().toString();
                            saveNewMessage(dialogId, DataHolder.getUserName(), msgTxt3, "", dateTime);

                            if (locBool3) {
                                saveLocationMessage(dialogId, DataHolder.getUserName(), locUrl3, cMapUrl3, dateTime);
                            }
                        }
                    }
                }
            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {
            }

            @Override
            public void onGeoQueryReady() {
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
            }
        });

        // Slot 4, from geofences[3]. Each slot acts on its own: if this user's position lies in
        // several overlapping areas, each matching slot runs its own action, in the order GeoFire
        // reports the crossings.
        watch(geoFire.queryAtLocation(new GeoLocation(lat4, lon4), rad4)).addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
                if (entBool4) {
                    if (key.equals(uid)) {
                        if (actSel4 == 0) {
                            blueToothOn();
                        } else if (actSel4 == 1) {
                            blueToothOff();
                        } else if (actSel4 == 2) {
                            wifiOn();
                        } else if (actSel4 == 3) {
                            wifiOff();
                        } else if (actSel4 == 4) {
                            silentVibrate();
                        } else if (actSel4 == 5) {
                            ringerOn();
                        } else if (actSel4 == 6) {
                            sendNotification(notif4);
                            Log.d(TAG, "sendNotification");
                        } else if (actSel4 == 7) {
                            uidArrays.add(recId4);
                            Collections.sort((uidArrays));
                            dialogId = uidArrays.get(0) + uidArrays.get(1);
                            Calendar c = Calendar.getInstance();
                            String dateTime = c.getTime().toString();
                            saveNewMessage(dialogId, DataHolder.getUserName(), msgTxt4, "", dateTime);

                            if (locBool4) {
                                saveLocationMessage(dialogId, DataHolder.getUserName(), locUrl4, cMapUrl4, dateTime);
                            }
                        }
                    }
                }
            }

            @Override
            public void onKeyExited(String key) {
                if (extBool4) {
                    if (key.equals(uid)) {
                        if (actSel4 == 0) {
                            blueToothOn();
                        } else if (actSel4 == 1) {
                            blueToothOff();
                        } else if (actSel4 == 2) {
                            wifiOn();
                        } else if (actSel4 == 3) {
                            wifiOff();
                        } else if (actSel4 == 4) {
                            silentVibrate();
                        } else if (actSel4 == 5) {
                            ringerOn();
                        } else if (actSel4 == 6) {
                            sendNotification(notif4);
                            Log.d(TAG, "sendNotification");
                        } else if (actSel4 == 7) {
                            uidArrays.add(recId4);
                            Collections.sort((uidArrays));
                            dialogId = uidArrays.get(0) + uidArrays.get(1);
                            Calendar c = Calendar.getInstance();
                            String dateTime = c.getTime().toString();
                            saveNewMessage(dialogId, DataHolder.getUserName(), msgTxt4, "", dateTime);

                            if (locBool4) {
                                saveLocationMessage(dialogId, DataHolder.getUserName(), locUrl4, cMapUrl4, dateTime);
                            }
                        }
                    }
                }
            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {
            }

            @Override
            public void onGeoQueryReady() {
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
            }
        });

        // Slot 5, from geofences[4]. Its chat action shares uidArrays and dialogId with the other
        // slots, which is why saveNewMessage trims uidArrays back to one id before another slot
        // uses it.
        watch(geoFire.queryAtLocation(new GeoLocation(lat5, lon5), rad5)).addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
                if (entBool5) {
                    if (key.equals(uid)) {
                        if (actSel5 == 0) {
                            blueToothOn();
                        } else if (actSel5 == 1) {
                            blueToothOff();
                        } else if (actSel5 == 2) {
                            wifiOn();
                        } else if (actSel5 == 3) {
                            wifiOff();
                        } else if (actSel5 == 4) {
                            silentVibrate();
                        } else if (actSel5 == 5) {
                            ringerOn();
                        } else if (actSel5 == 6) {
                            sendNotification(notif5);
                            Log.d(TAG, "sendNotification");
                        } else if (actSel5 == 7) {
                            uidArrays.add(recId5);
                            Collections.sort((uidArrays));
                            dialogId = uidArrays.get(0) + uidArrays.get(1);
                            Calendar c = Calendar.getInstance();
                            String dateTime = c.getTime().toString();
                            saveNewMessage(dialogId, DataHolder.getUserName(), msgTxt5, "", dateTime);

                            if (locBool5) {
                                saveLocationMessage(dialogId, DataHolder.getUserName(), locUrl5, cMapUrl5, dateTime);
                            }
                        }
                    }
                }
            }

            @Override
            public void onKeyExited(String key) {
                if (extBool5) {
                    if (key.equals(uid)) {
                        if (actSel5 == 0) {
                            blueToothOn();
                        } else if (actSel5 == 1) {
                            blueToothOff();
                        } else if (actSel5 == 2) {
                            wifiOn();
                        } else if (actSel5 == 3) {
                            wifiOff();
                        } else if (actSel5 == 4) {
                            silentVibrate();
                        } else if (actSel5 == 5) {
                            ringerOn();
                        } else if (actSel5 == 6) {
                            sendNotification(notif5);
                            Log.d(TAG, "sendNotification");
                        } else if (actSel5 == 7) {
                            uidArrays.add(recId5);
                            Collections.sort((uidArrays));
                            dialogId = uidArrays.get(0) + uidArrays.get(1);
                            Calendar c = Calendar.getInstance();
                            String dateTime = c.getTime().toString();
                            saveNewMessage(dialogId, DataHolder.getUserName(), msgTxt5, "", dateTime);

                            if (locBool5) {
                                saveLocationMessage(dialogId, DataHolder.getUserName(), locUrl5, cMapUrl5, dateTime);
                            }
                        }
                    }
                }
            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {
            }

            @Override
            public void onGeoQueryReady() {
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
            }
        });

        // Slot 6, from geofences[5]. Its notification action posts under id 0 like every other
        // caller of sendNotification, so it replaces whatever notification was posted last.
        watch(geoFire.queryAtLocation(new GeoLocation(lat6, lon6), rad6)).addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
                if (entBool6) {
                    if (key.equals(uid)) {
                        if (actSel6 == 0) {
                            blueToothOn();
                        } else if (actSel6 == 1) {
                            blueToothOff();
                        } else if (actSel6 == 2) {
                            wifiOn();
                        } else if (actSel6 == 3) {
                            wifiOff();
                        } else if (actSel6 == 4) {
                            silentVibrate();
                        } else if (actSel6 == 5) {
                            ringerOn();
                        } else if (actSel6 == 6) {
                            sendNotification(notif6);
                            Log.d(TAG, "sendNotification");
                        } else if (actSel6 == 7) {
                            uidArrays.add(recId6);
                            Collections.sort((uidArrays));
                            dialogId = uidArrays.get(0) + uidArrays.get(1);
                            Calendar c = Calendar.getInstance();
                            String dateTime = c.getTime().toString();
                            saveNewMessage(dialogId, DataHolder.getUserName(), msgTxt6, "", dateTime);

                            if (locBool6) {
                                saveLocationMessage(dialogId, DataHolder.getUserName(), locUrl6, cMapUrl6, dateTime);
                            }
                        }
                    }
                }
            }

            @Override
            public void onKeyExited(String key) {
                if (extBool6) {
                    if (key.equals(uid)) {
                        if (actSel6 == 0) {
                            blueToothOn();
                        } else if (actSel6 == 1) {
                            blueToothOff();
                        } else if (actSel6 == 2) {
                            wifiOn();
                        } else if (actSel6 == 3) {
                            wifiOff();
                        } else if (actSel6 == 4) {
                            silentVibrate();
                        } else if (actSel6 == 5) {
                            ringerOn();
                        } else if (actSel6 == 6) {
                            sendNotification(notif6);
                            Log.d(TAG, "sendNotification");
                        } else if (actSel6 == 7) {
                            uidArrays.add(recId6);
                            Collections.sort((uidArrays));
                            dialogId = uidArrays.get(0) + uidArrays.get(1);
                            Calendar c = Calendar.getInstance();
                            String dateTime = c.getTime().toString();
                            saveNewMessage(dialogId, DataHolder.getUserName(), msgTxt6, "", dateTime);

                            if (locBool6) {
                                saveLocationMessage(dialogId, DataHolder.getUserName(), locUrl6, cMapUrl6, dateTime);
                            }
                        }
                    }
                }
            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {
            }

            @Override
            public void onGeoQueryReady() {
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
            }
        });

        // Slot 7, from geofences[6]. GeoFire reports an exit only for a key it has seen inside
        // this query, so a device whose first position is outside the area triggers no exit
        // action.
        watch(geoFire.queryAtLocation(new GeoLocation(lat7, lon7), rad7)).addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
                if (entBool7) {
                    if (key.equals(uid)) {
                        if (actSel7 == 0) {
                            blueToothOn();
                        } else if (actSel7 == 1) {
                            blueToothOff();
                        } else if (actSel7 == 2) {
                            wifiOn();
                        } else if (actSel7 == 3) {
                            wifiOff();
                        } else if (actSel7 == 4) {
                            silentVibrate();
                        } else if (actSel7 == 5) {
                            ringerOn();
                        } else if (actSel7 == 6) {
                            sendNotification(notif7);
                            Log.d(TAG, "sendNotification");
                        } else if (actSel7 == 7) {
                            uidArrays.add(recId7);
                            Collections.sort((uidArrays));
                            dialogId = uidArrays.get(0) + uidArrays.get(1);
                            Calendar c = Calendar.getInstance();
                            String dateTime = c.getTime().toString();
                            saveNewMessage(dialogId, DataHolder.getUserName(), msgTxt7, "", dateTime);

                            if (locBool7) {
                                saveLocationMessage(dialogId, DataHolder.getUserName(), locUrl7, cMapUrl7, dateTime);
                            }
                        }
                    }
                }
            }

            @Override
            public void onKeyExited(String key) {
                if (extBool7) {
                    if (key.equals(uid)) {
                        if (actSel7 == 0) {
                            blueToothOn();
                        } else if (actSel7 == 1) {
                            blueToothOff();
                        } else if (actSel7 == 2) {
                            wifiOn();
                        } else if (actSel7 == 3) {
                            wifiOff();
                        } else if (actSel7 == 4) {
                            silentVibrate();
                        } else if (actSel7 == 5) {
                            ringerOn();
                        } else if (actSel7 == 6) {
                            sendNotification(notif7);
                            Log.d(TAG, "sendNotification");
                        } else if (actSel7 == 7) {
                            uidArrays.add(recId7);
                            Collections.sort((uidArrays));
                            dialogId = uidArrays.get(0) + uidArrays.get(1);
                            Calendar c = Calendar.getInstance();
                            String dateTime = c.getTime().toString();
                            saveNewMessage(dialogId, DataHolder.getUserName(), msgTxt7, "", dateTime);

                            if (locBool7) {
                                saveLocationMessage(dialogId, DataHolder.getUserName(), locUrl7, cMapUrl7, dateTime);
                            }
                        }
                    }
                }
            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {
            }

            @Override
            public void onGeoQueryReady() {
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
            }
        });

        // Slot 8, from geofences[7]. Crossings are seen only through positions this service
        // writes, so they follow the next accepted fix and its database write rather than the
        // moment the device moves.
        watch(geoFire.queryAtLocation(new GeoLocation(lat8, lon8), rad8)).addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
                if (entBool8) {
                    if (key.equals(uid)) {
                        if (actSel8 == 0) {
                            blueToothOn();
                        } else if (actSel8 == 1) {
                            blueToothOff();
                        } else if (actSel8 == 2) {
                            wifiOn();
                        } else if (actSel8 == 3) {
                            wifiOff();
                        } else if (actSel8 == 4) {
                            silentVibrate();
                        } else if (actSel8 == 5) {
                            ringerOn();
                        } else if (actSel8 == 6) {
                            sendNotification(notif8);
                            Log.d(TAG, "sendNotification");
                        } else if (actSel8 == 7) {
                            uidArrays.add(recId8);
                            Collections.sort((uidArrays));
                            dialogId = uidArrays.get(0) + uidArrays.get(1);
                            Calendar c = Calendar.getInstance();
                            String dateTime = c.getTime().toString();
                            saveNewMessage(dialogId, DataHolder.getUserName(), msgTxt8, "", dateTime);

                            if (locBool8) {
                                saveLocationMessage(dialogId, DataHolder.getUserName(), locUrl8, cMapUrl8, dateTime);
                            }
                        }
                    }
                }
            }

            @Override
            public void onKeyExited(String key) {
                if (extBool8) {
                    if (key.equals(uid)) {
                        if (actSel8 == 0) {
                            blueToothOn();
                        } else if (actSel8 == 1) {
                            blueToothOff();
                        } else if (actSel8 == 2) {
                            wifiOn();
                        } else if (actSel8 == 3) {
                            wifiOff();
                        } else if (actSel8 == 4) {
                            silentVibrate();
                        } else if (actSel8 == 5) {
                            ringerOn();
                        } else if (actSel8 == 6) {
                            sendNotification(notif8);
                            Log.d(TAG, "sendNotification");
                        } else if (actSel8 == 7) {
                            uidArrays.add(recId8);
                            Collections.sort((uidArrays));
                            dialogId = uidArrays.get(0) + uidArrays.get(1);
                            Calendar c = Calendar.getInstance();
                            String dateTime = c.getTime().toString();
                            saveNewMessage(dialogId, DataHolder.getUserName(), msgTxt8, "", dateTime);

                            if (locBool8) {
                                saveLocationMessage(dialogId, DataHolder.getUserName(), locUrl8, cMapUrl8, dateTime);
                            }
                        }
                    }
                }
            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {
            }

            @Override
            public void onGeoQueryReady() {
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
            }
        });

        // Slot 9, from geofences[8]. Entry and exit run the same actSel9 action, so silencing the
        // phone on arrival and restoring the ringer on departure takes two slots over the same
        // area, one with each flag.
        watch(geoFire.queryAtLocation(new GeoLocation(lat9, lon9), rad9)).addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
                if (entBool9) {
                    if (key.equals(uid)) {
                        if (actSel9 == 0) {
                            blueToothOn();
                        } else if (actSel9 == 1) {
                            blueToothOff();
                        } else if (actSel9 == 2) {
                            wifiOn();
                        } else if (actSel9 == 3) {
                            wifiOff();
                        } else if (actSel9 == 4) {
                            silentVibrate();
                        } else if (actSel9 == 5) {
                            ringerOn();
                        } else if (actSel9 == 6) {
                            sendNotification(notif9);
                            Log.d(TAG, "sendNotification");
                        } else if (actSel9 == 7) {
                            uidArrays.add(recId9);
                            Collections.sort((uidArrays));
                            dialogId = uidArrays.get(0) + uidArrays.get(1);
                            Calendar c = Calendar.getInstance();
                            String dateTime = c.getTime().toString();
                            saveNewMessage(dialogId, DataHolder.getUserName(), msgTxt9, "", dateTime);

                            if (locBool9) {
                                saveLocationMessage(dialogId, DataHolder.getUserName(), locUrl9, cMapUrl9, dateTime);
                            }
                        }
                    }
                }
            }

            @Override
            public void onKeyExited(String key) {
                if (extBool9) {
                    if (key.equals(uid)) {
                        if (actSel9 == 0) {
                            blueToothOn();
                        } else if (actSel9 == 1) {
                            blueToothOff();
                        } else if (actSel9 == 2) {
                            wifiOn();
                        } else if (actSel9 == 3) {
                            wifiOff();
                        } else if (actSel9 == 4) {
                            silentVibrate();
                        } else if (actSel9 == 5) {
                            ringerOn();
                        } else if (actSel9 == 6) {
                            sendNotification(notif9);
                            Log.d(TAG, "sendNotification");
                        } else if (actSel9 == 7) {
                            uidArrays.add(recId9);
                            Collections.sort((uidArrays));
                            dialogId = uidArrays.get(0) + uidArrays.get(1);
                            Calendar c = Calendar.getInstance();
                            String dateTime = c.getTime().toString();
                            saveNewMessage(dialogId, DataHolder.getUserName(), msgTxt9, "", dateTime);

                            if (locBool9) {
                                saveLocationMessage(dialogId, DataHolder.getUserName(), locUrl9, cMapUrl9, dateTime);
                            }
                        }
                    }
                }
            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {
            }

            @Override
            public void onGeoQueryReady() {
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
            }
        });

        // Slot 10, from geofences[9], the last geofence slot; an eleventh stored geofence has no
        // slot and is never watched.
        watch(geoFire.queryAtLocation(new GeoLocation(lat10, lon10), rad10)).addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
                if (entBool10) {
                    if (key.equals(uid)) {
                        if (actSel10 == 0) {
                            blueToothOn();
                        } else if (actSel10 == 1) {
                            blueToothOff();
                        } else if (actSel10 == 2) {
                            wifiOn();
                        } else if (actSel10 == 3) {
                            wifiOff();
                        } else if (actSel10 == 4) {
                            silentVibrate();
                        } else if (actSel10 == 5) {
                            ringerOn();
                        } else if (actSel10 == 6) {
                            sendNotification(notif10);
                            Log.d(TAG, "sendNotification");
                        } else if (actSel10 == 7) {
                            uidArrays.add(recId10);
                            Collections.sort((uidArrays));
                            dialogId = uidArrays.get(0) + uidArrays.get(1);
                            Calendar c = Calendar.getInstance();
                            String dateTime = c.getTime().toString();
                            saveNewMessage(dialogId, DataHolder.getUserName(), msgTxt10, "", dateTime);

                            if (locBool10) {
                                saveLocationMessage(dialogId, DataHolder.getUserName(), locUrl10, cMapUrl10, dateTime);
                            }
                        }
                    }
                }
            }

            @Override
            public void onKeyExited(String key) {
                if (extBool10) {
                    if (key.equals(uid)) {
                        if (actSel10 == 0) {
                            blueToothOn();
                        } else if (actSel10 == 1) {
                            blueToothOff();
                        } else if (actSel10 == 2) {
                            wifiOn();
                        } else if (actSel10 == 3) {
                            wifiOff();
                        } else if (actSel10 == 4) {
                            silentVibrate();
                        } else if (actSel10 == 5) {
                            ringerOn();
                        } else if (actSel10 == 6) {
                            sendNotification(notif10);
                            Log.d(TAG, "sendNotification");
                        } else if (actSel10 == 7) {
                            uidArrays.add(recId10);
                            Collections.sort((uidArrays));
                            dialogId = uidArrays.get(0) + uidArrays.get(1);
                            Calendar c = Calendar.getInstance();
                            String dateTime = c.getTime().toString();
                            saveNewMessage(dialogId, DataHolder.getUserName(), msgTxt10, "", dateTime);

                            if (locBool10) {
                                saveLocationMessage(dialogId, DataHolder.getUserName(), locUrl10, cMapUrl10, dateTime);
                            }
                        }
                    }
                }
            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {
            }

            @Override
            public void onGeoQueryReady() {
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
            }
        });

        // Notice list, stored apart from the geofences under the "geonotices" file and
        // "geonotices_" key; it is parsed before any notice query is built from it.
        String json1 = getSharedPreferences("geonotices", Context.MODE_PRIVATE)
                .getString("geonotices_", null);
        if (json1 != null) {
            geonotices = Arrays.asList(new Gson().fromJson(json1, GeoNotif[].class));
            geonotices = new ArrayList<>(geonotices);

            // The same ten-slot copy as for geofences: entry i goes into slot i+1, and the id and
            // name lists are taken as stored.
            for (int i = 0; i < geonotices.size(); i++) {
                if (i == 0) {
                    nplace1 = geonotices.get(0).getPlace();
                    nlat1 = Double.parseDouble(geonotices.get(0).getLat());
                    nlon1 = Double.parseDouble(geonotices.get(0).getLng());
                    nrad1 = geonotices.get(0).getRadius();
                    // entIds1 and entNames1 are read by the same index in the entry listener, so
                    // their lengths must match for the name lookup to stay in range.
                    entIds1 = geonotices.get(0).getEntIds();
                    entNames1 = geonotices.get(0).getEntNames();
                    extIds1 = geonotices.get(0).getExtIds();
                    extNames1 = geonotices.get(0).getExtNames();
                } else if (i == 1) {
                    nplace2 = geonotices.get(1).getPlace();
                    nlat2 = Double.parseDouble(geonotices.get(1).getLat());
                    nlon2 = Double.parseDouble(geonotices.get(1).getLng());
                    nrad2 = geonotices.get(1).getRadius();
                    entIds2 = geonotices.get(1).getEntIds();
                    entNames2 = geonotices.get(1).getEntNames();
                    extIds2 = geonotices.get(1).getExtIds();
                    extNames2 = geonotices.get(1).getExtNames();
                } else if (i == 2) {
                    nplace3 = geonotices.get(2).getPlace();
                    nlat3 = Double.parseDouble(geonotices.get(2).getLat());
                    nlon3 = Double.parseDouble(geonotices.get(2).getLng());
                    nrad3 = geonotices.get(2).getRadius();
                    entIds3 = geonotices.get(2).getEntIds();
                    entNames3 = geonotices.get(2).getEntNames();
                    extIds3 = geonotices.get(2).getExtIds();
                    extNames3 = geonotices.get(2).getExtNames();
                } else if (i == 3) {
                    nplace4 = geonotices.get(3).getPlace();
                    nlat4 = Double.parseDouble(geonotices.get(3).getLat());
                    nlon4 = Double.parseDouble(geonotices.get(3).getLng());
                    nrad4 = geonotices.get(3).getRadius();
                    entIds4 = geonotices.get(3).getEntIds();
                    entNames4 = geonotices.get(3).getEntNames();
                    extIds4 = geonotices.get(3).getExtIds();
                    extNames4 = geonotices.get(3).getExtNames();
                } else if (i == 4) {
                    nplace5 = geonotices.get(4).getPlace();
                    nlat5 = Double.parseDouble(geonotices.get(4).getLat());
                    nlon5 = Double.parseDouble(geonotices.get(4).getLng());
                    nrad5 = geonotices.get(4).getRadius();
                    entIds5 = geonotices.get(4).getEntIds();
                    entNames5 = geonotices.get(4).getEntNames();
                    extIds5 = geonotices.get(4).getExtIds();
                    extNames5 = geonotices.get(4).getExtNames();
                } else if (i == 5) {
                    nplace6 = geonotices.get(5).getPlace();
                    nlat6 = Double.parseDouble(geonotices.get(5).getLat());
                    nlon6 = Double.parseDouble(geonotices.get(5).getLng());
                    nrad6 = geonotices.get(5).getRadius();
                    entIds6 = geonotices.get(5).getEntIds();
                    entNames6 = geonotices.get(5).getEntNames();
                    extIds6 = geonotices.get(5).getExtIds();
                    extNames6 = geonotices.get(5).getExtNames();
                } else if (i == 6) {
                    nplace7 = geonotices.get(6).getPlace();
                    nlat7 = Double.parseDouble(geonotices.get(6).getLat());
                    nlon7 = Double.parseDouble(geonotices.get(6).getLng());
                    nrad7 = geonotices.get(6).getRadius();
                    entIds7 = geonotices.get(6).getEntIds();
                    entNames7 = geonotices.get(6).getEntNames();
                    extIds7 = geonotices.get(6).getExtIds();
                    extNames7 = geonotices.get(6).getExtNames();
                } else if (i == 7) {
                    nplace8 = geonotices.get(7).getPlace();
                    nlat8 = Double.parseDouble(geonotices.get(7).getLat());
                    nlon8 = Double.parseDouble(geonotices.get(7).getLng());
                    nrad8 = geonotices.get(7).getRadius();
                    entIds8 = geonotices.get(7).getEntIds();
                    entNames8 = geonotices.get(7).getEntNames();
                    extIds8 = geonotices.get(7).getExtIds();
                    extNames8 = geonotices.get(7).getExtNames();
                } else if (i == 8) {
                    nplace9 = geonotices.get(8).getPlace();
                    nlat9 = Double.parseDouble(geonotices.get(8).getLat());
                    nlon9 = Double.parseDouble(geonotices.get(8).getLng());
                    nrad9 = geonotices.get(8).getRadius();
                    entIds9 = geonotices.get(8).getEntIds();
                    entNames9 = geonotices.get(8).getEntNames();
                    extIds9 = geonotices.get(8).getExtIds();
                    extNames9 = geonotices.get(8).getExtNames();
                } else if (i == 9) {
                    nplace10 = geonotices.get(9).getPlace();
                    nlat10 = Double.parseDouble(geonotices.get(9).getLat());
                    nlon10 = Double.parseDouble(geonotices.get(9).getLng());
                    nrad10 = geonotices.get(9).getRadius();
                    entIds10 = geonotices.get(9).getEntIds();
                    entNames10 = geonotices.get(9).getEntNames();
                    extIds10 = geonotices.get(9).getExtIds();
                    extNames10 = geonotices.get(9).getExtNames();
                }
            }
        }

        // Notice slot 1 announces other users: any indexed key listed in entIds1 that enters the
        // area posts an arrival text naming that person. The check is on the list, not on uid, so
        // this user's own key counts only if listed.
        watch(geoFire.queryAtLocation(new GeoLocation(nlat1, nlon1), nrad1)).addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
                // contains filters first; the loop then finds the position to read the name from.
                if (entIds1.contains(key)) {
                    // No break: if a key appears twice, the name at its last position wins.
                    // Example: entIds1 ["a", "b", "a"] with names ["Ann", "Bo", "Al"] gives "Al"
                    // for key "a".
                    for (int i = 0; i < entIds1.size(); i++) {
                        if (entIds1.get(i).equals(key)) {
                            name = entNames1.get(i);
                        }
                    }

                    // name is a shared field, so the text is built right after the lookup.
                    // Example: name "Ann" and nplace1 "Home" give "Ann has arrived at Home".
                    String notifTxt = name + " has arrived at " + nplace1;
                    sendNotification(notifTxt);
                }
            }

            // Departures use their own id and name lists, so a person can be announced on arrival
            // only, on departure only, or on both.
            @Override
            public void onKeyExited(String key) {
                if (extIds1.contains(key)) {
                    for (int i = 0; i < extIds1.size(); i++) {
                        if (extIds1.get(i).equals(key)) {
                            name = extNames1.get(i);
                        }
                    }

                    // Example: name "Ann" and nplace1 "Home" give "Ann has left Home".
                    String notifTxt = name + " has left " + nplace1;
                    sendNotification(notifTxt);
                }
            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {
            }

            @Override
            public void onGeoQueryReady() {
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
            }
        });

        // Notice slot 2, from geonotices[1], with the same flow on the suffix-2 lists and place
        // name.
        watch(geoFire.queryAtLocation(new GeoLocation(nlat2, nlon2), nrad2)).addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
                if (entIds2.contains(key)) {
                    for (int i = 0; i < entIds2.size(); i++) {
                        if (entIds2.get(i).equals(key)) {
                            name = entNames2.get(i);
                        }
                    }

                    String notifTxt = name + " has arrived at " + nplace2;
                    sendNotification(notifTxt);
                }
            }

            @Override
            public void onKeyExited(String key) {
                if (extIds2.contains(key)) {
                    for (int i = 0; i < extIds2.size(); i++) {
                        if (extIds2.get(i).equals(key)) {
                            name = extNames2.get(i);
                        }
                    }

                    String notifTxt = name + " has left " + nplace2;
                    sendNotification(notifTxt);
                }
            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {
            }

            @Override
            public void onGeoQueryReady() {
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
            }
        });

        // Notice slot 3, from geonotices[2]. Its texts go through sendNotification, the same path
        // as geofence action 6, so a notice and a geofence notification overwrite each other under
        // id 0.
        watch(geoFire.queryAtLocation(new GeoLocation(nlat3, nlon3), nrad3)).addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
                if (entIds3.contains(key)) {
                    for (int i = 0; i < entIds3.size(); i++) {
                        if (entIds3.get(i).equals(key)) {
                            name = entNames3.get(i);
                        }
                    }

                    String notifTxt = name + " has arrived at " + nplace3;
                    sendNotification(notifTxt);
                }
            }

            @Override
            public void onKeyExited(String key) {
                if (extIds3.contains(key)) {
                    for (int i = 0; i < extIds3.size(); i++) {
                        if (extIds3.get(i).equals(key)) {
                            name = extNames3.get(i);
                        }
                    }

                    String notifTxt = name + " has left " + nplace3;
                    sendNotification(notifTxt);
                }
            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {
            }

            @Override
            public void onGeoQueryReady() {
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
            }
        });

        // Notice slot 4, from geonotices[3]. Keys are compared with the stored ids only, and
        // LocationListener writes positions under a user's uid, so a listed id matches only when
        // it equals that uid.
        watch(geoFire.queryAtLocation(new GeoLocation(nlat4, nlon4), nrad4)).addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
                if (entIds4.contains(key)) {
                    for (int i = 0; i < entIds4.size(); i++) {
                        if (entIds4.get(i).equals(key)) {
                            name = entNames4.get(i);
                        }
                    }

                    String notifTxt = name + " has arrived at " + nplace4;
                    sendNotification(notifTxt);
                }
            }

            @Override
            public void onKeyExited(String key) {
                if (extIds4.contains(key)) {
                    for (int i = 0; i < extIds4.size(); i++) {
                        if (extIds4.get(i).equals(key)) {
                            name = extNames4.get(i);
                        }
                    }

                    String notifTxt = name + " has left " + nplace4;
                    sendNotification(notifTxt);
                }
            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {
            }

            @Override
            public void onGeoQueryReady() {
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
            }
        });

        // Notice slot 5, from geonotices[4]. GeoFire reports keys already inside on first load, so
        // a listed person already in the area produces an arrival text each time the service
        // starts.
        watch(geoFire.queryAtLocation(new GeoLocation(nlat5, nlon5), nrad5)).addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
                if (entIds5.contains(key)) {
                    for (int i = 0; i < entIds5.size(); i++) {
                        if (entIds5.get(i).equals(key)) {
                            name = entNames5.get(i);
                        }
                    }

                    String notifTxt = name + " has arrived at " + nplace5;
                    sendNotification(notifTxt);
                }
            }

            @Override
            public void onKeyExited(String key) {
                if (extIds5.contains(key)) {
                    for (int i = 0; i < extIds5.size(); i++) {
                        if (extIds5.get(i).equals(key)) {
                            name = extNames5.get(i);
                        }
                    }

                    String notifTxt = name + " has left " + nplace5;
                    sendNotification(notifTxt);
                }
            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {
            }

            @Override
            public void onGeoQueryReady() {
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
            }
        });

        // Notice slot 6, from geonotices[5]; nrad6 is read in kilometres like the geofence radii.
        watch(geoFire.queryAtLocation(new GeoLocation(nlat6, nlon6), nrad6)).addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
                if (entIds6.contains(key)) {
                    for (int i = 0; i < entIds6.size(); i++) {
                        if (entIds6.get(i).equals(key)) {
                            name = entNames6.get(i);
                        }
                    }

                    String notifTxt = name + " has arrived at " + nplace6;
                    sendNotification(notifTxt);
                }
            }

            @Override
            public void onKeyExited(String key) {
                if (extIds6.contains(key)) {
                    for (int i = 0; i < extIds6.size(); i++) {
                        if (extIds6.get(i).equals(key)) {
                            name = extNames6.get(i);
                        }
                    }

                    String notifTxt = name + " has left " + nplace6;
                    sendNotification(notifTxt);
                }
            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {
            }

            @Override
            public void onGeoQueryReady() {
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
            }
        });

        // Notice slot 7, from geonotices[6]. Exits are reported only for keys that entered during
        // this query's life, so a person who left while the service was stopped gets no departure
        // text.
        watch(geoFire.queryAtLocation(new GeoLocation(nlat7, nlon7), nrad7)).addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
                if (entIds7.contains(key)) {
                    for (int i = 0; i < entIds7.size(); i++) {
                        if (entIds7.get(i).equals(key)) {
                            name = entNames7.get(i);
                        }
                    }

                    String notifTxt = name + " has arrived at " + nplace7;
                    sendNotification(notifTxt);
                }
            }

            @Override
            public void onKeyExited(String key) {
                if (extIds7.contains(key)) {
                    for (int i = 0; i < extIds7.size(); i++) {
                        if (extIds7.get(i).equals(key)) {
                            name = extNames7.get(i);
                        }
                    }

                    String notifTxt = name + " has left " + nplace7;
                    sendNotification(notifTxt);
                }
            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {
            }

            @Override
            public void onGeoQueryReady() {
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
            }
        });

        // Notice slot 8, from geonotices[7]; movement inside the area, the ready event and query
        // errors are ignored here as in every other slot.
        watch(geoFire.queryAtLocation(new GeoLocation(nlat8, nlon8), nrad8)).addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
                if (entIds8.contains(key)) {
                    for (int i = 0; i < entIds8.size(); i++) {
                        if (entIds8.get(i).equals(key)) {
                            name = entNames8.get(i);
                        }
                    }

                    String notifTxt = name + " has arrived at " + nplace8;
                    sendNotification(notifTxt);
                }
            }

            @Override
            public void onKeyExited(String key) {
                if (extIds8.contains(key)) {
                    for (int i = 0; i < extIds8.size(); i++) {
                        if (extIds8.get(i).equals(key)) {
                            name = extNames8.get(i);
                        }
                    }

                    String notifTxt = name + " has left " + nplace8;
                    sendNotification(notifTxt);
                }
            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {
            }

            @Override
            public void onGeoQueryReady() {
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
            }
        });

        // Notice slot 9, from geonotices[8]. The arrival and departure wording is fixed English
        // text built in the listener, not taken from string resources.
        watch(geoFire.queryAtLocation(new GeoLocation(nlat9, nlon9), nrad9)).addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
                if (entIds9.contains(key)) {
                    for (int i = 0; i < entIds9.size(); i++) {
                        if (entIds9.get(i).equals(key)) {
                            name = entNames9.get(i);
                        }
                    }

                    String notifTxt = name + " has arrived at " + nplace9;
                    sendNotification(notifTxt);
                }
            }

            @Override
            public void onKeyExited(String key) {
                if (extIds9.contains(key)) {
                    for (int i = 0; i < extIds9.size(); i++) {
                        if (extIds9.get(i).equals(key)) {
                            name = extNames9.get(i);
                        }
                    }

                    String notifTxt = name + " has left " + nplace9;
                    sendNotification(notifTxt);
                }
            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {
            }

            @Override
            public void onGeoQueryReady() {
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
            }
        });

        // Notice slot 10, the last. entIds10 and extIds10 start as empty lists, so with fewer than
        // ten stored notices this slot's contains checks find nothing.
        watch(geoFire.queryAtLocation(new GeoLocation(nlat10, nlon10), nrad10)).addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
                if (entIds10.contains(key)) {
                    for (int i = 0; i < entIds10.size(); i++) {
                        if (entIds10.get(i).equals(key)) {
                            name = entNames10.get(i);
                        }
                    }

                    String notifTxt = name + " has arrived at " + nplace10;
                    sendNotification(notifTxt);
                }
            }

            @Override
            public void onKeyExited(String key) {
                if (extIds10.contains(key)) {
                    for (int i = 0; i < extIds10.size(); i++) {
                        if (extIds10.get(i).equals(key)) {
                            name = extNames10.get(i);
                        }
                    }

                    String notifTxt = name + " has left " + nplace10;
                    sendNotification(notifTxt);
                }
            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {
            }

            @Override
            public void onGeoQueryReady() {
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
            }
        });
    }

    /**
     * Posts a notification that opens MainActivity when tapped; every call uses id 0, so a new
     * text replaces the previous one instead of stacking.
     */
    private void sendNotification(String notifTxt) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(getBaseContext().NOTIFICATION_SERVICE);
        // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity at the top and delivers the
        // intent to it instead of starting another copy.
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call share one PendingIntent,
        // updated in place.
        PendingIntent intent =
                PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        //Build Notification
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getApplicationContext(), "nofication_001")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(getResources().getString(R.string.Notification_Title))
                        .setContentText(notifTxt)
                        .setContentIntent(intent)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(notifTxt))
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setAutoCancel(true);

        // Android O and later need a notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later this channel id replaces the one given to the builder; below
            // O, channel ids are ignored.
            String NOTIFICATION_CHANNEL_ID = "GEO_CHANNEL_ID";
            String channelName = "Geofence Notification";
            // On O and later the channel's IMPORTANCE_DEFAULT governs how the notification
            // appears; setPriority(PRIORITY_HIGH) applies only below O.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
            // Creating a channel whose id already exists does not duplicate it, so this runs on
            // every notification.
            mNotificationManager.createNotificationChannel(notificationChannel);
            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }

        mNotificationManager.notify(0, mBuilder.build());
    }

    /**
     * Returns null, so a bindService call on this service gets no IBinder; its work runs from
     * onCreate and the listeners made there.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The geofence screens stop the service and start it again after an edit: the old
        // queries end here, and the next onCreate makes them anew.
        for (GeoQuery query : geoQueries) {
            // Detaches the listeners from each query so the old queries stop reporting; otherwise
            // they would keep acting alongside the ones the next onCreate makes.
            query.removeAllListeners();
        }
        if (mLocationManager != null) {
            try {
                // Any failure while removing updates is dropped so that onDestroy completes.
                mLocationManager.removeUpdates(mLocationListener);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Fetches the LocationManager from the application context only while the field is null, so
     * later calls keep the same manager.
     */
    private void initializeLocationManager() {
        Log.e(TAG, "initializeLocationManager - LOCATION_INTERVAL: " + LOCATION_INTERVAL + " LOCATION_DISTANCE: " + LOCATION_DISTANCE);
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }

    // Notification for running the service in the foreground
    private Notification getNotification() {
        // Creates channel "channel_01" and builds a notification that has only the app icon;
        // NotificationChannel and this two-argument Notification.Builder exist from Android O, API
        // 26.
        final String NOTIFICATION_CHANNEL_ID = "channel_01";

        String channelName = "My Channel";
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(channel);
        Notification.Builder builder = new Notification.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true);
        return builder.build();
    }

    /**
     * Asks the default adapter to turn on; enable returns before Bluetooth is actually on, and its
     * result is not used.
     */
    private void blueToothOn() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mBluetoothAdapter.enable();
    }

    /**
     * Disables only when currently enabled, so an exit while Bluetooth is already off does
     * nothing.
     */
    private void blueToothOff() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.disable();
        }
    }

    /**
     * Switches to normal ringing first and then raises the ring stream to its maximum;
     * FLAG_SHOW_UI shows the volume panel and FLAG_PLAY_SOUND plays a sample tone.
     */
    private void ringerOn() {
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume( AudioManager.STREAM_RING );
        audio.setRingerMode( AudioManager.RINGER_MODE_NORMAL );
        audio.setStreamVolume( AudioManager.STREAM_RING, max, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND );
    }

    /**
     * The phone stops ringing but keeps vibrating; ring volume is left as it is.
     */
    private void silentVibrate() {
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode( AudioManager.RINGER_MODE_VIBRATE );
    }

    /**
     * Full silent mode, without the vibration that silentVibrate keeps.
     */
    private void ringerOff() {
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode( AudioManager.RINGER_MODE_SILENT );
    }

    /**
     * Uses the application context's WifiManager; setWifiEnabled returns a boolean that is not
     * used.
     */
    private void wifiOn() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
    }

    /**
     * Same manager lookup as wifiOn, asking for Wi-Fi off; the result is again not used.
     */
    private void wifiOff() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(false);
    }

    /**
     * Writes one text message under a new key in "Messages" and refreshes the dialog's summary in
     * "Dialogs". Each field is its own setValue write rather than a single map update.
     */
    private void saveNewMessage(String dialogId, String senderName, String newMessageText, String translatedText, String dateTime) {
        // push().getKey() makes a unique, time-ordered key on the device without writing anything.
        rid = mDatabase.push().getKey();

        DatabaseReference mRef = mDatabase.child("Messages").child(rid);
        mRef.child("dialogId").setValue(dialogId);
        mRef.child("senderId").setValue(senderId);
        // The chats read a direct message by an empty groupId and its receiver, the pair's other id.
        // The pair is then done with, so the next message starts again from this user alone.
        receiverId = uidArrays.get(0).equals(senderId) ? uidArrays.get(1) : uidArrays.get(0);
        // Example: uidArrays ["k9", "m2"] with senderId "m2" gives receiverId "k9", and removing
        // it leaves ["m2"]. If the recipient equals this user, the list is ["m2", "m2"],
        // receiverId is "m2" and remove drops one copy, again leaving ["m2"].
        uidArrays.remove(receiverId);
        mRef.child("groupId").setValue("");
        mRef.child("receiverId").setValue(receiverId);
        mRef.child("text").setValue(newMessageText);
        mRef.child("translatedText").setValue(translatedText);
        // isRead starts false on both the message and the dialog so the receiver sees them as
        // unread.
        mRef.child("isRead").setValue(false);
        mRef.child("dateTime").setValue(dateTime);

        // The summary is keyed by the sorted-pair id, so both participants read one shared record.
        DatabaseReference nRef = mDatabase.child("Dialogs").child(dialogId);
        nRef.child("lastMessageSenderName").setValue(senderName);
        nRef.child("lastMessageText").setValue(newMessageText);
        nRef.child("lastMessageDate").setValue(dateTime);
        // Media preview fields are blanked so the summary reflects a text message.
        nRef.child("lastMessageImage").setValue("");
        nRef.child("lastMessageVideo").setValue("");
        nRef.child("lastMessageVoice").setValue("");
        nRef.child("lastMessageLocation").setValue("");
        nRef.child("lastMessageDocument").setValue("");
        nRef.child("isRead").setValue(false);
    }

    /**
     * Writes a second message in the same dialog holding only the location links. It reuses the
     * receiverId field left by saveNewMessage rather than computing one, so it must follow that
     * call.
     */
    private void saveLocationMessage(String dialogId, String senderName, String locUrl, String mapUrl, String dateTime) {

        // A new key, so the text and the location message are separate records; rid ends up
        // holding this one.
        rid = mDatabase.push().getKey();

        DatabaseReference mRef = mDatabase.child("Messages").child(rid);
        mRef.child("dialogId").setValue(dialogId);
        mRef.child("senderId").setValue(senderId);
        mRef.child("groupId").setValue("");
        mRef.child("receiverId").setValue(receiverId);
        mRef.child("locationUrl").setValue(locUrl);
        mRef.child("mapImageUrl").setValue(mapUrl);
        mRef.child("isRead").setValue(false);
        mRef.child("dateTime").setValue(dateTime);

        DatabaseReference nRef = mDatabase.child("Dialogs").child(dialogId);
        nRef.child("lastMessageSenderName").setValue(senderName);
        nRef.child("lastMessageImage").setValue("");
        nRef.child("lastMessageVideo").setValue("");
        nRef.child("lastMessageVoice").setValue("");
        // The summary now shows the location and blanks lastMessageText, replacing the text
        // preview written just before.
        nRef.child("lastMessageLocation").setValue(locUrl);
        nRef.child("lastMessageDate").setValue(dateTime);
        nRef.child("lastMessageText").setValue("");
        nRef.child("isRead").setValue(false);
    }


    /**
     * Gives a bound client the running service instance for direct calls.
     */
    public class LocationServiceBinder extends Binder {
        public MyLocationService getService() {
            return MyLocationService.this;
        }
    }

    /**
     * Shares its simple name with the platform interface it implements, hence the fully qualified
     * name after implements. It writes each fix into GeoFire, which is what makes the geofence
     * queries in onCreate fire.
     */
    private class LocationListener implements android.location.LocationListener {

        /**
         * Only seeds mlastLocation with an empty Location labelled by the provider name.
         */
        public LocationListener(String provider) {
            mlastLocation = new Location(provider);
        }

        @Override
        public void onLocationChanged(Location location) {
            // Each fix overwrites mLatitude and mLongitude and is written under uid; GeoFire then
            // works out which queries the key entered or left and calls their listeners.
            mLatitude = location.getLatitude();
            mLongitude = location.getLongitude();
            // The completion callback does nothing, so a failed write goes unreported.
            geoFire.setLocation(uid, new GeoLocation(mLatitude, mLongitude), new GeoFire.CompletionListener() {
                @Override
                public void onComplete(String key, DatabaseError error) {

                }
            });
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            // Replaces mlastLocation with a blank Location naming the re-enabled provider.
            mlastLocation = new Location(provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    /**
     * Assigned in onCreate before updates are requested; onDestroy passes the same object to
     * removeUpdates.
     */
    private LocationListener mLocationListener;
}
