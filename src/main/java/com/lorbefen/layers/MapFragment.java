package com.lorbefen.layers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;
import com.lorbefen.layers.model.DataHolder;
import com.lorbefen.layers.model.MyNet;
import com.lorbefen.layers.model.Place;
import com.lorbefen.layers.model.PlaceInfo;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.location.places.PlaceDetectionClient;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so all 34 category buttons share the onClick switch. googleMap
 * stays null until the map-ready callback runs, so showPlacesIcons, hidePlacesIcons, setLocation
 * and the autocomplete result handler need the map to be ready first.
 */
public class MapFragment extends Fragment implements View.OnClickListener {

    protected String TAG = MapFragment.class.getSimpleName();

    protected GeoDataClient mGeoDataClient;
    protected PlaceDetectionClient mPlaceDetectionClient;
    private static final LatLngBounds LAT_LNG_BOUNDS = new LatLngBounds(
            new LatLng(-40, -168), new LatLng(71, 136));

    private int REQUEST_FINE_LOCATION = 1234;
    private long UPDATE_INTERVAL =  10000;  /* 10 secs */
    private long FASTEST_INTERVAL = 2000; /* 2 sec */

    private static final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    private static final int LOCATION_PERMISSION_ID = 1001;

    private PendingIntent mRequestMyServicePI;

    private LocationRequest mLocationRequest;
    private MarkerOptions markerOptions;

    /**
     * Current device position. Both values stay 0.0 until the first fix, so a category search made
     * before then sends location=0.0,0.0. The fix handlers, the nearby-search URL, the GeoFire
     * query centre and the detail intent all read these same two fields.
     */
    public double wayLatitude = 0.0, wayLongitude = 0.0;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    private FusedLocationProviderClient mFusedLocationClient;
    private LatLng myLocation;
    /**
     * Filled from DataHolder in setLocation. onKeyMoved compares keys with userId to tell the
     * user's own GeoFire entry from a member's, and that comparison matches nothing until
     * setLocation has run.
     */
    private String userId, userImage, userName;
    private int locationRequestCode = 1000;

    /**
     * Set in onMapReady; every marker, clear and camera call in this class goes through it.
     */
    private GoogleMap googleMap;
    private GoogleMap mMap;
    private MapView mMapView;
    public Marker gMarker;
    public Marker iMarker;
    public String gName, gAddress;
    private HorizontalScrollView placesHSV;

    /**
     * Avatar markers keyed by user id or GeoFire key. setLocation stores the user's own marker
     * under userId and the member listeners store each member's under its key, so onKeyMoved can
     * find and remove the marker it is about to redraw.
     */
    private HashMap<String, Marker> mHashMap = new HashMap<>();
    /**
     * Maps each place-result marker to its place id and is filled by ParserTask. In place mode the
     * info-window listener looks the tapped marker up here to get the id for the details request.
     */
    private HashMap<Marker, String> nHashMap = new HashMap<>();

    /**
     * Label of the category of the latest result set, set by ParserTask from selectedPosition. It
     * keeps its earlier value when a search returns no results, because the loop that sets it does
     * not run.
     */
    public static String ListName;
    public ArrayList<MyNet> groupMembers = new ArrayList<>();
    private GeoFire geoFire;
    private GeoQuery geoQuery;
    private DatabaseReference ref;
    public ArrayList<MyNet> sharedGroupMembers = new ArrayList<>();
    /**
     * Chooses between continuous updates (true) and a single fix (false). getLocation, the
     * location callback and onRequestPermissionsResult all branch on it.
     */
    private boolean isContinue = false;
    /**
     * The open search dialog. In member mode the address field's click listener dismisses it
     * before launching autocomplete.
     */
    private Dialog sDialog;
    /**
     * Index of the chosen category in placeTypes: 1 to 34 as set by onClick, or 0 before any
     * button is tapped. The keyword search refuses to run while it is 0, and ParserTask reads it
     * to pick icons and ListName.
     */
    private int selectedPosition = 0;
    /**
     * Keyword text added to the nearby-search URL. It is "" until a keyword search is made, and a
     * category button clears it, so the keyword refines only the search it is typed for.
     */
    public String refinedSearch = "";

    /**
     * Loaded from R.array.place_type. onClick indexes it up to 34, so the array needs at least 35
     * entries; no button ever sends entry 0.
     */
    public String[] placeTypes;
    private EditText location_et;
    private RadioGroup glocRG;
    private RadioButton localSearchButton, globalSearchButton;
    /**
     * Kept as fields so the scope chosen on the radio buttons carries over from one search dialog
     * to the next. Local scope passes countryCode to the autocomplete intent.
     */
    private boolean localBool = true, globalBool = false;
    /**
     * Country code from the latest successful reverse geocode; null until one succeeds.
     */
    private String countryCode = null;
    private int TYPE_FILTER_REGIONS = 4, TYPE_COUNTRY = 1005;
    /**
     * Results of the latest category search as Place objects, cleared and refilled by ParserTask.
     * The list is static, so it outlives this fragment instance.
     */
    public static List<Place> mPlaces = new ArrayList<>();
    /**
     * True while the category bar is shown (place mode). It decides how addressSearch builds its
     * dialog and where the info-window listener takes the place id from.
     */
    private boolean placeBool = false;

    /**
     * Details of the place whose info window was tapped. The listener fills name, vicinity, lat,
     * lng and placeid, DetailTask fills the rest, and DetailTask's onPostExecute sends them all in
     * one intent.
     */
    private String name, vicinity, type, address, phone, website, openingHrs, lat, lng, detailURL, placeid;

    /**
     * One inflated marker layout that is reused to render every avatar; getMarkerBitmapFromView
     * swaps in each avatar and draws the layout into a new bitmap.
     */
    private View mCustomMarkerView;
    private ImageView mMarkerImageView;

