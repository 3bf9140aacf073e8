/*
 * Checks MainActivity's folding-cell list: what a cell shows for each stored note, a smaller
 * serial font from the tenth note on, and that a cell's folded state stays with its list position
 * when views are recycled. It also checks that deleting from a cell clears the note, its items,
 * its alarm row and its AlarmManager entry. Notes are inserted before MainActivity starts, so the
 * list reads them in onCreate.
 */
package com.sybenix.droid.mobo.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ramotion.foldingcell.FoldingCell;

import org.junit.Test;

/** The note list, folding cells, deleting from the list. */
public class NoteListTest extends AppTestBase {

    private String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    private int visibility(View cell, int id) {
        return cell.findViewById(id).getVisibility();
    }

    @Test
    public void listShowsEveryStoredNote() {
        int shopping = addNote("Shopping", "milk", "TEXT");
        // Only Shopping gets reminder text; the second note has an empty title and status 0.
        db.setAlertTime("Mon 9:00 AM", shopping);
        int done = addNote("", "eggs", "CHECKLIST");
        db.updateNoteStatus(0, done);

        MainActivity main = startMain();

        View first = cell(main, 0);
        // The serial is the position counted from 1.
        assertEquals("1", text(first, R.id.serial));
        assertEquals("Shopping", text(first, R.id.title));
        assertEquals("milk", text(first, R.id.description));
        assertEquals("TEXT", text(first, R.id.category));
        assertEquals(View.GONE, visibility(first, R.id.list_done));
        assertEquals(View.VISIBLE, visibility(first, R.id.reminder_time));
        assertEquals("Mon 9:00 AM", text(first, R.id.reminder_time));

        View second = cell(main, 1);
        assertEquals("2", text(second, R.id.serial));
        // An empty title is shown as "No Title" in italics.
        assertEquals("No Title", text(second, R.id.title));
        assertEquals(Typeface.ITALIC, ((TextView) second.findViewById(R.id.title)).getTypeface().getStyle());
        // Status 0 shows the done mark. Without reminder text the reminder line is hidden.
        assertEquals(View.VISIBLE, visibility(second, R.id.list_done));
        assertEquals(View.GONE, visibility(second, R.id.reminder_time));
    }

    @Test
    public void serialFontShrinksFromTheTenthNote() {
        for (int i = 0; i < 10; i++) {
            addNote("Note " + i, "", "TEXT");
        }
        ListView list = (ListView) startMain().findViewById(R.id.list);

        // Passing null as convertView makes the adapter build fresh cells for positions 8 and 9,
        // whose serials are 9 and 10.
        float ninth = ((TextView) list.getAdapter().getView(8, null, list).findViewById(R.id.serial)).getTextSize();
        float tenth = ((TextView) list.getAdapter().getView(9, null, list).findViewById(R.id.serial)).getTextSize();
        assertTrue(tenth < ninth);
    }

    @Test
    public void menuIconFoldsAndUnfoldsACellAndTheStateStaysWithItsPosition() {
        addNote("One", "a", "TEXT");
        addNote("Two", "b", "TEXT");
        MainActivity main = startMain();
        ListView list = (ListView) main.findViewById(R.id.list);

        cell(main, 0).findViewById(R.id.menu).performClick();
        // Two seconds of clock time let the unfold animation finish before isUnfolded is read.
        idleFor(2000);
        assertTrue(((FoldingCell) cell(main, 0)).isUnfolded());

        // A cell recycled for another position takes that position's state.
        FoldingCell recycled = (FoldingCell) list.getAdapter().getView(1, cell(main, 0), list);
        // Position 1 was never opened, so reusing the open cell for it folds the cell. Giving
        // position 0 another cell unfolds that one.
        assertFalse(recycled.isUnfolded());
        recycled = (FoldingCell) list.getAdapter().getView(0, cell(main, 1), list);
        assertTrue(recycled.isUnfolded());

        recycled.findViewById(R.id.menu).performClick();
        idleFor(2000);
        assertFalse(recycled.isUnfolded());
        // Folding also updated the state stored for position 0, so rebinding that position keeps
        // the cell folded.
        assertFalse(((FoldingCell) list.getAdapter().getView(0, recycled, list)).isUnfolded());
    }

    @Test
    public void deleteFromTheListCancelsTheAlarmAndRemovesTheChecklistWithItsItems() {
        addNote("Keep", "", "TEXT");
        int gone = addNote("Trip", "", "CHECKLIST");
        db.insertChecklistItem("tent", gone);
        // Mask 127 sets all seven day bits and occurrence 0 is a one-time alarm. The trigger is an
        // hour ahead, so the reboot sets it.
        db.insertAlarm("Trip", System.currentTimeMillis() + 3_600_000L, "Yes", 0, 127, gone);
        reboot();
        assertEquals(1, alarms().size());

        MainActivity main = startMain();
        // Notes are listed in insertion order, so cell 1 is Trip.
        cell(main, 1).findViewById(R.id.btn_del).performClick();
        idle();
        answer(AlertDialog.BUTTON_POSITIVE);
        // Advances the clock a second so any delayed work after the confirmation runs before the
        // checks.
        idleFor(1000);

        assertEquals(0, alarms().size());
        assertEquals(0, count(db.getNote(gone)));
        assertEquals(0, count(db.getChecklistsByNote(gone)));
        assertEquals(0, count(db.getAlarmsByNote(gone)));
        ListView list = (ListView) main.findViewById(R.id.list);
        // The list is rebuilt with only Keep.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Keep", text(cell(main, 0), R.id.title));
    }
}
