/*
 * Shows a note's checklist items in a RecyclerView and toggles an item's checked state when its
 * layout is tapped. buildViewHolder inflates each row and sets up the database and NotesPrefs
 * fields. bindItem sets the text, icon, divider and strike-through from the item's status, then
 * attaches a click handler to the item layout. That handler flips the row's look, writes the new
 * status through NotesDatabase.updateChecklistStatus, updates the NoteDraft in memory and stamps
 * the note's Last_Update. A click on the holder's itemView is also forwarded to the
 * OnCheckListener given to the constructor.
 */
package com.sybenix.droid.mobo.notes.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybenix.droid.mobo.notes.NoteDraft;
import com.sybenix.droid.mobo.notes.R;
import com.sybenix.droid.mobo.notes.database.NotesDatabase;
import com.sybenix.droid.mobo.notes.preference.NotesPrefs;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ChecklistAdapter extends RecyclerView.Adapter<ChecklistAdapter.ChecklistViewHolder> {
    /**
     * Held by reference, not copied: getItemCount reads its current size, and the click handler
     * changes the status of its NoteDraft entries in place.
     */
    private List<NoteDraft> items;
    private OnCheckListener listener;
    private Context context;
    /**
     * Both stay null until the first buildViewHolder call. The click handler in bindItem depends
     * on them, and RecyclerView always creates a holder before binding it.
     */
    private NotesDatabase database;
    private NotesPrefs currentNote;
    private DateFormat dateFormat;

    public ChecklistAdapter(Context context, List<NoteDraft> items, OnCheckListener listener) {
        // Uses the same pattern that NotesDatabase writes into Last_Update, so both classes store
        // timestamps as the same text. Locale.US fixes the month and AM/PM names whatever the
        // device locale is.
        dateFormat = new SimpleDateFormat("MMM dd h:mm a", Locale.US);
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ChecklistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final ChecklistViewHolder viewHolder, int position) {
        bindItem(viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnCheckListener {
        public void onCheckChanged(NoteDraft item);
    }

    class ChecklistViewHolder extends RecyclerView.ViewHolder {
        TextView taskText;
        View divider;
        ImageView checkIcon;
        RelativeLayout itemLayout;

        private ChecklistViewHolder(View view) {
            super(view);
            taskText = (TextView) view.findViewById(R.id.task_text);
            divider = view.findViewById(R.id.view);
            checkIcon = (ImageView) view.findViewById(R.id.iv_check);
            itemLayout = (RelativeLayout) view.findViewById(R.id.rl_item);
        }

        /**
         * Attached again on every bind, so a recycled holder reports the item it now shows rather
         * than the one it showed before.
         */
        void bindListener(final NoteDraft item, final OnCheckListener listener) {
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCheckChanged(item);
                }
            });
        }
    }

    /**
     * Sets visibility and paint flags in both branches, so a recycled holder never keeps the
     * checked or unchecked look of its previous item.
     */
    public void bindItem(final ChecklistViewHolder viewHolder, final int position) {
        viewHolder.bindListener(items.get(position), listener);

        final NoteDraft currentItem = items.get(position);
        viewHolder.taskText.setText(currentItem.getText());
        // Status 1 marks an unchecked item; checked items are struck through.
        if (currentItem.getStatus().intValue() == 1) {
            viewHolder.checkIcon.setVisibility(View.GONE);
            viewHolder.divider.setVisibility(View.GONE);
            // Clears only the strike-through bit and keeps the other paint flags set on the
            // TextView.
            viewHolder.taskText.setPaintFlags(viewHolder.taskText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            viewHolder.checkIcon.setVisibility(View.VISIBLE);
            viewHolder.divider.setVisibility(View.VISIBLE);
            viewHolder.taskText.setPaintFlags(viewHolder.taskText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // Each tap toggles the item: status 1 becomes 0 and the row turns checked, while any other
        // status becomes 1. The database row is written before the NoteDraft, and
        // updateChecklistStatus also recomputes the note's own status.
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the status at tap time, not at bind time, so repeated taps on the same row
                // keep alternating.
                if (currentItem.getStatus() == 1) {
                    viewHolder.checkIcon.setVisibility(View.VISIBLE);
                    viewHolder.divider.setVisibility(View.VISIBLE);
                    viewHolder.taskText.setPaintFlags(viewHolder.taskText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    database.updateChecklistStatus(0, currentNote.getNotesId(), currentItem.getId());
                    currentItem.setStatus(0);
                } else {
                    viewHolder.checkIcon.setVisibility(View.GONE);
                    viewHolder.divider.setVisibility(View.GONE);
                    viewHolder.taskText.setPaintFlags(viewHolder.taskText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    database.updateChecklistStatus(1, currentNote.getNotesId(), currentItem.getId());
                    currentItem.setStatus(1);
                }
                // Runs after either branch, so every toggle refreshes the note's timestamp.
                database.updateLastUpdate(dateFormat.format(
                        Calendar.getInstance().getTime()), currentNote.getNotesId());
            }
        });
    }

    public ChecklistViewHolder buildViewHolder(final ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; parent is passed only
        // so the layout params resolve.
        View content = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_checklist,
                parent, false);
        ChecklistViewHolder viewHolder = new ChecklistViewHolder(content);
        // The first created holder makes the NotesDatabase that all holders share. Each one makes
        // a new NotesPrefs and replaces the shared field, so all holders use the last one made.
        if (database == null) database = new NotesDatabase(context);
        currentNote = new NotesPrefs(context);
        return viewHolder;
    }
}
