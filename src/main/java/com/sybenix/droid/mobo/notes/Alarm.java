/*
 * Holds one reminder's title, time, enabled flag and weekday repeat settings, and keeps
 * nextTrigger, the moment it should next fire, in step with them. The date, occurrence and days
 * setters and readFromIntent each rerun recalculateNextTrigger, which also writes its result back
 * into date. Intent extras carry every field out and back in, and compareTo orders alarms by
 * nextTrigger, earliest first.
 */
package com.sybenix.droid.mobo.notes;

import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class Alarm implements Comparable{
    private long id;
    private String title;
    private long date;
    private long nextTrigger;
    private boolean enabled;
    private Context context;
    /**
     * Only the value 1 means repeat on the chosen weekdays; any other value keeps date as given.
     */
    private int occurrence;
    /**
     * Weekday bitmask, bit 0 for Monday through bit 6 for Sunday, so 127 selects every day.
     */
    private int days;

    public Alarm(Context context) {
        this.context = context;

        this.id = 0;
        this.title = "";
        this.date = System.currentTimeMillis();
        this.enabled = true;
        this.occurrence = 0;
        this.days = 127;

        recalculateNextTrigger();
    }

    // For repeating alarms, moves the time to the next selected weekday after now
    private void recalculateNextTrigger() {
        long trigger = date;
        Calendar currentTime = Calendar.getInstance();

        if (occurrence == 1) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(date);
            // Keeps the alarm's hour, minute and seconds but moves it onto today's date.
            c.set(currentTime.get(Calendar.YEAR), currentTime.get(Calendar.MONTH),
                    currentTime.get(Calendar.DAY_OF_MONTH));

            int day;

            if (days != 0) {
                while (true) {
                    // Calendar's Sunday (1) maps to bit 6 and Monday (2) to bit 0. Example:
                    // days=1, time 08:00, now Wednesday 09:00; today's slot has passed, so the
                    // loop steps day by day to the next Monday at 08:00.
                    day = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
                    if (c.getTimeInMillis() > currentTime.getTimeInMillis() && (days & (1 << day)) > 0)
                        break;
                    c.add(Calendar.DATE, 1);
                }
            } else {
                // An empty mask would never match and the loop would not end, so the trigger goes
                // ten years ahead instead.
                c.add(Calendar.YEAR, 10);
            }

            trigger = c.getTimeInMillis();
        }

        nextTrigger = trigger;
        // Later recalculations therefore start from the already advanced time.
        date = nextTrigger;
    }

    public int compareSchedule(Alarm other) {
        long thisTrigger = getNextTrigger();
        long otherTrigger = other.getNextTrigger();

        // Identity returns 0 before any comparison; equal triggers also return 0.
        if (this == other) {
            return 0;
        } else if (thisTrigger > otherTrigger) {
            return 1;
        } else if (thisTrigger < otherTrigger) {
            return -1;
        } else {
            return 0;
        }
    }

    public long getId() {
        return id;
    }

    public void setOccurrence(int occurrence) {
        this.occurrence = occurrence;
        recalculateNextTrigger();
    }

    public void setId(long id) {
        this.id = id;
    }

    public void writeToIntent(Intent intent) {
        intent.putExtra("com.itech.appsstyle.handnotes.id", id);
        intent.putExtra("com.itech.appsstyle.handnotes.title", title);
        intent.putExtra("com.itech.appsstyle.handnotes.date", date);
        intent.putExtra("com.itech.appsstyle.handnotes.alarm", enabled);
        intent.putExtra("com.itech.appsstyle.handnotes.occurence", occurrence);
        intent.putExtra("com.itech.appsstyle.handnotes.days", days);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getTitle() {
        return title;
    }

    public void setDays(int days) {
        this.days = days;

        recalculateNextTrigger();
    }

    public void setDate(long date) {
        this.date = date;

        recalculateNextTrigger();
    }

    public void readFromIntent(Intent intent) {
        id = intent.getLongExtra("com.itech.appsstyle.handnotes.id", 0);
        title = intent.getStringExtra("com.itech.appsstyle.handnotes.title");
        date = intent.getLongExtra("com.itech.appsstyle.handnotes.date", 0);
        enabled = intent.getBooleanExtra("com.itech.appsstyle.handnotes.alarm", true);
        occurrence = intent.getIntExtra("com.itech.appsstyle.handnotes.occurence", 0);
        // A missing days extra gives 0, unlike the constructor's 127.
        days = intent.getIntExtra("com.itech.appsstyle.handnotes.days", 0);

        recalculateNextTrigger();
    }

    public int getOccurrence() {
        return occurrence;
    }

    @Override
    public int compareTo(Object o) {
        return compareSchedule((Alarm) o);
    }

    public long getDate() {
        return date;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getDays() {
        return days;
    }

    public long getNextTrigger() {
        return nextTrigger;
    }

    /**
     * Checked against the clock at call time, so a one-time alarm whose date has passed counts as
     * expired.
     */
    public boolean isExpired() {
        return nextTrigger < System.currentTimeMillis();
    }
}
