/*
 * Plain data holder for one note record: an id and a status kept as boxed integers plus six text
 * fields, each read and written through a getter and setter pair that does no checking.
 */
package com.sybenix.droid.mobo.notes;

/**
 * Mutable holder for one note. Every field is null until set.
 */
public class Note {

    /**
     * These are boxed Integers, so a value that was never set comes back as null, and unboxing it
     * into an int throws NullPointerException.
     */
    private Integer id, status;
    /**
     * The last-update time is kept as text rather than a date type, so nothing here parses or
     * formats it.
     */
    private String lastUpdate, title, color, reminder, text, category;

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getReminder() {
        return reminder;
    }

    public void setReminder(String reminder) {
        this.reminder = reminder;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
