/*
 * Lets a user create or edit a calendar event for a group and writes it to the Firebase "Calendar"
 * node, then sends a push notification to the group. onCreate reads shared state from DataHolder:
 * groups, member rows, the selected group and all loaded events. When an eventId extra is present,
 * it fills the form from the matching event, then wires every widget. The date, time and repeat
 * buttons each set a group of mode flags before opening a SublimePickerFragment. The one shared
 * callback reads those flags to decide which fields the picked value changes, then recomputes the
 * occurrence dates. The done action validates the form and writes either one record or one record
 * per occurrence, and it also raises the same-day counts of other events. Touching the location
 * field opens a search dialog that launches Places Autocomplete, and the result fills the field.
 */
package com.lorbefen.layers;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.lorbefen.layers.adapter.ColorAdapter;
import com.lorbefen.layers.adapter.EventGroupAdapter;
import com.lorbefen.layers.adapter.IconAdapter;
import com.lorbefen.layers.model.CalEvent;
import com.lorbefen.layers.model.DataHolder;
import com.lorbefen.layers.model.Group;
import com.lorbefen.layers.model.GroupName;
import com.lorbefen.layers.model.PlaceInfo;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.location.places.PlaceDetectionClient;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

public class CalEventActivity extends AppCompatActivity {
    protected String TAG = CalEventActivity.class.getSimpleName();
    private TextView abTV;
    private ImageButton abBackButton;
    private RadioGroup glocRG;
    public AutoCompleteTextView location_tf;
    private ProgressBar pgsBar;
    private RadioButton globalSearchButton,localSearchButton;
    private EditText eventET,locationET,addNoteET,location_et;
    private Spinner groupSpinner,iconSpinner,colorSpinner;
    private Button startDateBtn,endDateBtn,startTimeBtn,endTimeBtn,repeatSpinner;
    private CheckBox alldayCB;
    private ActionBar actionBar;
    private ScrollView calEventSV;
    /**
     * starttime and endtime carry only a time of day, because they are parsed from "hh:mm a" or
     * "HH:mm" strings. The end-time check in the picker callback compares them.
     */
    private Date date, setdate,starttime,endtime,startdate,enddate,time;
    private RelativeLayout rlDateTimeRecurrenceInfo;
    /**
     * startDate and endDate use the "EEE, dd MMM, yyyy" form wherever they are parsed. startTime
     * and endTime use "hh:mm a".
     */
    private String selDate, setDate, setTime, selGroupName,messageTitle;
    private String startDate,endDate,startTime,endTime,groupEventId,rid,eventId,
            eventName,locationName,locationUrl,noteText,groupId,calendarTxt;
    /**
     * Only recurrenceBool gets an initial value in this declaration. Each picker button sets all
     * five flags, so exactly one is true when the shared callback runs.
     */
    private Boolean startDateBool,endDateBool,startTimeBool,endTimeBool,repeatBool,alldayBool,recurrenceBool = false;
    private String repTpe;
    private int selPos;
    /**
     * repeatCount is the number of occurrences from a COUNT rule, and 0 means no fixed count.
     * numDays keeps the last COUNT value parsed.
     */
    private int iconColor,repeatCount,numDays;
    /**
     * Holds the icon spinner position, not a drawable resource id, and it is saved as that
     * position.
     */
    private int iconDrawable;
    private String[] eventIcons,iconColors,notifTimes;
    private ArrayList<Group> mGroup = new ArrayList<>();
    /**
     * Only groupNames is created here. groupIds is assigned from DataHolder in onCreate, and both
     * lists are indexed by the same spinner position.
     */
    private ArrayList<String> groupIds,groupNames = new ArrayList<>();
    private SelectedDate mSelectedDate;
    private int mHour, mMinute;
    private String mRecurrenceOption;
    private String mRecurrenceRule,deeplink;
    private Dialog sDialog;
    private DatabaseReference mRef;
    private String userName, creatorName;
    private long createdTimeInMillis;
    private AutocompleteFilter mPlaceFilter = null;
    /**
     * These mirror the two radio buttons in the search dialog. localBool limits the autocomplete
     * search to countryCode.
     */
    private boolean localBool = true,globalBool = false;
    private String countryCode = null,placeName;

