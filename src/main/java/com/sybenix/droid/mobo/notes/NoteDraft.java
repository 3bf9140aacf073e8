package com.sybenix.droid.mobo.notes;

/**
 * Mutable holder for one checklist item: its id, text and status. All fields are null until set.
 */
public class NoteDraft {

    private Integer id, status;
    private String text;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