    private ImageButton busIb, subwayIb, taxiIb, gasIb, parkingIb, airportsIb, eateriesIb,
            cafesIb, bakeriesIb, atmsIb, postsIb, moviesIb, barsIb, librariesIb, gymsIb, bowlingIb,
            stadiumsIb, beautyIb, pharmaciesIb, doctorsIb, dentistsIb, lodgingIb,
            schoolsIb, storesIb, martsIb, deptIb, booksIb, mallsIb, parksIb, zoosIb,
            museumsIb, casinosIb, policeIb, firemenIb;
    private PlacesClient placesClient;
    private int AUTOCOMPLETE_REQUEST_CODE = 1;
    /**
     * Place picked in autocomplete. In member mode the locator marker that onActivityResult adds
     * is the marker with a snippet, and the info-window listener takes its id from here.
     */
    private PlaceInfo mPlace;
    
    /**
     * Coordinates of the last autocomplete pick, used for its marker and for the camera move.
     */
    double mLatitude = 0.0, mLongitude = 0.0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        placesHSV = view.findViewById(R.id.placesSV);

        // Each of the 34 category buttons routes to onClick, which maps the button's id to a
        // position in placeTypes.
        busIb = view.findViewById(R.id.busIb);
        busIb.setOnClickListener(this);
        subwayIb = view.findViewById(R.id.subwayIb);
        subwayIb.setOnClickListener(this);
        taxiIb = view.findViewById(R.id.taxiIb);
        taxiIb.setOnClickListener(this);
        gasIb = view.findViewById(R.id.gasIb);
        gasIb.setOnClickListener(this);
        parkingIb = view.findViewById(R.id.parkingIb);
        parkingIb.setOnClickListener(this);
        airportsIb = view.findViewById(R.id.airportsIb);
        airportsIb.setOnClickListener(this);
        eateriesIb = view.findViewById(R.id.eateriesIb);
        eateriesIb.setOnClickListener(this);
        cafesIb = view.findViewById(R.id.cafesIb);
        cafesIb.setOnClickListener(this);
        bakeriesIb = view.findViewById(R.id.bakeriesIb);
        bakeriesIb.setOnClickListener(this);
        atmsIb = view.findViewById(R.id.atmsIb);
        atmsIb.setOnClickListener(this);
        postsIb = view.findViewById(R.id.postsIb);
        postsIb.setOnClickListener(this);
        moviesIb = view.findViewById(R.id.moviesIb);
        moviesIb.setOnClickListener(this);
        barsIb = view.findViewById(R.id.barsIb);
        barsIb.setOnClickListener(this);
        librariesIb = view.findViewById(R.id.librariesIb);
        librariesIb.setOnClickListener(this);
        gymsIb = view.findViewById(R.id.gymsIb);
        gymsIb.setOnClickListener(this);
        bowlingIb = view.findViewById(R.id.bowlingIb);
        bowlingIb.setOnClickListener(this);
        stadiumsIb = view.findViewById(R.id.stadiumsIb);
        stadiumsIb.setOnClickListener(this);
        beautyIb = view.findViewById(R.id.beautyIb);
        beautyIb.setOnClickListener(this);
        pharmaciesIb = view.findViewById(R.id.pharmaciesIb);
        pharmaciesIb.setOnClickListener(this);
        doctorsIb = view.findViewById(R.id.doctorsIb);
        doctorsIb.setOnClickListener(this);
        dentistsIb = view.findViewById(R.id.dentistsIb);
        dentistsIb.setOnClickListener(this);
        lodgingIb = view.findViewById(R.id.lodgingIb);
        lodgingIb.setOnClickListener(this);
        schoolsIb = view.findViewById(R.id.schoolsIb);
        schoolsIb.setOnClickListener(this);
        storesIb = view.findViewById(R.id.storesIb);
        storesIb.setOnClickListener(this);
        martsIb = view.findViewById(R.id.martsIb);
        martsIb.setOnClickListener(this);
        deptIb = view.findViewById(R.id.deptIb);
        deptIb.setOnClickListener(this);
        booksIb = view.findViewById(R.id.booksIb);
        booksIb.setOnClickListener(this);
        mallsIb = view.findViewById(R.id.mallsIb);
        mallsIb.setOnClickListener(this);
        parksIb = view.findViewById(R.id.parksIb);
        parksIb.setOnClickListener(this);
        zoosIb = view.findViewById(R.id.zoosIb);
        zoosIb.setOnClickListener(this);
        museumsIb = view.findViewById(R.id.museumsIb);
        museumsIb.setOnClickListener(this);
        casinosIb = view.findViewById(R.id.casinosIb);
        casinosIb.setOnClickListener(this);
        policeIb = view.findViewById(R.id.policeIb);
        policeIb.setOnClickListener(this);
        firemenIb = view.findViewById(R.id.firemenIb);
        firemenIb.setOnClickListener(this);
        
        placeTypes = getResources().getStringArray(R.array.place_type);
        mGeoDataClient = Places.getGeoDataClient(getContext(), null);
        mPlaceDetectionClient = Places.getPlaceDetectionClient(getContext(), null);
        // Taken from DataHolder once, when the view is created. The fix handlers check it for null
        // before calling showMembers.
        sharedGroupMembers = DataHolder.getSharedGroupMembers();

        // The custom marker layout is inflated with no parent, so it is never attached to a
        // window; getMarkerBitmapFromView measures and draws it by hand.
        LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mCustomMarkerView = mInflater.inflate(R.layout.view_custom_marker, null);
        mMarkerImageView = (ImageView) mCustomMarkerView.findViewById(R.id.profile_image);

