/*
 * Base for the Robolectric tests. Each test gets the application's own NotesDatabase and helpers
 * that insert notes and alarms directly. Other helpers start screens with the Intent the previous
 * activity recorded and click views. After each action they drain the main looper, so posted work
 * has run before the asserts. mainController keeps MainActivity's controller, so a test can pause,
 * stop and restart it around another screen.
 */
package com.sybenix.droid.mobo.notes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.sybenix.droid.mobo.notes.database.NotesDatabase;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

/** Helpers shared by the tests: the app's own database, screens started as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built on the same application context as the activities, so rows added here are the rows the
     * screens read.
     */
    protected final NotesDatabase db = new NotesDatabase(app);

    protected int addNote(String title, String text, String category) {
        // Every note gets the same last-update text and colour. The new id is read from the last
        // row of getAllNotes, which works because that cursor lists notes in the order they were
        // inserted.
        db.insertNote(title, "Jan 01 9:00 AM", "#12a41c", text, category);
        Cursor cursor = db.getAllNotes();
        cursor.moveToLast();
        int id = cursor.getInt(cursor.getColumnIndex("Notes_ID"));
        cursor.close();
        return id;
    }

    /** Stores an alarm row and its reminder text for a new note; "Yes" enables it. */
    protected int noteWithAlarm(String title, long date, String enabled, int occurrence, int days) {
        int id = addNote(title, "", "TEXT");
        // The alarm row is tied to the note by id. setAlertTime then gives the note a reminder
        // text other than "No".
        db.insertAlarm(title, date, enabled, occurrence, days, id);
        db.setAlertTime("reminder", id);
        return id;
    }

    protected String noteField(int noteId, String column) {
        Cursor note = db.getNote(noteId);
        note.moveToFirst();
        String value = note.getString(note.getColumnIndex(column));
        note.close();
        return value;
    }

    protected void reboot() {
        // The boot broadcast reaches the app's receiver, which puts stored alarms into
        // AlarmManager. idle lets that receiver run before the caller checks alarms().
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
    }

    protected int count(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    protected ActivityController<MainActivity> mainController;

    protected MainActivity startMain() {
        // setup runs create, start and resume, and visible attaches the window, so the ListView
        // lays out its cells before a test looks at them.
        mainController = Robolectric.buildActivity(MainActivity.class).setup().visible();
        idle();
        return mainController.get();
    }

    protected View cell(MainActivity main, int position) {
        // getChildAt counts only the children that are laid out. This matches list positions while
        // the list is short enough to fit on the screen.
        return ((ListView) main.findViewById(R.id.list)).getChildAt(position);
    }

    /** Starts the screen that the given activity last asked for, as Android would. */
    protected <T extends Activity> T follow(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the Intent it returns, so each recorded start can be
        // followed only once. The assert fails if a different screen was requested.
        Intent next = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(screen.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, next).setup().visible().get();
        idle();
        return activity;
    }

    protected void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected void idle() {
        // Runs only tasks that are already due. idleFor also moves the clock forward, which
        // animations and delayed posts need.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected AlertDialog dialog() {
        // Returns the most recent dialog shown during the test, which may be one from an earlier
        // step.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected void answer(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    protected List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        // Lists the entries AlarmManager currently holds; a cancelled PendingIntent no longer
        // appears.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }
}
