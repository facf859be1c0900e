/*
 * Settings screen for four notification groups, each shown as an expandable list row with an
 * on/off switch and two child rows, one for the tone and one for vibration. onCreate calls
 * initData to build the headers, child rows and switch states, then hands them to the adapter and
 * expands each group whose switch is on. A child click stores the group index in gPos, and the
 * picker or dialog it opens reads that index to choose which per-group preference file to load and
 * save. Switch changes arrive through onGroupChecked. That method saves them as a JSON list and
 * also as one boolean file per group.
 */
package com.lorbefen.layers;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbefen.layers.adapter.ExpListAdapter;
import com.lorbefen.layers.adapter.ExpandableListAdapter;
import com.lorbefen.layers.model.GroupSw;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kevalpatel.ringtonepicker.RingtonePickerDialog;
import com.kevalpatel.ringtonepicker.RingtonePickerListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The adapter calls this activity through the group check listener whenever a group switch is
 * toggled, which is how switch changes reach onGroupChecked.
 */
public class NotifSettActivity extends AppCompatActivity implements ExpandableListAdapter.OnGroupCheckChangedListener{


    private ImageButton abBackButton;
    private TextView abTV;
    private ImageView abLogo;
    private ActionBar actionBar;

    protected String TAG = NotifSettActivity.class.getSimpleName();

    /**
     * Index of the group whose child was last clicked. It is set before either dialog opens and
     * read again inside the dialogs' callbacks. Values 0 to 3 select a group's preference file,
     * and any other value reads and writes none.
     */
    private int gPos;

    private ExpandableListView listView;
    private ExpandableListAdapter listAdapter;
    private List<String> listDataHeader; // header titles
    // child data in format of header title, child title
    private HashMap<String, List<String>> listHash;

    private ArrayList<String> groupHeaders = new ArrayList<>();

    private ArrayList<GroupSw> mNotif;

    /**
     * One switch state per group, indexed like listDataHeader, so index 2 is "Calendar". It is
     * passed to the adapter and saved as JSON under the key "swBools".
     */
    private ArrayList<Boolean> swBools;

    private AlertDialog vibrateRGDialog;

    /**
     * Item preselected in the vibrate dialog. It is copied from the current group's stored choice
     * before each show.
     */
    private int checkedVib = 1;

    /**
     * The item index is the value saveVibPref stores. Reordering these labels would change what
     * values saved earlier mean.
     */
    private CharSequence[] vibrateItems = {"Off", "Default", "Short", "Long"};

    private Uri currentUri;

    private Uri mNotifUri;

    /**
     * Cached vibration choices (0 to 3) for groups 0 to 3, in the order of these four fields.
     * onCreate loads them, using 1 ("Default") when none is stored, and saveVibPref keeps them in
     * step with the files.
     */
    private int checkedFRVib;

    private int checkedMssVib;

    private int checkedCalVib;

    private int checkedTdlVib;

    private Uri cNotifUri;

    /**
     * The system default notification URI. Its string form is the fallback value when a group has
     * no saved tone.
     */
    private Uri defaultSound;


    // Notification

    private static final String CHANNEL_ID = "com.lorbefen.layers.notifications";

    private ExpListAdapter notifAdapter;

    /**
     * The URI the picker opens with. It is reloaded from the current group's file before each show
     * and overwritten by the picked URI.
     */
    private Uri mCurrentSelectedUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mCurrentSelectedUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        setContentView(R.layout.activity_notif_settings);

        LayoutInflater li = getLayoutInflater();
        // Inflated with no parent and installed as the action bar's custom view. The back button
        // is then looked up inside this view, not in the activity layout.
        View screenContents = li.inflate(R.layout.notif_sett_actionbar, null);

        //Action bar>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
        actionBar = getSupportActionBar();
        // The default title is hidden so that only the custom view shows.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setCustomView(screenContents);

        abBackButton = (ImageButton)screenContents.findViewById(R.id.backButton);

        abBackButton.setOnClickListener(new View.OnClickListener() {
            // The custom back button acts like the system Back key.
            public void onClick(View view) { onBackPressed(); }
        });


        // initData has to run before the adapter is built, because it creates listDataHeader,
        // swBools and listHash, which the adapter receives.
        initData();

        listView = (ExpandableListView) findViewById(R.id.lvExp);

        listAdapter = new ExpandableListAdapter(getApplicationContext(),listDataHeader, swBools, listHash);

        listView.setAdapter(listAdapter);
        // The listener is registered after setAdapter, so onGroupChecked receives the toggles made
        // on this adapter.
        listAdapter.setOnGroupCheckChangedListener(this);

        //Open groups based on each switches status

