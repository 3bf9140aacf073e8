package com.sybenix.droid.mobo.notes;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Opened by remind_receiver with the fired alarm's extras: shows the reminder until it is
 * dismissed. A week-day reminder is set again for its next trigger.
 */
public class remindernotify extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Alarm alarm = new Alarm(this);
        alarm.readFromIntent(getIntent());
        if (alarm.getOccurrence() == 1) {
            onbootreceiver scheduler = new onbootreceiver();
            scheduler.alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            scheduler.scheduleAlarm(alarm, this);
        }

        new AlertDialog.Builder(this)
                .setTitle(alarm.getTitle())
                .setMessage(new ReminderFormatter(this).formatTime(alarm))
                .setPositiveButton("Dismiss", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}
