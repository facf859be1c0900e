/*
 * Keeps reminders in one SQLite table through SQLiteOpenHelper. values turns a Reminder into a row
 * without its id, and read turns a cursor row back, relying on COLUMNS' order. Each public method
 * opens the database, does one insert, query, update or delete, and closes the database again
 * before returning.
 */
package com.lorbefen.layers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorbefen.layers.model.Reminder;

import java.util.ArrayList;
import java.util.List;

/**
 * The local SQLite table of calendar reminders, one row per reminder, keyed by an auto-increment
 * id that also serves as the reminder's alarm id.
 */
public class ReminderDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "ReminderDatabase";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_REMINDERS = "ReminderTable";
    /**
     * read takes columns by index, so this order must match the Reminder constructor's argument
     * order in read.
     */
    private static final String[] COLUMNS = {"id", "title", "date", "time", "repeat", "repeat_no",
            "repeat_type", "active", "time_to", "event_id", "selected_notif"};

    public ReminderDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_REMINDERS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                + " date TEXT, time TEXT, repeat TEXT, repeat_no TEXT, repeat_type TEXT, active TEXT,"
                + " time_to TEXT, event_id TEXT, selected_notif INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DATABASE_VERSION drops the table and every stored reminder; nothing is carried
        // over.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_REMINDERS);
        onCreate(db);
    }

    /**
     * The id is left out, so insert lets SQLite assign the next AUTOINCREMENT value and update
     * keeps the existing one.
     */
    private static ContentValues values(Reminder reminder) {
        ContentValues values = new ContentValues();
        values.put("title", reminder.getTitle());
        values.put("date", reminder.getDate());
        values.put("time", reminder.getTime());
        values.put("repeat", reminder.getRepeat());
        values.put("repeat_no", reminder.getRepeatNo());
        values.put("repeat_type", reminder.getRepeatType());
        values.put("active", reminder.getActive());
        values.put("time_to", reminder.getTimeTo());
        values.put("event_id", reminder.getEventId());
        values.put("selected_notif", reminder.getSelectedNotif());
        return values;
    }

    private static Reminder read(Cursor c) {
        return new Reminder(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getInt(10));
    }

    /** Stores a new reminder and returns its id. */
    public int addReminder(Reminder reminder) {
        SQLiteDatabase db = getWritableDatabase();
        // SQLiteDatabase.insert returns -1 when the insert fails, which this returns as the id;
        // the long row id is cast to int.
        int id = (int) db.insert(TABLE_REMINDERS, null, values(reminder));
        db.close();
        return id;
    }

    public Reminder getReminder(int id) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.query(TABLE_REMINDERS, COLUMNS, "id=?", new String[]{String.valueOf(id)}, null, null, null);
        // A missing id gives null; the id is the primary key, so at most one row can match.
        Reminder reminder = c.moveToFirst() ? read(c) : null;
        c.close();
        db.close();
        return reminder;
    }

    public List<Reminder> getAllReminders() {
        List<Reminder> reminders = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Sorted by id, so reminders come back in the order they were added.
        Cursor c = db.query(TABLE_REMINDERS, COLUMNS, null, null, null, null, "id");
        while (c.moveToNext()) {
            reminders.add(read(c));
        }
        c.close();
        db.close();
        return reminders;
    }

    public void deleteReminder(int id) {
        SQLiteDatabase db = getWritableDatabase();
        // Deleting an id that does not exist changes nothing and reports nothing.
        db.delete(TABLE_REMINDERS, "id=?", new String[]{String.valueOf(id)});
        db.close();
    }

    public int updateReminder(Reminder reminder) {
        SQLiteDatabase db = getWritableDatabase();
        // Matches on the reminder's id and returns the number of rows changed, 0 when no row has
        // that id.
        int rows = db.update(TABLE_REMINDERS, values(reminder), "id=?", new String[]{String.valueOf(reminder.getID())});
        db.close();
        return rows;
    }
}
