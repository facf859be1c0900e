/*
 * Shows the saved favorite places in a list, read as JSON from the "favlist" preferences when the
 * screen is created, and opens a detail screen when a row is tapped. A long press asks whether to
 * remove that favorite. On confirmation the favorite is dropped from the shared list and the list
 * is saved back. Every stored geofence whose place equals the favorite's name is then removed, and
 * the location service is stopped and started again. Three click handlers open a detail screen for
 * Home, Work or School. The adapter draws its rows from the same list the activity edits, so a
 * removal shows once notifyDataSetChanged runs.
 */
package com.lorbefen.layers;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbefen.layers.model.Favorite;
import com.lorbefen.layers.model.GeoActData;
import com.lorbefen.layers.model.GeoData;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FavActivity extends AppCompatActivity{

    protected static final String TAG = FavActivity.class.getName();
    protected GoogleApiClient mGoogleApiClient;

    protected ArrayList<Geofence> mGeofenceList;
    private List<GeoData> gFences = new ArrayList<>();
    public List<String> geofenceRequestIds = new ArrayList<String>();
    /**
     * Used to persist application state about whether geofences were added.
     */
    private SharedPreferences mSharedPreferences;
    private boolean mGeofencesAdded;
    private PendingIntent mGeofencePendingIntent;

    private ListView favList;
    private ImageView homeIcon, workIcon, schoolIcon, carIcon, favIcon;
    private TableRow homeTR, workTR, schoolTR, carTR;
    /**
     * Position of the row that was long-pressed, kept in a field because the dialog's confirm
     * handler runs after onItemLongClick has returned.
     */
    private int nPos;
    /**
     * Copies of the tapped favorite's fields, filled in onItemClick and passed on as intent
     * extras.
     */
    private String name, address, phone, url, lat, lon;
    private Toolbar toolbar;
    private LayoutInflater inflater;
    private Context context;
    /**
     * The adapter is built over this same list object. It may be replaced only before the adapter
     * is created, as onCreate does, and must be changed in place after that.
     */
    private List<Favorite> nFavorites = new ArrayList<>();

    /**
     * Stored geofence records, read again from preferences before each removal.
     */
    private List<GeoActData> geofences = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.ic_favorite);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        homeTR = (TableRow) findViewById(R.id.homeTR);
        workTR = (TableRow) findViewById(R.id.workTR);
        schoolTR = (TableRow) findViewById(R.id.schoolTR);

        SharedPreferences geoSP = getSharedPreferences("geofences", Context.MODE_PRIVATE);
        String mActArray = geoSP.getString("geofences_", null);
        if (mActArray != null) {
            Gson gson = new Gson();
            geofences = Arrays.asList(gson.fromJson(mActArray, GeoActData[].class));
            // Arrays.asList returns a fixed-size view, so it is copied into an ArrayList; the
            // remove calls in the dialog need a list that can shrink.
            geofences = new ArrayList<>(geofences);
        }

        // When nothing has been stored yet, nFavorites stays the empty list and the list view
        // starts empty.
        String nFavArray = getSharedPreferences("favlist", Context.MODE_PRIVATE).getString("favlist_", null);
        if (nFavArray != null){
        Gson gson = new Gson();
        nFavorites = Arrays.asList(gson.fromJson(nFavArray, Favorite[].class));
        // Copied for the same reason as the geofence list, because nFavorites.remove is called
        // later.
        nFavorites = new ArrayList<>(nFavorites);
        }


        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Tints the back arrow white; SRC_ATOP keeps the icon's shape and replaces only its
        // colour.
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Context.getColor(int) exists only from API 23 (M), so older versions go through
        // Resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            toolbar.setTitleTextColor(getColor(R.color.secondaryTextColor));
        }else{
            toolbar.setTitleTextColor(getResources().getColor(R.color.colorGreen));
        }
        toolbar.setTitle("Favorites");
        toolbar.setTitleTextColor(0xFFFFFFFF);

        favList = (ListView) findViewById(R.id.favLV);
        // Declared final so the dialog callback can call notifyDataSetChanged on it.
        final CustomAdapter adapter = new CustomAdapter(this, R.layout.fav_item, nFavorites);
        favList.setAdapter(adapter);

        favList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match nFavorites indexes because the adapter is built over that list.
                name = nFavorites.get(position).getName();
                address = nFavorites.get(position).getAddress();
                phone = nFavorites.get(position).getPhone();
                url = nFavorites.get(position).getUrl();
                lat = nFavorites.get(position).getLat();
                lon = nFavorites.get(position).getLng();

                // An implicit intent addressed by an action string, handled by whichever activity
                // declares that action.
                Intent i = new Intent("com.lorbefen.layers.FavDetail");
                i.putExtra("name_", name);
                i.putExtra("address_", address);
                i.putExtra("phone_", phone);
                i.putExtra("website_", url);
                i.putExtra("lat_", lat);
                i.putExtra("lon_", lon);

                startActivity(i);
            }
        });

        favList.setOnItemLongClickListener (new AdapterView.OnItemLongClickListener (){
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                nPos = position;
                // The name is read now, before the removal, because it is the key that links the
                // favorite to its geofences.
                final String place = nFavorites.get(position).getName();
                AlertDialog dialog = new AlertDialog.Builder(FavActivity.this)
                        .setTitle(getResources().getString(R.string.remove_fav_title))
                        .setMessage(getResources().getString(R.string.remove_fav_message))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The geofences as stored now: other screens may have saved some since onCreate.
                                geofences = new ArrayList<>(Arrays.asList(new Gson().fromJson(getSharedPreferences("geofences", Context.MODE_PRIVATE).getString("geofences_", "[]"), GeoActData[].class)));
                                // Remove FAV/favList first
                                nFavorites.remove(nPos);
                                Gson gson = new Gson();
                                String favList = gson.toJson(nFavorites);
                                SharedPreferences.Editor fEditor = getSharedPreferences("favlist", Context.MODE_PRIVATE).edit();
                                fEditor.putString("favlist_", favList);
                                // commit writes synchronously, so the shortened favorites list is
                                // stored before the geofence loop below runs.
                                fEditor.commit();
                                adapter.notifyDataSetChanged();

                                // Several geofences can share the place name, so the whole list is
                                // scanned. For example, with [A, B, B] and place B, i=1 removes
                                // the first B and steps back so i is 1 again. The second B has
                                // shifted into index 1, so it is removed too.
                                for (int i = 0; i < geofences.size(); i++) {
                                    if (geofences.get(i).getPlace().equals(place)){
                                        geofences.remove(i--);
                                        String geoActMap = gson.toJson(geofences);
                                        SharedPreferences.Editor nEditor = getSharedPreferences("geofences", Context.MODE_PRIVATE).edit();
                                        nEditor.putString("geofences_", geoActMap);
                                        // The shortened list is saved and the service restarted
                                        // once per match, so two matches do both steps twice.
                                        nEditor.commit();

                                        Intent intent = new Intent(getApplicationContext(), MyLocationService.class);
                                        // stopService followed by startService makes the service
                                        // start over.
                                        getApplicationContext().stopService(intent);
                                        getApplicationContext().startService(intent);
                                    }
                                }

                                Toast.makeText(FavActivity.this, getString(R.string.removed_fav), Toast.LENGTH_SHORT).show();
                            }})
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }})
                        .setIcon(getResources().getDrawable(R.drawable.ic_alert)).show();
                // The dialog's buttons exist only after show() has run, so their colour is set
                // after it.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#4CAF50"));
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#4CAF50"));
                // Returning true consumes the long press, so onItemClick does not also fire for
                // it.
                return true;
            }
        });


    }

    /**
     * Takes a View so it can be bound from a layout onClick attribute. The "fav_" extra carries
     * which of the three slots was chosen.
     */
    public void onHomeClick(View view){
        Intent i = new Intent("com.lorbefen.layers.HWSDetail");
        i.putExtra("fav_", "Home");
        startActivity(i);
    }

    public void onWorkClick(View view){
        Intent i = new Intent("com.lorbefen.layers.HWSDetail");
        i.putExtra("fav_", "Work");
        startActivity(i);
    }

    public void onSchoolClick(View view){
        Intent i = new Intent("com.lorbefen.layers.HWSDetail");
        i.putExtra("fav_", "School");
        startActivity(i);
    }



    /**
     * getView reads rows by position from the nFavorites field rather than through getItem; both
     * refer to the same list object.
     */
    private class CustomAdapter extends ArrayAdapter<Favorite> {
        ViewHolder viewHolder;

        public CustomAdapter(Context context, int resource, List<Favorite> objects) {
            super(context, resource, objects);
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused. Inflating with a
            // null parent is why InflateParams is suppressed.
            View v = inflater.inflate(R.layout.fav_item, null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) v.findViewById(R.id.favNameTV);
            viewHolder.address = (TextView) v.findViewById(R.id.favAddressTV);
            v.setTag(viewHolder);
            viewHolder.name.setText(nFavorites.get(position).getName());
            viewHolder.address.setText(nFavorites.get(position).getAddress());
            return v;
        }

        private class ViewHolder {
            TextView name;
            TextView address;
        }
    }




}
