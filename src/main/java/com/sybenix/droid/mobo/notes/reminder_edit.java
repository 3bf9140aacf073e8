/*
 * Lets the user edit the reminder attached to the current note and store it in NotesDatabase.
 * onCreate reads any stored alarm rows for the note id kept in NotesPrefs into an Alarm object,
 * then splits its date into the selectedYear to selectedMinute fields. The listeners write each
 * title, occurrence, date or time change straight back into that Alarm and refresh the button
 * labels through ReminderFormatter. The date, time and week-day pickers are managed dialogs:
 * onCreateDialog builds each one once, and onPrepareDialog refreshes it before every show. Saving
 * happens in onDoneClick or, when an interstitial ad was shown, in the ad's onAdClosed; both
 * update an existing row or insert a new one, store a summary text and finish the activity.
 */
package com.sybenix.droid.mobo.notes;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sybenix.droid.mobo.notes.database.NotesDatabase;
import com.sybenix.droid.mobo.notes.preference.NotesPrefs;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class reminder_edit extends AppCompatActivity {

    /**
     * Ids passed to showDialog. onCreateDialog and onPrepareDialog branch on the same values, and
     * onActivityResult discards DIALOG_TIME by its id.
     */
    private static final int DIALOG_DATE = 0;
    private static final int DIALOG_TIME = 1;
    private static final int DIALOG_DAYS = 2;
    /**
     * Picker state in Calendar units. selectedMonth is zero-based, so March is 2, which is also
     * what DatePickerDialog takes and returns, so no conversion is needed. selectedHour runs from
     * 0 to 23.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private int selectedHour;
    private int selectedMinute;
    AlarmManager alarmManager;
    private EditText titleField;
    private Button dateButton;
    private Button timeButton;
    /**
     * The reminder being edited. onCreate replaces it when stored rows exist, and every save path
     * reads it.
     */
    private Alarm alarm;
    MainActivity mainActivity;
    private ReminderFormatter formatter;
    NotesDatabase alarmsDatabase;
    Spinner occurrenceSpinner;
    NotesPrefs noteIdStore;
    AdView adView;
    InterstitialAd interstitialAd;

    /**
     * Rebuilt from the five selected fields on each picker change, so it holds the latest chosen
     * moment before its millis go into alarm.
     */
    private GregorianCalendar calendar;


    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            selectedYear = year;
            selectedMonth = monthOfYear;
            selectedDay = dayOfMonth;

            // Builds the new date with the hour and minute already chosen, so changing the day
            // keeps the time of day. With selectedHour 9 and selectedMinute 30, picking day 15
            // yields that day at 09:30 local time.
            calendar = new GregorianCalendar(selectedYear, selectedMonth, selectedDay,
                    selectedHour, selectedMinute);
            alarm.setDate(calendar.getTimeInMillis());
            updateLabels();
        }
    };


    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            selectedHour = hourOfDay;
            selectedMinute = minute;

            // Mirrors the date listener: the stored day stays the same and only the hour and
            // minute change.
            calendar = new GregorianCalendar(selectedYear, selectedMonth, selectedDay,
                    selectedHour, selectedMinute);
            alarm.setDate(calendar.getTimeInMillis());
            updateLabels();
        }
    };


    private TextWatcher titleWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
            // ignore
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            // ignore
        }

        public void afterTextChanged(Editable s) {
            // Copies the whole text on every edit, so alarm's title matches the field without a
            // separate save step.
            alarm.setTitle(titleField.getText().toString());
        }
    };


    private AdapterView.OnItemSelectedListener occurrenceListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            // The spinner position is used directly as the occurrence code. 0 is a one-off date
            // and 1 is a set of week days, the two values that updateLabels and onDateClick
            // recognise.
            alarm.setOccurrence(position);
            updateLabels();
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // ignore
        }
    };


    private CompoundButton.OnCheckedChangeListener repeatListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // Reached only through the repeat checkbox, which onCreate hides. Otherwise the
            // enabled flag keeps the value loaded from the database.
            alarm.setEnabled(isChecked);
        }
    };


    /**
     * For an occurrence other than 0 or 1, the date button keeps its previous text, while the time
     * label is refreshed in every case.
     */
    private void updateLabels() {
        if (0 == alarm.getOccurrence()) {
            dateButton.setText(formatter.formatDate(alarm));
        } else if (1 == alarm.getOccurrence()) {
            dateButton.setText(formatter.formatWeekDays(alarm));
        }

        timeButton.setText(formatter.formatTime(alarm));
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        // One styled title view is built per call and attached to whichever picker is created.
        // onCreateDialog runs only the first time each id is shown, so later shows reuse the same
        // dialog.
        TextView title = new TextView(this);
        title.setBackgroundColor(Color.parseColor("#f8f8f8"));
        title.setHeight(100);
        title.setTextSize(20);
        title.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        title.setGravity(Gravity.CENTER);

        if (DIALOG_DATE == id) {
            title.setText(R.string.date);

            DatePickerDialog dateDialog = new DatePickerDialog(this,
                    dateSetListener, selectedYear, selectedMonth, selectedDay);

            dateDialog.setCustomTitle(title);
            return dateDialog;
        } else if (DIALOG_TIME == id) {

            title.setText(R.string.time);

            // The 24-hour choice is fixed when the dialog is built, which is why onActivityResult
            // removes this dialog after the settings screen returns.
            TimePickerDialog timePickerDialog = new TimePickerDialog(this,
                    timeSetListener, selectedHour, selectedMinute,
                    formatter.is24HourFormat());
            timePickerDialog.setCustomTitle(title);
            return timePickerDialog;
        } else if (DIALOG_DAYS == id) {
            return createDaysDialog();
        }

        // Unknown ids yield no dialog.
        return null;
    }


    private Dialog createDaysDialog() {
        // selectedDays is handed to the dialog as its checked-items array. The platform updates
        // that array as boxes are ticked, so the empty click listener needs no body, and OK saves
        // whatever is ticked.
        final boolean[] selectedDays = formatter.getSelectedDays(alarm);
        final String[] items = formatter.getWeekDayNames();

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Week days");

        builder.setMultiChoiceItems(items, selectedDays,
                new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which, boolean isChecked) {
                    }
                });

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                formatter.setSelectedDays(alarm, selectedDays);
                updateLabels();
            }
        });

        // Cancel closes the dialog without touching alarm or the labels.
        builder.setNegativeButton("Cancel", null);
        return builder.create();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.menu_settings == item.getItemId()) {
            // Request code 3 is matched in onActivityResult.
            startActivityForResult(new Intent(getBaseContext(), Preferences.class), 3);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Runs whatever the result code is, so leaving the settings screen with Back also reloads
        // the formatter's preferences and the labels.
        if (3 == requestCode) {
            formatter.reloadPreferences();
            updateLabels();

            // Drops the cached time dialog so the next onCreateDialog builds it with the possibly
            // changed 24-hour setting.
            removeDialog(DIALOG_TIME);
        }
    }


    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Managed dialogs are reused, so each picker is reset to the current selected fields every
        // time before it appears.
        if (DIALOG_DATE == id) {
            ((DatePickerDialog) dialog).updateDate(selectedYear, selectedMonth, selectedDay);
        } else if (DIALOG_TIME == id) {
            ((TimePickerDialog) dialog).updateTime(selectedHour, selectedMinute);
        }
    }


    public void onDoneClick(View view) {
        // When an interstitial is loaded, it is shown and nothing is saved here. The listener's
        // onAdClosed in onCreate holds the same save steps.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            // Stored as the text Yes or No, the same strings onCreate compares when reading the
            // Alarm_Enabled column.
            String enabled = "Yes";
            if (alarm.isEnabled()) {
                enabled = "Yes";
            } else {
                enabled = "No";
            }
            // Summary text that setAlertTime stores with the note id. A disabled alarm gets the No
            // Repetition suffix on a new line.
            String reminderText = formatter.formatSummary(alarm) + (alarm.isEnabled() ? ""
                    : "\n[No Repetition]");
            // Only the row count is used here: if any row exists for this note it is updated,
            // otherwise a new row is inserted.
            Cursor alarmCursor = alarmsDatabase.getAlarmsByNote(noteIdStore.getNotesId());
            if (alarmCursor.getCount() > 0) {
                alarmsDatabase.updateAlarm(alarm.getTitle(), alarm.getDate(), enabled, alarm.getOccurrence(), alarm.getDays(), noteIdStore.getNotesId());
            } else {
                alarmsDatabase.insertAlarm(alarm.getTitle(), alarm.getDate(), enabled, alarm.getOccurrence(), alarm.getDays(), noteIdStore.getNotesId());
            }
            // The cursor is closed before setAlertTime and finish, so it is not left open when the
            // activity ends.
            alarmCursor.close();
            alarmsDatabase.setAlertTime(reminderText, noteIdStore.getNotesId());
            finish();
        }
    }


    public void onCancelClick(View view) {
        finish();
    }


    public void onDateClick(View view) {
        // -1 marks an occurrence that has no picker, in which case nothing is shown.
        int dialogId = -1;

        if (0 == alarm.getOccurrence()) {
            dialogId = DIALOG_DATE;
        } else if (1 == alarm.getOccurrence()) {
            dialogId = DIALOG_DAYS;
        }

        if (-1 != dialogId) {
            showDialog(dialogId);
        }
    }


    public void onTimeClick(View view) {
        showDialog(DIALOG_TIME);
    }
    public void initAds()
    {
        // Initialised with the app id resource before the banner request is built.
        MobileAds.initialize(this, getResources().getString(R.string.app_id));
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();

        // The banner is only loaded when the layout has one. It is made visible in the listener's
        // onAdLoaded.
        if (adView != null) {
            adView.loadAd(adRequest);            //banner ad
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_edit);

        ActionBar actionBar = getSupportActionBar();
        adView = (AdView) findViewById(R.id.adView);

        // The interstitial is created and its first load is requested here, before alarm and
        // formatter are assigned. Its onAdClosed reads them, and that can only happen after
        // onDoneClick has shown the ad.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed() {
                // A new ad is requested first so a later Done press can show one again. The
                // remaining steps repeat the save in onDoneClick.
                loadAdRequest();
                String enabled = "Yes";
                if (alarm.isEnabled()) {
                    enabled = "Yes";
                } else {
                    enabled = "No";
                }
                String reminderText = formatter.formatSummary(alarm) + (alarm.isEnabled() ? ""
                        : "\n[No Repetition]");
                Cursor alarmCursor = alarmsDatabase.getAlarmsByNote(noteIdStore.getNotesId());
                if (alarmCursor.getCount() > 0)
                {
                    alarmsDatabase.updateAlarm(alarm.getTitle(), alarm.getDate(), enabled, alarm.getOccurrence(), alarm.getDays(), noteIdStore.getNotesId());
                }
                else
                {
                    alarmsDatabase.insertAlarm(alarm.getTitle(), alarm.getDate(), enabled, alarm.getOccurrence(), alarm.getDays(), noteIdStore.getNotesId());
                }
                alarmCursor.close();
                alarmsDatabase.setAlertTime(reminderText, noteIdStore.getNotesId());
                finish();
            }
        });
        loadAdRequest();
        // Set the action bar title
        if (actionBar != null)
        {
            actionBar.setTitle(Html
                    .fromHtml("<font color='#ffffff'>Reminder Details</font>"));
        }

        // A blank alarm is needed even when rows exist, because the no-row branch keeps this
        // object and only gives it an id.
        alarm = new Alarm(this);
        mainActivity = new MainActivity();

        titleField = (EditText) findViewById(R.id.title);
        CheckBox repeat = (CheckBox) findViewById(R.id.alarm_checkbox);
        // The repeat checkbox is hidden but is still checked from the loaded state and given its
        // listener below.
        repeat.setVisibility(View.GONE);
        occurrenceSpinner = (Spinner) findViewById(R.id.occurence_spinner);
        // Tints the spinner's background drawable with the primary dark colour.
        occurrenceSpinner.getBackground().setColorFilter(getResources()
                .getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
        dateButton = (Button) findViewById(R.id.date_button);
        timeButton = (Button) findViewById(R.id.time_button);
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmsDatabase = new NotesDatabase(this);
        noteIdStore = new NotesPrefs(this);
        formatter = new ReminderFormatter(this);
        initAds();

        int occurrence = 0;
        int days = 0;
        String title = "";
        long date = 0;

        // check if we already have some alarm for this note
        Cursor cursor = alarmsDatabase.getAlarmsByNote(noteIdStore.getNotesId());

        // Each row builds a fresh Alarm, so when several rows match the note, the last row read is
        // the one edited.
        if (cursor.moveToFirst()) {
            // update any current alarm
            do {
                // get the data
                alarm = new Alarm(this);
                // Columns are looked up by name on every row. A name missing from the cursor would
                // make getColumnIndex return -1.
                int index = cursor.getColumnIndex("Alarms_ID");
                long id = cursor.getLong(index);

                alarm.setId(id);

                index = cursor.getColumnIndex("Alarms_Date");
                date = cursor.getLong(index);
                alarm.setDate(date);

                index = cursor.getColumnIndex("Alarms_Title");
                title = cursor.getString(index);
                alarm.setTitle(title);

                index = cursor.getColumnIndex("Alarm_Enabled");
                String enabledText = cursor.getString(index);
                // Any text other than exactly Yes, including a different case, counts as disabled.
                Boolean isEnabled = enabledText.equals("Yes");
                alarm.setEnabled(isEnabled);
                // the spinner follows the alarm state
                occurrenceSpinner.setEnabled(isEnabled);

                index = cursor.getColumnIndex("Alarm_Occurrence");
                occurrence = cursor.getInt(index);
                alarm.setOccurrence(occurrence);

                index = cursor.getColumnIndex("Alarm_Days");
                days = cursor.getInt(index);
                alarm.setDays(days);

            } while (cursor.moveToNext());

            titleField.setText(alarm.getTitle());

        } else
        {
            // set default data
            long defaultId = alarmsDatabase.getAlarmId(noteIdStore.getNotesId());
            // With no stored row, the alarm keeps the defaults of new Alarm and only receives the
            // id the database reports for this note.
            alarm.setId(defaultId);
        }
        cursor.close();

        // reflect the alarm data in the ui
        titleField.setText(alarm.getTitle());
        // Registered after setText, so loading the title does not go through the watcher.
        titleField.addTextChangedListener(titleWatcher);

        // The position equals the stored occurrence code, matching how occurrenceListener writes
        // it back.
        occurrenceSpinner.setSelection(alarm.getOccurrence());
        occurrenceSpinner.setOnItemSelectedListener(occurrenceListener);

        repeat.setChecked(alarm.isEnabled());
        repeat.setOnCheckedChangeListener(repeatListener);

        // create a calendar with the stored date
        calendar = new GregorianCalendar();
        // Splits the stored millis into local calendar fields. From here on, the pickers and
        // listeners work from these five values rather than from the millis.
        calendar.setTimeInMillis(alarm.getDate());

        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        selectedHour = calendar.get(Calendar.HOUR_OF_DAY);
        selectedMinute = calendar.get(Calendar.MINUTE);
        updateLabels();

    }
    /**
     * Called once in onCreate and again from onAdClosed, so a fresh interstitial is requested
     * after each one is shown.
     */
    private void loadAdRequest() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        interstitialAd.loadAd(adRequest);
    }

}
