/*
 * Stores two boolean flags and a note id in the private preferences file "Mobo_Notes", each under
 * its own key. Setters commit with apply(), which returns before the write reaches disk, while
 * getters fall back to false or -1 when a key was never set.
 */
package com.sybenix.droid.mobo.notes.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class NotesPrefs {

    private SharedPreferences prefs;
    public NotesPrefs(final Context context) {
        prefs = context.getSharedPreferences("Mobo_Notes", Context.MODE_PRIVATE);
    }

    public Boolean getCheck() {
        return prefs.getBoolean("Check", false);
    }

    public void setCheck(Boolean check) {
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("Check", check);
        editor.apply();
    }


    /**
     * notesId must be non-null, since putInt takes an int and unboxing null throws
     * NullPointerException.
     */
    public void setNotesId(Integer notesId) {
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("Notes_ID", notesId);
        editor.apply();
    }


    public Boolean getTextCheck() {
        return prefs.getBoolean("Text_Check", false);
    }

    public void setTextCheck(Boolean textCheck) {
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("Text_Check", textCheck);
        editor.apply();
    }

    public Integer getNotesId() {
        return prefs.getInt("Notes_ID", -1);
    }
}
