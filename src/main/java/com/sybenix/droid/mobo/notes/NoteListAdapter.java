/*
 * Shows each note as a FoldingCell row and wires the row's buttons to opening, editing, deleting
 * and reminder actions. getView binds one note per position, caches views in a ViewHolder tag and
 * restores a recycled cell's fold state from expandedPositions. The next screen learns which note
 * to show through prefs.setNotesId, written just before the hosting Activity starts that screen
 * and finishes itself; when the same preference matches a row with a reminder, that row's icon
 * swings once. Deleting a row cancels its scheduled alarm, removes the note from the list and the
 * database, shifts expanded positions and rebinds after the fade-out.
 */
package com.sybenix.droid.mobo.notes;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.transition.Fade;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.ramotion.foldingcell.FoldingCell;
import com.sybenix.droid.mobo.notes.database.NotesDatabase;
import com.sybenix.droid.mobo.notes.preference.NotesPrefs;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class NoteListAdapter extends ArrayAdapter {

    /**
     * Backs getCount and getItem; delete removes from it by position.
     */
    List<Note> notes;
    Context context;
    NotesPrefs prefs;
    NotesDatabase database;
    AlarmManager alarmManager;
    /**
     * Starts as a default Alarm and is replaced during each delete by whatever getAlarm returns,
     * which may be null.
     */
    Alarm reminder;
    private Animation pendulumAnimation;
    /**
     * Holds list positions, not note ids. Entries are added and removed through toggleExpanded
     * from the menu icon, and shifted when a row is deleted.
     */
    private HashSet<Integer> expandedPositions = new HashSet<>();
    /**
     * Formats last-update stamps as month abbreviation, two-digit day, 12-hour time and AM/PM in
     * US English.
     */
    DateFormat dateFormat = new SimpleDateFormat("MMM dd h:mm a", Locale.US);
    List<NoteDraft> rows = new ArrayList<>();

    public NoteListAdapter(Context context, List<Note> notes) {
        super(context, 0, notes);
        this.notes = notes;
        database = new NotesDatabase(context);
        // One database helper and AlarmManager per adapter, shared by every row's listeners.
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        prefs = new NotesPrefs(context);
        pendulumAnimation = AnimationUtils.loadAnimation(context, R.anim.pendulum);
        reminder = new Alarm(context);
        this.context = context;
    }

    public Note getNote(int position){
        return notes.get(position);
    }
    /**
     * Rebuilds a PendingIntent with the same target class and request code (the alarm id cast to
     * int) used when scheduling; AlarmManager.cancel matches on these and ignores extras, so the
     * alarm's data need not be written.
     */
    public void cancelAlarm(Alarm reminder){
        Intent intent = new Intent(context, remind_receiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) reminder.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
    }
    /**
     * Only records the state; the caller folds or unfolds the cell itself, and getView reapplies
     * the recorded state when a view is reused.
     */
    public void toggleExpanded(int position){
        if (expandedPositions.contains(position)){
            collapse(position);
        }else {
            expand(position);
        }
    }
    public void collapse(int pos) {
        expandedPositions.remove(pos);
    }

    public void expand(int pos) {
        expandedPositions.add(pos);
    }
    @Override
    public int getCount() {
        // Reads the notes list directly, so a removal shows up at the next notifyDataSetChanged.
        return notes.size();
    }

    @Override
    public Object getItem(int position) {
        return getNote(position);
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions, so they shift when a row above is deleted.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        Note note = getNote(position);
        ViewHolder holder;
        // A non-null view is a recycled cell that last showed some other position, so its holder
        // is reused and its fold state reset to this position's entry.
        FoldingCell foldingCell = (FoldingCell) view;
        if (foldingCell == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            foldingCell = (FoldingCell) inflater.inflate(R.layout.cell, parent, false);
            holder.serialView = (TextView) foldingCell.findViewById(R.id.serial);
            holder.lastUpdateView = (TextView) foldingCell.findViewById(R.id.last_update);
            holder.titleView = (TextView) foldingCell.findViewById(R.id.title);
            holder.contentTitleView = (TextView) foldingCell.findViewById(R.id.content_title);
            holder.descriptionView = (TextView) foldingCell.findViewById(R.id.description);
            holder.contentTextView = (TextView) foldingCell.findViewById(R.id.c_text);
            holder.categoryView = (TextView) foldingCell.findViewById(R.id.category);
            holder.editButton = (Button) foldingCell.findViewById(R.id.btn_edit);
            holder.deleteButton = (Button) foldingCell.findViewById(R.id.btn_del);
            holder.alertLayout = (LinearLayout) foldingCell.findViewById(R.id.alert);
            holder.reminderIcon = (ImageView) foldingCell.findViewById(R.id.reminder);
            holder.reminderTimeView = (TextView) foldingCell.findViewById(R.id.reminder_time);
            holder.pinOpenIcon = (ImageView) foldingCell.findViewById(R.id.pin_open);
            holder.contentPinOpenIcon = (ImageView) foldingCell.findViewById(R.id.c_pin_open);
            holder.doneIcon = (ImageView) foldingCell.findViewById(R.id.list_done);
            holder.menuIcon = (ImageView) foldingCell.findViewById(R.id.menu);
            holder.itemView = foldingCell.findViewById(R.id.item);

            // The holder rides on the cell so later binds skip findViewById.
            foldingCell.setTag(holder);
        } else {
            if (expandedPositions.contains(position)){
                foldingCell.unfold(true);
            }else {
                foldingCell.fold(true);
            }
            holder = (ViewHolder) foldingCell.getTag();
        }

        // A null note still returns the cell, as inflated or as last bound.
        if (null == note)
            return foldingCell;

        // The row number gets a smaller font as it gains digits. Each dimension is read in pixels
        // and divided by screen density to recover the dp value, which setTextSize takes as sp:
        // dp16 at density 2.0 is 32px / 2 = 16.
        int serial = position + 1;
        if (serial > 0 && serial <= 9){
            float sp = context.getResources().getDimension(R.dimen.dp16) / context.getResources().getDisplayMetrics().density;
            int serialFontSize = (int) sp;
            holder.serialView.setTextSize(serialFontSize);
        }else if (serial > 9 && serial <= 99){
            float sp = context.getResources().getDimension(R.dimen.dp14) / context.getResources().getDisplayMetrics().density;
            int serialFontSize = (int) sp;
            holder.serialView.setTextSize(serialFontSize);
        }else if (serial > 99 && serial <= 999){
            float sp = context.getResources().getDimension(R.dimen.dp10) / context.getResources().getDisplayMetrics().density;
            int serialFontSize = (int) sp;
            holder.serialView.setTextSize(serialFontSize);
        }else{
            float sp = context.getResources().getDimension(R.dimen.dp7) / context.getResources().getDisplayMetrics().density;
            int serialFontSize = (int) sp;
            holder.serialView.setTextSize(serialFontSize);
        }
        holder.serialView.setText(String.valueOf(serial));
        holder.lastUpdateView.setText(note.getLastUpdate());
        // An empty title shows a placeholder in italics so it stands apart from real titles, which
        // are bold.
        if (note.getTitle().equals("")){
            holder.titleView.setText("No Title");
            holder.contentTitleView.setText("No Title");
            holder.titleView.setTypeface(null, Typeface.ITALIC);
            holder.contentTitleView.setTypeface(null, Typeface.ITALIC);
        }else{
            holder.titleView.setText(note.getTitle());
            holder.contentTitleView.setText(note.getTitle());
            holder.titleView.setTypeface(null, Typeface.BOLD);
            holder.contentTitleView.setTypeface(null, Typeface.BOLD);
        }
        holder.descriptionView.setText(note.getText());
        // Status 1 hides the done icon; every other value shows it.
        if (note.getStatus() == 1)
            holder.doneIcon.setVisibility(View.GONE);
        else
            holder.doneIcon.setVisibility(View.VISIBLE);
        holder.contentTextView.setText(note.getText());
        holder.categoryView.setText(note.getCategory());
        // Opening a note stores its id in prefs for the next screen, then finishes this Activity,
        // so the context must be an Activity. A category other than TEXT or CHECKLIST stores the
        // id but opens nothing.
        holder.contentPinOpenIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.setNotesId(note.getId());
                if (note.getCategory().equals("TEXT")){
                    context.startActivity(new Intent(context, NoteText.class));
                    ((Activity) context).finish();
                }else if (note.getCategory().equals("CHECKLIST")){
                    context.startActivity(new Intent(context, ListItems.class));
                    ((Activity) context).finish();
                }
            }
        });
        // Editing also sets a per-category flag in prefs, and checklists open NoteChecklist here
        // rather than ListItems.
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.setNotesId(note.getId());
                if (note.getCategory().equals("TEXT")){
                    prefs.setTextCheck(true);
                    context.startActivity(new Intent(context, NoteText.class));
                    ((Activity) context).finish();
                }else if (note.getCategory().equals("CHECKLIST")){
                    prefs.setCheck(true);
                    context.startActivity(new Intent(context, NoteChecklist.class));
                    ((Activity) context).finish();
                }
            }
        });
        // A final copy so the menu listener can reach this cell.
        final FoldingCell cell = foldingCell;
        holder.menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the cell, then records the new state under this position so a later
                // rebind keeps it.
                cell.toggle(false);
                toggleExpanded(position);
            }
        });

        holder.pinOpenIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.setNotesId(note.getId());
                if (note.getCategory().equals("TEXT")){
                    context.startActivity(new Intent(context, NoteText.class));
                    ((Activity) context).finish();
                }else if (note.getCategory().equals("CHECKLIST")){
                    context.startActivity(new Intent(context, ListItems.class));
                    ((Activity) context).finish();
                }
            }
        });
        holder.contentPinOpenIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.setNotesId(note.getId());
                if (note.getCategory().equals("TEXT")){
                    context.startActivity(new Intent(context, NoteText.class));
                    ((Activity) context).finish();
                }else if (note.getCategory().equals("CHECKLIST")){
                    context.startActivity(new Intent(context, ListItems.class));
                    ((Activity) context).finish();
                }
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context)
                        .setTitle("Are you sure you want to nw_delete?")
                        .setMessage("This can't be undo.")
                        .setPositiveButton("Yes!", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Any scheduled alarm is cancelled before the note goes; a note
                                // without one yields null and is skipped.
                                reminder = database.getAlarm(context, note.getId());
                                if (reminder != null)
                                    cancelAlarm(reminder);

                                YoYo.with(Techniques.FadeOutUp).duration(500L).delay(0L).playOn(holder.itemView);
                                // position is the one captured when this row was bound; the list
                                // and expanded set change now, while the views are rebound only
                                // after the fade.
                                notes.remove(position);
                                // Expanded positions after the removed row move up by one.
                                HashSet<Integer> shifted = new HashSet<>();
                                // Example: expanded {1, 3, 5} with row 3 deleted gives {1, 4}.
                                for (Integer expanded : expandedPositions)
                                    if (expanded != position) shifted.add(expanded > position ? expanded - 1 : expanded);
                                expandedPositions = shifted;
                                // Text notes use deleteNote; every other category goes through
                                // deleteNoteFully.
                                if (note.getCategory().equals("TEXT"))
                                    database.deleteNote(note.getId());
                                else
                                    database.deleteNoteFully(note.getId());
                                // Waits the 500 ms of the fade-out, then fades in and calls
                                // notifyDataSetChanged, which rebinds every row so serial numbers
                                // and captured positions match the shorter list.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        YoYo.with(Techniques.FadeInUp).duration(500L).delay(0L).playOn(holder.itemView);
                                        notifyDataSetChanged();
                                    }
                                }, 500L);
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .show();
            }
        });
        holder.alertLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no reminder text, or the value "No", the click opens the reminder editor
                // for this note; otherwise it clears the existing reminder.
                if (note.getReminder().equals("") || note.getReminder() == null || note.getReminder().equals("No")){
                    prefs.setNotesId(note.getId());
                    context.startActivity(new Intent(context, reminder_edit.class));
                }else{
                    TransitionManager.beginDelayedTransition(holder.alertLayout, new TransitionSet().addTransition(new Fade()).setDuration(1000L));
                    holder.reminderIcon.setBackground(context.getResources().getDrawable(R.drawable.nw_noreminder));
                    holder.reminderTimeView.setVisibility(View.GONE);
                    // Clearing cancels the scheduled alarm, disables it in the database and marks
                    // the in-memory note "No", so a later rebind also shows no reminder.
                    cancelAlarm(database.getAlarm(context, note.getId()));
                    database.disableAlarms(note.getId());
                    note.setReminder("No");
                    // The clock is read and formatted twice, once for the stored last-update value
                    // and once for the row.
                    database.updateLastUpdate(dateFormat.format(Calendar.getInstance().getTime()), note.getId());
                    holder.lastUpdateView.setText(dateFormat.format(Calendar.getInstance().getTime()));
                }
            }
        });

        // Applied on every bind because a recycled cell may still show another note's reminder
        // state.
        if (note.getReminder().equals("No")){
            holder.reminderIcon.setBackground(context.getResources().getDrawable(R.drawable.nw_noreminder));
            holder.reminderTimeView.setVisibility(View.GONE);
        }else{
            // A stored note id equal to this row's marks it to swing; resetting the id to -1
            // afterwards limits the animation to this one bind.
            if (Objects.equals(prefs.getNotesId(), note.getId())){
                TransitionManager.beginDelayedTransition(holder.alertLayout, new TransitionSet().addTransition(new Fade()).setDuration(1000L));
                holder.reminderIcon.setAnimation(pendulumAnimation);
                prefs.setNotesId(-1);
            }
            holder.reminderIcon.setBackground(context.getResources().getDrawable(R.drawable.nw_reminder));
            holder.reminderTimeView.setVisibility(View.VISIBLE);
            holder.reminderTimeView.setText(note.getReminder());
        }
        return foldingCell;
    }

    // View lookup cache
    private static class ViewHolder {
        TextView serialView;
        TextView titleView;
        TextView contentTitleView;
        TextView descriptionView;
        TextView contentTextView;
        TextView reminderTimeView;
        TextView categoryView;
        TextView lastUpdateView;
        ImageView reminderIcon;
        ImageView pinOpenIcon;
        ImageView contentPinOpenIcon;
        ImageView doneIcon;
        ImageView menuIcon;
        Button editButton;
        Button deleteButton;
        LinearLayout alertLayout;
        View itemView;
    }

}
