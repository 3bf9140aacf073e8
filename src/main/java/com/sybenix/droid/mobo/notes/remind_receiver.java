/*
 * Copies the fired alarm's extras onto an Intent for remindernotify and starts that screen.
 */
package com.sybenix.droid.mobo.notes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class remind_receiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent notifyIntent = new Intent(context, remindernotify.class);
        Alarm alarm = new Alarm(context);
        alarm.readFromIntent(intent);
        alarm.writeToIntent(notifyIntent);
        // NEW_TASK is needed to start an Activity from a receiver's context.
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(notifyIntent);
    }
}
