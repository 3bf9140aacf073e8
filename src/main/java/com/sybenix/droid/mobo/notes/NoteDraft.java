package com.sybenix.droid.mobo.notes;

/**
 * Mutable holder pairing a note id with text and a position. All fields are null until set.
 */
public class NoteDraft {

    private Integer noteId, position;
    private String text;

    public Integer getNoteId() {
        return noteId;
    }

    public void setNoteId(Integer noteId) {
        this.noteId = noteId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }
}
