package com.sybenix.droid.mobo.notes;

import android.content.Context;
import android.preference.PreferenceManager;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns an alarm's date, week days and time into the labels of reminder_edit and the reminder
 * text of the note list. The time follows the 24-hour setting of Preferences.
 */
public class ReminderFormatter {
    private Context context;
    private boolean is24Hour;

    public ReminderFormatter(Context context) {
        this.context = context;
        reloadPreferences();
    }

    public void reloadPreferences() {
        is24Hour = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("time_24h", false);
    }

    public boolean is24HourFormat() {
        return is24Hour;
    }

    public String formatDate(Alarm alarm) {
        return new SimpleDateFormat("EEE, MMM dd yyyy", Locale.US).format(new Date(alarm.getDate()));
    }

    public String formatTime(Alarm alarm) {
        return new SimpleDateFormat(is24Hour ? "HH:mm" : "h:mm a", Locale.US).format(new Date(alarm.getDate()));
    }

    /**
     * The selected days' names in mask order, e.g. "Mon, Wed".
     */
    public String formatWeekDays(Alarm alarm) {
        boolean[] selected = getSelectedDays(alarm);
        String[] names = getWeekDayNames();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if (selected[i]) {
                text.append(text.length() > 0 ? ", " : "").append(names[i]);
            }
        }
        return text.toString();
    }

    public String formatSummary(Alarm alarm) {
        String when = 1 == alarm.getOccurrence() ? formatWeekDays(alarm) : formatDate(alarm);
        return when + " " + formatTime(alarm);
    }

    /**
     * Bit 0 of the alarm's day mask is Monday, bit 6 Sunday.
     */
    public boolean[] getSelectedDays(Alarm alarm) {
        boolean[] selected = new boolean[7];
        for (int i = 0; i < 7; i++) {
            selected[i] = (alarm.getDays() & (1 << i)) != 0;
        }
        return selected;
    }

    public void setSelectedDays(Alarm alarm, boolean[] selected) {
        int days = 0;
        for (int i = 0; i < 7; i++) {
            if (selected[i]) {
                days |= 1 << i;
            }
        }
        alarm.setDays(days);
    }

    /**
     * Monday to Sunday, the order of the day mask; Calendar counts from Sunday (1) instead.
     */
    public String[] getWeekDayNames() {
        String[] calendarNames = new DateFormatSymbols(Locale.US).getShortWeekdays();
        String[] names = new String[7];
        for (int i = 0; i < 7; i++) {
            names[i] = calendarNames[(i + 1) % 7 + 1];
        }
        return names;
    }
}
