package com.sybenix.droid.mobo.notes;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import com.sybenix.droid.mobo.notes.database.NotesDatabase;
import com.sybenix.droid.mobo.notes.preference.NotesPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: shows every stored note as a folding cell and starts new text notes and
 * checklists.
 */
public class MainActivity extends AppCompatActivity {
    ListView noteList;
    NotesDatabase database;
    NotesPrefs prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        database = new NotesDatabase(this);
        prefs = new NotesPrefs(this);
        noteList = (ListView) findViewById(R.id.list);

        findViewById(R.id.new_note).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNewNote(NoteText.class);
            }
        });
        findViewById(R.id.new_checklist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNewNote(NoteChecklist.class);
            }
        });

        loadNotes();
    }

    /**
     * Only reminder_edit returns here, the other screens start a new list. A reminder saved there
     * is set in AlarmManager the way onbootreceiver sets every stored one.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        new onbootreceiver().onReceive(this, getIntent());
        loadNotes();
    }

    /**
     * The note screens take a new note from no stored id and no edit request.
     */
    private void openNewNote(Class<?> screen) {
        prefs.setNotesId(-1);
        prefs.setCheck(false);
        prefs.setTextCheck(false);
        startActivity(new Intent(this, screen));
        finish();
    }

    private void loadNotes() {
        List<Note> notes = new ArrayList<>();
        Cursor cursor = database.getAllNotes();
        while (cursor.moveToNext()) {
            Note note = new Note();
            note.setId(cursor.getInt(cursor.getColumnIndex("Notes_ID")));
            note.setTitle(cursor.getString(cursor.getColumnIndex("Notes_Title")));
            note.setText(cursor.getString(cursor.getColumnIndex("Notes_Text")));
            note.setLastUpdate(cursor.getString(cursor.getColumnIndex("Last_Update")));
            note.setReminder(cursor.getString(cursor.getColumnIndex("Alert_Time")));
            note.setCategory(cursor.getString(cursor.getColumnIndex("Notes_Category")));
            note.setStatus(cursor.getInt(cursor.getColumnIndex("Notes_Status")));
            note.setColor(cursor.getString(cursor.getColumnIndex("Notes_Color")));
            notes.add(note);
        }
        cursor.close();
        noteList.setAdapter(new NoteListAdapter(this, notes));
    }
}
