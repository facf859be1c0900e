/*
 * Shows a month calendar of one group's shared events, read from Firebase Realtime Database, with
 * a list of the events on the chosen day under it. onActivityCreated, and onResume after a
 * launched activity returns, call retrieveCalendarEvents. Its listener turns every child of the
 * query into a CalEvent, sorts each into a bucket by sameDateCount, publishes the deduplicated
 * list to DataHolder and rebuilds the calendar markers through the populate methods. It then calls
 * filterCalEvents, which refills selectedDayEvents, the list the adapter draws. Day clicks change
 * the header and filter again, while the add button and list taps start other activities through
 * action-string intents and set allowRefresh so the data is reloaded on return.
 */
package com.lorbefen.layers;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.exceptions.OutOfDateRangeException;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;
import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView;
import com.lorbefen.layers.model.CalEvent;
import com.lorbefen.layers.model.DataHolder;
import com.lorbefen.layers.model.Reminder;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.robertlevonyan.views.customfloatingactionbutton.FloatingActionButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Lifecycle order matters: onCreateView builds the adapter and calendarView before
 * onActivityCreated starts the query, because the listener writes to both.
 */
public class CalendarFragment extends Fragment {

    /**
     * Assigned by CalEventAdapter.getView on every row it builds, not by onCreateView.
     */
    public LayoutInflater inflater;
    protected String TAG = CalendarFragment.class.getSimpleName();

    private CalendarView calendarView;
    private Date date;

    public CalEventAdapter calEventAdapter;
    private ScrollView sv;
    private ExpandableHeightListView calEventLV;

    /**
     * Scratch fields that onDataChange overwrites for each child before building its CalEvent.
     * dateTxt is the header label, which may carry a Today/Yesterday/Tomorrow prefix, and dateText
     * is the bare "EEE, dd MMM, yyyy" string that serves as the filter key and as the add-event
     * extra.
     */
    private String eventTime,modifiedTxt,locationName,locationUrl,startDate,
            endDate,startTime,endTime,eventTitle,eventId,noteText,groupEventId,
            repeatType,dateTxt,dateText,
            creatorName,modifierName,groupId,repeatText,repeatTillDate;

    private long createTimeMillis,modifyTimeMillis;

    public FloatingActionButton customFAB;

    /**
     * Set to true just before another activity is started. onResume then reloads, and onCreateView
     * skips the reminder read.
     */
    private boolean allowRefresh = false;
    private TextView dateTV;

    /**
     * Indexed by each event's stored iconDrawable, so valid values run from 0 to 10 for these
     * eleven entries.
     */
    public Integer[] drawables = {
            R.drawable.ic_dot,
            R.drawable.ic_restaurant,
            R.drawable.ic_movies,
            R.drawable.ic_cake,
            R.drawable.ic_fav_black,
            R.drawable.ic_bicycle,
            R.drawable.ic_jogging,
            R.drawable.ic_pool,
            R.drawable.ic_gym,
            R.drawable.ic_pets,
            R.drawable.ic_school};

    /**
     * Indexed by each event's stored iconColor, so valid values run from 0 to 5 for these six
     * entries.
     */
    public Integer[]colors = {
            R.color.black,
            R.color.red,
            R.color.green_dark,
            R.color.blue_light,
            R.color.orange,
            R.color.purple};

    private Drawable mDrawable;

    /**
     * Parsed start date of the event being turned into a marker; each populate method overwrites
     * it once per marker.
     */
    private Date setDate;
    private int repeatNo,iconDrawable,iconColor,sameDateCount,repeatCount;
    private boolean alldayBool,repeatBool = false;
    private List<Reminder> mReminders;
    /**
     * Every event of the group from the latest snapshot, deduplicated by eventId; filterCalEvents
     * searches it.
     */
    private ArrayList<CalEvent>calEvents = new ArrayList<>();
    /**
     * The same list instance that CalEventAdapter wraps, so it is only cleared and refilled in
     * place. Replacing it would cut the adapter off from new data.
     */
    private ArrayList<CalEvent>selectedDayEvents = new ArrayList<>();
    /**
     * Buckets by sameDateCount (1 to 4) that decide whether a day's marker shows one, two, three
     * or four icons.
     */
    private ArrayList<CalEvent>singleEvents = new ArrayList<>();
    private ArrayList<CalEvent>duoEvents = new ArrayList<>();
    private ArrayList<CalEvent>tripleEvents = new ArrayList<>();
    private ArrayList<CalEvent>fourEvents = new ArrayList<>();
    private ArrayList<ArrayList<CalEvent>> groupDuoEvents;
    private HashSet<CalEvent> mEvents = new HashSet<>();
    /**
     * Marker list handed to calendarView; it is cleared before every rebuild.
     */
    private List<EventDay> events = new ArrayList<>();

