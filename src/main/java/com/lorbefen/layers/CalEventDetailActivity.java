/*
 * Shows one calendar event passed in through intent extras, lets the user set a notification
 * reminder for it, and deletes the event or opens it for editing. onCreate reads the extras and
 * fills the detail rows. It then loads any stored reminder with the same event id from
 * ReminderDatabase, whose values override the ones taken from the extras. The notification dialog
 * writes the lead time, active flag and repeat flag into fields that saveReminder or
 * updateReminder store and turn into an alarm through AlarmReceiver. Deleting removes nodes under
 * "Calendar" in Firebase, cancels matching reminders and lowers the sameDateCount of the events
 * that share the date.
 */
package com.lorbefen.layers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbefen.layers.model.CalEvent;
import com.lorbefen.layers.model.DataHolder;
import com.lorbefen.layers.model.Reminder;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CalEventDetailActivity extends AppCompatActivity {

    protected String TAG = CalEventDetailActivity.class.getSimpleName();

    /**
     * Reminder row loaded in onCreate or created by saveReminder; updateReminder writes its
     * changes through this object, so it must be set before updateReminder runs.
     */
    private Reminder mReceivedReminder;
    private AlarmReceiver mAlarmReceiver;
    /**
     * Holds the alarm trigger time built from the fields below and shifted by diffTime.
     */
    private Calendar mCalendar;
    /**
     * Event start split into calendar fields; mMonth is 1 to 12 as read with pattern "M", so it is
     * shifted down by one when put into Calendar.
     */
    private int mMinute;
    private int mHour;
    private int mYear;
    private int mDay;
    private int mMonth;
    /**
     * Reminder fields kept as strings, the form Reminder stores them in; mActive and mRepeat hold
     * "true" or "false".
     */
    private String mDate;
    private String mTime;
    private String mTimeTo;
    private String mRepeat;
    private String mRepeatNo;
    private String mRepeatType;
    private String mActive;
    /**
     * Repeat interval in milliseconds passed to setRepeatAlarm.
     */
    private long mRepeatTime;
    private long calTime;
    /**
     * Lead time picked in the spinner: the alarm fires this many milliseconds before the event
     * start. It stays 0 until a spinner position from 1 up is picked.
     */
    private long diffTime;

    /**
     * Scope choices from the recurring-event dialogs. The single-event flags start true so that
     * the preselected first radio option takes effect without a tap.
     */
    private boolean allEventsDelete = false;
    private boolean singleEventDelete = true;
    private boolean allEventsNotif = false;
    private boolean singleEventNotif = true;
    /**
     * Boolean copy of mActive, used by the icon toggle.
     */
    private boolean nActive = true;
    private boolean allDayBool = false;
    private boolean repeatBool = false;
    /**
     * True once a reminder row exists for eventId; decides between saveReminder and updateReminder
     * on OK.
     */
    private boolean editBool = false;
    /**
     * Replaced from the extras in onCreate; Bundle.getInt gives 0 when the key is absent.
     */
    private int repeatNo = 1;
    private String repeatType;
    private String startTime;
    private Date dateObj;
    private Date inpDate;
    private String eventTitle;
    private String eventDate;
    private String eventTime;
    private String eventVenue;
    private String eventCreated;
    private String modifiedTxt;
    private String eventModified;
    private String createdTxt;
    private String eventId;
    private String groupEventId;
    private String noteText;
    private String locationURL;
    private String notifBtnStr;

    private DatabaseReference mDatabase;

    /**
     * Event list from DataHolder; the lookup helpers scan it in full on each call.
     */
    private ArrayList<CalEvent> calEvents = new ArrayList<>();
    /**
     * Ids and start dates of every event that shares groupEventId, this one included; filled once
     * in onCreate.
     */
    private ArrayList<String> repeatedEventIds = new ArrayList<>();
    private ArrayList<String> repeatedEventDates = new ArrayList<>();
    /**
     * Maps event id to its sameDateCount for the dates looked up; getOverlappingEvents adds to
     * this same map and returns it.
     */
    private HashMap<String, Integer> eventCounts = new HashMap<>();

    private TextView eventTitleTV;
    private TextView eventDateTV;
    private TextView eventTimeTV;
    private TextView eventVenueTV;
    private TextView eventCreatedByTV;
    private TextView eventModifiedTV;
    private TextView eventNotesTV;

    private TableRow eventTimeTR;
    private TableRow modifiedTR;
    private TableRow notesTR;

    private RelativeLayout notifRL;
    private Button notifBtn;
    private ImageView notifIconIV;

    /**
     * checkedNotifRB keeps the scope choice between openings of the dialog; selectedNotif is the
     * spinner position and the index into R.array.notif_time; reminderID 0 means no stored
     * reminder was found.
     */
    private int checkedNotifRB = 0;
    private int selectedNotif = 0;
    private int reminderID = 0;

    private ReminderDatabase rb;
    public static final String EXTRA_REMINDER_ID = "Reminder_ID";
    /**
     * Millisecond units, e.g. milDay = 24 × 3,600,000 = 86,400,000. Month and year are fixed at 30
     * and 360 days, so a 1-month repeat is always 2,592,000,000 ms, whatever the month's real
     * length.
     */
    private static final long milSec = 1000;
    private static final long milMinute = 60 * milSec;
    private static final long milHour = 60 * milMinute;
    private static final long milDay = 24 * milHour;
    private static final long milWeek = 7 * milDay;
    private static final long milMonth = 30 * milDay;
    private static final long milYear = 360 * milDay;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calevent_detail);

        // Stored reminders are read once here to find one already tied to this event.
        ReminderDatabase rb = new ReminderDatabase(CalEventDetailActivity.this);
        List<Reminder> reminders = rb.getAllReminders();

        // Defaults for a new reminder; the extras and then any stored reminder replace them below.
        mActive = "true";
        mRepeat = "true";
        mRepeatNo = Integer.toString(1);
        mTimeTo = "Starting now";

        mDatabase = FirebaseDatabase.getInstance().getReference();

        // The helpers below search this list for the series and for events on the same date.
        calEvents = DataHolder.getCalEvents();

        eventTitleTV = findViewById(R.id.eventTitleTV);
        eventDateTV = findViewById(R.id.eventDateTV);
        eventTimeTR = findViewById(R.id.eventTimeTR);
        eventTimeTV = findViewById(R.id.eventTimeTV);
        eventVenueTV = findViewById(R.id.eventVenueTV);
        eventCreatedByTV = findViewById(R.id.eventCreatedTV);
        modifiedTR = findViewById(R.id.eventModifiedTR);
        eventModifiedTV = findViewById(R.id.eventModifiedTV);
        notesTR = findViewById(R.id.eventNotesTR);
        eventNotesTV = findViewById(R.id.eventNotesTV);

        notifRL = findViewById(R.id.notificationRL);
        notifBtn = findViewById(R.id.notifBtn);
        notifIconIV = findViewById(R.id.notifIconIV);

        // The launching intent must supply these extras. repeatType is read with equals, so it
        // must be present, with "none" for an event that does not repeat.
        Bundle extras = getIntent().getExtras();

        eventTitle = extras.getString("eventTitle");
        eventDate = extras.getString("eventDate");
        eventTime = extras.getString("eventTime");
        eventVenue = extras.getString("eventVenue");
        createdTxt = extras.getString("createdTxt");
        modifiedTxt = extras.getString("modifiedTxt");
        eventId = extras.getString("eventId");
        groupEventId = extras.getString("groupEventId");
        noteText = extras.getString("noteText");
        allDayBool = extras.getBoolean("allDayBool");
        startTime = extras.getString("startTime");
        repeatBool = extras.getBoolean("repeatBool");
        repeatNo = extras.getInt("repeatNo");
        repeatType = extras.getString("repeatType");

        // An event that does not repeat still gets "Day", so the interval code in saveReminder
        // finds a type; the interval is used only when mRepeat is "true".
        if (!repeatType.equals("none")) {
            mRepeatType = repeatType;
        } else {
            mRepeatType = "Day";
        }

        mRepeatNo = Integer.toString(repeatNo);

        // All-day events hide the notification row, so no reminder can be set for them from this
        // screen.
        if (allDayBool) {
            notifRL.setVisibility(View.GONE);
        } else {
            notifRL.setVisibility(View.VISIBLE);
        }

        if (repeatBool) {
            mRepeat = "true";
        } else {
            mRepeat = "false";
        }

        // When several reminders share this eventId, the loop keeps the ID of the last one.
        if (!reminders.isEmpty()) {
            for (int i = 0; i < reminders.size(); i++) {
                if (reminders.get(i).getEventId().equals(eventId)) {
                    editBool = true;
                    reminderID = reminders.get(i).getID();
                }
            }
        }

        ReminderDatabase database = new ReminderDatabase(this);
        // A stored reminder replaces the values derived so far. The mDate and mTime taken here are
        // overwritten below from the event's own date and start time.
        if (reminderID != 0) {
            mReceivedReminder = database.getReminder(reminderID);
            eventTitle = mReceivedReminder.getTitle();
            mDate = mReceivedReminder.getDate();
            mTime = mReceivedReminder.getTime();
            mRepeat = mReceivedReminder.getRepeat();
            mRepeatNo = mReceivedReminder.getRepeatNo();
            mRepeatType = mReceivedReminder.getRepeatType();
            mActive = mReceivedReminder.getActive();
            mTimeTo = mReceivedReminder.getTimeTo();
            selectedNotif = mReceivedReminder.getSelectedNotif();
        }

        mAlarmReceiver = new AlarmReceiver();

        // An mActive other than "true" or "false" leaves the icon as the layout sets it and
        // nActive true.
        if (mActive.equals("true")) {
            nActive = true;
            notifIconIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_notifications));
        } else if (mActive.equals("false")) {
            nActive = false;
            notifIconIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_notifications_off_grey600_24dp));
        }

        // Position 0 keeps the button's layout text; any other position shows its label from
        // R.array.notif_time.
        if (selectedNotif > 0) {
            notifBtn.setText(String.valueOf(getResources().getStringArray(R.array.notif_time)[selectedNotif]));
        }

        SimpleDateFormat dayFormat = new SimpleDateFormat("EEE, dd MMM, yyyy");
        SimpleDateFormat dateFormat = new SimpleDateFormat("d/M/yyyy");
        SimpleDateFormat dayFormatter = new SimpleDateFormat("d");
        SimpleDateFormat monthFormatter = new SimpleDateFormat("M");
        SimpleDateFormat yearFormatter = new SimpleDateFormat("yyyy");

        // eventDate arrives as "EEE, dd MMM, yyyy"; its day, month and year are read back as
        // integers, e.g. day "05" becomes 5 and a March date gives month 3.
        try {
            inpDate = dayFormat.parse(eventDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        mDay = Integer.parseInt(dayFormatter.format(inpDate));
        mMonth = Integer.parseInt(monthFormatter.format(inpDate));
        mYear = Integer.parseInt(yearFormatter.format(inpDate));

        try {
            // mDate uses "d/M/yyyy" with no leading zeros, the form stored in the reminder.
            mDate = dateFormat.format(dayFormat.parse(eventDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // startTime is a 12-hour time such as "2:30 PM", parsed with an English locale so AM/PM
        // does not depend on the device language; it gives mHour 14, mMinute 30 and mTime "14:30".
        // Without a start time, hour and minute stay 0, so the alarm is built for midnight.
        if (startTime != null && !startTime.isEmpty()) {
            SimpleDateFormat _12HourSDF = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
            SimpleDateFormat _24HourSDF = new SimpleDateFormat("H:mm");
            SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
            SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

            try {
                dateObj = _12HourSDF.parse(startTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            mHour = Integer.parseInt(hourFormat.format(dateObj));
            mMinute = Integer.parseInt(minuteFormat.format(dateObj));
            mTime = _24HourSDF.format(dateObj);
        }

        if (noteText != null && !noteText.isEmpty()) {
            eventNotesTV.setText(noteText);
        } else {
            notesTR.setVisibility(View.GONE);
        }

        // For a recurring event, each call adds to the same map, so it ends up holding the events
        // on every date of the series. A single event collects only the events on its own date.
        if (groupEventId != null && !groupEventId.isEmpty()) {
            repeatedEventIds = getAllRepetingEvents(groupEventId);
            repeatedEventDates = getAllRepeatingDates(groupEventId);

            Iterator repeatedEventDatesIter = repeatedEventDates.iterator();
            while(repeatedEventDatesIter.hasNext()) {
                String repeatedDate = (String) repeatedEventDatesIter.next();
                eventCounts = getOverlappingEvents(repeatedDate);
            }

        } else {
            eventCounts = getOverlappingEvents(eventDate);
        }

        eventTitleTV.setText(eventTitle);
        eventDateTV.setText(eventDate);

        // An eventTime of "none" hides the time row.
        if (!"none".equals(eventTime)) {
            eventTimeTV.setText(eventTime);
        } else {
            eventTimeTR.setVisibility(View.GONE);
        }

        eventVenueTV.setText(eventVenue);
        eventCreatedByTV.setText(createdTxt);

        if (modifiedTxt != null && !modifiedTxt.isEmpty()) {
            eventModifiedTV.setText(modifiedTxt);
        } else {
            modifiedTR.setVisibility(View.GONE);
        }

        // Opens a dialog with the lead-time spinner and, for events in a series, a choice between
        // this event and the whole series.
        notifBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final CharSequence[] items = {"Only this event", "all recurring events"};

                AlertDialog.Builder builder = new AlertDialog.Builder(CalEventDetailActivity.this, R.style.MyDialogTheme);
                View customLayout = getLayoutInflater().inflate(R.layout.dialog_spinner, null);

                builder.setTitle("Set Reminder Notification");
                final Spinner spinner = (Spinner) customLayout.findViewById(R.id.spinner);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        // The listener also fires for the initial selection made by setSelection,
                        // so these fields change as soon as the dialog opens, and they stay
                        // changed if the dialog is cancelled.
                        selectedNotif = position;
                        notifBtnStr = getResources().getStringArray(R.array.notif_time)[position];
                        // Position 0 turns the reminder off and leaves diffTime as it was.
                        // Positions 1 to 12 turn it on with a lead time, e.g. position 3 sets
                        // diffTime to 15 × 60,000 = 900,000 ms, so an event at 14:30 alarms at
                        // 14:15.
                        switch (position) {

                            case 0:
                                nActive = false;
                                mActive = "false";
                                notifIconIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_notifications_off_grey600_24dp));
                                mTimeTo = "Starting now";
                                break;
                            case 1:
                                nActive = true;
                                mActive = "true";
                                notifIconIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_notifications));
                                diffTime = 0;
                                mTimeTo = "Starting now";
                                break;
                            case 2:
                                nActive = true;
                                mActive = "true";
                                notifIconIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_notifications));
                                diffTime = 5 * milMinute;
                                mTimeTo = "Starting in 5 minutes";
                                break;
                            case 3:
                                nActive = true;
                                mActive = "true";
                                notifIconIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_notifications));
                                diffTime = 15 * milMinute;
                                mTimeTo = "Starting in 15 minutes";
                                break;
                            case 4:
                                nActive = true;
                                mActive = "true";
                                notifIconIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_notifications));
                                diffTime = 30 * milMinute;
                                mTimeTo = "Starting in 30 minutes";
                                break;
                            case 5:
                                nActive = true;
                                mActive = "true";
                                notifIconIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_notifications));
                                diffTime = milHour;
                                mTimeTo = "Starting in an hour";
                                break;
                            case 6:
                                nActive = true;
                                mActive = "true";
                                notifIconIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_notifications));
                                diffTime = 2 * milHour;
                                mTimeTo = "Starting in 2 hours";
                                break;
                            case 7:
                                nActive = true;
                                mActive = "true";
                                notifIconIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_notifications));
                                diffTime = 3 * milHour;
                                mTimeTo = "Starting in 3 hours";
                                break;
                            case 8:
                                nActive = true;
                                mActive = "true";
                                notifIconIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_notifications));
                                diffTime = 4 * milHour;
                                mTimeTo = "Starting in 4 hours";
                                break;
                            case 9:
                                nActive = true;
                                mActive = "true";
                                notifIconIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_notifications));
                                diffTime = 12 * milHour;
                                mTimeTo = "Starting in 12 hours";
                                break;
                            case 10:
                                nActive = true;
                                mActive = "true";
                                notifIconIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_notifications));
                                diffTime = milDay;
                                mTimeTo = "Starting tomorrow";
                                break;
                            case 11:
                                nActive = true;
                                mActive = "true";
                                notifIconIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_notifications));
                                diffTime = 2 * (milDay);
                                mTimeTo = "Starting in 2 days";
                                break;
                            case 12:
                                nActive = true;
                                mActive = "true";
                                notifIconIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_notifications));
                                diffTime = milWeek;
                                mTimeTo = "Starting in a week";
                                break;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }

                });

                ArrayAdapter<CharSequence> eventNotifAdapter = new ArrayAdapter(CalEventDetailActivity.this,
                        android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.notif_time));
                eventNotifAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(eventNotifAdapter);

                // Preselects the stored position or the one picked last.
                spinner.setSelection(selectedNotif);

                // The scope choice appears only for events in a series; otherwise singleEventNotif
                // stays true and the alarm fires once.
                if ((groupEventId != null && !groupEventId.isEmpty())) {

                    builder.setSingleChoiceItems(items, checkedNotifRB, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int item) {
                            switch (item) {
                                case 0://Only this event

                                    allEventsNotif = false;
                                    singleEventNotif = true;
                                    checkedNotifRB = 0;

                                    break;

                                case 1://All recurring events

                                    allEventsNotif = true;
                                    singleEventNotif = false;
                                    checkedNotifRB = 1;

                                    break;
                            }
                        }
                    });
                }

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Series scope makes the alarm repeat at the event's repeat interval;
                        // single scope makes it a one-shot alarm.
                        if (allEventsNotif) {
                            notifBtn.setText(notifBtnStr + " for all recurring events");
                            mRepeat = "true";
                        } else if (singleEventNotif) {
                            notifBtn.setText(notifBtnStr);
                            mRepeat = "false";
                        }

                        // editBool is set when a reminder already exists for this eventId, or once
                        // saveReminder has stored one. Updating instead of adding keeps one
                        // reminder row and one alarm per event.
                        if (!editBool) {
                            saveReminder();
                        } else {
                            updateReminder();
                        }
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                builder.setView(customLayout);
                builder.show();
            }
        });

        // Toggles only the in-memory active flag and the icon. Nothing is stored or rescheduled
        // until the dialog's OK runs saveReminder or updateReminder.
        notifIconIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nActive) {
                    notifIconIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_notifications_off_grey600_24dp));
                    nActive = false;
                    mActive = "false";

                } else {
                    notifIconIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_notifications));
                    nActive = true;
                    mActive = "true";
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cal, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the two handled items and passes any other item to the superclass.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_delete:
                deleteEvent();
                break;
            case R.id.action_edit:
                editEvent();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Events in a series ask whether to delete one occurrence or the series; a standalone event is
     * deleted at once, with no dialog.
     */
    private void deleteEvent() {
        if (groupEventId != null && !groupEventId.isEmpty()) {
            final CharSequence[] items = {"Only this event", "All recurring events"};

            AlertDialog.Builder builder = new AlertDialog.Builder(CalEventDetailActivity.this, R.style.MyDialogTheme);
            builder.setTitle("Delete Repeating Event");
            // On first opening, the preselected index 0 matches the initial flags, so OK without a
            // tap deletes only this event.
            builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int item) {
                    switch (item) {
                        case 0://Only this event
                            allEventsDelete = false;
                            singleEventDelete = true;
                            break;
                        case 1://All recurring events
                            singleEventDelete = false;
                            allEventsDelete = true;
                            break;
                    }
                }
            });

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (allEventsDelete && !singleEventDelete) {
                        deleteAllRepeatingEvents();
                    } else if (singleEventDelete && !allEventsDelete) {
                        deleteSingleEvent();
                    }
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            builder.create();
            builder.show();
        } else {
            deleteSingleEvent();
        }
    }

    /**
     * Removes the event node and its reminders and alarms, lowers the same-date count of the
     * events left on its date, then closes the screen.
     */
    private void deleteSingleEvent() {
        mDatabase.child("Calendar").child(eventId).removeValue();
        cancelReminders(Collections.singletonList(eventId));
        Toast.makeText(getApplicationContext(), "Event deleted", Toast.LENGTH_SHORT).show();
        // The map is cleared and refilled for this date only, and then the deleted event is
        // removed from it, so only the remaining events are decremented. Example: three events on
        // one date, each holding 3, leave two entries that are both written as 2.
        eventCounts.clear();
        getOverlappingEvents(eventDate).remove(eventId);
        if (eventCounts != null && !eventCounts.isEmpty()) {
            updateSameDayCounts();
        }
        finish();
    }

    /**
     * Counts are decremented before the nodes are removed. The map used is the one built in
     * onCreate over every date of the series, so it also holds the series' own events, whose nodes
     * are removed right after.
     */
    private void deleteAllRepeatingEvents() {
        updateSameDayCounts();
        for (String eventId : repeatedEventIds) {
            mDatabase.child("Calendar").child(eventId).removeValue();
        }
        cancelReminders(repeatedEventIds);
        Toast.makeText(getApplicationContext(), "All repeated events deleted", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Opens the editor by its action name with only the event id, and finishes so that going back
     * does not show the old details.
     */
    private void editEvent() {
        Intent i = new Intent("com.lorbefen.layers.CalEventActivity");
        i.putExtra("eventId", eventId);
        startActivity(i);
        finish();
    }

    /**
     * Adds the ids of every event in the series, this one included, to the shared field and
     * returns that same list.
     */
    private ArrayList<String> getAllRepetingEvents(String groupEventId) {

        // equals is called on each event's groupEventId, so every event in the list must have one.
        for (CalEvent calEvent : calEvents) {
            if (calEvent.groupEventId.equals(groupEventId)) {
                repeatedEventIds.add(calEvent.eventId);
            }
        }

        return repeatedEventIds;
    }

    /**
     * Adds the startDate of each event in the series to the shared field; two events with the same
     * date add it twice.
     */
    private ArrayList<String> getAllRepeatingDates(String groupEventId) {
        for (CalEvent calEvent : calEvents) {
            if (calEvent.groupEventId.equals(groupEventId)) {
                repeatedEventDates.add(calEvent.startDate);
            }
        }

        return repeatedEventDates;
    }

    /**
     * Adds id → sameDateCount for each event whose startDate equals the given string and keeps
     * earlier entries; putting the same id again stores the same value.
     */
    private HashMap<String, Integer> getOverlappingEvents(String eventDate) {
        for (CalEvent calEvent : calEvents) {
            if (calEvent.startDate.equals(eventDate)) {
                eventCounts.put(calEvent.eventId, calEvent.sameDateCount);
            }
        }

        return eventCounts;
    }

    /**
     * Cancels the alarms of the deleted events' reminders and deletes their rows.
     */
    private void cancelReminders(List<String> eventIds) {
        ReminderDatabase rb = new ReminderDatabase(this);
        for (Reminder reminder : rb.getAllReminders()) {
            if (eventIds.contains(reminder.getEventId())) {
                // The alarm is cancelled by reminder ID, the same ID that saveReminder and
                // updateReminder set it with, before the row is deleted.
                mAlarmReceiver.cancelAlarm(getApplicationContext(), reminder.getID());
                rb.deleteReminder(reminder.getID());
            }
        }
    }

    /**
     * Writes each count minus one, taken from the local map rather than from the current database
     * value, so an entry at 0 is written as -1.
     */
    private void updateSameDayCounts() {
        for (Map.Entry<String, Integer> entry : eventCounts.entrySet()) {
            mDatabase.child("Calendar").child(entry.getKey()).child("sameDateCount").setValue(entry.getValue() - 1);
        }
    }

    /**
     * Stores a new reminder from the current fields and schedules its alarm under the row ID that
     * addReminder returns.
     */
    private void saveReminder() {

        ReminderDatabase rb = new ReminderDatabase(this);
        Reminder item;

        item = new Reminder(eventTitle, mDate, mTime, mRepeat,
                mRepeatNo, mRepeatType, mActive, mTimeTo, eventId, selectedNotif);
        int ID = rb.addReminder(item);
        // Later changes on this screen update this row.
        reminderID = ID;
        mReceivedReminder = rb.getReminder(ID);
        editBool = true;

        // Get time from date, time and repeat
        mCalendar = Calendar.getInstance();
        // Calendar months start at 0, so mMonth 3 (March) is set as 2.
        mCalendar.set(Calendar.MONTH, mMonth - 1);
        mCalendar.set(Calendar.YEAR, mYear);
        mCalendar.set(Calendar.DAY_OF_MONTH, mDay);
        mCalendar.set(Calendar.HOUR_OF_DAY, mHour);
        mCalendar.set(Calendar.MINUTE, mMinute);
        mCalendar.set(Calendar.SECOND, 0);

        // Moves the trigger earlier by the lead time: 14:30 with a diffTime of 900,000 ms gives
        // 14:15.
        calTime = mCalendar.getTimeInMillis() - diffTime;
        mCalendar.setTimeInMillis(calTime);

        // Repeat interval; the stored types are "day", "week", "mth" and "yr"
        if (mRepeatType.equalsIgnoreCase("Day")) {
            // Example: mRepeatNo "2" with type "Week" gives 2 × 604,800,000 = 1,209,600,000 ms. A
            // type that matches none of these leaves mRepeatTime at its previous value.
            mRepeatTime = Integer.parseInt(mRepeatNo) * milDay;
        } else if (mRepeatType.equalsIgnoreCase("Week")) {
            mRepeatTime = Integer.parseInt(mRepeatNo) * milWeek;
        } else if (mRepeatType.equalsIgnoreCase("Mth")) {
            mRepeatTime = Integer.parseInt(mRepeatNo) * milMonth;
        } else if (mRepeatType.equalsIgnoreCase("Yr")) {
            mRepeatTime = Integer.parseInt(mRepeatNo) * milYear;
        }

        // Create a new notification
        if (mActive.equals("true")) {
            // Only an active reminder gets an alarm; an inactive one is stored without one.
            if (mRepeat.equals("true")) {
                new AlarmReceiver().setRepeatAlarm(getApplicationContext(), mCalendar, ID,
                        mRepeatTime);
            } else if (mRepeat.equals("false")) {
                new AlarmReceiver().setAlarm(getApplicationContext(), mCalendar, ID);
            }
        }
    }

    /**
     * Writes the current fields into the loaded reminder row, then replaces its alarm under the
     * same reminderID.
     */
    private void updateReminder() {

        // Copy current values into the reminder
        mReceivedReminder.setTitle(eventTitle);
        mReceivedReminder.setDate(mDate);
        mReceivedReminder.setTime(mTime);
        mReceivedReminder.setRepeat(mRepeat);
        mReceivedReminder.setRepeatNo(mRepeatNo);
        mReceivedReminder.setRepeatType(mRepeatType);
        mReceivedReminder.setActive(mActive);
        mReceivedReminder.setTimeTo(mTimeTo);
        mReceivedReminder.setEventId(eventId);
        mReceivedReminder.setSelectedNotif(selectedNotif);

        // Apply the changes
        ReminderDatabase rb = new ReminderDatabase(this);
        rb.updateReminder(mReceivedReminder);

        // Set up calender for creating the notification
        mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.MONTH, mMonth - 1);
        mCalendar.set(Calendar.YEAR, mYear);
        mCalendar.set(Calendar.DAY_OF_MONTH, mDay);
        mCalendar.set(Calendar.HOUR_OF_DAY, mHour);
        mCalendar.set(Calendar.MINUTE, mMinute);
        mCalendar.set(Calendar.SECOND, 0);

        // Same trigger time as in saveReminder. The alarm under reminderID is cancelled next and
        // set again only if the reminder is active, so switching the reminder off removes its
        // alarm.
        calTime = mCalendar.getTimeInMillis() - diffTime;
        mCalendar.setTimeInMillis(calTime);

        // Cancel existing notification of the reminder by using its ID
        mAlarmReceiver.cancelAlarm(getApplicationContext(), reminderID);

        // Repeat interval, as saveReminder reads the stored types "day", "week", "mth" and "yr"
        if (mRepeatType.equals("Minute")) {
            // Minute and Hour are matched case-sensitively; the other types ignore case.
            mRepeatTime = Integer.parseInt(mRepeatNo) * milMinute;
        } else if (mRepeatType.equals("Hour")) {
            mRepeatTime = Integer.parseInt(mRepeatNo) * milHour;
        } else if (mRepeatType.equalsIgnoreCase("Day")) {
            mRepeatTime = Integer.parseInt(mRepeatNo) * milDay;
        } else if (mRepeatType.equalsIgnoreCase("Week")) {
            mRepeatTime = Integer.parseInt(mRepeatNo) * milWeek;
        } else if (mRepeatType.equalsIgnoreCase("Mth")) {
            mRepeatTime = Integer.parseInt(mRepeatNo) * milMonth;
        } else if (mRepeatType.equalsIgnoreCase("Yr")) {
            mRepeatTime = Integer.parseInt(mRepeatNo) * milYear;
        }

        // Create a new notification
        if (mActive.equals("true")) {
            if (mRepeat.equals("true")) {
                mAlarmReceiver.setRepeatAlarm(getApplicationContext(), mCalendar,
                        reminderID, mRepeatTime);
            } else if (mRepeat.equals("false")) {
                mAlarmReceiver.setAlarm(getApplicationContext(), mCalendar, reminderID);
            }
        }
    }

}
