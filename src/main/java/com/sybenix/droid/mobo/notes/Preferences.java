package com.sybenix.droid.mobo.notes;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings opened from reminder_edit's menu: the 24-hour time that ReminderFormatter reads, and
 * the ad_pref row.
 */
@SuppressWarnings("deprecation")
public class Preferences extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
