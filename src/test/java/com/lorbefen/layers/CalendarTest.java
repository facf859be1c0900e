/*
 * Checks the calendar tab and its event screens under Robolectric, with events stored under a
 * Calendar node keyed by event id. setUp fixes the time zone and fills DataHolder with the user,
 * the two groups and their members, which the tab expects to be set already. putEvent seeds
 * events, and openCalendarTab hosts CalendarFragment in a bare activity. cell and
 * openTomorrowsEvent walk the month grid to an event's detail intent. Screens the tab starts are
 * built from the recorded intents, and results are read back from the database with Launcher.read.
 */
package com.lorbefen.layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.applandeo.materialcalendarview.CalendarView;
import com.appeaser.sublimepickerlibrary.SublimePicker;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.lorbefen.layers.model.DataHolder;
import com.lorbefen.layers.model.Group;
import com.lorbefen.layers.model.GroupName;
import com.lorbefen.layers.model.MyNet;
import com.lorbefen.layers.model.Reminder;
import com.lorbefen.layers.stub.WebStandIn;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** The Calendar tab, new events, and an event's detail with reminder and delete. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    /**
     * FAMILY is the current group from setUp. FRIENDS is picked in the form when an event must go
     * to the other group.
     */
    private static final String FAMILY = "-P8Txq--GroupFamily0", FRIENDS = "-P8TyzEVGroupFriend0";
    /**
     * Formats dates the way events store startDate and endDate: weekday, two-digit day, short
     * month, year. It is static and shared, so setUp must set its zone each time.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("EEE, dd MMM, yyyy");
    /**
     * Captured once at class load, before any setUp runs, so tearDown can restore the JVM-wide
     * default that setUp replaces.
     */
    private static final TimeZone HOST_ZONE = TimeZone.getDefault();

    /**
     * Kept so comeBack can pause and resume the host, and so the first test can destroy it.
     */
    private ActivityController<AppCompatActivity> tab;
    private AppCompatActivity host;

    @Before
    public void setUp() {
        // The phone is in Paris, a zone that has a name of its own ("CET").
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        // DAY was built with whatever zone was the default at class load. Without this line, its
        // day strings could name a different day than Calendar.getInstance() gives in the new zone
        // near midnight.
        DAY.setTimeZone(TimeZone.getDefault());
        FirebaseDatabase.reset();
        WebStandIn.pointAppAtMe();
        WebStandIn.clearPushes();
        // Every test starts with no events, so counts taken over the whole Calendar node only see
        // what that test wrote.
        FirebaseDatabase.getInstance().getReference("Calendar").removeValue();
        // The current group and its members, as MainActivity's loadGroups/selectGroup set them.
        DataHolder.setUid("u1");
        DataHolder.setUserName("Ann Martin");
        ArrayList<GroupName> members = new ArrayList<>();
        for (String m : new String[]{"u1", "u2", "u3"}) members.add(new GroupName(FAMILY, "Family", m, m, ""));
        members.add(new GroupName(FRIENDS, "Friends", "u1", "u1", ""));
        members.add(new GroupName(FRIENDS, "Friends", "u2", "u2", ""));
        DataHolder.setSelGroup(members);
        DataHolder.setmGroup(new ArrayList<>(Arrays.asList(new Group(FAMILY, "Family", "", new ArrayList<MyNet>()),
                new Group(FRIENDS, "Friends", "", new ArrayList<MyNet>()))));
        DataHolder.setGroupIds(new ArrayList<>(Arrays.asList(FAMILY, FRIENDS)));
        // With FAMILY current, events made without touching the form's group spinner are saved to
        // it.
        DataHolder.setGroupId(FAMILY);
        DataHolder.setGroupName("Family");
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(HOST_ZONE);
    }

    /**
     * Keeps the current time of day and moves only the date: day(0) is now, and day(1) is the same
     * time tomorrow. Dates are compared through DAY, so the time part only matters in the alarm
     * test.
     */
    private static Calendar day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        return c;
    }

    /** One occurrence of a daily "Picnic" series at 07:00 PM. */
    private static void putEvent(String id, int fromToday) {
        Map<String, Object> e = new HashMap<>();
        e.put("eventTitle", "Picnic");
        e.put("locationName", "Parc Monceau");
        // Only startDate follows the argument; endDate is always two days from today.
        // sameDateCount 1 means the event is alone on its day, and callers overwrite it when they
        // put several events on one day.
        e.put("startDate", DAY.format(day(fromToday).getTime()));
        e.put("endDate", DAY.format(day(2).getTime()));
        e.put("startTime", "07:00 PM");
        e.put("endTime", "08:00 PM");
        e.put("alldayBool", false);
        e.put("iconDrawable", 1);
        e.put("iconColor", 2);
        e.put("repeatBool", true);
        e.put("repeatNo", 1);
        e.put("repeatType", "day");
        e.put("groupId", FAMILY);
        // Every event seeded here has the same series id. The edit test checks that this id
        // survives rewriting.
        e.put("groupEventId", "series1");
        e.put("sameDateCount", 1);
        // setValue replaces whatever was at Calendar/id, so calling it again with the same id
        // starts that event over.
        FirebaseDatabase.getInstance().getReference("Calendar/" + id).setValue(e);
    }

    /** The Calendar tab as MainActivity shows it. */
    private void openCalendarTab() {
        // A plain AppCompatActivity hosts the fragment, which avoids MainActivity's start-up.
        // commitNow makes the fragment's view exist before the run that lets it load events.
        tab = Robolectric.buildActivity(AppCompatActivity.class).setup();
        host = tab.get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CalendarFragment()).commitNow();
        Launcher.run(500);
    }

    /** Back on the Calendar tab from a screen that it opened. */
    private void comeBack() {
        // Pause then resume is what the host goes through when a screen it started closes again.
        tab.pause().resume();
        Launcher.run(300);
    }

    /** The month grid's cell of the given day (rows of 7 cells follow the header and day names). */
    private View cell(Calendar day) {
        CalendarView cv = host.findViewById(R.id.calendarView);
        Calendar c = cv.getCurrentPageDate();
        // Moves the page date back to the first day of its week. For a Wednesday (4) with weeks
        // starting on Sunday (1), (4 - 1 + 7) % 7 = 3, so it goes 3 days back.
        c.add(Calendar.DATE, -((c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7));
        // The grid has 6 rows of 7 days. Cell i sits in child 2 + i / 7, because children 0 and 1
        // are the month header and the day names, at column i % 7. For example, i = 10 is the
        // fourth cell of child 3.
        for (int i = 0; i < 42; i++, c.add(Calendar.DATE, 1)) {
            if (DAY.format(c.getTime()).equals(DAY.format(day.getTime()))) {
                return ((ViewGroup) cv.getChildAt(2 + i / 7)).getChildAt(i % 7);
            }
        }
        // Reached when the day falls outside the 42 shown cells.
        throw new AssertionError("day not shown");
    }

    /** Taps tomorrow in the month view and opens its first event. */
    private Intent openTomorrowsEvent() {
        View tomorrow = cell(day(1));
        // Child 1 of a cell holds the event mark; a null drawable means the day has none.
        assertNotNull(((ImageView) ((ViewGroup) tomorrow).getChildAt(1)).getDrawable());
        tomorrow.performClick();
        assertTrue(((TextView) host.findViewById(R.id.dateTV)).getText().toString().endsWith(DAY.format(day(1).getTime())));
        ListView list = host.findViewById(R.id.calendar_event_list);
        // The index is -1 when no row contains the text, which the next assert rejects.
        int row = shadowOf(list).findIndexOfItemContainingText("Picnic");
        assertTrue(row >= 0);
        shadowOf(list).performItemClick(row);
        // The tab only starts the detail screen. The recorded intent is returned so callers can
        // build CalEventDetailActivity from it or read its extras.
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void calendarTabMarksAndListsTheGroupsEvents() {
        putEvent("e1", 1);
        // Four events in three days, the fourth with the pets icon.
        for (int i = 0; i < 4; i++) {
            putEvent("f" + i, 3);
            // Overwritten after putEvent so each of the four records that it shares its day with
            // three others.
            FirebaseDatabase.getInstance().getReference("Calendar/f" + i + "/sameDateCount").setValue(4);
        }
        FirebaseDatabase.getInstance().getReference("Calendar/f3/iconDrawable").setValue(9);
        // An active reminder for e1, and a later one for another event.
        ReminderDatabase reminders = new ReminderDatabase(RuntimeEnvironment.getApplication());
        // Only e1 exists in the database; the e9 reminder matches no shown event.
        reminders.addReminder(new Reminder("Picnic", "1/1/2030", "19:00", "false", "1", "day", "true", "Starting now", "e1", 1));
        reminders.addReminder(new Reminder("Dentist", "1/1/2030", "9:00", "false", "1", "day", "true", "Starting now", "e9", 1));
        openCalendarTab();
        // Day 2 is every event's endDate but no event's startDate, and its cell stays unmarked, so
        // marks follow start days.
        assertNull(((ImageView) ((ViewGroup) cell(day(2))).getChildAt(1)).getDrawable());
        // Several events on one day draw as a layered mark. The fourth event's icon number 9 shows
        // as ic_pets in the bottom-right layer.
        LayerDrawable four = (LayerDrawable) ((ImageView) ((ViewGroup) cell(day(3))).getChildAt(1)).getDrawable();
        assertEquals(R.drawable.ic_pets, shadowOf(four.findDrawableByLayerId(R.id.bottomRightIcon)).getCreatedFromResId());
        Intent detail = openTomorrowsEvent();
        assertEquals("com.lorbefen.layers.CalEventDetailActivity", detail.getAction());
        assertEquals("e1", detail.getStringExtra("eventId"));
        // The detail receives the time already joined as start - end, not the two fields
        // separately.
        assertEquals("07:00 PM - 08:00 PM", detail.getStringExtra("eventTime"));
        ListView list = host.findViewById(R.id.calendar_event_list);
        // Row 0 is e1, the only event tomorrow. Its bell shows because an active reminder carries
        // its id.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.notificationIV).getVisibility());

        // Back from the detail, the reloaded list still shows the day the header shows.
        comeBack();
        assertTrue(((TextView) host.findViewById(R.id.dateTV)).getText().toString().endsWith(DAY.format(day(1).getTime())));
        assertTrue(shadowOf(list).findIndexOfItemContainingText("Picnic") >= 0);

        // After coming back twice, a change made elsewhere shows once (its row, then the list).
        final int[] changes = {0};
        // Counts each notifyDataSetChanged on the list's adapter from here on.
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        comeBack();
        // Reset after the second resume, so only the change below is counted.
        changes[0] = 0;
        FirebaseDatabase.getInstance().getReference("Calendar/e1/eventTitle").setValue("Barbecue");
        Launcher.run(300);
        // One change gives exactly two notifications. A higher count would mean each resume left
        // another listener behind.
        assertEquals(2, changes[0]);
        assertEquals(-1, shadowOf(list).findIndexOfItemContainingText("Picnic"));
        assertTrue(shadowOf(list).findIndexOfItemContainingText("Barbecue") >= 0);
        // Events deleted elsewhere leave the list and the month, the group's last ones too.
        FirebaseDatabase.getInstance().getReference("Calendar/e1").removeValue();
        Launcher.run(300);
        // Tomorrow had only e1, so the list is now empty and the cell below loses its mark.
        assertEquals(0, list.getAdapter().getCount());
        assertNull(((ImageView) ((ViewGroup) cell(day(1))).getChildAt(1)).getDrawable());
        FirebaseDatabase.getInstance().getReference("Calendar").removeValue();
        Launcher.run(300);
        // Removing the whole node deletes the four day-3 events at once, and the day is still
        // unmarked even though those were the group's last events.
        assertNull(((ImageView) ((ViewGroup) cell(day(3))).getChildAt(1)).getDrawable());
        // A closed tab no longer listens.
        tab.pause().stop().destroy();
        // After pause, stop and destroy, any listener left behind would move the counter when e2
        // is written.
        changes[0] = 0;
        putEvent("e2", 1);
        Launcher.run(300);
        assertEquals(0, changes[0]);
    }

    @Test
    public void editedSeriesIsRewrittenInPlaceKeepingItsCreator() {
        // A weekly series of four, created by Bob; tomorrow is its second occurrence.
        for (int i = 0; i < 4; i++) {
            // Offsets -6, 1, 8 and 15 place one occurrence each week, with tomorrow's as the
            // second.
            putEvent("w" + i, 7 * i - 6);
            Map<String, Object> weekly = new HashMap<>();
            weekly.put("repeatType", "week");
            weekly.put("repeatCount", 4);
            weekly.put("creatorName", "Bob Durand");
            weekly.put("createTimeMillis", 1000L);
            // updateChildren merges these keys into what putEvent wrote instead of replacing the
            // node.
            FirebaseDatabase.getInstance().getReference("Calendar/w" + i).updateChildren(weekly);
        }
        openCalendarTab();
        // The first pass keeps the start time and changes only the title. The second pass also
        // moves the start to 18:30, shown as 06:30 PM.
        for (String time : new String[]{"07:00 PM", "06:30 PM"}) {
            CalEventDetailActivity detail = Robolectric.buildActivity(CalEventDetailActivity.class, openTomorrowsEvent()).setup().get();
            shadowOf(detail).clickMenuItem(R.id.action_edit);
            // Edit is picked from the detail's menu, and the form is built from the intent the
            // detail started.
            CalEventActivity form = Robolectric.buildActivity(CalEventActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
            ((EditText) form.findViewById(R.id.eventET)).setText("Picnic at " + time);
            if (time.startsWith("06")) {
                SublimePicker picker = picker(form, R.id.fromTimeButton);
                picker.getTimePicker().setHour(18);
                picker.getTimePicker().setMinute(30);
                click(picker, "OK");
            }
            shadowOf(form).clickMenuItem(R.id.action_done);
            Launcher.run(1500);
            // Returning to the tab after the save means the next pass taps tomorrow on a reloaded
            // list.
            comeBack();

            // Still four nodes after each pass: the series is rewritten where it was, not written
            // again beside the old one.
            assertEquals(4, Launcher.read("Calendar").getChildrenCount());
            Set<String> dates = new HashSet<>();
            for (DataSnapshot e : Launcher.read("Calendar").getChildren()) {
                assertEquals("Picnic at " + time, e.child("eventTitle").getValue(String.class));
                assertEquals(time, e.child("startTime").getValue(String.class));
                assertEquals("series1", e.child("groupEventId").getValue(String.class));
                // The creator fields survive the rewrite, while modifierName takes DataHolder's
                // user name.
                assertEquals("Bob Durand", e.child("creatorName").getValue(String.class));
                assertEquals("Ann Martin", e.child("modifierName").getValue(String.class));
                dates.add(e.child("startDate").getValue(String.class));
            }
            // The start dates keep their weekly spacing, including the occurrence six days in the
            // past.
            assertEquals(new HashSet<>(Arrays.asList(DAY.format(day(-6).getTime()), DAY.format(day(1).getTime()),
                    DAY.format(day(8).getTime()), DAY.format(day(15).getTime()))), dates);
        }
        // The detail receives the modified text already built, starting with the modifier's name.
        assertTrue(openTomorrowsEvent().getStringExtra("modifiedTxt").startsWith("Last Modified by Ann Martin"));
    }

    private SublimePicker picker(Activity a, int button) {
        a.findViewById(button).performClick();
        Launcher.run(200);
        // The picker lives in a fragment tagged SUBLIME_PICKER. Its root view is the
        // SublimePicker, whose date, time and recurrence parts the tests set directly.
        return (SublimePicker) ((AppCompatActivity) a).getSupportFragmentManager().findFragmentByTag("SUBLIME_PICKER").getView();
    }

    private static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // When several views show the text, the last one found is clicked. When none do, get(-1)
        // throws and the test fails.
        found.get(found.size() - 1).performClick();
        Launcher.run(200);
    }

    @Test
    public void newRepeatingEventWritesEachOccurrenceAndPushes() {
        // Another event tomorrow, and a later one in five days.
        putEvent("e1", 1);
        putEvent("e9", 5);
        // Both events are retitled so the Picnic checks below count only the new series; e1 still
        // occupies tomorrow.
        FirebaseDatabase.getInstance().getReference("Calendar/e1/eventTitle").setValue("Yoga");
        FirebaseDatabase.getInstance().getReference("Calendar/e9/eventTitle").setValue("Yoga");
        openCalendarTab();
        host.findViewById(R.id.custom_fab).performClick();
        Intent start = shadowOf(host).getNextStartedActivity();
        assertEquals("com.lorbefen.layers.CalEventActivity", start.getAction());
        CalEventActivity form = Robolectric.buildActivity(CalEventActivity.class, start).setup().get();

        ((EditText) form.findViewById(R.id.eventET)).setText("Picnic");
        // Place search (Places is initialized by the Map tab, the app's first tab).
        Places.initialize(RuntimeEnvironment.getApplication(), "key");
        // The address field reacts to a touch-down rather than a click. It opens a dialog whose
        // ETaddress starts the place search for a result.
        form.findViewById(R.id.localET).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.ETaddress).performClick();
        Intent search = shadowOf(form).getNextStartedActivityForResult().intent;
        AutocompleteActivity places = Robolectric.buildActivity(AutocompleteActivity.class, search).setup().get();
        ((EditText) places.findViewById(android.R.id.edit)).setText("Luxembourg");
        shadowOf((ListView) places.findViewById(android.R.id.list)).performItemClick(0);
        // The search screen's result code and intent are handed back to the form, as if the search
        // had returned.
        shadowOf(form).receiveResult(search, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());

        SublimePicker date = picker(form, R.id.fromDateButton);
        date.getDatePicker().updateDate(day(1).get(Calendar.YEAR), day(1).get(Calendar.MONTH), day(1).get(Calendar.DAY_OF_MONTH));
        click(date, "OK");
        SublimePicker time = picker(form, R.id.fromTimeButton);
        time.getTimePicker().setHour(18);
        time.getTimePicker().setMinute(30);
        click(time, "OK");
        SublimePicker repeat = picker(form, R.id.repeatSpinner);
        repeat.getRecurrencePicker().setRecurrenceOption(SublimeRecurrencePicker.RecurrenceOption.CUSTOM);
        // Choosing an end by number of events shows the count field, child 3 of the custom view's
        // second child, which is then set to 3.
        click(repeat, "For a number of events");
        ((EditText) ((ViewGroup) repeat.getRecurrencePicker().getChildAt(1)).getChildAt(3)).setText("3");
        click(repeat, "OK");
        ((Spinner) form.findViewById(R.id.iconSpinner)).setSelection(3);
        ((Spinner) form.findViewById(R.id.colorSpinner)).setSelection(4);
        Launcher.run(200);
        shadowOf(form).clickMenuItem(R.id.action_done);
        Launcher.run(1500);

        Set<String> dates = new HashSet<>();
        Set<String> series = new HashSet<>();
        for (DataSnapshot e : Launcher.read("Calendar").getChildren()) {
            if ("Picnic".equals(e.child("eventTitle").getValue(String.class))) {
                dates.add(e.child("startDate").getValue(String.class));
                series.add(e.child("groupEventId").getValue(String.class));
                assertEquals("Jardin du Luxembourg", e.child("locationName").getValue(String.class));
                assertEquals("06:30 PM", e.child("startTime").getValue(String.class));
                assertEquals(FAMILY, e.child("groupId").getValue(String.class));
                assertEquals(3, (int) e.child("iconDrawable").getValue(Integer.class));
                assertEquals(4, (int) e.child("iconColor").getValue(Integer.class));
                // Tomorrow's occurrence shares its day with e1.
                boolean tomorrow = DAY.format(day(1).getTime()).equals(e.child("startDate").getValue(String.class));
                assertEquals(tomorrow ? 2 : 1, (int) e.child("sameDateCount").getValue(Integer.class));
            }
        }
        // The existing e1 is also updated to 2, so both events on that day agree on the count.
        assertEquals(2, (int) Launcher.read("Calendar/e1/sameDateCount").getValue(Integer.class));
        assertEquals(3, dates.size());
        // Three start dates, including tomorrow and day 3, means one occurrence per day from
        // tomorrow through day 3.
        assertTrue(dates.contains(DAY.format(day(1).getTime())) && dates.contains(DAY.format(day(3).getTime())));
        // All three occurrences carry one new series id.
        assertEquals(1, series.size());
        assertTrue(form.isFinishing());
        WebStandIn.Push push = WebStandIn.pushes().get(0);
        // The body is a fixed symbol, a colon, then the title.
        assertEquals("\uD83D\uDCC5 : Picnic", push.body);
        assertEquals("calendar", push.deeplink);
        // Family's members other than the sender u1, in member order.
        assertEquals(Arrays.asList("u2", "u3"), push.customIds);
    }

    @Test
    public void repeatSetBackToNoneSavesOneEvent() {
        openCalendarTab();
        host.findViewById(R.id.custom_fab).performClick();
        CalEventActivity form = Robolectric.buildActivity(CalEventActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.eventET)).setText("Dentist");
        ((EditText) form.findViewById(R.id.localET)).setText("Rue de Rivoli");
        ((Spinner) form.findViewById(R.id.groupSpinner)).setSelection(1);
        Launcher.run(200);
        // Daily first, then back to Does not repeat. The last choice decides, so only one Dentist
        // may be saved.
        for (SublimeRecurrencePicker.RecurrenceOption option : new SublimeRecurrencePicker.RecurrenceOption[]{
                SublimeRecurrencePicker.RecurrenceOption.DAILY, SublimeRecurrencePicker.RecurrenceOption.DOES_NOT_REPEAT}) {
            SublimePicker repeat = picker(form, R.id.repeatSpinner);
            repeat.getRecurrencePicker().setRecurrenceOption(option);
            click(repeat, "OK");
        }
        shadowOf(form).clickMenuItem(R.id.action_done);
        Launcher.run(1500);

        int saved = 0;
        for (DataSnapshot e : Launcher.read("Calendar").getChildren()) {
            if ("Dentist".equals(e.child("eventTitle").getValue(String.class))) saved++;
            // Calendar started empty, so every node here belongs to the new event, and each one
            // must be in FRIENDS.
            assertEquals(FRIENDS, e.child("groupId").getValue(String.class));
        }
        assertEquals(1, saved);
        // The push goes to the picked group's members.
        for (int i = 0; i < 30 && WebStandIn.pushes().isEmpty(); i++) Launcher.run(100);
        // The loop above waits for the push, up to 30 runs of 100, and stops as soon as one is
        // recorded. The title names the picked group and the sender.
        assertEquals("New Friends Group Event by Ann Martin", WebStandIn.pushes().get(0).title);
        assertEquals(Arrays.asList("u2"), WebStandIn.pushes().get(0).customIds);
    }

    /** A new event's form, titled and placed, opened from the tab. */
    private CalEventActivity newEventForm(String title) {
        host.findViewById(R.id.custom_fab).performClick();
        CalEventActivity form = Robolectric.buildActivity(CalEventActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.eventET)).setText(title);
        ((EditText) form.findViewById(R.id.localET)).setText("Rue de Rivoli");
        return form;
    }

    private void pickEndDate(CalEventActivity form, int fromToday) {
        SublimePicker date = picker(form, R.id.toDateButton);
        date.getDatePicker().updateDate(day(fromToday).get(Calendar.YEAR), day(fromToday).get(Calendar.MONTH), day(fromToday).get(Calendar.DAY_OF_MONTH));
        click(date, "OK");
    }

    private void pickNoRepeat(CalEventActivity form) {
        SublimePicker repeat = picker(form, R.id.repeatSpinner);
        repeat.getRecurrencePicker().setRecurrenceOption(SublimeRecurrencePicker.RecurrenceOption.DOES_NOT_REPEAT);
        click(repeat, "OK");
    }

    /** Saves the form and counts the saved events with its title. */
    private int save(CalEventActivity form, String title) {
        shadowOf(form).clickMenuItem(R.id.action_done);
        Launcher.run(1500);
        // A successful save finishes the form. Counting covers the whole Calendar node, so each
        // step needs its own title.
        assertTrue(form.isFinishing());
        int saved = 0;
        for (DataSnapshot e : Launcher.read("Calendar").getChildren()) {
            if (title.equals(e.child("eventTitle").getValue(String.class))) saved++;
        }
        return saved;
    }

    @Test
    public void endDatesTimesAndRepeatsSaveAsPicked() {
        // A one-day event tomorrow, 07:00 PM to 08:00 PM.
        putEvent("s1", 1);
        Map<String, Object> oneDay = new HashMap<>();
        oneDay.put("endDate", DAY.format(day(1).getTime()));
        oneDay.put("repeatBool", false);
        oneDay.put("groupEventId", "");
        // Made a single day with no repeat and no series id, so the edit at the end works on one
        // plain event.
        FirebaseDatabase.getInstance().getReference("Calendar/s1").updateChildren(oneDay);
        openCalendarTab();

        // A later end date, then "Does not repeat": one event.
        CalEventActivity form = newEventForm("Dentist");
        pickEndDate(form, 2);
        pickNoRepeat(form);
        // An end date followed by Does not repeat saves a single event, even though it spans into
        // day 2.
        assertEquals(1, save(form, "Dentist"));
        // "Does not repeat", then a later end date: every day through it.
        form = newEventForm("Camp");
        pickNoRepeat(form);
        pickEndDate(form, 2);
        // The opposite order gives 3: one event per day from the form's start through day 2.
        assertEquals(3, save(form, "Camp"));
        // After "Does not repeat", a custom yearly rule with no end: every year through 2100.
        form = newEventForm("Birthday");
        SublimePicker date = picker(form, R.id.fromDateButton);
        date.getDatePicker().updateDate(2099, Calendar.JUNE, 1);
        click(date, "OK");
        pickNoRepeat(form);
        SublimePicker repeat = picker(form, R.id.repeatSpinner);
        repeat.getRecurrencePicker().setRecurrenceOption(SublimeRecurrencePicker.RecurrenceOption.CUSTOM);
        ((Spinner) ((ViewGroup) ((ViewGroup) repeat.getRecurrencePicker().getChildAt(1)).getChildAt(0)).getChildAt(2)).setSelection(3);
        // The frequency spinner set to position 3 in the custom view picks the yearly rule. With
        // no end set, the series stops after 2100, giving only 2099 and 2100.
        click(repeat, "OK");
        assertEquals(2, save(form, "Birthday"));

        // Editing the one-day event: an end time before its start is refused.
        form = Robolectric.buildActivity(CalEventActivity.class, new Intent().putExtra("eventId", "s1")).setup().get();
        // A form opened with an eventId extra loads that event for editing.
        SublimePicker time = picker(form, R.id.toTimeButton);
        time.getTimePicker().setHour(18);
        time.getTimePicker().setMinute(0);
        click(time, "OK");
        // 18:00 is before the 7 PM start, so the end button keeps 08:00 PM.
        assertEquals("08:00 PM", ((TextView) form.findViewById(R.id.toTimeButton)).getText().toString());
    }

    @Test
    public void detailSetsAReminderThatFiresAndDeletesOneOccurrence() {
        putEvent("e1", 1);
        putEvent("e2", 2);
        openCalendarTab();
        CalEventDetailActivity detail = Robolectric.buildActivity(CalEventDetailActivity.class, openTomorrowsEvent()).setup().get();
        assertEquals("Picnic", ((TextView) detail.findViewById(R.id.eventTitleTV)).getText().toString());

        // A reminder 15 minutes before, for all the recurring events.
        detail.findViewById(R.id.notifBtn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinner)).setSelection(3);
        // Spinner position 3 is 15 minutes, as the 18:45 trigger below shows. List item 1 applies
        // the reminder to the whole series.
        shadowOf(dialog.getListView()).performItemClick(1);
        Launcher.run(200);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.run(200);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) detail.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar due = day(1);
        due.set(Calendar.HOUR_OF_DAY, 18);
        due.set(Calendar.MINUTE, 45);
        due.set(Calendar.SECOND, 0);
        // day(1) keeps the current milliseconds, and comparing in whole seconds drops them.
        assertEquals(due.getTimeInMillis() / 1000, alarm.getTriggerAtMs() / 1000);
        // The events repeat daily, and so does the reminder.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // OK once more on the same screen keeps one reminder and one alarm.
        detail.findViewById(R.id.notifBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.run(200);
        // A second OK replaces rather than adds: there is still one reminder row and one scheduled
        // alarm.
        assertEquals(1, new ReminderDatabase(detail).getAllReminders().size());
        assertEquals(1, alarms.getScheduledAlarms().size());
        alarm = alarms.peekNextScheduledAlarm();
        // Firing delivers the alarm, and the posted notification carries the event title and the
        // lead time.
        alarms.fireAlarm(alarm);
        Launcher.run(300);
        Notification posted = shadowOf((NotificationManager) detail.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Picnic", shadowOf(posted).getContentTitle().toString());
        assertEquals("Starting in 15 minutes", shadowOf(posted).getContentText().toString());

        // Changed to 5 minutes before, still for all the events: it still repeats daily.
        CalEventDetailActivity again = Robolectric.buildActivity(CalEventDetailActivity.class, detail.getIntent()).setup().get();
        // A fresh detail screen is built from the same intent; spinner position 2 below is 5
        // minutes.
        again.findViewById(R.id.notifBtn).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinner)).setSelection(2);
        shadowOf(dialog.getListView()).performItemClick(1);
        Launcher.run(200);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.run(200);
        alarm = alarms.peekNextScheduledAlarm();
        // Five minutes before instead of fifteen moves the trigger 10 minutes, or 600 seconds,
        // later.
        assertEquals(due.getTimeInMillis() / 1000 + 600, alarm.getTriggerAtMs() / 1000);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // Delete only this occurrence: the other one stays, still marked alone on its day.
        shadowOf(detail).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.run(300);
        // The dialog's positive button deletes only this occurrence.
        assertFalse(Launcher.read("Calendar/e1").exists());
        // e2's count stays 1, because it was alone on day 2 and e1's deletion does not touch it.
        assertEquals(1, (int) Launcher.read("Calendar/e2/sameDateCount").getValue(Integer.class));
        // The detail screen closes after the delete.
        assertTrue(detail.isFinishing());
        // Its reminder goes with it.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(new ReminderDatabase(detail).getAllReminders().isEmpty());
    }
}