    private int TYPE_FILTER_REGIONS = 4;
    private int TYPE_COUNTRY = 1005;
    private boolean placeBool = false;
    private List<String> recRule;
    /**
     * repeatType is one of "none", "day", "week", "mth" or "yr". repeatTillDate is a "yyyyMMdd"
     * string, or empty when the event repeats by count or forever.
     */
    private String repeatType,repeatTillDate,repeatText;
    private boolean foreverBool;
    /**
     * Set by the picker callback after any picker result and null until then. saveCalEvent
     * computes it itself when it is still null.
     */
    private List<Date> repeatedDates;
    /**
     * Number of events that share a start date, capped at 4 when written. sameDateCount is used
     * for single saves and repeatSameDayCount for each occurrence of a series.
     */
    private int sameDateCount = 1,repeatSameDayCount=1;
    /**
     * Interval between occurrences in units of repeatType, so 2 with "week" means every other
     * week.
     */
    private int repeatNo = 1;
    private ArrayList<CalEvent> allEvents  = new ArrayList<>();
    private ArrayList<CalEvent> samedayEvents  = new ArrayList<>();
    private boolean editBool = false;
    public String gName,gAddress;
    public Integer[] drawables = {R.drawable.ic_dot_black,R.drawable.ic_restaurant,R.drawable.ic_movies,R.drawable.ic_cake,R.drawable.ic_fav_black,
            R.drawable.ic_bicycle,R.drawable.ic_jogging,R.drawable.ic_pool,R.drawable.ic_gym,R.drawable.ic_pets,R.drawable.ic_school};
    /**
     * grMembers holds membership rows that pair a group id with a member id. idArray collects the
     * member ids of the selected group and is published through DataHolder.
     */
    private ArrayList<GroupName> grMembers = new ArrayList<GroupName>();
    private ArrayList<String> idArray = new ArrayList<>();
    protected GeoDataClient mGeoDataClient;
    protected PlaceDetectionClient mPlaceDetectionClient;
    private PlaceInfo mPlace;
    private static final LatLngBounds LAT_LNG_BOUNDS = new LatLngBounds(
            new LatLng(-40, -168), new LatLng(71, 136));
    /**
     * onActivityResult matches this code to recognise the autocomplete result.
     */
    private int AUTOCOMPLETE_REQUEST_CODE = 1;
    double mLatitude=0;
    double mLongitude=0;
    /**
     * Events live under "Calendar/<key>" below this root reference.
     */
    DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cal_event);

        // Sent with every push so the notification opens the calendar.
        deeplink = "calendar";
        groupIds = DataHolder.getGroupIds();
        groupId = DataHolder.getGroupId();
        userName = DataHolder.getUserName();
        allEvents = DataHolder.getCalEvents();
        grMembers = DataHolder.getSelGroup();
        // getIdsFromGroup appends to idArray and returns that same list, so DataHolder receives
        // the member ids of the current group.
        idArray = getIdsFromGroup(groupId);
        DataHolder.setIdArray(idArray);

        // Defaults for a new event. An edit overwrites them from the loaded event below.
        alldayBool = false;
        repeatBool = false;
        repeatType = "none";

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // countryCode stays null when no value was ever stored under this key.
        SharedPreferences hiddenPrefs = getSharedPreferences("countryCode", Context.MODE_PRIVATE);
        countryCode = hiddenPrefs.getString("countryCode_", null);

        mGeoDataClient = Places.getGeoDataClient(this, null);
        mPlaceDetectionClient = Places.getPlaceDetectionClient(this, null);

        mGroup = DataHolder.getmGroup();
        selGroupName = DataHolder.getGroupName();
        // Title of the push notification. The group spinner listener rebuilds it when the user
        // picks another group.
        messageTitle = "New " + selGroupName + " Group Event by " + DataHolder.getUserName();
        // Builds groupNames in mGroup order and remembers the position of the current group name.
        // If two groups share a name, the last match is selected.
        for (int i = 0; i < mGroup.size(); i++) {
            if (mGroup.get(i).groupName.equals(selGroupName)) {
                selPos = i;
            }
            groupNames.add(mGroup.get(i).groupName);
        }

        startDateBtn = (Button) findViewById(R.id.fromDateButton);
        endDateBtn = (Button) findViewById(R.id.toDateButton);
        startTimeBtn = (Button) findViewById(R.id.fromTimeButton);
        endTimeBtn = (Button) findViewById(R.id.toTimeButton);
        groupSpinner = (Spinner) findViewById(R.id.groupSpinner);
        repeatSpinner = (Button) findViewById(R.id.repeatSpinner);
        iconSpinner = (Spinner) findViewById(R.id.iconSpinner);
        colorSpinner = (Spinner) findViewById(R.id.colorSpinner);

        eventET = (EditText) findViewById(R.id.eventET);
        locationET = (EditText) findViewById(R.id.localET);
        addNoteET = (EditText) findViewById(R.id.addnoteET);
        pgsBar = (ProgressBar) findViewById(R.id.spin_kit);

        Bundle extras = getIntent().getExtras();
        // An absent or empty eventId means a new event. Any other value means an edit of that
        // event.
        eventId = extras.getString("eventId");

        if(eventId == null || eventId.isEmpty()){
            // A new event starts as a one-day, non-repeating event from 08:00 AM to 09:00 AM on
            // the date the caller passed.
            startDate = extras.getString("startDate");
            endDate = startDate;
            startTime = "08:00 AM";
            endTime = "09:00 AM";
        }else{
            editBool = true;
            // Copies every stored field of the event with this id into the form state. The title
            // and location go into their text boxes, while the note stays in noteText and is not
            // shown.
            for (CalEvent item: allEvents) {
                if(item.eventId.equals(eventId)){
                    eventName = item.eventTitle;
                    eventET.setText(eventName);
                    locationName = item.locationName;
                    locationET.setText(locationName);
                    startDate = item.startDate;
                    endDate = item.endDate;
                    startTime = item.startTime;
                    endTime = item.endTime;
                    alldayBool = item.isAlldayBool();
                    iconDrawable = item.iconDrawable;
                    iconColor = item.iconColor;
                    repeatBool = item.repeatBool;
                    foreverBool = item.foreverBool;
                    repeatNo = item.repeatNo;
                    repeatType = item.repeatType;
                    repeatTillDate = item.repeatTillDate;
                    repeatCount = item.repeatCount;
                    repeatText = item.repeatText;
                    noteText = item.noteText;
                    groupId = item.groupId;
                    groupEventId = item.groupEventId;
                    creatorName = item.creatorName;
                    createdTimeInMillis = item.createTimeMillis;
                }
            }
            // A series is edited as a whole, so its rule starts again from its first occurrence.
            SimpleDateFormat dayFormat = new SimpleDateFormat("EEE, dd MMM, yyyy");
            // Keeps the earliest startDate among events with the same non-empty groupEventId. For
            // example, editing the occurrence on the 5th of a series on the 3rd, 4th and 5th makes
            // startDate the 3rd. An unparsable date is logged and that event skipped.
            for (CalEvent item : allEvents) {
                try {
                    if (item.groupEventId.equals(groupEventId) && !groupEventId.isEmpty()
                            && dayFormat.parse(item.startDate).before(dayFormat.parse(startDate))) {
                        startDate = item.startDate;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        // All-day events hide both time buttons, but startTime and endTime are still kept and
        // saved.
        if(alldayBool){
            startTimeBtn.setVisibility(View.GONE);
            endTimeBtn.setVisibility(View.GONE);
        }else{
            startTimeBtn.setText(startTime);
            endTimeBtn.setText(endTime);
        }

        // Both spinners are backed by string arrays, and their listeners store the selected
        // position rather than the string.
        eventIcons = getResources().getStringArray(R.array.event_icons);
        iconColors = getResources().getStringArray(R.array.dot_colors);
        IconAdapter ia = new IconAdapter(this, R.layout.event_icon_item, eventIcons);
        iconSpinner.setAdapter(ia);

        iconSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                iconDrawable = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Restores the loaded icon. A new event has iconDrawable 0, so the first icon is selected.
        iconSpinner.setSelection(iconDrawable);

        ColorAdapter ca = new ColorAdapter(this, R.layout.icon_color_item, iconColors);
        colorSpinner.setAdapter(ca);

        colorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                iconColor = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Restores the loaded color. A new event has iconColor 0, so the first color is selected.
        colorSpinner.setSelection(iconColor);

        notifTimes = getResources().getStringArray(R.array.notif_time);

        EventGroupAdapter adapter = new EventGroupAdapter(this, R.layout.calevent_group_item, groupNames);
        groupSpinner.setAdapter(adapter);

        groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i in groupNames maps to groupIds.get(i). The push goes to that
                // group's members, under its name.
                groupId = groupIds.get(i);
                selGroupName = groupNames.get(i);
                messageTitle = "New " + selGroupName + " Group Event by " + DataHolder.getUserName();
                // getIdsFromGroup appends into idArray, so clearing it first keeps the previous
                // group's member ids out of the new list.
                idArray.clear();
                DataHolder.setIdArray(getIdsFromGroup(groupId));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Without a group id, the spinner selects the position found by name above. Otherwise it
        // selects the position whose id equals groupId.
        if(groupId == null || groupId.isEmpty()){
            groupSpinner.setSelection(selPos);
        }else {
            for (int i = 0; i<groupIds.size(); i++){
                if(groupIds.get(i).equals(groupId)){
                    groupSpinner.setSelection(i);
                }
            }
        }


        // These are the baselines for the end-time check in the callback until a start time is
        // picked; starttime is the event's own (loaded or default) start time. Only the time of
        // day matters, since "hh:mm a" carries no date.
        String pattern = "hh:mm a";
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        try {
            starttime = formatter.parse(startTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            endtime = formatter.parse("09:00 AM");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        alldayCB = (CheckBox) findViewById(R.id.alldayCB);

        // The box is checked before its listener is attached below, so no listener runs here. The
        // time buttons were already hidden above.
        if(alldayBool){
            alldayCB.setChecked(true);
        }

        startDateBtn.setText(startDate);
        endDateBtn.setText(endDate);

        LayoutInflater inflater = getLayoutInflater();
        View actionBarView = inflater.inflate(R.layout.calevent_actionbar, null);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setCustomView(actionBarView);

        // Only an edit changes the custom action bar title.
        if(eventId != null && !eventId.isEmpty()){
            View cv = getSupportActionBar().getCustomView();
            TextView topTV = (TextView)cv.findViewById(R.id.calevent_tv);
            topTV.setText("Edit Calendar Event");
        }

        abBackButton = (ImageButton)actionBarView.findViewById(R.id.backButton);

        abBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The four date and time buttons each set one flag and clear the others, so the shared
        // callback knows which field to update.
        startDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDateBool = true;
                endDateBool = false;
                startTimeBool = false;
                endTimeBool = false;
                recurrenceBool = false;
                datePicker();
            }
        });

        endDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDateBool = false;
                endDateBool = true;
                startTimeBool = false;
                endTimeBool = false;
                recurrenceBool = false;
                datePicker();
            }
        });

        startTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startTimeBool = true;
                endTimeBool = false;
                startDateBool = false;
                endDateBool = false;
                recurrenceBool = false;
                timePicker();
            }
        });

        endTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startTimeBool = false;
                endTimeBool = true;
                startDateBool = false;
                endDateBool = false;
                recurrenceBool = false;
                timePicker();
            }
        });

        // Toggling only changes alldayBool and the visibility of the time buttons. The stored
        // times are left as they are.
        alldayCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    alldayBool = true;
                    startTimeBtn.setVisibility(View.GONE);
                    endTimeBtn.setVisibility(View.GONE);

                }else{
                    alldayBool = false;
                    startTimeBtn.setVisibility(View.VISIBLE);
                    endTimeBtn.setVisibility(View.VISIBLE);
                }
            }
        });

        // Labels the repeat button for a loaded event. Forever rules show "Every ..." and keep the
        // loaded repeatText. Count and end-date rules rebuild an RRULE string; for example, "week"
        // with repeatCount 5 gives "FREQ=WEEKLY;COUNT=5;WKST=SU".
        if(foreverBool){
            if(repeatType.equals("day")){
                repeatSpinner.setText("Every day");
            }else if(repeatType.equals("week")){
                repeatSpinner.setText("Every week");
            }else if(repeatType.equals("mth")){
                repeatSpinner.setText("Every month");
            }else if(repeatType.equals("yr")){
                repeatSpinner.setText("Every year");
            }

        }else{
            if(repeatCount > 0){
                if(repeatType.equals("day")){
                    repeatText = "FREQ=DAILY;COUNT="+repeatCount+";WKST=SU";
                    repeatSpinner.setText(repeatText);
                }else if(repeatType.equals("week")){
                    repeatText = "FREQ=WEEKLY;COUNT="+repeatCount+";WKST=SU";
                    repeatSpinner.setText(repeatText);
                }else if(repeatType.equals("mth")){
                    repeatText = "FREQ=MONTHLY;COUNT="+repeatCount+";WKST=SU";
                    repeatSpinner.setText(repeatText);
                }else if(repeatType.equals("yr")){
                    repeatText = "FREQ=YEARLY;COUNT="+repeatCount+";WKST=SU";
                    repeatSpinner.setText(repeatText);
                }
            }else if(repeatTillDate != null && !repeatTillDate.isEmpty()){
                // The UNTIL value is the stored "yyyyMMdd" day followed by the current GMT time of
                // day as "THHmmssZ".
                SimpleDateFormat sdtf = new SimpleDateFormat("'T'HHmmss'Z'");
                sdtf.setTimeZone(TimeZone.getTimeZone("GMT"));
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                String dateFormatZulu = sdtf.format(cal.getTime());

                if(repeatType.equals("day")){
                    repeatText = "FREQ=DAILY;UNTIL="+repeatTillDate+dateFormatZulu+";WKST=SU";
                    repeatSpinner.setText(repeatText);
                }else if(repeatType.equals("week")){
                    repeatText = "FREQ=WEEKLY;UNTIL="+repeatTillDate+dateFormatZulu+";WKST=SU";
                    repeatSpinner.setText(repeatText);
                }else if(repeatType.equals("mth")){
                    repeatText = "FREQ=MONTHLY;UNTIL="+repeatTillDate+dateFormatZulu+";WKST=SU";
                    repeatSpinner.setText(repeatText);
                }else if(repeatType.equals("yr")){
                    repeatText = "FREQ=YEARLY;UNTIL="+repeatTillDate+dateFormatZulu+";WKST=SU";
                    repeatSpinner.setText(repeatText);
                }
            }
        }

        // Opening the recurrence picker sets only recurrenceBool, so the callback takes the
        // recurrence branch.
        repeatSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDateBool = false;
                endDateBool = false;
                startTimeBool = false;
                endTimeBool = false;
                recurrenceBool = true;
                repeatPicker();
            }
        });

        // Touching the location box opens the search dialog instead of letting the user type.
        locationET.setOnTouchListener(otl);


        // The search dialog is built once here and shown again on each touch. Its radio state
        // persists in localBool and globalBool between openings.
        AlertDialog.Builder searchBuilder;
        searchBuilder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        searchBuilder.setTitle("Search");
        View loctnView = getLayoutInflater().inflate(R.layout.frag_search, null);
        location_et = (EditText) loctnView.findViewById(R.id.ETaddress);
        glocRG = (RadioGroup) loctnView.findViewById(R.id.glocRG);
        localSearchButton = (RadioButton) loctnView.findViewById(R.id.radioLocal);
        globalSearchButton = (RadioButton) loctnView.findViewById(R.id.radioGlobal);

        localSearchButton.setChecked(localBool);
        globalSearchButton.setChecked(globalBool);

        // Each radio button changes the flags only when the click leaves it checked.
        localSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = ((android.widget.Checkable) view).isChecked();
                if (checked) {
                    localBool = true;
                    globalBool = false;
                }
            }
        });

        globalSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = ((android.widget.Checkable) view).isChecked();
                if (checked) {
                    globalBool = true;
                    localBool = false;
                }
            }
        });

        searchBuilder.setView(loctnView);
        sDialog = searchBuilder.create();

        // Tapping the address box in the dialog closes the dialog and starts Places Autocomplete
        // in overlay mode with the listed fields. A local search is limited to countryCode, a
        // global one is not, and the result arrives in onActivityResult.
        location_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sDialog.dismiss();

                final List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME,
                        Place.Field.ADDRESS, Place.Field.LAT_LNG, Place.Field.RATING, Place.Field.PHONE_NUMBER, Place.Field.WEBSITE_URI);

                if (localBool) {
                    Intent intent = new Autocomplete.IntentBuilder(
                            AutocompleteActivityMode.OVERLAY, fields).setCountry(countryCode)
                            .build(getApplicationContext());

                    startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE);

                } else {
                    Intent intent = new Autocomplete.IntentBuilder(
                            AutocompleteActivityMode.OVERLAY, fields)
                            .build(getApplicationContext());

                    startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE);

                }
            }
        });
    }

    /**
     * Opens a date-only picker. Its result goes to mFragmentCallback, which interprets it through
     * the flags the calling button set.
     */
    private void datePicker(){
        SublimePickerFragment pickerFrag = new SublimePickerFragment();
        pickerFrag.setCallback(mFragmentCallback);

        // Options
        SublimeOptions options = new SublimeOptions();
        int displayOptions = SublimeOptions.ACTIVATE_DATE_PICKER;

        options.setPickerToShow(SublimeOptions.Picker.DATE_PICKER);
        options.setDisplayOptions(displayOptions);

        Bundle bundle = new Bundle();
        bundle.putParcelable("SUBLIME_OPTIONS", options);
        pickerFrag.setArguments(bundle);

        pickerFrag.setStyle(SublimePickerFragment.STYLE_NO_TITLE, 0);
        pickerFrag.show(getSupportFragmentManager(), "SUBLIME_PICKER");

    }

    /**
     * Opens a time-only picker whose hour and minute reach mFragmentCallback.
     */
    private void timePicker(){
        SublimePickerFragment pickerFrag = new SublimePickerFragment();
        pickerFrag.setCallback(mFragmentCallback);

        // Options
        SublimeOptions options = new SublimeOptions();
        int displayOptions = SublimeOptions.ACTIVATE_TIME_PICKER;

        options.setPickerToShow(SublimeOptions.Picker.TIME_PICKER);
        options.setDisplayOptions(displayOptions);

        Bundle bundle = new Bundle();
        bundle.putParcelable("SUBLIME_OPTIONS", options);
        pickerFrag.setArguments(bundle);

        pickerFrag.setStyle(SublimePickerFragment.STYLE_NO_TITLE, 0);
        pickerFrag.show(getSupportFragmentManager(), "SUBLIME_PICKER");

    }

    /**
     * Opens the recurrence picker. mFragmentCallback receives the chosen option and, for custom
     * rules, an RRULE string.
     */
    private void repeatPicker(){
        SublimePickerFragment pickerFrag = new SublimePickerFragment();
        pickerFrag.setCallback(mFragmentCallback);

        // Options
        SublimeOptions options = new SublimeOptions();
        int displayOptions = SublimeOptions.ACTIVATE_RECURRENCE_PICKER;

        options.setPickerToShow(SublimeOptions.Picker.REPEAT_OPTION_PICKER);
        options.setDisplayOptions(displayOptions);

        Bundle bundle = new Bundle();
        bundle.putParcelable("SUBLIME_OPTIONS", options);
        pickerFrag.setArguments(bundle);

        pickerFrag.setStyle(SublimePickerFragment.STYLE_NO_TITLE, 0);
        pickerFrag.show(getSupportFragmentManager(), "SUBLIME_PICKER");

    }

    /**
     * Single handler for every picker result. The flag set by the last pressed button selects
     * which state changes, and the occurrence dates are recomputed at the end.
     */
    SublimePickerFragment.Callback mFragmentCallback = new SublimePickerFragment.Callback() {
        @Override
        public void onDateTimeRecurrenceSet(SelectedDate selectedDate, int hourOfDay, int minute, SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String recurrenceRule) {

            mSelectedDate = selectedDate;
            mHour = hourOfDay;
            mMinute = minute;
            // Missing option or rule values become "n/a", so the equals checks below can run on
            // them.
            mRecurrenceOption = recurrenceOption != null ? recurrenceOption.name() : "n/a";
            mRecurrenceRule = recurrenceRule == null ? "n/a" : recurrenceRule;

            if (startDateBool || endDateBool) {
                // The code expects SelectedDate.toString() in "MMM dd, yyyy" form and rewrites it
                // as "EEE, dd MMM, yyyy". If parsing fails, date keeps its previous value.
                selDate = mSelectedDate.toString();
                SimpleDateFormat fromUser = new SimpleDateFormat("MMM dd, yyyy");
                fromUser.setTimeZone(TimeZone.getDefault());
                try {
                    date= fromUser.parse(selDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                SimpleDateFormat newform= new SimpleDateFormat("EEE, dd MMM, yyyy");
                setDate = newform.format(date);

            }

            // Picking a start date also moves the end date to the same day.
            if (startDateBool){
                startDate = setDate;
                endDate = setDate;
                startDateBtn.setText(setDate);
                endDateBtn.setText(setDate);

            }else if(endDateBool){

                SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM, yyyy");
                try {
                    startdate = formatter.parse(startDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                try {
                    enddate = formatter.parse(setDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // The end date is accepted only when it is strictly after the start. An equal or
                // earlier pick leaves everything unchanged.
                if (enddate.compareTo(startdate)>0){
                    endDate = setDate;
                    endDateBtn.setText(setDate);
                    // A later end date turns the event into a daily repeat up to that day. With
                    // repeatCount 0, a start on the 3rd and an end on the 5th give occurrences on
                    // the 3rd, 4th and 5th.
                    repeatBool = true;
                    repeatType = "day";
                    repeatNo = 1;
                    SimpleDateFormat newform= new SimpleDateFormat("EEE, dd MMM, yyyy");
                    SimpleDateFormat newform2= new SimpleDateFormat("yyyyMMdd");
                    try {
                        setdate = newform.parse(setDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    try {
                        repeatTillDate = newform2.format(newform.parse(endDate));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    SimpleDateFormat sdtf = new SimpleDateFormat("'T'HHmmss'Z'");
                    sdtf.setTimeZone(TimeZone.getTimeZone("GMT"));
                    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                    String dateFormatZulu = sdtf.format(cal.getTime());

                    // setdate is the picked end date, so the rule's UNTIL day equals
                    // repeatTillDate.
                    repeatText = "FREQ=DAILY;UNTIL="+ newform2.format(setdate)+ dateFormatZulu+";WKST=SU";
                    Log.d(TAG, "repeatTillDate is " + repeatTillDate);
                    repeatSpinner.setText(repeatText);
                }

            }else if(startTimeBool){
                SimpleDateFormat originalFormat = new SimpleDateFormat("HH:mm");
                // Builds "H:m" from the picker, for example 14 and 5 give "14:5", which "HH:mm"
                // parses as 14:05 and shows as "02:05 PM".
                String inputString = mHour+":"+mMinute;
                try {
                    starttime = originalFormat.parse(inputString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                SimpleDateFormat newform = new SimpleDateFormat("hh:mm a");
                setTime = newform.format(starttime);
                startTime = setTime;

                // The end time follows one hour after the start. A start of 11:30 PM wraps to
                // 12:30 AM, because only the time of day is formatted.
                Calendar cal = Calendar.getInstance();
                cal.setTime(starttime);
                cal.add(Calendar.HOUR, 1);
                endtime = cal.getTime();
                endTime = newform.format(endtime);

                startTimeBtn.setText(startTime);
                endTimeBtn.setText(endTime);

            }else if(endTimeBool){
                SimpleDateFormat originalFormat = new SimpleDateFormat("HH:mm");
                String inputString = mHour+":"+mMinute;

                try {
                    endtime = originalFormat.parse(inputString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // The && binds before ||. A new end time is accepted when the dates differ, or on
                // the same date only if it is strictly later than starttime. For example, a 10:00
                // AM start rejects a 09:30 AM end and leaves the label as it was.
                if (endDate.equals(startDate) && endtime.compareTo(starttime)>0|| !endDate.equals(startDate)) {
                    SimpleDateFormat newform = new SimpleDateFormat("hh:mm a");
                    setTime = newform.format(endtime);
                    endTime = setTime;
                    endTimeBtn.setText(endTime);

                }

            }else if(recurrenceBool){

                // "Does not repeat" clears every repeat field and collapses the event back to its
                // start day.
                if (mRecurrenceOption.equals("DOES_NOT_REPEAT")){
                    repeatBool = false;
                    repeatNo = 0;
                    repeatType = "none";
                    foreverBool = false;
                    repeatCount = 0;
                    repeatTillDate = "";
                    endDate = startDate;
                    endDateBtn.setText(endDate);
                    repeatText = "One-time event";
                    repeatSpinner.setText(repeatText);

                }else if(mRecurrenceOption.equals("DAILY")){
                    // Each preset option repeats forever with interval 1. The four branches differ
                    // only in repeatType and label.
                    repeatBool = true;
                    repeatNo = 1;
                    repeatType = "day";
                    repeatNo = 1;
                    repeatText = "Every day";
                    repeatSpinner.setText(repeatText);
                    foreverBool = true;

                }else if(mRecurrenceOption.equals("WEEKLY")){
                    repeatBool = true;
                    repeatNo = 1;
                    repeatType = "week";
                    repeatNo = 1;
                    repeatText = "Every week";
                    repeatSpinner.setText(repeatText);
                    foreverBool = true;

                }else if(mRecurrenceOption.equals("MONTHLY")){
                    repeatBool = true;
                    repeatNo = 1;
                    repeatType = "mth";
                    repeatNo = 1;
                    repeatText = "Every month";
                    repeatSpinner.setText(repeatText);
                    foreverBool = true;

                }else if(mRecurrenceOption.equals("YEARLY")){
                    repeatBool = true;
                    repeatNo = 1;
                    repeatType = "yr";
                    repeatNo = 1;
                    repeatText = "Every year";
                    repeatSpinner.setText(repeatText);
                    foreverBool = true;

                }else if(mRecurrenceOption.equals("CUSTOM")){
                    repeatBool = true;
                    repeatText = mRecurrenceRule;
                    repeatSpinner.setText(mRecurrenceRule);

                    // Read frequency, interval, end date and count from the custom RRULE. A rule
                    // without INTERVAL repeats every period, and one without UNTIL or COUNT forever.
                    repeatNo = 1;
                    repeatCount = 0;
                    repeatTillDate = "";
                    foreverBool = true;
                    // Splits the RRULE into "KEY=VALUE" parts and handles them in rule order. The
                    // UNTIL and COUNT branches read repeatType as set by a FREQ part seen earlier
                    // in the same rule.
                    recRule = Arrays.asList(mRecurrenceRule.split(";"));

                    for (int i = 0; i<recRule.size(); i++){
                        if(recRule.get(i).contains("FREQ=")){
                            String repeat = recRule.get(i);
                            // Takes the text after the last '=', so "FREQ=WEEKLY" gives "WEEKLY".
                            // Other frequencies leave repeatType unchanged.
                            repTpe = repeat.substring(repeat.lastIndexOf("=")+1);

                            if (repTpe.equals("DAILY")){
                                repeatType = "day";
                            }else if(repTpe.equals("WEEKLY")){
                                repeatType = "week";
                            }else if(repTpe.equals("MONTHLY")){
                                repeatType = "mth";
                            }else if(repTpe.equals("YEARLY")){
                                repeatType = "yr";
                            }
                        }else if(recRule.get(i).contains("INTERVAL=")){
                            String interval = recRule.get(i);
                            // A non-numeric interval throws NumberFormatException, which is not
                            // caught here.
                            repeatNo = Integer.parseInt(interval.substring(interval.lastIndexOf("=")+1));

                        }else if(recRule.get(i).contains("UNTIL=")) {
                            // Keeps the first eight characters of the UNTIL value, which is the
                            // "yyyyMMdd" day, and drops any time part.
                            String untilDate = recRule.get(i).substring(recRule.get(i).lastIndexOf("=")+1).substring(0,8);
                            repeatTillDate = untilDate;
                            foreverBool = false;

                            // For daily rules, the end date button shows the UNTIL day in display
                            // form.
                            if (repeatType == "day"){
                                SimpleDateFormat newform2= new SimpleDateFormat("yyyyMMdd");
                                try {
                                    enddate = newform2.parse(untilDate);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                SimpleDateFormat newform= new SimpleDateFormat("EEE, dd MMM, yyyy");
                                endDate = newform.format(enddate);
                                endDateBtn.setText(endDate);
                            }

                        }else if(recRule.get(i).contains("COUNT=")){
                            foreverBool = false;
                            String count = recRule.get(i);
                            // For daily rules, COUNT moves the current end date forward by that
                            // many days, so an end date on the 3rd with COUNT=5 becomes the 8th.
                            numDays = Integer.parseInt(count.substring(count.lastIndexOf("=")+1));
                            repeatCount = numDays;

                            if (repeatType == "day"){
                                SimpleDateFormat newform= new SimpleDateFormat("EEE, dd MMM, yyyy");
                                try {
                                    enddate = newform.parse(endDate);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                Calendar cal = Calendar.getInstance();
                                cal.setTime(enddate);
                                cal.add(Calendar.DAY_OF_MONTH, numDays);
                                endDate = newform.format(cal.getTime());
                                endDateBtn.setText(endDate);

                            }
                        }
                    }

                }

            }

            // Runs after every picker result, including date and time picks, so repeatedDates
            // always reflects the current start date and repeat fields.
            repeatedDates = getRepeatedDates(repeatCount,repeatNo,startDate,repeatTillDate,repeatType,foreverBool);

        }

        @Override
        public void onCancelled() {

        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.calevent_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_done: {
                // The progress bar is shown before saving, and each save branch hides it again.
                pgsBar.setVisibility(View.VISIBLE);
                saveCalEvent();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A valid form takes one of two paths. A single-day, non-repeating event is written as one
     * record: an edit reuses its own key, and a new event gets a new push key. A repeating event
     * gets one record per occurrence.
     */
    private void saveCalEvent() {
        if (!validateForm()) {
            return;
        }else{
            if (startDate.equals(endDate) && !repeatBool){
                if (editBool){
                    mRef = rootRef.child("Calendar").child(eventId);
                }else{
                    rid = rootRef.push().getKey();
                    mRef = rootRef.child("Calendar").child(rid);
                }

                // Each field is a separate asynchronous Firebase write to a child of the event's
                // node.
                mRef.child("eventTitle").setValue(eventName);
                mRef.child("locationName").setValue(locationName);
                mRef.child("locationUrl").setValue(locationUrl);
                mRef.child("startDate").setValue(startDate);
                mRef.child("endDate").setValue(endDate);
                mRef.child("startTime").setValue(startTime);
                mRef.child("endTime").setValue(endTime);
                mRef.child("alldayBool").setValue(alldayBool);
                mRef.child("iconDrawable").setValue(iconDrawable);
                mRef.child("iconColor").setValue(iconColor);
                mRef.child("repeatBool").setValue(repeatBool);
                mRef.child("foreverBool").setValue(foreverBool);
                mRef.child("repeatNo").setValue(repeatNo);
                mRef.child("repeatType").setValue(repeatType);
                mRef.child("repeatTillDate").setValue(repeatTillDate);
                mRef.child("repeatCount").setValue(repeatCount);
                mRef.child("repeatText").setValue(repeatText);
                // Only new events adjust counts. Each event already starting on the same day is
                // collected, and sameDateCount becomes the last match's count plus one, capped at
                // 4. For example, matches with counts 1 then 2 give 3, which is written to the new
                // event and to both old ones. An edit writes the field's starting value of 1.
                if (allEvents != null && !allEvents.isEmpty() && !editBool){
                    for (CalEvent item : allEvents) {
                        if(item.startDate.equals(startDate)){
                            samedayEvents.add(item);
                            if(item.sameDateCount < 4){
                                sameDateCount = item.sameDateCount+1;
                            }else{
                                sameDateCount = 4;
                            }
                        }
                        updateAllSameDateEvents(sameDateCount);
                    }
                }
                mRef.child("sameDateCount").setValue(sameDateCount);

                // The note box replaces noteText only when it has text, so an edit with an empty
                // box keeps the loaded note.
                if (!addNoteET.getText().toString().isEmpty()){
                    noteText = addNoteET.getText().toString();
                }
                mRef.child("noteText").setValue(noteText);
                mRef.child("groupId").setValue(groupId);
                writeAuthors(mRef);

                pgsBar.setVisibility(View.GONE);

                // The push goes out right after the writes are issued. A failed send is only
                // logged and does not stop the screen from closing.
                calendarTxt = "\uD83D\uDCC5 : " + eventName;
                HttpURLConnection httpURLConnection = new HttpURLConnection();
                try {
                    httpURLConnection.sendPostAndroid(messageTitle, calendarTxt, deeplink);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Closes the screen without waiting for the asynchronous Firebase writes to
                // finish.
                finish();

            }else if(repeatBool){
                // Every occurrence gets a new push key. A new series gets one fresh groupEventId;
                // an edited series keeps its own, and its old occurrences (or the edited single
                // event) are removed. Without a picker result the dates come from the loaded rule.
                SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM, yyyy");
                String newDate;
                if (groupEventId == null || groupEventId.isEmpty()) {
                    groupEventId = UUID.randomUUID().toString();
                }
                // repeatedDates is null when the user saved without opening any picker.
                if (repeatedDates == null) {
                    repeatedDates = getRepeatedDates(repeatCount,repeatNo,startDate,repeatTillDate,repeatType,foreverBool);
                }
                ArrayList<CalEvent> otherEvents = new ArrayList<>();
                if (allEvents != null) {
                    // Removes every record of this series, plus the event being edited, from
                    // Firebase. The remaining events are kept in otherEvents for the same-day
                    // counts.
                    for (CalEvent old : allEvents) {
                        if (groupEventId.equals(old.groupEventId) || old.eventId.equals(eventId)) {
                            rootRef.child("Calendar").child(old.eventId).removeValue();
                        } else {
                            otherEvents.add(old);
                        }
                    }
                }

                // Every occurrence stores its own startDate but shares the form's endDate, times
                // and repeat fields.
                for (Date item : repeatedDates) {
                    newDate = formatter.format(item);
                    rid = rootRef.push().getKey();
                    DatabaseReference mRef = rootRef.child("Calendar").child(rid);
                    mRef.child("eventTitle").setValue(eventName);
                    mRef.child("locationName").setValue(locationName);
                    mRef.child("locationUrl").setValue(locationUrl);
                    mRef.child("startDate").setValue(newDate);
                    mRef.child("endDate").setValue(endDate);
                    mRef.child("startTime").setValue(startTime);
                    mRef.child("endTime").setValue(endTime);
                    mRef.child("alldayBool").setValue(alldayBool);
                    mRef.child("iconDrawable").setValue(iconDrawable);
                    mRef.child("iconColor").setValue(iconColor);
                    mRef.child("repeatBool").setValue(repeatBool);
                    mRef.child("foreverBool").setValue(foreverBool);
                    mRef.child("repeatNo").setValue(repeatNo);
                    mRef.child("repeatType").setValue(repeatType);
                    mRef.child("repeatTillDate").setValue(repeatTillDate);
                    mRef.child("repeatCount").setValue(repeatCount);
                    mRef.child("repeatText").setValue(repeatText);
                    mRef.child("groupEventId").setValue(groupEventId);
                    // Each other event on this occurrence's date is written as its count plus one.
                    // The occurrence itself takes the last such event's count plus one, capped at
                    // 4. For example, one other event with count 2 becomes 3, and so does the
                    // occurrence. With no other events at all, every occurrence gets 1.
                    if (!otherEvents.isEmpty()){
                        repeatSameDayCount = 1;
                        for (CalEvent item2 : otherEvents) {
                            if (newDate.equals(item2.startDate)){
                                updateSameDayCount(item2.sameDateCount+1,item2.eventId);
                                if(item2.sameDateCount < 4){
                                    repeatSameDayCount = item2.sameDateCount+1;
                                }else{
                                    repeatSameDayCount = 4;
                                }
                            }
                        }
                        mRef.child("sameDateCount").setValue(repeatSameDayCount);
                    }else{
                        mRef.child("sameDateCount").setValue(1);
                    }

                    if (!addNoteET.getText().toString().isEmpty()){
                        noteText = addNoteET.getText().toString();
                    }
                    mRef.child("noteText").setValue(noteText);
                    mRef.child("groupId").setValue(groupId);
                    // Called once per occurrence, so a new series stamps a fresh currentTimeMillis
                    // into each record.
                    writeAuthors(mRef);
                }

                pgsBar.setVisibility(View.GONE);

                calendarTxt = "\uD83D\uDCC5 : " + eventName;
                HttpURLConnection httpURLConnection = new HttpURLConnection();
                try {
                    httpURLConnection.sendPostAndroid(messageTitle, calendarTxt, deeplink);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                finish();

            }

        }


    }

    /**
     * A new event records its creator. An edit keeps the creator it loaded and records who
     * modified it and when, which the detail shows as "Last Modified by".
     */
    private void writeAuthors(DatabaseReference ref) {
        if (editBool) {
            ref.child("modifierName").setValue(userName);
            ref.child("modifyTimeMillis").setValue(System.currentTimeMillis());
        } else {
            creatorName = userName;
            createdTimeInMillis = System.currentTimeMillis();
        }
        // On an edit, these values are the creator name and time loaded in onCreate.
        ref.child("creatorName").setValue(creatorName);
        ref.child("createTimeMillis").setValue(createdTimeInMillis);
    }

    /**
     * Checks both fields before returning, so both errors can show at once. Valid text is copied
     * into eventName and locationName, which the save reads.
     */
    private boolean validateForm() {
        boolean valid = true;

        if (eventET.getText().toString().isEmpty()) {
            eventET.setError("Required.");
            valid = false;
        } else {
            eventName = eventET.getText().toString();
            eventET.setError(null);
        }

        if (locationET.getText().toString().isEmpty()) {
            locationET.setError("Required.");
            valid = false;
        } else {
            locationName = locationET.getText().toString();
            locationET.setError(null);
        }

        return valid;
    }

    /**
     * Every touch opens the search dialog, and returning true consumes the event, so the box never
     * takes focus or opens the keyboard.
     */
    private View.OnTouchListener otl = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            addressSearch();

            return true;
        }
    };

    public void addressSearch() {

        sDialog.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result changes the form, and then only by copying the place name into
        // the location box. An error result logs the status message, and a cancel does nothing.
        if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                placeName = place.getName();
                locationET.setText(placeName);

            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
                Log.i(TAG, status.getStatusMessage());
            }
        }
    }

    public void hideKeyboard() {
        location_tf.clearFocus();
        InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService (Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    // Lists the occurrence dates from startDate: a fixed count, up to an end date, or up to 2100 when repeating forever.
    private static List<Date> getRepeatedDates(int repeatCount, int repeatNo, String startDate, String endRepeatDate, String repeatType, boolean foreverBool) {
        List<Date> dates = new ArrayList<Date>();
        SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM, yyyy");
        SimpleDateFormat newFormatter = new SimpleDateFormat("yyyyMMdd");
        int dateDiff = 0;
        Date startD = null, endD = null;

        // Maps repeatType to the Calendar field that each step advances. Adding to WEEK_OF_MONTH
        // moves the date by whole weeks.
        if (repeatType.equals("day")){
            dateDiff = Calendar.DAY_OF_MONTH;
        }else if(repeatType.equals("week")){
            dateDiff = Calendar.WEEK_OF_MONTH;
        }else if(repeatType.equals("mth")){
            dateDiff = Calendar.MONTH;
        }else if(repeatType.equals("yr")){
            dateDiff = Calendar.YEAR;
        }

        // An unparsable startDate is only logged, and startD then stays null.
        try {
            startD = formatter.parse(startDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A count takes precedence over an end date, and an end date over forever. For example,
        // count 3 with interval 2 and "week" gives the start date, start plus 2 weeks and start
        // plus 4 weeks.
        if (repeatCount != 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startD);

            for(int i = 0; i < repeatCount; i++) {
                dates.add(calendar.getTime());
                calendar.add(dateDiff, repeatNo);
            }

        } else if (endRepeatDate != null && !endRepeatDate.isEmpty()){
            try {
                endD = newFormatter.parse(endRepeatDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            final Calendar c1 = Calendar.getInstance();
            c1.setTime(startD);
            final Calendar c2 = Calendar.getInstance();
            c2.setTime(endD);

            // The end day is included, because both dates parse to midnight and the loop stops
            // only once c1 is after c2. For example, a daily rule from the 3rd until the 5th
            // yields the 3rd, 4th and 5th.
            while(!c1.after(c2)) {
                dates.add(c1.getTime());
                c1.add(dateDiff, repeatNo);
            }
        } else if(foreverBool){
            try {
                // A forever rule stops at the last day of 2100.
                endD = newFormatter.parse("21001231");
            } catch (ParseException e) {
                e.printStackTrace();
            }

            final Calendar c1 = Calendar.getInstance();
            c1.setTime(startD);
            final Calendar c2 = Calendar.getInstance();
            c2.setTime(endD);

            while(!c1.after(c2)) {
                dates.add(c1.getTime());
                c1.add(dateDiff, repeatNo);
            }

        }

        // The list is empty when the count is 0, there is no end date and foreverBool is false,
        // and then a repeating save writes no occurrences.
        return dates;
    }

    /**
     * Writes the same count to every event collected in samedayEvents by the current save.
     */
    private void updateAllSameDateEvents(int sameDateCt) {

        for (CalEvent item: samedayEvents) {
            rootRef.child("Calendar").child(item.eventId).child("sameDateCount").setValue(sameDateCt);
        }

    }

    /**
     * Overwrites the sameDateCount of one event by id.
     */
    private void updateSameDayCount(int sameDateCt, String eventID) {
        rootRef.child("Calendar").child(eventID).child("sameDateCount").setValue(sameDateCt);
    }

    /**
     * Appends the member ids of every row whose group id matches to the shared idArray and returns
     * that same list. Callers clear it first when it must hold only one group.
     */
    private ArrayList<String> getIdsFromGroup(String groupID) {

        for (GroupName item: grMembers) {
            if(item.getGroupId().equals(groupID)){
                idArray.add(item.getMemberId());
            }
        }

        return idArray;
    }
}
