/*
 * Shows one checklist: it reads the note id from NotesPrefs, puts that note's title in the header,
 * copies its checklist rows into NoteDraft objects and lists them in a RecyclerView through
 * ChecklistAdapter. The id is passed through preferences, so whichever screen opens this one must
 * store it first. Back always leads to a newly started MainActivity.
 */
package com.sybenix.droid.mobo.notes;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sybenix.droid.mobo.notes.adapter.ChecklistAdapter;
import com.sybenix.droid.mobo.notes.database.NotesDatabase;
import com.sybenix.droid.mobo.notes.preference.NotesPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the title and items of the checklist whose id NotesPrefs holds; a tap on an item ticks it
 * through ChecklistAdapter.
 */
public class ListItems extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_items);

        NotesDatabase database = new NotesDatabase(this);
        // No Intent extra is read here; the id is whatever value NotesPrefs last stored.
        Integer noteId = new NotesPrefs(this).getNotesId();
        ((TextView) findViewById(R.id.title)).setText(database.getNoteTitle(noteId));

        List<NoteDraft> items = new ArrayList<>();
        // Each row's id, text and status go into a NoteDraft, in the order the cursor returns the
        // rows. The cursor is closed once every row has been copied.
        Cursor cursor = database.getChecklistsByNote(noteId);
        while (cursor.moveToNext()) {
            NoteDraft item = new NoteDraft();
            item.setId(cursor.getInt(cursor.getColumnIndex("Checklist_ID")));
            item.setText(cursor.getString(cursor.getColumnIndex("Checklist_Text")));
            item.setStatus(cursor.getInt(cursor.getColumnIndex("Checklist_Status")));
            items.add(item);
        }
        cursor.close();

        RecyclerView itemList = (RecyclerView) findViewById(R.id.items);
        itemList.setLayoutManager(new LinearLayoutManager(this));
        itemList.setAdapter(new ChecklistAdapter(this, items, new ChecklistAdapter.OnCheckListener() {
            @Override
            public void onCheckChanged(NoteDraft item) {
                // The adapter's own row click stores the change.
            }
        }));
    }

    @Override
    public void onBackPressed() {
        // MainActivity is started again rather than only returning, so its onCreate reloads the
        // list and shows any status a tick changed. finish() keeps this screen off the stack.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