    private boolean foreverBool = false;
    private boolean attachBool = false;

    private int k=0,l=1;

    // The query and listener retrieveCalendarEvents added last, removed before it adds another
    // and when the view goes.
    private Query calQuery;
    private ValueEventListener calListener;


    DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_calendar, container, false);

        // Local reminders are read on the first creation only, while allowRefresh is still false.
        // The adapter needs mReminders to be non-null.
        if (!allowRefresh) {
            ReminderDatabase rb = new ReminderDatabase(getContext());
            mReminders = rb.getAllReminders();
        }

        // Read again on every view creation; retrieveCalendarEvents filters the query by this
        // value and copies it into each CalEvent.
        groupId = DataHolder.getGroupId();
        sv = view.findViewById(R.id.scrollview);
        calEventLV = view.findViewById(R.id.calendar_event_list);
        // The adapter wraps selectedDayEvents directly, so the list is empty until filterCalEvents
        // fills it.
        calEventAdapter = new CalEventAdapter(getActivity(),R.layout.event_item, selectedDayEvents);
        calEventLV.setAdapter(calEventAdapter);
        calEventLV.setExpanded(true);
        // After every notifyDataSetChanged the selection jumps to the last row; with an empty list
        // that index is -1.
        calEventAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                calEventLV.setSelection(calEventAdapter.getCount() - 1);
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
            }
        });

        customFAB = view.findViewById(R.id.custom_fab);

        // The button shows only while the scroll view sits at its very top, and hides as soon as
        // scrollY leaves 0.
        sv.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (sv.getScrollY() == 0){
                    customFAB.setVisibility(View.VISIBLE);
                }
                else {
                    customFAB.setVisibility(View.GONE);
                }
            }
        });

        // Opens the add-event screen by action string. It passes the selected day as the bare
        // dateText, without the relative prefix the header shows.
        customFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allowRefresh = true;
                Intent i = new Intent("com.lorbefen.layers.CalEventActivity");
                i.putExtra("startDate", dateText);
                startActivity(i);
            }
        });

        dateTV = view.findViewById(R.id.dateTV);

        // Copies the tapped event's fields into extras for the detail screen. Position i indexes
        // selectedDayEvents, which matches the adapter rows because both use the same list.
        calEventLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                allowRefresh = true;
                String eventTitle = selectedDayEvents.get(i).eventTitle;
                String startDate = selectedDayEvents.get(i).startDate;
                String startTime = selectedDayEvents.get(i).startTime;
                int repeatNo = selectedDayEvents.get(i).repeatNo;
                String repeatType = selectedDayEvents.get(i).repeatType;
                boolean alldayBool = selectedDayEvents.get(i).isAlldayBool();
                boolean repeatBool = selectedDayEvents.get(i).isRepeatBool();

                // All-day events send "none" as the time; others send "startTime - endTime".
                if (!selectedDayEvents.get(i).isAlldayBool()) {
                    eventTime = selectedDayEvents.get(i).startTime + " - " + selectedDayEvents.get(i).endTime;
                }
                else {
                    eventTime = "none";
                }

                String locationName = selectedDayEvents.get(i).locationName;
                String locationUrl = selectedDayEvents.get(i).locationUrl;


                if (selectedDayEvents.get(i).groupEventId != null) {
                    String groupEventId = selectedDayEvents.get(i).groupEventId;
                }

                String creatorName = selectedDayEvents.get(i).creatorName;
                long createTimeMillis = selectedDayEvents.get(i).createTimeMillis;
                // Both formatters use the default locale and time zone; createTimeMillis is 0 when
                // the database has no createTimeMillis, so the text then shows the epoch instant.
                final SimpleDateFormat monthDate = new SimpleDateFormat("dd MMM, yyyy");
                final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm a");
                Date createTime = new Date(createTimeMillis);
                String createdTxt = "Created by " + creatorName + " on " + monthDate.format(createTime) + " at " +sdf.format(createTime);
                // The "Last Modified" line is only built when modifierName is non-null and
                // non-empty. Otherwise the field is set to "" so the value from an earlier tap is
                // not sent again.
                if (selectedDayEvents.get(i).modifierName != null && !selectedDayEvents.get(i).modifierName.isEmpty()){
                    String modifierName = selectedDayEvents.get(i).modifierName;
                    long modifyTimeMillis = selectedDayEvents.get(i).modifyTimeMillis;
                    Date modifyTime = new Date(modifyTimeMillis);
                    modifiedTxt = "Last Modified by " + modifierName + " on " + monthDate.format(modifyTime) + " at " +sdf.format(modifyTime);
                }
                else {
                    modifiedTxt = "";
                }

                String noteText = null;
                if (selectedDayEvents.get(i).noteText != null){
                    noteText = selectedDayEvents.get(i).noteText;
                }

                String eventId = selectedDayEvents.get(i).eventId;
                String groupEventId = selectedDayEvents.get(i).groupEventId;

                // The extra keys must match what the detail activity reads; "eventDate" carries
                // startDate in its stored string form.
                Intent intent = new Intent("com.lorbefen.layers.CalEventDetailActivity");
                intent.putExtra("eventTitle",eventTitle);
                intent.putExtra("eventDate",startDate);
                intent.putExtra("eventTime",eventTime);
                intent.putExtra("eventVenue", locationName);
                intent.putExtra("locationUrl",locationUrl);
                intent.putExtra("createdTxt", createdTxt);
                intent.putExtra("modifiedTxt", modifiedTxt);
                intent.putExtra("eventId",eventId);
                intent.putExtra("groupEventId",groupEventId);
                intent.putExtra("noteText",noteText);
                intent.putExtra("allDayBool",alldayBool);
                intent.putExtra("startTime",startTime);
                intent.putExtra("repeatBool",repeatBool);
                intent.putExtra("repeatNo",repeatNo);
                intent.putExtra("repeatType", repeatType);
                startActivity(intent);
            }
        });


        calendarView = view.findViewById(R.id.calendarView);

        // Formats the current time with a US-locale pattern and parses it back. Because the
        // pattern has seconds but no milliseconds, date ends up as now with the milliseconds
        // dropped.
        final Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf_cal = new SimpleDateFormat("EEE MMM dd HH:mm:ss 'GMT'Z yyyy", Locale.US);
        String currentTime = sdf_cal.format(cal.getTime());
        sdf_cal.format(cal.getTime());
        sdf_cal.setTimeZone(TimeZone.getDefault());
        SimpleDateFormat monthDate = new SimpleDateFormat("EEE, dd MMM, yyyy");
        try {
            date = sdf_cal.parse(currentTime);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // At start-up the header always shows today, so the "Today, " prefix is added without a
        // check; dateText stays bare so it can match stored startDate strings.
        dateTxt = "Today, " + monthDate.format(date);
        dateText = monthDate.format(date);


        dateTV.setText(dateTxt);
        try {
            // Puts the calendar on the current month; OutOfDateRangeException, thrown when the
            // date is outside the view's allowed range, is only printed.
            calendarView.setDate(cal);
        } catch (OutOfDateRangeException e) {
            e.printStackTrace();
        }

        // Each day tap sets date, rebuilds both date strings, filters the list and updates the
        // header, in that order.
        calendarView.setOnDayClickListener(new OnDayClickListener() {
            @Override
            public void onDayClick(EventDay eventDay) {
                SimpleDateFormat monthDate = new SimpleDateFormat("EEE, dd MMM, yyyy");
                date = eventDay.getCalendar().getTime();
                // Checks run Today, then Yesterday, then Tomorrow; any other day gets the plain
                // formatted date.
                if (isToday(date)) {
                    dateTxt = "Today, " + monthDate.format(date);
                }
                else if (isYesterday(date)){
                    dateTxt = "Yesterday, " + monthDate.format(date);
                }
                else if (isTomorrow(date)){
                    dateTxt = "Tomorrow, " + monthDate.format(date);
                }
                else {
                    dateTxt = monthDate.format(date);
                }

                // The filter key drops the relative prefix, so filterCalEvents compares the same
                // form that events store.
                dateText = monthDate.format(date);
                filterCalEvents(dateText);
                dateTV.setText(dateTxt);
            }
        });


        // Called after the view is built; its return value is not used, and the inflated view is
        // returned.
        super.onCreateView(inflater, container, savedInstanceState);
        return  view;
    }


    /**
     * Only records that the fragment has been attached; attachBool is not read elsewhere in this
     * class.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachBool = true;
    }

    /**
     * Starts the database listener once the host activity exists, after onCreateView has set up
     * calendarView and the adapter.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        retrieveCalendarEvents();
    }

    /**
     * Detaches the database listener so later remote changes do not write into views of a
     * destroyed layout.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (calListener != null) {
            calQuery.removeEventListener(calListener);
        }
    }

    /**
     * On first display allowRefresh is false, so only onActivityCreated queries. After returning
     * from a launched activity, markers and the day list are cleared and the listener is
     * registered again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (allowRefresh) {
            events.clear();
            selectedDayEvents.clear();
            retrieveCalendarEvents();
        }
    }

    /**
     * DateUtils.isToday compares against the current day in the device's default time zone.
     */
    public static boolean isToday(Date date) {
        return DateUtils.isToday(date.getTime());
    }

    /**
     * Subtracting one day lands on today only when date lies in tomorrow. For example, a moment 25
     * hours ahead minus 24 hours is one hour ahead, which is still today unless that crosses
     * midnight.
     */
    public static boolean isTomorrow(Date date){
        return DateUtils.isToday(date.getTime() - DateUtils.DAY_IN_MILLIS);
    }

    /**
     * Adding one day lands on today only when date lies in yesterday, mirroring isTomorrow.
     */
    public static boolean isYesterday(Date date){
        return  DateUtils.isToday(date.getTime() + DateUtils.DAY_IN_MILLIS);
    }

    /**
     * Listens to every group event, in place of the listener added before. The listener fires
     * again on each remote change, and each time clears the event list and the marker buckets
     * before filling them again.
     */
    private void retrieveCalendarEvents(){

        // Only one listener stays active. Without this removal, each onResume reload would stack
        // another listener and every change would fill the lists several times.
        if (calListener != null) {
            calQuery.removeEventListener(calListener);
        }

        // Matches children of "Calendar" whose groupId child equals this fragment's groupId; with
        // a null groupId the query matches a null value.
        calQuery = rootRef.child("Calendar").orderByChild("groupId").equalTo(groupId);
        calListener = calQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Every callback holds the full current result, so the lists are emptied first to
                // avoid keeping events deleted remotely.
                calEvents.clear();
                singleEvents.clear();
                duoEvents.clear();
                tripleEvents.clear();
                fourEvents.clear();

                if (dataSnapshot.exists()) {
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {

                        // The child key becomes eventId, which removeDuplicates and the reminder
                        // lookup in the adapter use as the event's identity.
                        eventId = ds.getKey();
                        eventTitle = ds.child("eventTitle").getValue(String.class);
                        locationName = ds.child("locationName").getValue(String.class);
                        locationUrl = ds.child("locationUrl").getValue(String.class);
                        startDate = ds.child("startDate").getValue(String.class);
                        endDate = ds.child("endDate").getValue(String.class);
                        startTime = ds.child("startTime").getValue(String.class);
                        endTime = ds.child("endTime").getValue(String.class);
                        if (ds.child("alldayBool").exists())
                            alldayBool = ds.child("alldayBool").getValue(Boolean.class);
                        iconDrawable = ds.child("iconDrawable").getValue(Integer.class);
                        iconColor = ds.child("iconColor").getValue(Integer.class);
                        repeatBool = ds.child("repeatBool").getValue(Boolean.class);
                        repeatNo = ds.child("repeatNo").getValue(Integer.class);
                        repeatType = ds.child("repeatType").getValue(String.class);
                        // Optional children get fixed defaults when absent: false, "" or 0. Absent
                        // values therefore read as "no repeat end" and "no creator or modifier"
                        // instead of keeping the previous child's values.
                        if (ds.child("foreverBool").exists())
                            foreverBool = ds.child("foreverBool").getValue(boolean.class);
                        else
                            foreverBool =false;
                        if (ds.child("repeatTillDate").exists())
                            repeatTillDate = ds.child("repeatTillDate").getValue(String.class);
                        else
                            repeatTillDate = "";
                        if (ds.child("repeatCount").exists())
                            repeatCount = ds.child("repeatCount").getValue(Integer.class);
                        else
                            repeatCount = 0;
                        if (ds.child("repeatText").exists())
                            repeatText = ds.child("repeatText").getValue(String.class);
                        else
                            repeatText ="";
                        noteText = ds.child("noteText").getValue(String.class);
                        if (ds.child("creatorName").exists())
                            creatorName = ds.child("creatorName").getValue(String.class);
                        else
                            creatorName = "";
                        if (ds.child("createTimeMillis").exists())
                            createTimeMillis = ds.child("createTimeMillis").getValue(long.class);
                        else
                            createTimeMillis = 0;
                        if (ds.child("modifierName").exists())
                            modifierName = ds.child("modifierName").getValue(String.class);
                        else
                            modifierName = "";
                        if (ds.child("modifyTimeMillis").exists())
                            modifyTimeMillis = ds.child("modifyTimeMillis").getValue(long.class);
                        else
                            modifyTimeMillis = 0;
                        if (ds.child("groupEventId").exists())
                            groupEventId = ds.child("groupEventId").getValue(String.class);
                        else
                            groupEventId = "";

                        // A missing sameDateCount counts as 1, so the event gets a single-icon
                        // marker.
                        if (ds.child("sameDateCount").exists())
                            sameDateCount = ds.child("sameDateCount").getValue(Integer.class);
                        else
                            sameDateCount = 1;
                        // Values other than 1 to 4 put the event in no bucket, so it gets no
                        // calendar marker, though it still appears in the day list through
                        // calEvents.
                        if (sameDateCount == 1)
                            singleEvents.add(new CalEvent(eventId, eventTitle, locationName, locationUrl, startDate,
                                    endDate, startTime, endTime, alldayBool, iconDrawable, iconColor,repeatBool,foreverBool,
                                    repeatNo, repeatType, repeatTillDate,repeatCount,repeatText,noteText, groupId, creatorName, createTimeMillis,
                                    modifierName, modifyTimeMillis, groupEventId, sameDateCount));
                        else if (sameDateCount == 2)
                            duoEvents.add(new CalEvent(eventId, eventTitle, locationName, locationUrl, startDate,
                                    endDate, startTime, endTime, alldayBool, iconDrawable, iconColor,repeatBool,foreverBool,
                                    repeatNo, repeatType, repeatTillDate, repeatCount,repeatText,noteText, groupId, creatorName, createTimeMillis,
                                    modifierName, modifyTimeMillis, groupEventId, sameDateCount));
                        else if (sameDateCount == 3)
                            tripleEvents.add(new CalEvent(eventId, eventTitle, locationName, locationUrl, startDate,
                                    endDate, startTime, endTime, alldayBool, iconDrawable, iconColor,repeatBool,foreverBool,
                                    repeatNo, repeatType, repeatTillDate, repeatCount, repeatText,noteText, groupId, creatorName, createTimeMillis,
                                    modifierName, modifyTimeMillis, groupEventId, sameDateCount));
                        else if (sameDateCount == 4)
                            fourEvents.add(new CalEvent(eventId, eventTitle, locationName, locationUrl, startDate,
                                    endDate, startTime, endTime, alldayBool, iconDrawable, iconColor, repeatBool,foreverBool,
                                    repeatNo, repeatType, repeatTillDate, repeatCount,repeatText, noteText, groupId, creatorName, createTimeMillis,
                                    modifierName, modifyTimeMillis, groupEventId, sameDateCount));

                        // Every child is added here whatever its sameDateCount, so the day list
                        // shows events that have no marker.
                        calEvents.add(new CalEvent(eventId, eventTitle, locationName, locationUrl, startDate,
                                endDate, startTime, endTime, alldayBool, iconDrawable, iconColor,repeatBool, foreverBool,
                                repeatNo, repeatType, repeatTillDate,repeatCount,repeatText, noteText, groupId, creatorName, createTimeMillis,
                                modifierName, modifyTimeMillis, groupEventId, sameDateCount));
                    }
                }

                // Keeps the first copy of each eventId.
                removeDuplicates(calEvents);
                // Publishes the deduplicated list, since removeDuplicates has already replaced
                // calEvents with a new list.
                DataHolder.setCalEvents(calEvents);
                // Markers are rebuilt from scratch on every data change, so the old list is
                // dropped first, also from the view when no event is left.
                events.clear();
                calendarView.setEvents(events);
                populateCalendarEvents();
                // Each database update lists the events of the day the header shows.
                filterCalEvents(dateText);
            }

            // A cancelled listener is ignored; the lists and markers keep whatever the last
            // successful callback left.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }

        });
    }

    /**
     * Buckets are drawn in size order, single to four, each adding to the same events list.
     */
    private void populateCalendarEvents(){
        populateSingleEvents();
        populateDuoEvents();
        populateTripleEvents();
        populateFourEvents();
    }

    /**
     * Rebuilds calEvents as a new list from the passed one. For each element it scans what was
     * kept so far, so ids a, b, a yield a, b. The cost grows with the square of the count.
     */
    private void removeDuplicates(ArrayList<CalEvent> list){
        // The caller passes the old calEvents, so reassigning the field here leaves the loop
        // iterating the old list while filling the new one.
        calEvents = new ArrayList<>();

        // Traverse through the first list
        for (CalEvent element : list) {
            boolean alreadyExists = false;

            // If this element is already in calEvents then don't add it
            for (CalEvent element1 : calEvents) {
                if (element1.eventId.equals(element.eventId)) {
                    alreadyExists = true;
                    break;
                }
            }
            if (!alreadyExists){
                calEvents.add(element);
            }
        }
    }

    /**
     * Clears and refills selectedDayEvents in place and notifies the adapter. If no event matches,
     * the list goes empty and the final notify clears the rows.
     */
    private void filterCalEvents(String filterDate) {
        selectedDayEvents.clear();
        for(CalEvent calEvent : calEvents) {
            // Plain string equality, so startDate must be stored in exactly the "EEE, dd MMM,
            // yyyy" form and language the default locale produces.
            if(calEvent.startDate.equals(filterDate)) {
                selectedDayEvents.add(calEvent);
                calEventAdapter.notifyDataSetChanged();
            }
        }
        calEventAdapter.notifyDataSetChanged();
    }

    /**
     * Returns every calendar day from the first date to the second inclusive. For example, two
     * dates two days apart give three Date values at midnight of each day.
     */
    private static List<Date> getDates(String dateString1, String dateString2)
    {
        ArrayList<Date> dates = new ArrayList<Date>();
        Date date1= null;
        Date date2= null;

        SimpleDateFormat df1 = new SimpleDateFormat("EEE, dd MMM, yyyy");

        try {
            date1 = df1.parse(dateString1);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            date2 = df1.parse(dateString2);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);

        // The loop stops once cal1 passes cal2, so the end day is included. If the end is before
        // the start, the list is empty.
        while(!cal1.after(cal2))
        {
            dates.add(cal1.getTime());
            cal1.add(Calendar.DATE, 1);
        }
        return dates;
    }

    /**
     * Expands a repeating event into occurrence dates. The start uses the display format and the
     * end uses yyyyMMdd. A non-zero repeatCount gives exactly that many occurrences; otherwise the
     * series runs up to an inclusive end date.
     */
    private static List<Date> getRepeatedDates(int repeatCount,String dateString1, String dateString2, String repeatType, boolean foreverBool){

        ArrayList<Date> dates = new ArrayList<>();

        Date date1 = null;
        Date date2 = null;
        Date date3 = null;

        final SimpleDateFormat displayMonthDate = new SimpleDateFormat("EEE, dd MMM, yyyy");
        final SimpleDateFormat saveMonthDate = new SimpleDateFormat("yyyyMMdd");

        int toAdd = 0;

        // Maps the stored repeatType to the Calendar field stepped per occurrence, and toAdd stays
        // 0 when none of the four strings match. Adding 1 to WEEK_OF_MONTH moves the date forward
        // seven days.
        if (repeatType.equals("day")){
            toAdd = Calendar.DATE;
        }
        else if (repeatType.equals("week")){
            toAdd = Calendar.WEEK_OF_MONTH;
        }
        else if (repeatType.equals("mth")){
            toAdd = Calendar.MONTH;
        }
        else if (repeatType.equals("yr")){
            toAdd = Calendar.YEAR;
        }


        try {
            date1 = displayMonthDate.parse(dateString1);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // With repeatCount 3 and repeatType "week", the result is the start date, one week later
        // and two weeks later. A negative count skips the loop and returns an empty list.
        if (repeatCount != 0){
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(date1);

            for (int i = 0; i < repeatCount;i++){
                dates.add(cal1.getTime());
                cal1.add(toAdd,1);
            }
        }
        else {
            // Steps from the start date up to and including the yyyyMMdd end date, so an end
            // before the start gives an empty list.
            if (!dateString2.isEmpty()){

                try {
                    date2 = saveMonthDate.parse(dateString2);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(date1);

                Calendar cal3 = Calendar.getInstance();
                cal3.setTime(date2);

                while(!cal2.after(cal3)) {
                    dates.add(cal2.getTime());
                    cal2.add(toAdd, 1);
                }
            }
            else if (foreverBool){

                // With no end date and foreverBool set, occurrences run up to a fixed end date
                // parsed in the same yyyyMMdd form. If neither an end date nor foreverBool is
                // given, the result is empty.
                try {
                    date3 = saveMonthDate.parse("21001231");
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(date1);

                Calendar cal3 = Calendar.getInstance();
                cal3.setTime(date3);

                while(!cal2.after(cal3)) {
                    dates.add(cal2.getTime());
                    cal2.add(toAdd, 1);
                }
            }
        }
        return dates;
    }

    /**
     * Adds one marker per single event, on its startDate, with its own icon tinted in its own
     * color.
     */
    private void populateSingleEvents() {
        for (int i = 0; i < singleEvents.size(); i++) {
            final SimpleDateFormat monthDate = new SimpleDateFormat("EEE, dd MMM, yyyy");
            try {
                setDate = monthDate.parse(singleEvents.get(i).startDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The listener can fire while the fragment is detached; resources come from the
            // activity, so without one the marker is skipped.
            if (getActivity()!=null) {
                // iconDrawable and iconColor index the two arrays, so values outside 0 to 10 and 0
                // to 5 throw ArrayIndexOutOfBoundsException.
                mDrawable = getActivity().getResources().getDrawable(drawables[singleEvents.get(i).iconDrawable]);
                mDrawable.setTint(getActivity().getResources().getColor(colors[singleEvents.get(i).iconColor]));

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(setDate);
                events.add(new EventDay(calendar, mDrawable));
                calendarView.setEvents(events);
            }
        }
    }


    /**
     * Draws two-icon markers from duoEvents, taken as consecutive pairs in snapshot order; the
     * first of each pair goes left and the second right.
     */
    private void populateDuoEvents() {
        // The loop only takes full pairs. With five events the pairs are (0,1) and (2,3), and
        // index 4 gets no marker, so Math.min always yields i + 2 here.
        for (int i = 0; i + 1 < duoEvents.size(); i += 2) {
            List<CalEvent> sublist = duoEvents.subList(i, Math.min(i + 2, duoEvents.size()));
            // One marker is added per member of the pair, each on that member's startDate and each
            // showing both icons.
            for (int j = 0; j < sublist.size(); j++) {
                //generate icon
                final SimpleDateFormat monthDate = new SimpleDateFormat("EEE, dd MMM, yyyy");
                try {
                    setDate = monthDate.parse(sublist.get(j).startDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (getActivity()!=null) {
                    // The two_icons layer list must define layers with ids leftIcon and rightIcon;
                    // setDrawableByLayerId swaps in the tinted icons.
                    LayerDrawable layerDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.two_icons);
                    Drawable firstIcon = getResources().getDrawable(drawables[sublist.get(0).iconDrawable]);
                    firstIcon.setTint(getResources().getColor(colors[sublist.get(0).iconColor]));
                    layerDrawable.setLayerGravity(0, Gravity.LEFT);
                    layerDrawable.setDrawableByLayerId(R.id.leftIcon, firstIcon);

                    Drawable secondIcon = getResources().getDrawable(drawables[sublist.get(1).iconDrawable]);
                    secondIcon.setTint(getResources().getColor(colors[sublist.get(1).iconColor]));
                    layerDrawable.setLayerGravity(1, Gravity.RIGHT);
                    layerDrawable.setDrawableByLayerId(R.id.rightIcon, secondIcon);

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(setDate);
                    events.add(new EventDay(calendar, layerDrawable));
                    calendarView.setEvents(events);
                }

            }
        }
    }

    /**
     * Same scheme as populateDuoEvents with groups of three (left, center, right) from
     * three_icons. With seven events only indexes 0 to 5 form groups and index 6 gets no marker.
     */
    private void populateTripleEvents() {

        // The condition i + 2 < size admits only complete groups of three, so sublist always has
        // three entries and the index 2 lookups are in range.
        for (int i = 0; i + 2 < tripleEvents.size(); i += 3) {
            List<CalEvent> sublist = tripleEvents.subList(i, Math.min(i + 3, tripleEvents.size()));
            for (int j = 0; j < sublist.size(); j++) {
                //generate icon
                final SimpleDateFormat monthDate = new SimpleDateFormat("EEE, dd MMM, yyyy");
                try {
                    setDate = monthDate.parse(sublist.get(j).startDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (getActivity()!=null) {
                    LayerDrawable layerDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.three_icons);
                    Drawable firstIcon = getResources().getDrawable(drawables[sublist.get(0).iconDrawable]);
                    firstIcon.setTint(getResources().getColor(colors[sublist.get(0).iconColor]));
                    layerDrawable.setLayerGravity(0, Gravity.LEFT);
                    layerDrawable.setDrawableByLayerId(R.id.leftIcon, firstIcon);

                    Drawable secondIcon = getResources().getDrawable(drawables[sublist.get(1).iconDrawable]);
                    secondIcon.setTint(getResources().getColor(colors[sublist.get(1).iconColor]));
                    layerDrawable.setLayerGravity(1, Gravity.CENTER);
                    layerDrawable.setDrawableByLayerId(R.id.centerIcon, secondIcon);

                    Drawable thirdIcon = getResources().getDrawable(drawables[sublist.get(2).iconDrawable]);
                    thirdIcon.setTint(getResources().getColor(colors[sublist.get(2).iconColor]));
                    layerDrawable.setLayerGravity(2, Gravity.RIGHT);
                    layerDrawable.setDrawableByLayerId(R.id.rightIcon, thirdIcon);

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(setDate);
                    events.add(new EventDay(calendar, layerDrawable));
                    calendarView.setEvents(events);
                }
            }
        }
    }

    /**
     * Same scheme with groups of four from four_icons, placed in its four quadrant layers in order
     * top-left, top-right, bottom-left, bottom-right. A trailing group of fewer than four gets no
     * marker.
     */
    private void populateFourEvents() {

        for (int i = 0; i + 3 < fourEvents.size(); i += 4) {

            List<CalEvent> sublist = fourEvents.subList(i, Math.min(i + 4, fourEvents.size()));
            for (int j = 0; j < sublist.size(); j++) {
                //generate icon
                final SimpleDateFormat monthDate = new SimpleDateFormat("EEE, dd MMM, yyyy");
                try {
                    setDate = monthDate.parse(sublist.get(j).startDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (getActivity()!=null) {
                    // The four_icons layer list must define the four quadrant layer ids used
                    // below.
                    LayerDrawable layerDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.four_icons);
                    Drawable firstIcon = getResources().getDrawable(drawables[sublist.get(0).iconDrawable]);
                    firstIcon.setTint(getResources().getColor(colors[sublist.get(0).iconColor]));
                    layerDrawable.setLayerGravity(0, Gravity.TOP);
                    layerDrawable.setLayerGravity(0, Gravity.LEFT);
                    layerDrawable.setDrawableByLayerId(R.id.topLeftIcon, firstIcon);

                    Drawable secondIcon = getResources().getDrawable(drawables[sublist.get(1).iconDrawable]);
                    secondIcon.setTint(getResources().getColor(colors[sublist.get(1).iconColor]));
                    layerDrawable.setLayerGravity(1, Gravity.TOP);
                    layerDrawable.setLayerGravity(1, Gravity.RIGHT);
                    layerDrawable.setDrawableByLayerId(R.id.topRightIcon, secondIcon);

                    Drawable thirdIcon = getResources().getDrawable(drawables[sublist.get(2).iconDrawable]);
                    thirdIcon.setTint(getResources().getColor(colors[sublist.get(2).iconColor]));
                    layerDrawable.setLayerGravity(2, Gravity.BOTTOM);
                    layerDrawable.setLayerGravity(2, Gravity.LEFT);
                    layerDrawable.setDrawableByLayerId(R.id.bottomLeftIcon, thirdIcon);

                    Drawable fourthIcon = getResources().getDrawable(drawables[sublist.get(3).iconDrawable]);
                    fourthIcon.setTint(getResources().getColor(colors[sublist.get(3).iconColor]));
                    layerDrawable.setLayerGravity(3, Gravity.BOTTOM);
                    layerDrawable.setLayerGravity(3, Gravity.RIGHT);
                    layerDrawable.setDrawableByLayerId(R.id.bottomRightIcon, fourthIcon);

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(setDate);
                    events.add(new EventDay(calendar, layerDrawable));
                    calendarView.setEvents(events);


                }
            }
        }
    }

    /**
     * Draws one row per entry of selectedDayEvents, reading the list field directly by position.
     */
    private class CalEventAdapter extends ArrayAdapter<CalEvent>
    {
        ViewHolder viewHolder;

        public CalEventAdapter(Context context, int resourceId,
                          ArrayList<CalEvent> objects) {
            super(context, resourceId, objects);
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Uses the fragment's inflater, so a row built while the fragment is detached would
            // fail here.
            inflater = getLayoutInflater();


            // A fresh row is inflated on every call. The ViewHolder is built new and stored as the
            // row's tag each time, and the shared viewHolder field ends up pointing at the last
            // row built.
            final View calView = inflater.inflate(R.layout.event_item, null);
            viewHolder = new ViewHolder();

            viewHolder.titleTV = calView.findViewById(R.id.titleTV);
            viewHolder.timeTV = calView.findViewById(R.id.timeTV);
            viewHolder.venueTV = calView.findViewById(R.id.venueTV);
            viewHolder.notifIV = calView.findViewById(R.id.notificationIV);


            calView.setTag(viewHolder);

            viewHolder.titleTV.setText(selectedDayEvents.get(position).eventTitle);
            // All-day events hide the time view; timed events show only startTime.
            if (selectedDayEvents.get(position).isAlldayBool()) {
                viewHolder.timeTV.setVisibility(View.GONE);
            }
            else {
                viewHolder.timeTV.setText(selectedDayEvents.get(position).startTime);
            }
            viewHolder.venueTV.setText(selectedDayEvents.get(position).locationName);

            //populate notification icons
            if (!mReminders.isEmpty()) {
                // Reminders are scanned in list order. Each non-matching reminder hides the icon
                // until the first one whose eventId matches decides visibility from its active
                // string being "true". For reminders [x, e(active "true")] and event e, x hides
                // the icon and e shows it. With no reminders the layout's default visibility
                // stays.
                for (int i = 0; i < mReminders.size(); i++) {
                    if (mReminders.get(i).getEventId().equals(selectedDayEvents.get(position).eventId)) {

                        if (mReminders.get(i).getActive().equals("true")) {
                            viewHolder.notifIV.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.notifIV.setVisibility(View.GONE);
                        }
                        // This event's reminder decides; later reminders belong to other events.
                        break;
                    }
                    else {
                        viewHolder.notifIV.setVisibility(View.GONE);
                    }
                }
            }

            return calView;
        }

        /**
         * Holds the four row views that getView looks up once per row and attaches as the row's
         * tag.
         */
        private class ViewHolder{
            TextView titleTV,timeTV,venueTV;
            ImageView notifIV;
        }
    }
}
