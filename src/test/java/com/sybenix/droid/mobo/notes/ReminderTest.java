/*
 * Covers reminders from end to end. reminder_edit stores an alarm row and the note's reminder
 * text, and the boot broadcast puts stored alarms into AlarmManager. A fired alarm opens
 * remindernotify, and the settings screen switches the time format. Firing is simulated by
 * cancelling the AlarmManager entry and sending its PendingIntent, so alarms() afterwards holds
 * only what the app set again. Stored rows are read through NotesDatabase.
 */
package com.sybenix.droid.mobo.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sybenix.droid.mobo.notes.preference.NotesPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** Setting, firing and turning off reminders, reboots and settings. */
public class ReminderTest extends AppTestBase {
    /**
     * One hour in milliseconds, used for offsets and as the tolerance of time asserts.
     */
    private static final long HOUR = 3_600_000L;

    private String label(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private Cursor alarmRow(int noteId) {
        Cursor cursor = db.getAlarmsByNote(noteId);
        cursor.moveToFirst();
        return cursor;
    }

    private reminder_edit openReminder(MainActivity main) {
        // On a note without a reminder, the cell's alert button opens reminder_edit. On a note
        // with one, it turns the reminder off instead.
        cell(main, 0).findViewById(R.id.alert).performClick();
        idle();
        return follow(main, reminder_edit.class);
    }

    @Test
    public void reminderSetOnANoteIsStoredShownAndSetInAlarmManager() {
        int id = addNote("Dentist", "", "TEXT");
        MainActivity main = startMain();
        reminder_edit screen = openReminder(main);
        ((EditText) screen.findViewById(R.id.title)).setText("Dentist at nine");

        // Next year keeps the chosen date in the future whenever the test runs.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        click(screen, R.id.date_button);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, Calendar.MARCH, 5);
        date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        click(screen, R.id.time_button);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(21, 30);
        time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The default time zone, as the pickers use. The stored Alarms_Date and the AlarmManager
        // trigger must both equal this value.
        long trigger = new GregorianCalendar(year, Calendar.MARCH, 5, 21, 30).getTimeInMillis();
        assertTrue(label(screen, R.id.date_button).startsWith(new ReminderFormatter(app).formatDate(alarmAt(trigger))));
        // time_24h is unset, so the time label is in 12-hour form: 21:30 shows as "9:30 PM".
        assertEquals("9:30 PM", label(screen, R.id.time_button));

        // MainActivity is stopped before Done, so restarting it runs onRestart. That sets the
        // saved reminder in AlarmManager and reloads the list, as when reminder_edit finishes in
        // the app.
        mainController.pause().stop();
        click(screen, R.id.done_button);
        assertTrue(screen.isFinishing());
        mainController.restart().resume();
        idle();

        Cursor row = alarmRow(id);
        assertEquals(1, row.getCount());
        assertEquals("Dentist at nine", row.getString(row.getColumnIndex("Alarms_Title")));
        assertEquals(trigger, row.getLong(row.getColumnIndex("Alarms_Date")));
        long alarmId = row.getLong(row.getColumnIndex("Alarms_ID"));
        row.close();

        View cell = cell(main, 0);
        TextView reminderText = (TextView) cell.findViewById(R.id.reminder_time);
        assertEquals(View.VISIBLE, reminderText.getVisibility());
        assertTrue(reminderText.getText().toString().endsWith("9:30 PM"));
        // After the save the stored note id is back to -1.
        assertEquals(-1, (int) new NotesPrefs(app).getNotesId());

        assertEquals(1, alarms().size());
        ScheduledAlarm set = alarms().get(0);
        assertEquals(trigger, set.triggerAtTime);
        // The PendingIntent's request code is the alarm row's id, which gives each alarm its own
        // entry.
        assertEquals(alarmId, shadowOf(set.operation).getRequestCode());
    }

    private Alarm alarmAt(long date) {
        Alarm alarm = new Alarm(app);
        alarm.setDate(date);
        return alarm;
    }

    @Test
    public void weekDaysAreChosenInTheirDialogAndCancelStoresNothing() {
        int id = addNote("Gym", "", "TEXT");
        MainActivity main = startMain();
        reminder_edit screen = openReminder(main);
        ((Spinner) screen.findViewById(R.id.occurence_spinner)).setSelection(1);
        idle();
        assertEquals("Mon, Tue, Wed, Thu, Fri, Sat, Sun", label(screen, R.id.date_button));

        click(screen, R.id.date_button);
        AlertDialog days = dialog();
        ListView choices = days.getListView();
        // Clicking positions 1, 3, 4, 5 and 6 unticks Tue, Thu, Fri, Sat and Sun, leaving Mon and
        // Wed.
        for (int day : new int[]{1, 3, 4, 5, 6}) {
            choices.performItemClick(choices.getChildAt(day), day, day);
        }
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Mon, Wed", label(screen, R.id.date_button));

        // Cancel leaves no alarm row, and the note's Alert_Time keeps "No".
        click(screen, R.id.cancel_button);
        assertTrue(screen.isFinishing());
        assertEquals(0, count(db.getAlarmsByNote(id)));
        assertEquals("No", noteField(id, "Alert_Time"));
    }

    @Test
    public void doneUpdatesTheNotesAlarmRowInsteadOfAddingOne() {
        int id = addNote("Bills", "", "TEXT");
        db.insertAlarm("Old", System.currentTimeMillis() + HOUR, "Yes", 0, 127, id);
        new NotesPrefs(app).setNotesId(id);
        // The stored note id tells reminder_edit which note to load, so its existing alarm title
        // fills the form.
        reminder_edit screen = Robolectric.buildActivity(reminder_edit.class).setup().get();
        EditText title = (EditText) screen.findViewById(R.id.title);
        assertEquals("Old", title.getText().toString());

        title.setText("New");
        click(screen, R.id.done_button);
        Cursor row = alarmRow(id);
        assertEquals(1, row.getCount());
        assertEquals("New", row.getString(row.getColumnIndex("Alarms_Title")));
        row.close();
        // Alert_Time now holds a time text; the colon is the only part checked.
        assertTrue(noteField(id, "Alert_Time").contains(":"));
    }

    @Test
    public void afterARebootEveryEnabledUnexpiredAlarmIsSetAgain() {
        long soon = System.currentTimeMillis() + HOUR;
        // Of the three, only On is both enabled and unexpired; Past expired an hour ago.
        noteWithAlarm("On", soon, "Yes", 0, 127);
        noteWithAlarm("Off", soon, "No", 0, 127);
        noteWithAlarm("Past", soon - 2 * HOUR, "Yes", 0, 127);

        reboot();

        assertEquals(1, alarms().size());
        assertEquals(soon, alarms().get(0).triggerAtTime);
    }

    private Activity fire(ScheduledAlarm set) throws Exception {
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(set.operation);
        // Sending the PendingIntent runs the receiver, which starts remindernotify. That Intent is
        // then built into the activity.
        set.operation.send();
        idle();
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(remindernotify.class.getName(), shown.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(remindernotify.class, shown).setup().get();
        idle();
        return screen;
    }

    @Test
    public void aFiredReminderIsShownAndAWeekDayOneIsSetForItsNextDay() throws Exception {
        long oneMinuteAgo = System.currentTimeMillis() - 60_000L;
        // Mask 127 with occurrence 1 is a daily week-day reminder. Although its time passed a
        // minute ago, the reboot still sets it.
        noteWithAlarm("Stretch", oneMinuteAgo, "Yes", 1, 127);
        reboot();

        fire(alarms().get(0));
        AlertDialog shown = dialog();
        assertEquals("Stretch", shadowOf(shown).getTitle().toString());
        assertEquals(new ReminderFormatter(app).formatTime(alarmAt(oneMinuteAgo)), shadowOf(shown).getMessage().toString());
        assertEquals(1, alarms().size());
        long next = alarms().get(0).triggerAtTime;
        // Every day is selected, so the next trigger is about a day after the last one, within an
        // hour.
        assertEquals(oneMinuteAgo + 24 * HOUR, next, HOUR);

        // A one-time reminder is not set again.
        answer(AlertDialog.BUTTON_POSITIVE);
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarms().get(0).operation);
        noteWithAlarm("Once", System.currentTimeMillis() + HOUR, "Yes", 0, 127);
        reboot();
        ScheduledAlarm once = null;
        for (ScheduledAlarm alarm : alarms()) {
            // Once is an hour away and Stretch about a day, so the earlier entry is Once.
            if (alarm.triggerAtTime < next) once = alarm;
        }
        fire(once);
        assertEquals(1, alarms().size());
        // Firing Once sets nothing new, which leaves only Stretch.
        assertEquals(next, alarms().get(0).triggerAtTime);
    }

    @Test
    public void aWeekDayAlarmTriggersOnTheNextSelectedDayAndNeverWithoutOne() {
        Calendar inTwoDays = Calendar.getInstance();
        inTwoDays.add(Calendar.DATE, 2);
        // The index in Monday-first order is that day's bit in the mask.
        int bit = java.util.Arrays.asList(Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
                Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY).indexOf(inTwoDays.get(Calendar.DAY_OF_WEEK));
        long oneMinuteAgo = System.currentTimeMillis() - 60_000L;
        Alarm alarm = alarmAt(oneMinuteAgo);
        alarm.setOccurrence(1);
        alarm.setDays(1 << bit);

        // From a minute ago, with only the bit for the day after tomorrow, the trigger is two days
        // later at the same clock time, within an hour.
        assertEquals(oneMinuteAgo + 2 * 24 * HOUR, alarm.getNextTrigger(), HOUR);
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(alarm.getNextTrigger());
        assertEquals(inTwoDays.get(Calendar.DAY_OF_WEEK), trigger.get(Calendar.DAY_OF_WEEK));

        alarm.setDays(0);
        // With an empty mask, the trigger lands more than nine years ahead.
        assertTrue(alarm.getNextTrigger() > System.currentTimeMillis() + 9L * 365 * 24 * HOUR);
    }

    @Test
    public void tappingASetReminderTurnsItOff() {
        int id = noteWithAlarm("Walk", System.currentTimeMillis() + HOUR, "Yes", 0, 127);
        reboot();
        MainActivity main = startMain();
        assertEquals(View.VISIBLE, cell(main, 0).findViewById(R.id.reminder_time).getVisibility());

        // The reminder is already set, so this tap opens no screen. It cancels the entry, deletes
        // the alarm row and sets Alert_Time back to "No".
        cell(main, 0).findViewById(R.id.alert).performClick();
        idle();

        assertEquals(0, alarms().size());
        assertEquals(0, count(db.getAlarmsByNote(id)));
        assertEquals("No", noteField(id, "Alert_Time"));
        assertEquals(View.GONE, cell(main, 0).findViewById(R.id.reminder_time).getVisibility());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aNoteWithoutAlarmRowsHasNoAlarmAfterAnotherNotesWasRead() {
        int walk = noteWithAlarm("Walk", System.currentTimeMillis() + HOUR, "Yes", 0, 127);
        int plain = addNote("Plain", "", "TEXT");
        assertEquals("Walk", db.getAlarm(app, walk).getTitle());
        // getAlarm returns null for a note with no alarm rows, even right after it returned
        // another note's alarm.
        assertEquals(null, db.getAlarm(app, plain));
    }

    @Test
    public void settingsOpenFromTheMenuAndTheTimeFollowsThe24HourSetting() {
        addNote("Run", "", "TEXT");
        MainActivity main = startMain();
        reminder_edit screen = openReminder(main);
        click(screen, R.id.time_button);
        // time_24h defaults to false, so the picker uses 12-hour view.
        assertTrue(!shadowOf((TimePickerDialog) ShadowDialog.getLatestDialog()).getIs24HourView());
        ShadowDialog.getLatestDialog().dismiss();

        shadowOf(screen).clickMenuItem(R.id.menu_settings);
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        // The settings screen is started for a result, with request code 3.
        assertEquals(3, asked.requestCode);
        Preferences settings = Robolectric.buildActivity(Preferences.class, asked.intent).setup().visible().get();
        idle();
        assertTrue(settings.findPreference("ad") instanceof ad_pref);
        // Two rows: the time_24h checkbox and the ad_pref row.
        assertEquals(2, settings.getListView().getChildCount());
        ((CheckBoxPreference) settings.findPreference("time_24h")).setChecked(true);

        // Even a cancelled result makes reminder_edit read the setting again, so the time label
        // switches to two-digit hours and minutes.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        String time = label(screen, R.id.time_button);
        assertTrue(time, time.matches("\\d\\d:\\d\\d"));
        click(screen, R.id.time_button);
        assertTrue(shadowOf((TimePickerDialog) ShadowDialog.getLatestDialog()).getIs24HourView());
    }
}
