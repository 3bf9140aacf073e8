/*
 * Stores notes, their checklist items and their alarms in a SQLite database named Mobo_Notes, as
 * three tables linked by Notes_ID. Some methods return open Cursors that the caller must close;
 * others read one value, close their own cursor and return the value. Several writes spread to
 * other rows: adding a checklist item appends a line to the note's text, changing an item's status
 * recomputes the note's status, and disabling alarms resets Alert_Time and Last_Update. Each query
 * and update method fetches a database from the helper and keeps it in the db field.
 */
package com.sybenix.droid.mobo.notes.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sybenix.droid.mobo.notes.Alarm;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class NotesDatabase extends SQLiteOpenHelper {
    /**
     * SQLiteOpenHelper compares this value with the version stored in the file and calls onUpgrade
     * when this one is higher.
     */
    private static final Integer DATABASE_VERSION = 1;
    /**
     * Same pattern as the adapter's, so Last_Update holds the same text form whichever class
     * writes it.
     */
    private DateFormat dateFormat = new SimpleDateFormat("MMM dd h:mm a", Locale.US);
    /**
     * Holds getAlarm's result; each call to getAlarm resets and overwrites it.
     */
    private Alarm alarm;
    private SQLiteDatabase db;

    public NotesDatabase(Context context) {
        super(context, "Mobo_Notes", null, DATABASE_VERSION);
    }

    public Cursor getAllNotes() {
        db = getReadableDatabase();
        // Returns an open Cursor over every note; the caller must close it.
        return db.rawQuery("select * from Notes", null);
    }

    public Cursor getNote(Integer id) {
        db = getReadableDatabase();
        // The id is joined into the SQL text, so a null id gives "Notes_ID = null", which matches
        // no row.
        return db.rawQuery("select * from Notes where Notes_ID = " + id, null);
    }

    public Alarm getAlarm(Context context, Integer id) {
        db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from Alarms where Notes_ID = " + id, null);
        // With several alarm rows for the note, the last one wins. With none, null is returned.
        alarm = null;
        if (cursor.moveToFirst()) {
            do {
                alarm = new Alarm(context);
                alarm.setId(cursor.getLong(cursor.getColumnIndex("Alarms_ID")));
                alarm.setDate(cursor.getLong(cursor.getColumnIndex("Alarms_Date")));
                alarm.setTitle(cursor.getString(cursor.getColumnIndex("Alarms_Title")));
                // Alarm_Enabled is stored as text; only the exact string "Yes" counts as enabled.
                Boolean isEnabled = cursor.getString(cursor.getColumnIndex("Alarm_Enabled")).equals("Yes");
                alarm.setEnabled(isEnabled.booleanValue());
                alarm.setOccurrence(cursor.getInt(cursor.getColumnIndex("Alarm_Occurrence")));
                alarm.setDays(cursor.getInt(cursor.getColumnIndex("Alarm_Days")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return alarm;
    }

    /**
     * Status 1 means open (insertNote starts every note at 1) and 0 means done. An id with no row
     * changes nothing.
     */
    public void updateNoteStatus(Integer status, Integer note) {
        db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Notes_Status", status);
        db.update("Notes", values, "Notes_ID=" + note, null);
    }

    public void updateChecklistStatus(Integer status, Integer note_id, Integer checklist_id) {
        db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Checklist_Status", status);
        // Matching on both ids leaves the row alone when checklist_id belongs to a different note.
        db.update("Checklist", values, "Notes_ID = " + note_id + " AND " + "Checklist_ID = " + checklist_id, null);

        // The note stays open while any of its checklist items is still unchecked.
        Cursor cursor = getChecklistsByNote(note_id);
        // Example: items with statuses 0, 1, 0 give one active item, so the note stays 1; once
        // that last 1 is set to 0, the count is zero and the note becomes 0.
        Integer activeChecklists = 0;
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getInt(cursor.getColumnIndex("Checklist_Status")) == 1) {
                    activeChecklists++;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        // A note with no checklist rows counts zero active items, so it is marked 0.
        status = activeChecklists == 0 ? 0 : 1;
        updateNoteStatus(status, note_id);
    }

    public void insertChecklistItem(String text, Integer id) {
        db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Checklist_Text", text);
        // New items always start unchecked, with status 1.
        values.put("Checklist_Status", 1);
        values.put("Notes_ID", id);
        db.insert("Checklist", null, values);

        // Blank text still inserts a row but leaves the note's body and Last_Update unchanged.
        if (!text.isEmpty()) {
            String body = getNoteText(id);
            // Appends a line made of a filled-circle bullet, two spaces, the item text and a
            // newline. If no note has this id, getNoteText returns "" and updateNoteBody then
            // matches no row.
            body = body + "\u25CF" + "  " + text + "\n";
            String lastUpdate = dateFormat.format(Calendar.getInstance().getTime());
            updateNoteBody(body, lastUpdate, id);
        }
    }

    /**
     * Changes only the item's text; unlike insertChecklistItem, it leaves the note body and
     * Last_Update unchanged.
     */
    public void updateChecklistText(String text, Integer checklist_id, Integer note_id) {
        db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Checklist_Text", text);
        db.update("Checklist", values, "Notes_ID=" + note_id + " AND " + "Checklist_ID=" + checklist_id, null);
    }

    public void insertAlarm(String title, Long date, String status, Integer occurrence, Integer days, Integer id) {
        db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Alarms_Title", title);
        values.put("Alarms_Date", date);
        // Stored as given; getAlarm later treats only "Yes" as enabled.
        values.put("Alarm_Enabled", status);
        values.put("Alarm_Occurrence", occurrence);
        values.put("Alarm_Days", days);
        values.put("Notes_ID", id);
        db.insert("Alarms", null, values);
    }

    public void updateNoteBody(String noteText, String lastUpdate, Integer note_id) {
        db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Notes_Text", noteText);
        values.put("Last_Update", lastUpdate);
        db.update("Notes", values, "Notes_ID=" + note_id, null);
    }

    /**
     * A new note starts open (status 1) with Alert_Time "No". Its Notes_ID comes from
     * AUTOINCREMENT and is not returned.
     */
    public void insertNote(String title, String date, String color, String noteText, String category) {
        db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("Notes_Title", title);
        cv.put("Last_Update", date);
        cv.put("Notes_Color", color);
        cv.put("Notes_Category", category);
        cv.put("Notes_Status", 1);
        cv.put("Alert_Time", "No");
        cv.put("Notes_Text", noteText);
        db.insert("Notes", null, cv);
    }

    public Cursor getAllChecklists() {
        db = getReadableDatabase();
        return db.rawQuery("select * from Checklist", null);
    }

    public Cursor getChecklistsByNote(Integer id) {
        db = getReadableDatabase();
        return db.rawQuery("select * from Checklist where Notes_ID = " + id, null);
    }

    /**
     * Unlike setAlertTime, it leaves Last_Update unchanged.
     */
    public void updateAlertTime(String alertTime, Integer id) {
        db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("Alert_Time", alertTime);
        db.update("Notes", cv, "Notes_ID=" + id, null);
    }

    /**
     * Matches on Notes_ID, so it rewrites every alarm row of the note. When the note has no alarm
     * row it changes nothing, and insertAlarm is the method that creates one.
     */
    public void updateAlarm(String title, Long date, String status, Integer occurrence, Integer days, Integer id) {
        db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Alarms_Title", title);
        values.put("Alarms_Date", date);
        values.put("Alarm_Enabled", status);
        values.put("Alarm_Occurrence", occurrence);
        values.put("Alarm_Days", days);
        db.update("Alarms", values, "Notes_ID=" + id, null);
    }

    public void updateNoteTitle(String title, String date, Integer id) {
        db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Notes_Title", title);
        values.put("Last_Update", date);
        db.update("Notes", values, "Notes_ID=" + id, null);
    }

    public Cursor getAllAlarms() {
        db = getReadableDatabase();
        return db.rawQuery("select * from Alarms", null);
    }

    public Cursor getAlarmsByNote(Integer id) {
        db = getReadableDatabase();
        return db.rawQuery("select * from Alarms where Notes_ID = " + id, null);
    }

    /**
     * The id of the note's alarm row, or the id that the next inserted alarm row will get.
     */
    public long getAlarmId(Integer noteId) {
        db = getReadableDatabase();
        // The note id is passed as a bound argument here rather than joined into the SQL.
        Cursor cursor = db.rawQuery("select Alarms_ID from Alarms where Notes_ID = ?",
                new String[]{String.valueOf(noteId)});
        if (!cursor.moveToFirst()) {
            cursor.close();
            // The note has no alarm yet: sqlite_sequence holds the highest AUTOINCREMENT id ever
            // used for Alarms, so seq + 1 is the next one. Example: seq 4 gives 5, even if row 4
            // has been deleted.
            cursor = db.rawQuery("select seq + 1 from sqlite_sequence where name = ?", new String[]{"Alarms"});
        }
        // Falls back to 1 when Alarms has never had a row, because sqlite_sequence then has no
        // entry for that table.
        long id = cursor.moveToFirst() ? cursor.getLong(0) : 1;
        cursor.close();
        return id;
    }

    public void setAlertTime(String alertTime, Integer id) {
        db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        // Besides setting Alert_Time, it stamps Last_Update with the current time.
        cv.put("Last_Update", dateFormat.format(Calendar.getInstance().getTime()));
        cv.put("Alert_Time", alertTime);
        db.update("Notes", cv, "Notes_ID=" + id, null);
    }

    public String getNoteTitle(Integer id) {
        db = getReadableDatabase();
        String title = "";
        Cursor cursor = db.rawQuery("select Notes_Title from Notes where Notes_ID = " + id, null);
        // Returns "" when no note has this id.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            title = cursor.getString(cursor.getColumnIndex("Notes_Title"));
        }
        cursor.close();
        return title;
    }

    public void updateLastUpdate(String date, Integer id) {
        db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Last_Update", date);
        db.update("Notes", values, "Notes_ID=" + id, null);
    }

    public String getNoteText(Integer id) {
        db = getReadableDatabase();
        String text = "";
        Cursor cursor = db.rawQuery("select Notes_Text from Notes where Notes_ID = " + id, null);
        // Returns "" when no note has this id, which insertChecklistItem relies on when it appends
        // a line.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            text = cursor.getString(cursor.getColumnIndex("Notes_Text"));
        }
        cursor.close();
        return text;
    }

    public void disableAlarms(Integer id) {
        db = getWritableDatabase();
        // Deletes the note's alarm rows outright instead of flagging them, then resets Alert_Time
        // to "No" through setAlertTime, which also updates Last_Update.
        db.execSQL("DELETE FROM Alarms WHERE Notes_ID = " + id);
        setAlertTime("No", id);
    }

    public void deleteNote(Integer id) {
        db = getWritableDatabase();
        // Removes the note and its alarms but keeps its Checklist rows; deleteNoteFully removes
        // those as well.
        db.execSQL("DELETE FROM Alarms WHERE Notes_ID = " + id);
        db.execSQL("DELETE FROM Notes WHERE Notes_ID = " + id);
    }

    public void deleteChecklistItem(Integer id) {
        db = getWritableDatabase();
        // Deletes by item id alone and does not recompute the note's status or body.
        db.execSQL("DELETE FROM Checklist WHERE Checklist_ID = " + id);
    }

    public void deleteNoteFully(Integer id) {
        db = getWritableDatabase();
        db.execSQL("DELETE FROM Alarms WHERE Notes_ID = " + id);
        db.execSQL("DELETE FROM Notes WHERE Notes_ID = " + id);
        db.execSQL("DELETE FROM Checklist WHERE Notes_ID = " + id);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs when the database file is first created. Notes_ID in Checklist and Alarms is a
        // plain INTEGER with no foreign key, so removing a note's related rows is left to methods
        // such as deleteNoteFully.
        db.execSQL("CREATE TABLE IF NOT EXISTS Notes(Notes_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "Notes_Title TEXT," +
                "Notes_Text TEXT," +
                "Last_Update TEXT," +
                "Alert_Time TEXT," +
                "Notes_Category TEXT," +
                "Notes_Status INTEGER," +
                "Notes_Color TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS Checklist(Checklist_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "Checklist_Text TEXT," +
                "Checklist_Status INTEGER," +
                "Notes_ID INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS Alarms(Alarms_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "Notes_ID INTEGER," +
                "Alarms_Title TEXT," +
                "Alarms_Date INTEGER," +
                "Alarm_Enabled VARCHAR," +
                "Alarm_Occurrence INTEGER," +
                "Alarm_Days INTEGER)");
    }

    /**
     * With DATABASE_VERSION at 1, SQLiteOpenHelper never calls this, since a new file goes through
     * onCreate instead.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