        for(int i=0; i <swBools.size(); i++){
            // Groups switched on start expanded and groups switched off start collapsed, the same
            // rule onGroupChecked applies when a switch changes.
            if(swBools.get(i).equals(true)){
                listView.expandGroup(i);
            }else{
                listView.collapseGroup(i);
            }
        }


        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // The group is stored before either dialog opens, because both dialogs and their
                // callbacks read gPos rather than taking the position as a parameter.
                gPos = groupPosition;

                // The child positions match the childList order built in initData: 0 is
                // "Notification tone" and 1 is "Vibration".
                if (childPosition == 0){
                    showRingTonesPicker();
                } else if (childPosition == 1) {
                    showRadioGroupDialog();
                }

                // Returning false reports the click as not consumed.
                return false;
            }
        });

        // Each group's vibration choice lives in its own private preference file, under a key made
        // of the file name plus "_". For example, group 1 uses file "mss" and key "mss_", and 1 is
        // the value when nothing is stored.
        SharedPreferences prefs = getSharedPreferences("fr",MODE_PRIVATE);
        checkedFRVib = prefs.getInt("fr_", 1);

        prefs = getSharedPreferences("mss",MODE_PRIVATE);
        checkedMssVib = prefs.getInt("mss_", 1);

        prefs = getSharedPreferences("cal",MODE_PRIVATE);
        checkedCalVib = prefs.getInt("cal_", 1);

        prefs = getSharedPreferences("tdl",MODE_PRIVATE);
        checkedTdlVib = prefs.getInt("tdl_", 1);
    }

    /**
     * Shows a single-choice list preset to the current group's stored vibration index. Tapping an
     * item saves it and closes the dialog at once, so there is no confirm button.
     */
    private void showRadioGroupDialog(){
        Log.d(TAG,"gPOs is "+ gPos);

        // A gPos outside 0 to 3 matches no branch and leaves checkedVib at whatever value it held
        // before.
        if (gPos == 0){
            checkedVib = checkedFRVib;
        } else if (gPos ==1){
            checkedVib = checkedMssVib;
        } else if (gPos ==2){
            checkedVib = checkedCalVib;
        }else if (gPos ==3){
            checkedVib = checkedTdlVib;
        }


        AlertDialog.Builder  builder = new AlertDialog.Builder(this);
        builder.setTitle("Vibrate");
        //list of items
        builder.setSingleChoiceItems(vibrateItems, checkedVib, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int itemIndex) {
                // Each item index is stored as it is. For example, tapping "Short" (index 2) while
                // gPos is 1 stores 2 under "mss_" and sets checkedMssVib to 2.
                switch (itemIndex){
                    case 0: // "Off"
                        saveVibPref(gPos, 0);
                        break;

                    case 1: // "Default"
                        saveVibPref(gPos,1);
                        break;
                    case 2: // "Short"
                        saveVibPref(gPos,2);
                        break;
                    case 3: // "Long"
                        saveVibPref(gPos,3);
                        break;
                    default:
                        break;
                }

                // The dismiss goes through the field, which is assigned below before show. A tap
                // can only arrive after show, so the field is set by then.
                vibrateRGDialog.dismiss();
            }
        });

        vibrateRGDialog = builder.create();

        vibrateRGDialog.show();

    }

    /**
     * Updates the cached field for the group and writes the file with commit, which is
     * synchronous, so the next dialog for that group preselects the new choice. A group outside 0
     * to 3 changes nothing.
     */
    private void saveVibPref (int group, int choice) {
        if (group == 0){
            checkedFRVib = choice;
            SharedPreferences prefs = getSharedPreferences("fr",MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("fr_",choice);
            editor.commit();
        }else if (group == 1){
            checkedMssVib = choice;
            SharedPreferences prefs = getSharedPreferences("mss",MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("mss_",choice);
            editor.commit();
        } else if (group == 2){
            checkedCalVib = choice;
            SharedPreferences prefs = getSharedPreferences("cal",MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("cal_",choice);
            editor.commit();
        } else if (group == 3){
            checkedTdlVib = choice;
            SharedPreferences prefs = getSharedPreferences("tdl",MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("tdl_",choice);
            editor.commit();
        }
    }

    /**
     * Each group reloads its stored tone (fNotifUri, mNotifUri, cNotifUri, tNotifUri), falling
     * back to the default notification sound's string form when nothing is saved.
     */
    private void showRingTonesPicker(){


        // The group index selects both the file and the key. If gPos is outside 0 to 3, the picker
        // opens with the URI used last time.
        if (gPos == 0){
            SharedPreferences prefs = getSharedPreferences("fNotifUri",MODE_PRIVATE);
            mCurrentSelectedUri = Uri.parse(prefs.getString("fNotifUri_", defaultSound.toString()));
        }else if (gPos == 1){
            SharedPreferences prefs = getSharedPreferences("mNotifUri",MODE_PRIVATE);
            mCurrentSelectedUri = Uri.parse(prefs.getString("mNotifUri_", defaultSound.toString()));
        } else if (gPos == 2){
            SharedPreferences prefs = getSharedPreferences("cNotifUri",MODE_PRIVATE);
            mCurrentSelectedUri = Uri.parse(prefs.getString("cNotifUri_", defaultSound.toString()));
        }else if (gPos == 3){
            SharedPreferences prefs = getSharedPreferences("tNotifUri",MODE_PRIVATE);
            mCurrentSelectedUri = Uri.parse(prefs.getString("tNotifUri_", defaultSound.toString()));
        }


        // Builds the picker preset to the group's current tone, with samples playing while the
        // user browses. The chosen sound is delivered to OnRingtoneSelected, which saves it for
        // the group held in gPos.
        RingtonePickerDialog.Builder ringtonePickerBuilder
                = new RingtonePickerDialog.Builder(this, getSupportFragmentManager())
                .setTitle("Select ringtone")
                .setCurrentRingtoneUri(mCurrentSelectedUri)
                .setPositiveButtonText("SET RINGTONE")

                .setCancelButtonText("CANCEL")
                .setPlaySampleWhileSelection(true)
                .setListener(new RingtonePickerListener() {
                    @Override
                    public void OnRingtoneSelected(@NonNull String ringtoneName, @Nullable Uri ringtoneUri) {
                        // Each group persists the picked URI in its own preference file. No URI
                        // (a silent choice) is kept as "", which plays no tone.
                        mCurrentSelectedUri = ringtoneUri;
                        Log.d(TAG,"ringtoneUri is "+ ringtoneUri);
                        String uri = ringtoneUri == null ? "" : ringtoneUri.toString();

                        // Groups 1 and 2 also keep the URI in a field. Groups 0 and 3 share one
                        // branch that derives the file name and sets the key to that name plus
                        // "_". For example, gPos 3 writes key "tNotifUri_" in file "tNotifUri",
                        // the same names showRingTonesPicker reads.
                        if (gPos == 1){

                            mNotifUri = ringtoneUri;
                            SharedPreferences prefs2 = getSharedPreferences("mNotifUri",MODE_PRIVATE);
                            SharedPreferences.Editor editor2 = prefs2.edit();
                            editor2.putString("mNotifUri_", uri);
                            editor2.commit();
                        } else if (gPos == 2){
                            cNotifUri = ringtoneUri;
                            SharedPreferences prefs2 = getSharedPreferences("cNotifUri",MODE_PRIVATE);
                            SharedPreferences.Editor editor2 = prefs2.edit();
                            editor2.putString("cNotifUri_",uri);
                            editor2.commit();
                        } else if (gPos == 0 || gPos == 3){
                            String name = gPos == 0 ? "fNotifUri" : "tNotifUri";
                            SharedPreferences.Editor editor2 = getSharedPreferences(name,MODE_PRIVATE).edit();
                            editor2.putString(name + "_", uri);
                            editor2.commit();
                        }




                    }
                });

        //Set the visible ringtone types
        ringtonePickerBuilder.addRingtoneType(RingtoneManager.TYPE_NOTIFICATION);
        // Notification, ringtone and alarm sounds are all offered, not only notification tones.
        ringtonePickerBuilder.addRingtoneType(RingtoneManager.TYPE_RINGTONE);
        ringtonePickerBuilder.addRingtoneType(RingtoneManager.TYPE_ALARM);

        ringtonePickerBuilder.show();

    }

    /**
     * Builds a GroupSw list with every switch set to true, one entry per entry in groupHeaders,
     * and saves it as JSON under "notifList". It also rebuilds listHash with the two child rows.
     * The method reads indices 0 to 3 of groupHeaders, so it needs at least four headers, or get
     * throws IndexOutOfBoundsException.
     */
    private void reloadNewValues() {
        mNotif = new ArrayList<>();
        for (int i = 0; i<groupHeaders.size(); i++) {
            String title = groupHeaders.get(i);
            mNotif.add(new GroupSw(title, true));
        }

        listHash = new HashMap<String, List<String>>();

        List<String> childList = new ArrayList<>();
        childList.add("Notification tone");
        childList.add("Vibration");

        listHash.put(groupHeaders.get(0), childList);
        listHash.put(groupHeaders.get(1), childList);
        listHash.put(groupHeaders.get(2), childList);
        listHash.put(groupHeaders.get(3), childList);

        saveNotifList(mNotif,"notifList");

    }

    /**
     * Serializes the list with Gson into the app's default shared preferences, for example as
     * [true,false,true,true]. apply writes in the background, unlike the commit calls elsewhere in
     * this class.
     */
    public void saveSwList(ArrayList<Boolean> list, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * Returns null when the key was never saved, because Gson yields null for null input. initData
     * relies on that null to detect that no switch states exist yet.
     */
    public ArrayList<Boolean> getSwList(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        String json = prefs.getString(key, null);
        // The anonymous TypeToken subclass keeps the generic element type, so the JSON is read
        // back as a list of Boolean values.
        Type type = new TypeToken<ArrayList<Boolean>>() {}.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Same storage pattern as saveSwList, but the list holds GroupSw objects, which Gson
     * serializes field by field.
     */
    public void saveNotifList(ArrayList<GroupSw> list, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * Returns null if nothing was saved under the key. The TypeToken makes each element a GroupSw.
     */
    public ArrayList<GroupSw> getNotifList(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        String json = prefs.getString(key, null);
        Type type = new TypeToken<ArrayList<GroupSw>>() {}.getType();
        return gson.fromJson(json, type);
    }

    /**
     * The order in which the headers are added fixes the group numbers used throughout the class:
     * 0 Friend Requests, 1 Messaging, 2 Calendar, 3 To-do-list.
     */
    private void initData(){

        listDataHeader = new ArrayList<String>();
        listHash = new HashMap<String, List<String>>();

        listDataHeader.add("Friend Requests");
        listDataHeader.add("Messaging");
        listDataHeader.add("Calendar");
        listDataHeader.add("To-do-list");

        // A null result means no list has been saved. In that case all four switches default to
        // on, and each per-group boolean file is seeded with true. The JSON list itself is first
        // written by onGroupChecked.
        swBools = getSwList("swBools");

        if (swBools == null){
            swBools = new ArrayList<>();

            swBools.add(true);
            swBools.add(true);
            swBools.add(true);
            swBools.add(true);

            SharedPreferences prefs = getSharedPreferences("frNotif", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("frNotif_", true);
            editor.commit();

            SharedPreferences prefs2 = getSharedPreferences("messNotif", MODE_PRIVATE);
            SharedPreferences.Editor editor2 = prefs2.edit();
            editor2.putBoolean("messNotifBool_", true);
            editor2.commit();

            SharedPreferences prefs3 = getSharedPreferences("calNotif", MODE_PRIVATE);
            SharedPreferences.Editor editor3 = prefs3.edit();
            editor3.putBoolean("calNotifBool_", true);
            editor3.commit();

            SharedPreferences prefs4 = getSharedPreferences("tdlNotif", MODE_PRIVATE);
            SharedPreferences.Editor editor4 = prefs4.edit();
            editor4.putBoolean("tdlNotifBool_", true);
            editor4.commit();
        }


        // A single child list instance is shared by all four headers, in the order the child click
        // handler expects.
        List<String> childList = new ArrayList<>();
        childList.add("Notification tone");
        childList.add("Vibration");

        listHash.put(listDataHeader.get(0), childList);
        listHash.put(listDataHeader.get(1), childList);
        listHash.put(listDataHeader.get(2), childList);
        listHash.put(listDataHeader.get(3), childList);

    }

    //Method to handle each switch
    @Override
    public void onGroupChecked(int groupPosition, boolean isChecked) {

        //A change was made, so we hold it in the swBools array and save it.
        swBools.set(groupPosition,isChecked);
        saveSwList(swBools,"swBools");


        // The state is mirrored into the group's own boolean file, using the same file names and
        // keys that initData seeds. groupPosition must be 0 to 3, because swBools.set above throws
        // for any index past the end.
        if (groupPosition ==0){
            SharedPreferences prefs = getSharedPreferences("frNotif", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("frNotif_", isChecked);
            editor.commit();
        }else if (groupPosition == 1){
            SharedPreferences prefs = getSharedPreferences("messNotif", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("messNotifBool_", isChecked);
            editor.commit();
        }else if (groupPosition ==2){
            SharedPreferences prefs = getSharedPreferences("calNotif", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("calNotifBool_", isChecked);
            editor.commit();
        } else if (groupPosition ==3){
            SharedPreferences prefs = getSharedPreferences("tdlNotif", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("tdlNotifBool_", isChecked);
            editor.commit();
        }

        // The adapter is refreshed so the switch redraws, and the group is then expanded or
        // collapsed to match. For example, switching off Calendar (position 2) collapses it and
        // hides its tone and vibration rows.
        listAdapter.notifyDataSetChanged();

        if (isChecked){
            listView.expandGroup(groupPosition);
        }else{
            listView.collapseGroup(groupPosition);
        }

    }
}
