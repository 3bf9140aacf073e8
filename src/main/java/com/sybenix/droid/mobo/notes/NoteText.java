/*
 * Shows one note, picked by the id held in NotesPrefs, and saves every edit straight into
 * NotesDatabase. onCreate loads that note: if a row exists, the fields start read-only behind an
 * edit button; otherwise a provisional id is chosen, and the first change in either field inserts
 * the row and adopts its id. After that, each change updates the title or body with a fresh
 * timestamp. Deleting, and discarding an empty note on back, go through one confirmation dialog;
 * if an interstitial ad is loaded it is shown first, and its close handler then carries out the
 * deletion.
 */
package com.sybenix.droid.mobo.notes;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sybenix.droid.mobo.notes.database.NotesDatabase;
import com.sybenix.droid.mobo.notes.preference.NotesPrefs;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * The ads and preference calls used below include deprecated APIs, so their warnings are
 * suppressed for the whole class.
 */
@SuppressWarnings("deprecation")
public class NoteText extends AppCompatActivity {
    EditText titleEditor;
    /**
     * Body editor; it is assigned after the title's click listener is registered, which works
     * because that listener only reads it when a tap arrives.
     */
    LineEditText noteEditor;

    NotesPrefs noteSelection;
    NotesDatabase noteDatabase;

    AdView bannerAd;
    InterstitialAd interstitialAd;

    /**
     * Starts as a fresh Alarm, then is replaced by the database lookup just before a deletion;
     * that lookup may leave it null when the note has no reminder.
     */
    Alarm reminder;
    AlarmManager alarmManager;

    ProgressBar saveProgress;
    ImageView editButton, deleteButton;

    List<String> colors = new ArrayList<>();
    /**
     * The US locale keeps month names and the AM/PM marker in English on every device, so stored
     * timestamps look the same everywhere.
     */
    DateFormat dateFormat = new SimpleDateFormat("MMM dd h:mm a", Locale.US);
    Random random = new Random();

    /**
     * Stays true until a row is inserted by either text watcher, or until onCreate finds a stored
     * note; while it is true, the next change inserts instead of updating.
     */
    Boolean isNewNote = true;
    /**
     * Controls the "Double tap to edit." toast; it is cleared once editing is unlocked and for new
     * notes, which are editable from the start.
     */
    Boolean hintShown = true;

    /**
     * Shared by both editors' tap handlers, so taps on the title and on the body count together
     * toward a double tap.
     */
    Integer tapCount = 0;

