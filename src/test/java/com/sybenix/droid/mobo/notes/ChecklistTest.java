/*
 * Runs checklists through the real screens: NoteChecklist creates and edits them, ListItems ticks
 * their items, and MainActivity's cells lead to both. Results are read straight from
 * NotesDatabase, so each test checks the stored rows as well as the views. On screen the item rows
 * appear newest first, but the database returns items in the order they were added, and several
 * asserts depend on that difference.
 */
package com.sybenix.droid.mobo.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** New checklists, ticking items, editing a checklist. */
public class ChecklistTest extends AppTestBase {

    /** The item rows from the top, each an EditText and its x. */
    private ViewGroup row(NoteChecklist screen, int index) {
        // Rows come from ll_item, with the most recently added row at index 0.
        return (ViewGroup) ((ViewGroup) screen.findViewById(R.id.ll_item)).getChildAt(index);
    }

    private EditText itemText(NoteChecklist screen, int index) {
        // Child 0 of a row is the EditText and child 1 is its remove button.
        return (EditText) row(screen, index).getChildAt(0);
    }

    private List<String> items(int noteId) {
        List<String> texts = new ArrayList<>();
        Cursor cursor = db.getChecklistsByNote(noteId);
        while (cursor.moveToNext()) {
            texts.add(cursor.getString(cursor.getColumnIndex("Checklist_Text")));
        }
        cursor.close();
        return texts;
    }

    private int status(Cursor cursor, String column) {
        cursor.moveToFirst();
        int status = cursor.getInt(cursor.getColumnIndex(column));
        cursor.close();
        return status;
    }

    private NoteChecklist newChecklist() {
        MainActivity main = startMain();
        click(main, R.id.new_checklist);
        return follow(main, NoteChecklist.class);
    }

