/*
 * Drives the text-note screen under Robolectric, starting from the list screen, and checks the
 * stored row, view focus and visibility, toasts and dialogs after each simulated user action.
 * Small helpers open a fresh note screen, set field text and fetch the single stored note, so each
 * test reads as a sequence of taps followed by checks.
 */
package com.sybenix.droid.mobo.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Writing, reading, editing, discarding and deleting text notes. */
public class TextNoteTest extends AppTestBase {

    /**
     * Each call starts the list screen anew, taps the new-note button and returns the note screen
     * that tap launched.
     */
    private NoteText newNote() {
        MainActivity main = startMain();
        click(main, R.id.new_note);
        return follow(main, NoteText.class);
    }

    private void type(NoteText screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Fails the test unless exactly one note is stored, then moves to that row, since a fresh
     * cursor sits before the first row and reading columns there would fail.
     */
    private Cursor onlyNote() {
        Cursor cursor = db.getAllNotes();
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * getColumnIndex gives -1 for an unknown name, so a misspelt column makes getString fail
     * instead of returning a value.
     */
    private String column(Cursor cursor, String name) {
        return cursor.getString(cursor.getColumnIndex(name));
    }

    @Test
    public void newTextNoteIsStoredAsItIsTypedAndListed() {
        NoteText screen = newNote();
        EditText title = (EditText) screen.findViewById(R.id.title);
        assertTrue(title.isFocusable());
        assertEquals("", title.getText().toString());

        type(screen, R.id.title, "Groceries");
        // The progress bar shows as soon as text is typed and goes invisible after two idle
        // seconds.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progressBar).getVisibility());
        type(screen, R.id.note, "milk");
        type(screen, R.id.title, "Groceries today");

        // Three edits still leave one row holding the latest title, so typing updates the same
        // note rather than adding one per change.
        Cursor note = onlyNote();
        assertEquals("Groceries today", column(note, "Notes_Title"));
        assertEquals("milk", column(note, "Notes_Text"));
        assertEquals("TEXT", column(note, "Notes_Category"));
        // The colour may be any of four values, so the check accepts each of them instead of one
        // fixed value.
        assertTrue(Arrays.asList("#b023c1", "#ff7200", "#12a41c", "#73553a").contains(column(note, "Notes_Color")));
        idleFor(2000);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.progressBar).getVisibility());

        screen.onBackPressed();
        MainActivity list = follow(screen, MainActivity.class);
        assertEquals(1, ((ListView) list.findViewById(R.id.list)).getAdapter().getCount());
        assertEquals("Groceries today", ((TextView) cell(list, 0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void pinOpensReadOnlyUntilADoubleTapAndEditOpensEditable() {
        addNote("Plan", "steps", "TEXT");
        MainActivity main = startMain();
        // Opening through the pin shows the note read-only, with the edit button visible.
        cell(main, 0).findViewById(R.id.pin_open).performClick();
        NoteText screen = follow(main, NoteText.class);
        EditText body = (EditText) screen.findViewById(R.id.note);
        assertEquals("steps", body.getText().toString());
        assertFalse(body.isFocusable());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.edit).getVisibility());

        // A single tap only raises a toast and leaves the text read-only; two taps before the 300
        // ms idle make it editable and hide the edit button.
        body.performClick();
        idleFor(300);
        assertEquals("Double tap to edit.", ShadowToast.getTextOfLatestToast());
        assertFalse(body.isFocusable());

        body.performClick();
        body.performClick();
        idleFor(300);
        assertTrue(body.isFocusable());
        assertEquals(View.GONE, screen.findViewById(R.id.edit).getVisibility());

        // The edit button and the list's Edit button make it editable at once.
        screen.onBackPressed();
        main = follow(screen, MainActivity.class);
        cell(main, 0).findViewById(R.id.pin_open).performClick();
        screen = follow(main, NoteText.class);
        click(screen, R.id.edit);
        assertTrue(screen.findViewById(R.id.title).isFocusable());

        screen.onBackPressed();
        main = follow(screen, MainActivity.class);
        cell(main, 0).findViewById(R.id.btn_edit).performClick();
        screen = follow(main, NoteText.class);
        assertTrue(screen.findViewById(R.id.note).isFocusable());
        assertEquals(View.GONE, screen.findViewById(R.id.edit).getVisibility());
    }

    @Test
    public void backOnAnEmptiedNoteAsksToDiscard() {
        NoteText screen = newNote();
        // Typing and then clearing the title leaves a stored note, which is why a row still exists
        // after the negative answer.
        type(screen, R.id.title, "x");
        type(screen, R.id.title, "");

        screen.onBackPressed();
        idle();
        AlertDialog ask = dialog();
        assertEquals("Do you want to discard?", shadowOf(ask).getTitle().toString());
        // The negative answer keeps the screen open and the row stored; the positive answer after
        // the second back finishes the screen and removes the row.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(screen.isFinishing());
        assertEquals(1, count(db.getAllNotes()));

        screen.onBackPressed();
        idle();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        assertEquals(0, count(db.getAllNotes()));
        follow(screen, MainActivity.class);
    }

    @Test
    public void discardingAnUntouchedNewNoteKeepsTheLastStoredEmptyNote() {
        // A blank note is stored first; after discarding the untouched new note, exactly one note
        // remains.
        addNote("", "", "TEXT");
        NoteText screen = newNote();
        screen.onBackPressed();
        idle();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, count(db.getAllNotes()));
    }

    @Test
    public void deleteOnTheNoteScreenCancelsItsReminderAndDeletesIt() {
        // The reminder is due one hour ahead, 3_600_000 ms; after the reboot exactly one alarm is
        // scheduled, which confirming delete must cancel along with the row.
        noteWithAlarm("Call", System.currentTimeMillis() + 3_600_000L, "Yes", 0, 127);
        reboot();
        assertEquals(1, alarms().size());

        MainActivity main = startMain();
        cell(main, 0).findViewById(R.id.pin_open).performClick();
        NoteText screen = follow(main, NoteText.class);
        click(screen, R.id.delete);
        assertNotNull(dialog());
        answer(AlertDialog.BUTTON_POSITIVE);

        assertEquals(0, alarms().size());
        assertEquals(0, count(db.getAllNotes()));
        follow(screen, MainActivity.class);
    }
}
