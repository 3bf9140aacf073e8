/*
 * Rebuilds AlarmManager entries from the stored alarms each time this receiver fires. onReceive
 * must set up the database and AlarmManager fields first, since loadAlarms and scheduleAlarm use
 * them; loadAlarms turns every row into an Alarm and scheduleAlarm registers each enabled one that
 * has not expired.
 */
package com.sybenix.droid.mobo.notes;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.sybenix.droid.mobo.notes.database.NotesDatabase;

import java.util.ArrayList;
import java.util.List;

//when the phone is restarted, setup the reminders again!
public class onbootreceiver extends BroadcastReceiver {
    NotesDatabase database;
    Alarm currentAlarm;
    AlarmManager alarmManager;
    List<Alarm> alarms = new ArrayList<>();

    void scheduleAlarm(Alarm alarm, Context context) {
        // Disabled or past alarms are skipped. The request code is the alarm id, and
        // FLAG_UPDATE_CURRENT replaces the extras on a matching PendingIntent, the same one
        // NoteListAdapter.cancelAlarm rebuilds.
        if (alarm.isEnabled() && !alarm.isExpired()) {
            Intent intent = new Intent(context, remind_receiver.class);
            alarm.writeToIntent(intent);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) alarm.getId(),
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // getDate here equals the nextTrigger computed while the row was loaded.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarm.getDate(), pendingIntent);
        }
    }

    private void rescheduleAll(Context context) {
        loadAlarms(context);
        for (int i = 0; i < alarms.size(); i++) {
            scheduleAlarm(alarms.get(i), context);
        }
    }

    public void loadAlarms(Context context){
        Cursor cur = database.getAllAlarms();
        if (cur.moveToFirst()){
            do {
                currentAlarm = new Alarm(context);
                currentAlarm.setId(cur.getInt(cur.getColumnIndex("Alarms_ID")));
                currentAlarm.setTitle(cur.getString(cur.getColumnIndex("Alarms_Title")));
                // setDate runs before setOccurrence and setDays, so the final recalculation in
                // setDays sees every stored value.
                currentAlarm.setDate(cur.getLong(cur.getColumnIndex("Alarms_Date")));
                // Only the exact text "Yes" enables the alarm.
                Boolean enabled = cur.getString(cur.getColumnIndex("Alarm_Enabled")).equals("Yes");
                currentAlarm.setEnabled(enabled);
                currentAlarm.setOccurrence(cur.getInt(cur.getColumnIndex("Alarm_Occurrence")));
                currentAlarm.setDays(cur.getInt(cur.getColumnIndex("Alarm_Days")));

                alarms.add(currentAlarm);
            }while (cur.moveToNext());
        }
        // Closed even when the cursor is empty and nothing was added.
        cur.close();
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        database = new NotesDatabase(context);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        rescheduleAll(context);
    }
}