    @Test
    public void newChecklistChecksItsFieldsThenStoresTitleItemsAndBullets() {
        // After three adds, index 0 is the third row added and index 2 is the first.
        NoteChecklist screen = newChecklist();
        click(screen, R.id.add);
        click(screen, R.id.add);
        click(screen, R.id.add);
        itemText(screen, 2).setText("bread");
        itemText(screen, 1).setText("gone");
        itemText(screen, 0).setText("jam");
        // The middle row, "gone", is removed before any save.
        row(screen, 1).getChildAt(1).performClick();

        // An empty item is reported on that item first, and no title error appears until every
        // item has text.
        itemText(screen, 0).setText("");
        click(screen, R.id.done);
        assertEquals("Please set the empty field", itemText(screen, 0).getError().toString());
        itemText(screen, 0).setText("jam");
        click(screen, R.id.done);
        EditText title = (EditText) screen.findViewById(R.id.title);
        assertEquals("Please give your task a title.", title.getError().toString());
        // Nothing is stored while either check fails.
        assertEquals(0, count(db.getAllNotes()));

        title.setText("Breakfast");
        click(screen, R.id.done);
        Cursor note = db.getAllNotes();
        note.moveToFirst();
        int id = note.getInt(note.getColumnIndex("Notes_ID"));
        assertEquals("Breakfast", note.getString(note.getColumnIndex("Notes_Title")));
        assertEquals("CHECKLIST", note.getString(note.getColumnIndex("Notes_Category")));
        // Notes_Text repeats the items as "●  text" lines, oldest first: bread was typed into the
        // first added row and jam into the third.
        assertEquals("\u25CF  bread\n\u25CF  jam\n", note.getString(note.getColumnIndex("Notes_Text")));
        note.close();
        assertEquals(List.of("bread", "jam"), items(id));
        // A successful Done on a new checklist opens ListItems for that checklist.
        ListItems list = follow(screen, ListItems.class);
        assertEquals("Breakfast", ((TextView) list.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void backOnANewChecklistLeavesAtOnceOrAsksWithInput() {
        NoteChecklist screen = newChecklist();
        // With nothing typed, back leaves at once for MainActivity. Once a title has text, it asks
        // before discarding.
        screen.onBackPressed();
        follow(screen, MainActivity.class);

        screen = newChecklist();
        ((EditText) screen.findViewById(R.id.title)).setText("Half");
        screen.onBackPressed();
        idle();
        assertEquals("Do you want to discard?", shadowOf(dialog()).getTitle().toString());
    }

    @Test
    public void tickingItemsStrikesThemAndSetsTheNoteDoneWhenAllAre() {
        int id = addNote("Pack", "", "CHECKLIST");
        db.insertChecklistItem("socks", id);
        db.insertChecklistItem("hat", id);
        // A known Last_Update value lets the test see the tick replace it.
        db.updateLastUpdate("Jan 01 9:00 AM", id);
        MainActivity main = startMain();
        cell(main, 0).findViewById(R.id.pin_open).performClick();
        ListItems screen = follow(main, ListItems.class);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.items);
        assertEquals("Pack", ((TextView) screen.findViewById(R.id.title)).getText().toString());

        View socks = list.getChildAt(0);
        // One item of two ticked: the text gets a strike-through, the check icon shows, and the
        // note's status becomes 1.
        socks.performClick();
        TextView socksText = (TextView) socks.findViewById(R.id.task_text);
        assertTrue((socksText.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(View.VISIBLE, socks.findViewById(R.id.iv_check).getVisibility());
        assertEquals(1, status(db.getNote(id), "Notes_Status"));
        assertNotEquals("Jan 01 9:00 AM", noteField(id, "Last_Update"));

        list.getChildAt(1).performClick();
        // Once both items are ticked the note's status is 0, which the list shows as done.
        // Unticking socks returns it to 1.
        assertEquals(0, status(db.getNote(id), "Notes_Status"));

        socks.performClick();
        assertEquals(0, socksText.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        // The first row is socks, which holds 1 after it is unticked.
        assertEquals(1, status(db.getChecklistsByNote(id), "Checklist_Status"));
        assertEquals(1, status(db.getNote(id), "Notes_Status"));

        screen.onBackPressed();
        main = follow(screen, MainActivity.class);
        // MainActivity shows list_done only for status 0, so the mark is hidden here.
        assertEquals(View.GONE, cell(main, 0).findViewById(R.id.list_done).getVisibility());
    }

    @Test
    public void editingAChecklistStoresNewItemsAtOnceAndSavesOnDone() {
        int id = addNote("Jobs", "", "CHECKLIST");
        db.insertChecklistItem("paint", id);
        db.insertChecklistItem("sweep", id);
        MainActivity main = startMain();
        // The edit button opens NoteChecklist on the stored note, with sweep, the later item, in
        // the top row.
        cell(main, 0).findViewById(R.id.btn_edit).performClick();
        NoteChecklist screen = follow(main, NoteChecklist.class);
        assertEquals("Jobs", ((EditText) screen.findViewById(R.id.title)).getText().toString());
        assertEquals("sweep", itemText(screen, 0).getText().toString());

        // When editing, each add inserts a database row at once, so there are three before Done.
        click(screen, R.id.add);
        assertEquals(3, items(id).size());
        itemText(screen, 0).setText("wash");
        click(screen, R.id.add);
        // The stored result shows the indices still refer to the four rows [second blank, wash,
        // sweep, paint]. Row 0 is the second blank, row 3 is paint, and row 2 is sweep.
        row(screen, 0).getChildAt(1).performClick();
        row(screen, 3).getChildAt(1).performClick();
        itemText(screen, 2).setText("sweep floor");
        ((EditText) screen.findViewById(R.id.title)).setText("Chores");
        click(screen, R.id.done);

        // The first blank keeps its row and its text becomes wash. paint and the second blank are
        // gone, and the rows still come back in the order they were inserted.
        assertEquals(List.of("sweep floor", "wash"), items(id));
        assertEquals("Chores", db.getNoteTitle(id));
        follow(screen, ListItems.class);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void itemRowsAreSizedInDpOnADenseScreen() {
        NoteChecklist screen = newChecklist();
        click(screen, R.id.add);
        // xhdpi has a density of 2, so 100 and 1000 pixels are 50dp and 500dp.
        assertEquals(100, row(screen, 0).getChildAt(1).getLayoutParams().width);
        assertEquals(1000, itemText(screen, 0).getLayoutParams().width);
    }

    @Test
    public void backWithoutDoneDropsTheItemsAddedInThisVisit() {
        int id = addNote("Jobs", "", "CHECKLIST");
        db.insertChecklistItem("paint", id);
        MainActivity main = startMain();
        cell(main, 0).findViewById(R.id.btn_edit).performClick();
        NoteChecklist screen = follow(main, NoteChecklist.class);
        click(screen, R.id.add);
        // The add stored a row straight away, and back without Done deletes it again. There is no
        // discard dialog, and the screen returns to ListItems.
        assertEquals(2, items(id).size());

        screen.onBackPressed();
        assertEquals(List.of("paint"), items(id));
        assertNull(dialog());
        follow(screen, ListItems.class);
    }
}