    /**
     * Opens the soft keyboard against the body editor's window; it does nothing if the input
     * service is unavailable.
     */
    private void showKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.toggleSoftInputFromWindow(noteEditor.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Requests the next interstitial so it may be ready before the next delete confirmation; it
     * runs in onCreate and again after each ad closes.
     */
    private void loadInterstitialAd() {
        final AdRequest request = new AdRequest.Builder().addTestDevice("72FCB4369395AC9B165033CDF8EF8772").build();
        interstitialAd.loadAd(request);
    }

    /**
     * AlarmManager.cancel only removes an alarm whose PendingIntent matches this one, so the same
     * receiver class and the alarm id, cast to int, are used as the request code.
     */
    public void cancelReminder(Alarm reminder) {
        Intent intent = new Intent(NoteText.this, remind_receiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(NoteText.this, (int) reminder.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Serves both the delete button and the back-press discard prompt. Choosing Yes either shows
     * the interstitial, leaving the deletion to its onAdClosed handler, or deletes at once.
     */
    public void showConfirmDialog(String title, String message) {
        new AlertDialog.Builder(NoteText.this).setTitle(title).setMessage(message).setPositiveButton("Yes!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    // The reminder is cancelled before the row is deleted, while the note id can
                    // still be used to look up its alarm.
                    reminder = noteDatabase.getAlarm(NoteText.this, noteSelection.getNotesId());
                    if (reminder != null) {
                        cancelReminder(reminder);
                    }
                    noteDatabase.deleteNote(noteSelection.getNotesId());
                    startActivity(new Intent(NoteText.this, MainActivity.class));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();
                }
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).show();
    }

    public void loadBannerAd() {
        // Initializes Mobile Ads with the app id from resources before the banner request is made.
        MobileAds.initialize(this, getResources().getString(R.string.app_id));

        final AdRequest request = new AdRequest.Builder().addTestDevice("72FCB4369395AC9B165033CDF8EF8772")
                .addTestDevice("B44D72892A217935F80619FE58D8460A").build();

        if (bannerAd != null) {
            bannerAd.loadAd(request);

            // The banner layout is expected to start hidden; it becomes visible only once an ad
            // has actually loaded.
            bannerAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    bannerAd.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // This reads the saved title and body from the database, not the editors. Since every
        // change is saved at once, the two normally agree.
        if (noteDatabase.getNoteTitle(noteSelection.getNotesId()).equals("") && noteDatabase.getNoteText(noteSelection.getNotesId()).equals("")) {
            showConfirmDialog("Do you want to discard?", "You have not written text in any of the text fields.");
        } else {
            // The selection is reset to -1 so that the next screen does not keep pointing at this
            // note.
            noteSelection.setNotesId(-1);
            startActivity(new Intent(NoteText.this, MainActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Views are looked up only after setContentView, because findViewById depends on that
        // layout.
        setContentView(R.layout.layout_mobonotes);

        noteDatabase = new NotesDatabase(NoteText.this);
        noteSelection = new NotesPrefs(NoteText.this);

        bannerAd = (AdView) findViewById(R.id.adView);
        loadBannerAd();

        // The colour list below gives each newly inserted note a random colour through
        // random.nextInt(colors.size()), which with four entries yields an index from 0 to 3.
        reminder = new Alarm(NoteText.this);

        colors.add("#b023c1");
        colors.add("#ff7200");
        colors.add("#12a41c");
        colors.add("#73553a");

        saveProgress = (ProgressBar) findViewById(R.id.progressBar);
        editButton = (ImageView) findViewById(R.id.edit);
        deleteButton = (ImageView) findViewById(R.id.delete);

        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirmDialog("Are you sure you want to delete?", "This can't be undo.");
            }
        });

        // The interstitial is set up before its first load, so that its close listener already
        // exists whenever a delete confirmation shows the ad.
        interstitialAd = new InterstitialAd(NoteText.this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // After the interstitial is dismissed, the pending deletion is carried out.
        interstitialAd.setAdListener(new AdListener() {
            // Loading the next ad first means a later deletion can show an ad again. The deletion
            // steps here match the dialog's direct path.
            @Override
            public void onAdClosed() {
                loadInterstitialAd();

                reminder = noteDatabase.getAlarm(NoteText.this, noteSelection.getNotesId());
                if (reminder != null) {
                    cancelReminder(reminder);
                }
                noteDatabase.deleteNote(noteSelection.getNotesId());
                startActivity(new Intent(NoteText.this, MainActivity.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        });

        // The first request starts here, so an ad may be ready by the time the user confirms a
        // delete.
        loadInterstitialAd();

        titleEditor = (EditText) findViewById(R.id.title);

        // Taps within 300 ms are counted: one shows a hint, two switch to edit mode.
        titleEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap adds one and posts its own check 300 ms later. Two taps within 300 ms:
                // the first check sees 2 and unlocks editing, then resets to 0, so the second
                // check sees 0 and does nothing. A single tap: its check sees 1 and shows the
                // hint. Three quick taps: the first check sees 3, which matches neither case.
                tapCount++;

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (tapCount == 1) {
                            if (hintShown) {
                                Toast.makeText(NoteText.this, "Double tap to edit.", Toast.LENGTH_SHORT).show();
                            }
                        } else if (tapCount == 2) {
                            editButton.setVisibility(View.GONE);

                            titleEditor.setTextColor(Color.BLACK);
                            titleEditor.setBackgroundColor(Color.WHITE);

                            noteEditor.setFocusableInTouchMode(true);
                            noteEditor.setFocusable(true);
                            noteEditor.setCursorVisible(true);

                            titleEditor.setFocusableInTouchMode(true);
                            titleEditor.setFocusable(true);
                            titleEditor.setCursorVisible(true);

                            showKeyboard();

                            // The caret is moved to the end of the body so that typing continues
                            // after the existing text.
                            noteEditor.setSelection(noteEditor.getText().length());

                            hintShown = false;
                        }
                        tapCount = 0;
                    }
                }, 300);
            }
        });

        noteEditor = (LineEditText) findViewById(R.id.note);

        noteEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tapCount++;

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (tapCount == 1) {
                            if (hintShown) {
                                Toast.makeText(NoteText.this, "Double tap to edit.", Toast.LENGTH_SHORT).show();
                            }
                        } else if (tapCount == 2) {
                            editButton.setVisibility(View.GONE);

                            titleEditor.setTextColor(Color.BLACK);
                            titleEditor.setBackgroundColor(Color.WHITE);

                            noteEditor.setFocusableInTouchMode(true);
                            noteEditor.setFocusable(true);
                            noteEditor.setCursorVisible(true);

                            titleEditor.setFocusableInTouchMode(true);
                            titleEditor.setFocusable(true);
                            titleEditor.setCursorVisible(true);

                            showKeyboard();

                            noteEditor.setSelection(noteEditor.getText().length());

                            hintShown = false;
                        }
                        tapCount = 0;
                    }
                }, 300);
            }
        });

        // Unlocks editing at once, with the same steps as a double tap.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editButton.setVisibility(View.GONE);

                titleEditor.setTextColor(Color.BLACK);
                titleEditor.setBackgroundColor(Color.WHITE);

                noteEditor.setFocusableInTouchMode(true);
                noteEditor.setFocusable(true);

                titleEditor.setFocusableInTouchMode(true);
                titleEditor.setFocusable(true);

                noteEditor.setCursorVisible(true);
                titleEditor.setCursorVisible(true);

                showKeyboard();

                noteEditor.setSelection(noteEditor.getText().length());

                hintShown = false;
            }
        });

        // Loading happens before the text watchers are added, so the setText calls below do not
        // trigger saves or inserts.
        Cursor cursor = noteDatabase.getNote(noteSelection.getNotesId());
        // A stored note opens read-only: it is not focusable, has no cursor, and shows white title
        // text on a transparent background until editing is unlocked.
        if (cursor.getCount() > 0) {
            noteEditor.setFocusable(false);
            noteEditor.setCursorVisible(false);
            titleEditor.setFocusable(false);
            titleEditor.setCursorVisible(false);
            isNewNote = false;

            titleEditor.setBackgroundColor(Color.TRANSPARENT);
            editButton.setVisibility(View.VISIBLE);

            if (cursor.moveToFirst()) {
                // Each row overwrites both fields, so if the cursor held several rows, the last
                // one would be what is shown.
                do {
                    deleteButton.setVisibility(View.VISIBLE);
                    titleEditor.setTextColor(Color.WHITE);

                    String noteTitle = cursor.getString(cursor.getColumnIndex("Notes_Title"));
                    String noteText = cursor.getString(cursor.getColumnIndex("Notes_Text"));

                    titleEditor.setText(noteTitle);
                    noteEditor.setText(noteText);
                } while (cursor.moveToNext());
            }

        } else {
            hintShown = false;

            Cursor allNotes = noteDatabase.getAllNotes();

            // This is a provisional id that no stored note has: 1 for an empty table, otherwise
            // one past the last listed row's id. It is replaced once the first change inserts a row.
            if (allNotes.getCount() == 0) {
                noteSelection.setNotesId(1);
            } else {
                allNotes.moveToLast();
                // Example: if the last listed row has Notes_ID 7, the provisional id is 8.
                noteSelection.setNotesId(allNotes.getInt(allNotes.getColumnIndex("Notes_ID")) + 1);
            }
            allNotes.close();
        }
        cursor.close();

        // Saves the body on every change. The first change on a new note inserts a row that takes
        // the title's current text, a timestamp, a random colour and the type "TEXT".
        noteEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (isNewNote) {
                    noteDatabase.insertNote(titleEditor.getText().toString(), dateFormat.format(Calendar.getInstance().getTime()),
                            colors.get(random.nextInt(colors.size())), charSequence.toString(), "TEXT");

                    // The inserted row's id is taken as the Notes_ID of the last row returned by
                    // getAllNotes, and it replaces the provisional id in the preferences.
                    Cursor allNotes = noteDatabase.getAllNotes();
                    allNotes.moveToLast();
                    noteSelection.setNotesId(allNotes.getInt(allNotes.getColumnIndex("Notes_ID")));
                    allNotes.close();

                    isNewNote = false;

                } else {
                    // Later changes rewrite only the body and the timestamp of the selected note.
                    noteDatabase.updateNoteBody(charSequence.toString(), dateFormat.format(Calendar.getInstance().getTime()), noteSelection.getNotesId());
                }

                // The delete button appears only while at least one field holds text; clearing
                // both hides it again.
                if (titleEditor.getText().toString().equals("") && noteEditor.getText().toString().equals("")) {
                    deleteButton.setVisibility(View.GONE);
                } else {
                    deleteButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(final Editable editable) {

                // Each change shows the progress bar and posts its own hide 2000 ms later. The
                // earliest pending hide can therefore clear the bar while typing continues, until
                // the next change shows it again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        saveProgress.setVisibility(View.INVISIBLE);
                    }
                }, 2000);

                saveProgress.setVisibility(View.VISIBLE);
            }
        });

        // This mirrors the body watcher: the first change inserts the row with the body's current
        // text, and later changes update only the title and the timestamp.
        titleEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (isNewNote) {
                    noteDatabase.insertNote(titleEditor.getText().toString(), dateFormat.format(Calendar.getInstance().getTime()),
                            colors.get(random.nextInt(colors.size())), noteEditor.getText().toString(), "TEXT");

                    Cursor allNotes = noteDatabase.getAllNotes();
                    allNotes.moveToLast();
                    noteSelection.setNotesId(allNotes.getInt(allNotes.getColumnIndex("Notes_ID")));
                    allNotes.close();

                    isNewNote = false;

                } else {
                    noteDatabase.updateNoteTitle(charSequence.toString(), dateFormat.format(Calendar.getInstance().getTime()), noteSelection.getNotesId());
                }

                if (titleEditor.getText().toString().equals("") && noteEditor.getText().toString().equals("")) {
                    deleteButton.setVisibility(View.GONE);
                } else {
                    deleteButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(final Editable editable) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        saveProgress.setVisibility(View.INVISIBLE);
                    }
                }, 2000);

                saveProgress.setVisibility(View.VISIBLE);
            }
        });

        // Opens straight in edit mode when requested, then clears the request.
        if (noteSelection.getTextCheck()) {
            editButton.setVisibility(View.GONE);

            titleEditor.setTextColor(Color.BLACK);
            titleEditor.setBackgroundColor(Color.WHITE);

            noteEditor.setFocusableInTouchMode(true);
            noteEditor.setFocusable(true);
            titleEditor.setFocusableInTouchMode(true);
            titleEditor.setFocusable(true);

            noteEditor.setCursorVisible(true);
            titleEditor.setCursorVisible(true);

            showKeyboard();

            noteEditor.setSelection(noteEditor.getText().length());

            hintShown = false;

            noteSelection.setTextCheck(false);
        }
    }
}