        // The Places SDK must be initialized before addressSearch builds an autocomplete intent.
        initPlaces();
        mMapView = view.findViewById(R.id.mapView);
        // MapView needs the host's lifecycle calls forwarded by hand (onResume, onPause,
        // onDestroyView and onLowMemory below).
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {
                // googleMap is set before getLocation runs because the fix handlers move the
                // camera and add markers through it.
                googleMap = mMap;
                // The position is asked for once the map is there to show it.
                getLocation();

                googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        // Member and own-position markers have no snippet and are no place.
                        if (marker.getSnippet() == null) {
                            return;
                        }
                        // The tapped marker's title, snippet and position are saved in fields
                        // because DetailTask builds the detail intent from them once its download
                        // finishes.
                        name = marker.getTitle().toString();
                        vicinity = marker.getSnippet().toString();
                        lat = String.valueOf(marker.getPosition().latitude);
                        lng = String.valueOf(marker.getPosition().longitude);

                        // In place mode the id comes from nHashMap for the tapped result marker;
                        // otherwise it comes from mPlace, the autocomplete pick.
                        if(placeBool) {
                            placeid = nHashMap.get(marker);
                            retrieveDetails();
                        } else {
                            placeid = mPlace.getId();
                            retrieveDetails();
                        }
                    }
                });

                if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                            LOCATION_PERMISSION_ID);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        ContextCompat.checkSelfPermission(getContext(),
                                Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getContext(),
                        android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                    return;
                }
            }
        });

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        locationRequest = LocationRequest.create();
        // High accuracy, with updates every 10 s and at most every 5 s. These settings govern both
        // continuous mode and the fallback request made when no cached fix exists.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10 * 1000);        // 10 seconds, in milliseconds
        locationRequest.setFastestInterval(5 * 1000);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                // Like the getLastLocation path in getLocation, a fix moves the camera, looks up the
                // country and shows members.
                for (Location location : locationResult.getLocations()) {
                    if (location != null) {
                        wayLatitude = location.getLatitude();
                        wayLongitude = location.getLongitude();
                        // A one-shot request stops listening after the first fix
                        if (!isContinue && mFusedLocationClient != null) {
                            mFusedLocationClient.removeLocationUpdates(locationCallback);
                        }
                        getAddress(wayLatitude, wayLongitude);
                        setLocation();
                        if (sharedGroupMembers != null) {
                            showMembers();
                        }
                    }
                }
            }
        };
        Intent i = new Intent(getActivity(), MyLocationService.class);
        getActivity().startService(i);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The listeners come off before the map is destroyed, so a late GeoFire event cannot add
        // markers to a destroyed map.
        if (geoQuery != null) {
            geoQuery.removeAllListeners();
        }
        mMapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    /**
     * Initializes the Places SDK with the key from R.string.places_api_key and creates the client;
     * Autocomplete intents need the SDK initialized.
     */
    private void initPlaces() {
        com.google.android.libraries.places.api.Places.initialize(getContext(), getString(R.string.places_api_key));
        placesClient = com.google.android.libraries.places.api.Places.createClient(getContext());
    }

    /**
     * Enters place mode: shows the category bar and clears every marker, avatars included. Only
     * the own-position locator stays until a category is tapped. googleMap must be set.
     */
    public void showPlacesIcons() {
        placeBool = true;
        placesHSV.setVisibility(View.VISIBLE);
        googleMap.clear();
        myLocationMarker();
    }

    /**
     * Returns to member mode. Clearing drops the place results and any autocomplete marker;
     * setLocation then redraws the user's avatar and recenters, and showMembers starts a fresh
     * query, which reports members already inside the radius again so they are redrawn.
     */
    public void hidePlacesIcons() {
        placeBool = false;
        placesHSV.setVisibility(View.GONE);
        googleMap.clear();
        setLocation();
        showMembers();
    }

    private void startLocationService() {

        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    locationRequestCode);
        }
    }

    /**
     * Without either location permission it only requests both under locationRequestCode, and the
     * fix then comes through onRequestPermissionsResult. With either one granted it subscribes to
     * updates or reads the cached last location, falling back to a one-shot update request when
     * there is none.
     */
    private void getLocation() {
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    locationRequestCode);
        } else {
            if (isContinue) {
                // Continuous mode keeps the callback subscribed, so every update recenters the map
                // and restarts the member query.
                mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
            } else {
                // The listener is tied to the activity, so the Tasks API drops it when the
                // activity stops.
                mFusedLocationClient.getLastLocation().addOnSuccessListener(getActivity(), location -> {
                    if (location != null) {
                        wayLatitude = location.getLatitude();
                        wayLongitude = location.getLongitude();
                        // getAddress runs first so countryCode is ready for a later local
                        // autocomplete. setLocation then centers the map and draws the avatar, and
                        // showMembers centers the member query on the same point.
                        getAddress(wayLatitude, wayLongitude);
                        setLocation();
                        if (sharedGroupMembers != null) {
                            showMembers();
                        }
                    } else {
                        // No cached fix exists. The callback takes the first update as above and
                        // then stops listening, because isContinue is false.
                        mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                    }
                });
            }
        }
    }

    /**
     * Centers the camera at zoom 18 on the current fix and adds the user's avatar marker. The
     * marker appears only when Glide delivers a bitmap, so it lands after the camera move; it is
     * stored under userId in mHashMap.
     */
    private void setLocation() {
        LatLng myLocation = new LatLng(wayLatitude, wayLongitude);
        CameraUpdate center = CameraUpdateFactory.newLatLngZoom(myLocation, 18);
        googleMap.moveCamera(center);
        userName = DataHolder.getUserName();
        userImage = DataHolder.getUserImage();
        userId = DataHolder.getUid();
        // error() swaps in the placeholder avatar when userImage fails to load, so a marker is
        // drawn either way.
        Glide.with(getActivity())
                .asBitmap()
                .load(userImage)
                .error(Glide.with(getActivity()).asBitmap().load(R.drawable.avatar_placeholder))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        // Anchor (0.5, 0.5) puts the centre of the round avatar on the position
                        // instead of hanging it above the point like a pin.
                        Marker marker = googleMap.addMarker(new MarkerOptions()
                                .anchor(0.5f, 0.5f)
                                .position(myLocation)
                                .title(userName));
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(mCustomMarkerView, bitmap)));
                        mHashMap.put(userId, marker);
                    }
                });
    }

    /**
     * Reverse-geocodes to a single result and keeps its country code, both in countryCode and in
     * the private countryCode preferences under countryCode_. An empty result or an IOException
     * leaves the earlier value in place. commit writes synchronously, unlike apply.
     */
    public void getAddress(double lat, double lng){
        Geocoder geocoder = new Geocoder(getContext(), Locale.getDefault());
        try{
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
            if (addresses == null || addresses.isEmpty()) {
                return;
            }
            Address firstAddress = addresses.get(0);
            countryCode = firstAddress.getCountryCode();
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("countryCode", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("countryCode_", countryCode);
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Shows the current location of group members near the user
    private void showMembers() {
        // Each call builds a GeoFire on the Location node and queries a radius of 50 around the
        // current fix; GeoFire takes radii in kilometres.
        ref = FirebaseDatabase.getInstance().getReference("Location");
        geoFire = new GeoFire(ref);
        // Every call registers a new query and listener in place of the last one, which
        // onDestroyView also ends.
        if (geoQuery != null) {
            geoQuery.removeAllListeners();
        }
        (geoQuery = geoFire.queryAtLocation(new GeoLocation(wayLatitude, wayLongitude), 50))
                .addGeoQueryEventListener(new GeoQueryEventListener() {
                    @Override
                    public void onKeyEntered(String key, GeoLocation location) {

                        // Each key is checked against every member with a linear scan. Only a key
                        // that matches a shared member's id gets a marker here, and any other key
                        // draws nothing.
                        for (int i = 0; i < sharedGroupMembers.size(); i++) {
                            if (sharedGroupMembers.get(i).getMemberId().equals(key)) {
                                String name = sharedGroupMembers.get(i).getMemberName();
                                String image = sharedGroupMembers.get(i).getMemberImage();
                                Double lat = location.latitude;
                                Double lon = location.longitude;
                                LatLng coordinate = new LatLng(lat, lon);
                                // Drawing is skipped when no map is set.
                                if (googleMap != null) {

                                    // The marker is added when the avatar bitmap arrives, or the
                                    // placeholder on failure, and is saved under the GeoFire key
                                    // so onKeyMoved can replace it.
                                    Glide.with(getActivity())
                                            .asBitmap()
                                            .load(image)
                                            .error(Glide.with(getActivity()).asBitmap().load(R.drawable.avatar_placeholder))
                                            .into(new SimpleTarget<Bitmap>() {
                                                @Override
                                                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                                    Marker marker = googleMap.addMarker(new MarkerOptions()
                                                            .anchor(0.5f, 0.5f)
                                                            .position(coordinate)
                                                            .title(name));
                                                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(mCustomMarkerView, bitmap)));
                                                    mHashMap.put(key, marker);
                                                }
                                            });
                                }
                            }
                        }
                    }
                    @Override
                    public void onKeyExited(String key) {
                    }
                    @Override
                    public void onKeyMoved(String key, GeoLocation location) {
                        // A move redraws the marker instead of repositioning it. The old marker is
                        // removed and forgotten at once, and the new one is added when its avatar
                        // loads, so the member is briefly unmarked.
                        Double lat = location.latitude;
                        Double lon = location.longitude;
                        LatLng coordinate = new LatLng(lat, lon);
                        for (int i = 0; i < sharedGroupMembers.size(); i++) {
                            if (sharedGroupMembers.get(i).getMemberId().equals(key)) {
                                String name = sharedGroupMembers.get(i).getMemberName();
                                String image = sharedGroupMembers.get(i).getMemberImage();
                                Marker oldMarker = mHashMap.get(key);
                                if (oldMarker != null) {
                                    oldMarker.remove();
                                }
                                mHashMap.remove(key);
                                if (googleMap != null) {
                                    Glide.with(getActivity())
                                            .asBitmap()
                                            .load(image)
                                            .error(Glide.with(getActivity()).asBitmap().load(R.drawable.avatar_placeholder))
                                            .into(new SimpleTarget<Bitmap>() {
                                                @Override
                                                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                                    Marker marker = googleMap.addMarker(new MarkerOptions()
                                                            .anchor(0.5f, 0.5f)
                                                            .position(coordinate)
                                                            .title(name));
                                                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(mCustomMarkerView, bitmap)));
                                                    mHashMap.put(key, marker);
                                                }
                                            });
                                }
                            }
                        }
                        // The user's own GeoFire key is handled here as well: the user's avatar is
                        // redrawn at the reported position, reusing userImage and userName from
                        // setLocation.
                        if (key.equals(userId)) {
                            Marker oldMarker = mHashMap.get(key);
                            if (oldMarker != null) {
                                oldMarker.remove();
                                mHashMap.remove(key);
                            }

                            // getActivity() is checked because Glide.with needs a non-null
                            // activity, and the event can arrive after the fragment detaches.
                            if (googleMap != null && getActivity() != null) {
                                Glide.with(getActivity())
                                        .asBitmap()
                                        .load(userImage)
                                        .error(Glide.with(getActivity()).asBitmap().load(R.drawable.avatar_placeholder))
                                        .into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                                Marker currentMarker = googleMap.addMarker(new MarkerOptions()
                                                        .anchor(0.5f, 0.5f)
                                                        .position(coordinate)
                                                        .title(userName));
                                                currentMarker.setIcon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(mCustomMarkerView, bitmap)));
                                                mHashMap.put(key, currentMarker);
                                            }
                                        });
                            }
                        }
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
     * Shows one search dialog whose behaviour depends on placeBool. In place mode the text is a
     * keyword added to the current category search. In member mode the text field acts only as a
     * button that closes the dialog and opens the Places autocomplete overlay, whose pick returns
     * through onActivityResult.
     */
    public void addressSearch() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialogTheme);
        builder.setTitle("Search");

        View view = getLayoutInflater().inflate(R.layout.frag_search, null);
        location_et = view.findViewById(R.id.ETaddress);
        glocRG = view.findViewById(R.id.glocRG);

        location_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!placeBool) {
                    sDialog.dismiss();
                    // Only these fields are filled on the Place that onActivityResult reads; a
                    // field left out of this list reads as null there.
                    List<com.google.android.libraries.places.api.model.Place.Field> placeFields = Arrays.asList(
                            com.google.android.libraries.places.api.model.Place.Field.ID,
                            com.google.android.libraries.places.api.model.Place.Field.NAME,
                            com.google.android.libraries.places.api.model.Place.Field.ADDRESS,
                            com.google.android.libraries.places.api.model.Place.Field.LAT_LNG,
                            com.google.android.libraries.places.api.model.Place.Field.RATING,
                            com.google.android.libraries.places.api.model.Place.Field.PHONE_NUMBER,
                            com.google.android.libraries.places.api.model.Place.Field.WEBSITE_URI);

                    // Local scope limits suggestions to countryCode, which stays null until a
                    // reverse geocode has succeeded.
                    if (localBool) {
                        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, placeFields)
                                .setCountry(countryCode).build(getContext());
                        startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE);
                    } else {
                        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, placeFields)
                                .build(getContext());
                        startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE);
                    }
                }
            }
        });

        if (placeBool) {
            location_et.setHint(R.string.search_hint_keyword);
            glocRG.setVisibility(View.GONE);
            builder.setPositiveButton("Search", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // With no category chosen yet the button does nothing. AlertDialog buttons
                    // close the dialog anyway, so the empty-term toast appears after the dialog is
                    // gone.
                    if (selectedPosition != 0) {
                        String searchTerm = location_et.getText().toString();
                        if (searchTerm.isEmpty()) {
                            Toast.makeText(getContext(), "Please Enter Your Search Term", Toast.LENGTH_SHORT).show();
                        } else if (type != null) {
                            // Example: "thai food" becomes "thaifood", and retrievePlaces sends
                            // keyword=thaifood along with the current type.
                            refinedSearch = searchTerm.replace(" ", "");
                            retrievePlaces();
                        }
                    }
                }
            });
            // An empty handler is enough because the dialog closes itself when a button is
            // pressed.
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
        } else {
            location_et.setHint(R.string.search_hint_address);
            location_et.setHint(R.string.search_hint_address);
            glocRG.setVisibility(View.VISIBLE);
        }

        // The radio buttons are set from the fields each time the dialog opens. Their listeners
        // write back only when a button ends up checked.
        localSearchButton = (RadioButton) view.findViewById(R.id.radioLocal);
        globalSearchButton = (RadioButton) view.findViewById(R.id.radioGlobal);
        localSearchButton.setChecked(localBool);
        globalSearchButton.setChecked(globalBool);

        localSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((Checkable) view).isChecked()) {
                    localBool = true;
                    globalBool = false;
                }
            }
        });

        globalSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((Checkable) view).isChecked()) {
                    globalBool = true;
                    localBool = false;
                }
            }
        });

        builder.setView(view);
        // sDialog is assigned before the dialog is shown, so the field's click listener can
        // dismiss it.
        sDialog = builder.create();
        sDialog.show();
    }

    /**
     * Renders the shared marker layout with the given avatar into a new ARGB_8888 bitmap, sized to
     * what the layout measures with no constraints. The layout must measure to a non-zero size,
     * since createBitmap rejects a zero width or height. mMarkerImageView is reused, so each
     * bitmap is drawn before the next avatar is set, which holds because every caller uses the
     * result at once.
     */
    private Bitmap getMarkerBitmapFromView(View view,Bitmap bitmap) {

        mMarkerImageView.setImageBitmap(bitmap);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        view.layout(0,0,view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
        Drawable drawable = view.getBackground();
        if (drawable != null) drawable.draw(canvas);
        view.draw(canvas);

        return returnedBitmap;
    }

    /**
     * Downloads the place-details JSON off the main thread, then on the main thread copies the
     * optional fields and opens the detail screen. A failed download gives an empty string, which
     * makes the JSONObject constructor throw; the exception is logged and the intent is still sent
     * with the fields as they stand.
     */
    private class DetailTask extends AsyncTask<String, Integer, String> {
        String data = null;
        @Override
        protected String doInBackground(String... url) {
            try {
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            // The user may have left the map while the details were loading.
            if (getActivity() == null) {
                return;
            }
            try {
                JSONObject responseObject = new JSONObject(result);
                JSONObject resultObject = responseObject.getJSONObject("result");

                if(!resultObject.isNull("formatted_address")) {
                    address = resultObject.getString("formatted_address");
                }

                // An absent phone, website or url becomes an empty string, so the detail screen
                // gets a non-null extra for each of them.
                if(!resultObject.isNull("international_phone_number")){
                    phone = resultObject.getString("international_phone_number");
                } else {
                    phone = "";
                }

                if(!resultObject.isNull("website")){
                    website = resultObject.getString("website");
                } else {
                    website = "";
                }

                if(!resultObject.isNull("url")){
                    detailURL = resultObject.getString("url");
                } else {
                    detailURL = "";
                }

                // open_now is a JSON boolean. getString coerces it, so openingHrs holds "true" or
                // "false", or "" when no hours are given.
                if(!resultObject.isNull("opening_hours")){
                    JSONObject openObject = resultObject.getJSONObject("opening_hours");
                    openingHrs = openObject.getString("open_now");
                } else {
                    openingHrs = "";
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // An implicit intent by action name, so the receiving activity must declare this
            // action. Coordinates travel as strings: the place's from the tapped marker and the
            // user's from the current fix.
            Intent intent = new Intent("com.lorbefen.layers.PlaceDetail");
            intent.putExtra("name_", name);
            intent.putExtra("address_", address);
            intent.putExtra("vicinity_", vicinity);
            intent.putExtra("phone_", phone);
            intent.putExtra("website_", website);
            intent.putExtra("url_", detailURL);
            intent.putExtra("lat_", lat);
            intent.putExtra("lon_", lng);
            intent.putExtra("myLat_", String.valueOf(wayLatitude));
            intent.putExtra("myLon_", String.valueOf(wayLongitude));
            intent.putExtra("open_", openingHrs);
            startActivity(intent);
        }
    }

    /**
     * The host can be replaced through the layers.places.host system property; otherwise the
     * public Maps host is used. Example: placeid abc gives a path ending in
     * details/json?placeid=abc followed by the key. The id is inserted without encoding.
     */
    private void retrieveDetails() {
        String detailsURL = System.getProperty("layers.places.host", "https://maps.googleapis.com") + "/maps/api/place/details/json?" + "placeid=" + placeid + "&key=" + "YOUR_PLACES_DETAILS_API_KEY";
        DetailTask detailTask = new DetailTask();
        detailTask.execute(detailsURL);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    /**
     * Draws the single autocomplete marker with a locator icon and removes the previous one first,
     * so only one exists. Its snippet makes the info-window listener treat it as a place, and
     * showInfoWindow opens the window at once so one tap leads to the details.
     */
    private void addLocationMarker(String placeName, String placeAddress, double placeLat, double placeLon) {
        markerOptions = new MarkerOptions();
        markerOptions.anchor(0.5f, 0.5f);
        LatLng latLng = new LatLng(placeLat, placeLon);
        markerOptions.position(latLng);
        markerOptions.title(placeName);
        markerOptions.snippet(placeAddress);
        markerOptions.draggable(true);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_locator));

        if (gMarker != null) {
            gMarker.remove();
        }
        gMarker = googleMap.addMarker(markerOptions);
        gMarker.showInfoWindow();
    }

    /**
     * The lint suppression covers the location calls, which run only after a grant. Only
     * locationRequestCode is handled here; other request codes have no effect.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == locationRequestCode) {
            // Index 0 is ACCESS_FINE_LOCATION and 1 ACCESS_COARSE_LOCATION, because both request
            // sites list them so. Either one is enough, as in getLocation.
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    || grantResults[grantResults.length - 1] == PackageManager.PERMISSION_GRANTED)) {
                if (isContinue) {
                    mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                } else {
                    // As in getLocation, the fix moves the camera, looks up the country and shows
                    // members.
                    mFusedLocationClient.getLastLocation().addOnSuccessListener(getActivity(), location -> {
                        if (location != null) {
                            wayLatitude = location.getLatitude();
                            wayLongitude = location.getLongitude();
                            getAddress(wayLatitude, wayLongitude);
                            setLocation();
                            if (sharedGroupMembers != null) {
                                showMembers();
                            }
                        } else {
                            mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                        }
                    });
                }
            } else {
                Toast.makeText(getContext(), "Permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Every category tap runs a fresh search: selectedPosition and type are set and retrievePlaces
     * fires. Example: cafesIb gives position 8 and type placeTypes[8], and ParserTask later gives
     * each result the cafe icon and the ListName "Cafes". selectedPosition is read when the
     * results arrive, not when the request leaves.
     */
    @Override
    public void onClick(View view) {

        refinedSearch = "";
        switch (view.getId()) {
            case R.id.busIb: selectedPosition = 1; type = placeTypes[selectedPosition]; retrievePlaces(); break;
            case R.id.subwayIb: selectedPosition = 2; type = placeTypes[selectedPosition]; retrievePlaces(); break;
            case R.id.taxiIb: selectedPosition = 3; type = placeTypes[selectedPosition]; retrievePlaces(); break;
            case R.id.gasIb: selectedPosition = 4; type = placeTypes[selectedPosition]; retrievePlaces(); break;
            case R.id.parkingIb: selectedPosition = 5; type = placeTypes[selectedPosition]; retrievePlaces(); break;
            case R.id.airportsIb: selectedPosition = 6; type = placeTypes[selectedPosition]; retrievePlaces(); break;
            case R.id.eateriesIb: selectedPosition = 7; type = placeTypes[selectedPosition]; retrievePlaces(); break;
            case R.id.cafesIb: selectedPosition = 8; type = placeTypes[selectedPosition]; retrievePlaces(); break;
            case R.id.bakeriesIb: selectedPosition = 9; type = placeTypes[selectedPosition]; retrievePlaces(); break;
            case R.id.atmsIb: selectedPosition = 10; type = placeTypes[selectedPosition]; retrievePlaces(); break;
            case R.id.postsIb: selectedPosition = 11; type = placeTypes[selectedPosition]; retrievePlaces(); break;
            case R.id.moviesIb: selectedPosition = 12; type = placeTypes[selectedPosition]; retrievePlaces(); break;
            case R.id.barsIb: selectedPosition = 13; type = placeTypes[selectedPosition]; retrievePlaces(); break;
            case R.id.librariesIb: selectedPosition = 14; type = placeTypes[selectedPosition]; retrievePlaces(); break;
            case R.id.gymsIb: selectedPosition = 15; type = placeTypes[selectedPosition]; retrievePlaces(); break;
            case R.id.bowlingIb: selectedPosition = 16; type = placeTypes[selectedPosition]; retrievePlaces(); break;
            case R.id.stadiumsIb: selectedPosition = 17; type = placeTypes[selectedPosition]; retrievePlaces(); break;
            case R.id.beautyIb: selectedPosition = 18; type = placeTypes[selectedPosition]; retrievePlaces(); break;
            case R.id.pharmaciesIb: selectedPosition = 19; type = placeTypes[selectedPosition]; retrievePlaces(); break;
            case R.id.doctorsIb: selectedPosition = 20; type = placeTypes[selectedPosition]; retrievePlaces(); break;
            case R.id.dentistsIb: selectedPosition = 21; type = placeTypes[selectedPosition]; retrievePlaces(); break;
            case R.id.lodgingIb: selectedPosition = 22; type = placeTypes[selectedPosition]; retrievePlaces(); break;
            case R.id.schoolsIb: selectedPosition = 23; type = placeTypes[selectedPosition]; retrievePlaces(); break;
            case R.id.storesIb: selectedPosition = 24; type = placeTypes[selectedPosition]; retrievePlaces(); break;
            case R.id.martsIb: selectedPosition = 25; type = placeTypes[selectedPosition]; retrievePlaces(); break;
            case R.id.deptIb: selectedPosition = 26; type = placeTypes[selectedPosition]; retrievePlaces(); break;
            case R.id.booksIb: selectedPosition = 27; type = placeTypes[selectedPosition]; retrievePlaces(); break;
            case R.id.mallsIb: selectedPosition = 28; type = placeTypes[selectedPosition]; retrievePlaces(); break;
            case R.id.parksIb: selectedPosition = 29; type = placeTypes[selectedPosition]; retrievePlaces(); break;
            case R.id.zoosIb: selectedPosition = 30; type = placeTypes[selectedPosition]; retrievePlaces(); break;
            case R.id.museumsIb: selectedPosition = 31; type = placeTypes[selectedPosition]; retrievePlaces(); break;
            case R.id.casinosIb: selectedPosition = 32; type = placeTypes[selectedPosition]; retrievePlaces(); break;
            case R.id.policeIb: selectedPosition = 33; type = placeTypes[selectedPosition]; retrievePlaces(); break;
            case R.id.firemenIb: selectedPosition = 34; type = placeTypes[selectedPosition]; retrievePlaces(); break;
        }
    }

    /**
     * Marks the current fix with the locator icon, replacing any earlier one. The marker has no
     * title or snippet, so the info-window listener ignores it. It is called after each clear in
     * place mode so the user's position stays visible among the results.
     */
    private void myLocationMarker() {
        markerOptions = new MarkerOptions();
        markerOptions.anchor(0.5f, 0.5f);
        LatLng latLng = new LatLng(wayLatitude, wayLongitude);
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mylocation));

        if (iMarker != null) {
            iMarker.remove();
        }
        iMarker = googleMap.addMarker(markerOptions);
    }

    /**
     * First of two chained tasks. It downloads the nearby-search JSON off the main thread and
     * hands the text to ParserTask, so parsing also stays off the main thread. The empty string
     * from a failed download reaches ParserTask as well.
     */
    private class PlacesTask extends AsyncTask<String, Integer, String> {
        String data = null;
        @Override
        protected String doInBackground(String... url) {
            try {
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            ParserTask parserTask = new ParserTask();
            parserTask.execute(result);
        }
    }

    /**
     * Parses with PlaceJSONParser in the background and draws on the main thread. Each map it
     * yields is read for lat, lng, place_name, place_id and vicinity, and lat and lng must parse
     * as doubles, since Double.parseDouble is not caught here.
     */
    private class ParserTask extends AsyncTask<String, Integer, List<HashMap<String, String>>> {
        JSONObject jObject;
        @Override
        protected List<HashMap<String, String>> doInBackground(String... jsonData) {
            List<HashMap<String, String>> places = null;
            PlaceJSONParser placeJSONParser = new PlaceJSONParser();
            try {
                jObject = new JSONObject(jsonData[0]);
                places = placeJSONParser.parse(jObject);
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
            return places;
        }

        @Override
        protected void onPostExecute(List<HashMap<String, String>> list) {

            // The map is cleared and mPlaces emptied before the null check, so a failed search
            // leaves only the locator marker and an empty list, not the old results.
            googleMap.clear();
            mPlaces.clear();
            myLocationMarker();

            if (list == null) {
                return;
            }

            for (int i = 0; i < list.size(); i++) {
                markerOptions = new MarkerOptions();
                HashMap<String, String> hmPlace = list.get(i);
                double lat = Double.parseDouble(hmPlace.get("lat"));
                double lng = Double.parseDouble(hmPlace.get("lng"));
                String name = hmPlace.get("place_name");
                String pid = hmPlace.get("place_id");
                String vicinity = hmPlace.get("vicinity");
                LatLng latLng = new LatLng(lat, lng);
                markerOptions.anchor(0.5f,0.5f);

                markerOptions.position(latLng);
                markerOptions.title(name);
                markerOptions.snippet(vicinity);

                // One branch per category, 1 to 34 in onClick's order. A position outside that
                // range keeps the default marker icon and leaves ListName unchanged.
                if(selectedPosition == 1) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_busstation));
                    ListName = "Bus Stations";
                }

                if(selectedPosition == 2) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_subway));
                    ListName = "Subway Stations";
                }

                if(selectedPosition == 3) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_taxi));
                    ListName = "Taxi Stands";
                }

                if(selectedPosition == 4) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_fillingstation));
                    ListName = "Filling Stations";
                }

                if(selectedPosition == 5) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_parking));
                    ListName = "Parking";
                }

                if(selectedPosition == 6) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_airport));
                    ListName = "Airports";
                }

                if(selectedPosition == 7) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_restaurant_map));
                    ListName = "Eateries";
                }

                if(selectedPosition == 8) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_cafe));
                    ListName = "Cafes";
                }

                if(selectedPosition == 9) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_bakery));
                    ListName = "Bakeries";
                }

                if(selectedPosition == 10) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_bank));
                    ListName = "Atms/Banks";
                }

                if(selectedPosition == 11) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_post_office));
                    ListName = "Post Offices";
                }

                if(selectedPosition == 12) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_movietheatre));
                    ListName = "Movie Theaters";
                }

                if(selectedPosition == 13) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_bar));
                    ListName = "Bars";
                }

                if(selectedPosition == 14) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_library));
                    ListName = "Libraries";
                }

                if(selectedPosition == 15) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_gym_map));
                    ListName = "Gyms";
                }

                if(selectedPosition == 16) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_bowling));
                    ListName = "Bowling Alleys";
                }

                if(selectedPosition == 17) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_stadium));
                    ListName = "Stadiums";
                }

                if(selectedPosition == 18) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_beauty_salon));
                    ListName = "Beauty Salons";
                }

                if(selectedPosition == 19) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pharmacy));
                    ListName = "Pharmacies";
                }

                if(selectedPosition == 20) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_doctor));
                    ListName = "Doctors";
                }

                if(selectedPosition == 21) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_dentist));
                    ListName = "Dentists";
                }

                if(selectedPosition == 22) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_lodging));
                    ListName = "Lodging";
                }

                if(selectedPosition == 23) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_school_map));
                    ListName = "Schools";
                }

                if(selectedPosition == 24) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_convenience_store));
                    ListName = "Convenience Stores";
                }

                if(selectedPosition == 25) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_supermarket));
                    ListName = "Supermarkets";
                }

                if(selectedPosition == 26) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_department_store));
                    ListName = "Department Stores";
                }

                if(selectedPosition == 27) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_bookstore));
                    ListName = "Book Stores";
                }

                if(selectedPosition == 28) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_shopping));
                    ListName = "Shopping Malls";
                }

                if(selectedPosition == 29) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_park));
                    ListName = "Parks";
                }

                if(selectedPosition == 30) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_zoo));
                    ListName = "Zoos";
                }

                if(selectedPosition == 31) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_museum));
                    ListName = "Museums";
                }

                if(selectedPosition == 32) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_casino));
                    ListName = "Casinos";
                }

                if(selectedPosition == 33) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_police));
                    ListName = "Police";
                }

                if(selectedPosition == 34) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_fire_station));
                    ListName = "Fire Stations";
                }

                // Each result is recorded twice: as a Place in the static list, and as
                // marker-to-id in nHashMap for the info-window tap.
                mPlaces.add(new Place(name, vicinity, lat, lng, pid, selectedPosition));

                Marker mark = googleMap.addMarker(markerOptions);
                nHashMap.put(mark, pid);
            }
        }

    }

    /**
     * Builds the nearby-search request, ranked by distance from the current fix. Example: a fix at
     * 51.5, -0.12 with no keyword gives location=51.5,-0.12&rankby=distance, then types= with the
     * current type, an empty keyword=, sensor=true and the key.
     */
    private void retrievePlaces() {
        StringBuilder stringBuilder = new StringBuilder(System.getProperty("layers.places.host", "https://maps.googleapis.com") + "/maps/api/place/nearbysearch/json?");
        stringBuilder.append("location=" + wayLatitude + "," + wayLongitude);
        stringBuilder.append("&rankby=distance");
        stringBuilder.append("&types=" + type);
        // The keyword dialog removes spaces before storing refinedSearch; the rest is encoded.
        stringBuilder.append("&keyword=" + Uri.encode(refinedSearch));
        stringBuilder.append("&sensor=true");
        stringBuilder.append("&key=" + "YOUR_PLACES_SEARCH_API_KEY");

        PlacesTask placesTask = new PlacesTask();
        placesTask.execute(stringBuilder.toString());
    }

    /**
     * Reads the whole response body into one string and joins the lines without separators, which
     * keeps the JSON intact. Any failure while connecting or reading is logged and returns "", so
     * callers must handle empty text; only an IOException from closing can escape. The stream is
     * decoded with the platform default charset, and the lint suppression is for a log tag longer
     * than 23 characters.
     */
    @SuppressLint("LongLogTag")
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            br.close();
        } catch (Exception e) {
            Log.d("Exception while downloading url", e.toString());
        } finally {
            // Closing and disconnecting in finally releases the connection whether or not the read
            // succeeded.
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }

    /**
     * Handles only the autocomplete request. On success the pick is marked with addLocationMarker
     * and the camera animates to it, keeping the current zoom. RESULT_ERROR logs the status
     * message, and a cancelled pick does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if(requestCode == AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {

                com.google.android.libraries.places.api.model.Place place = Autocomplete.getPlaceFromIntent(data);
                mLatitude = place.getLatLng().latitude;
                mLongitude = place.getLatLng().longitude;
                gName = place.getName();
                gAddress = place.getAddress();

                LatLng latLng;
                // mPlace is replaced on every pick, so in member mode the info window reports the
                // latest autocomplete result.
                mPlace = new PlaceInfo();

                mPlace.setName(place.getName());
                mPlace.setAddress(place.getAddress());
                mPlace.setId(place.getId());
                mPlace.setLatlng(place.getLatLng());
                mPlace.setPhoneNumber(place.getPhoneNumber());
                mPlace.setWebsiteUri(place.getWebsiteUri());
                latLng = new LatLng(mLatitude, mLongitude);

                addLocationMarker(gName, gAddress, mLatitude, mLongitude);
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));

            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {

                Status status = Autocomplete.getStatusFromIntent(data);
                Log.i(TAG, status.getStatusMessage());

            }
        }
    }
}
