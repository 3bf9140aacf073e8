package com.sybenix.droid.mobo.notes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class remind_receiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Copies the extras through an Alarm, so repeating alarms pass on their recalculated date.
        // NEW_TASK is required to start an activity from a receiver context.
        Intent in = new Intent(context, remindernotify.class);
        Alarm re = new Alarm(context);
        re.readFromIntent(intent);
        re.writeToIntent(in);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(in);
    }
}
