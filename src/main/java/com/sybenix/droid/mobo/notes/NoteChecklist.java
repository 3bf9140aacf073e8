/*
 * Lets the user create or edit a checklist note: a title plus a stack of editable item rows, each
 * with a cross that removes it. onCreate loads the note whose id is held in NotesPrefs, if it
 * exists, fills items from its checklist rows and builds one row per item. The add button appends
 * blank rows, and when the prefs check flag is set each blank row is inserted into NotesDatabase
 * at once. The Done button validates, inserts or updates the note and its items, applies the
 * deletions queued in deletedIds and leaves for ListItems, through an interstitial ad when one is
 * loaded. The back button either leaves, asks before discarding, or removes the rows stored during
 * this visit.
 */
package com.sybenix.droid.mobo.notes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sybenix.droid.mobo.notes.database.NotesDatabase;
import com.sybenix.droid.mobo.notes.preference.NotesPrefs;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class NoteChecklist extends AppCompatActivity {
    /**
     * Number of rows currently on screen; when it drops to zero the Done button is hidden.
     */
    int itemCount = 0;
    ImageView doneButton;
    /**
     * Last NoteDraft built from a cursor; addNewItem captures it for its cross handler.
     */
    NoteDraft currentItem;
    NotesDatabase notesDatabase;
    NotesPrefs noteSession;
    InterstitialAd interstitialAd;
    AdView adView;

    ProgressBar progressBar;
    AppCompatEditText currentItemEdit;
    LinearLayout itemContainer;

    int margin;
    int crossSize;
    int itemSize;
    int textSize;
    Random random= new Random();
    /**
     * Palette from which a new note gets a random color when it is first saved.
     */
    List<String> colors= new ArrayList<String>();
    /**
     * Stored items, kept in the same order as itemViews so Done can use one index for both a row's
     * text and its database id.
     */
    List<NoteDraft> items= new ArrayList<NoteDraft>();
    /**
     * Ids of rows removed with a cross; they are deleted from the database only when Done is
     * pressed.
     */
    List<Integer> deletedIds= new ArrayList<Integer>();
    /**
     * One edit field per row, in creation order, which is the reverse of the on-screen order
     * because each row is inserted at the top of the container.
     */
    List<EditText> itemViews;
    // Ids of items stored while editing; they are removed again when leaving with the back button
    List<Integer> itemIds= new ArrayList<Integer>();
    ImageView addButton, deleteButton, editButton;
    /**
     * Timestamp saved with the note; for example, 3:07 in the afternoon on March 5 formats as "Mar
     * 05 3:07 PM", and Locale.US keeps the month names in English.
     */
    DateFormat dateFormat= new SimpleDateFormat("MMM dd h:mm a", Locale.US);
    EditText titleEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        setContentView(R.layout.activity_list);

        itemViews= new ArrayList<EditText>();
        itemViews.clear();
        items.clear();
        deletedIds.clear();
        itemIds.clear();

        // Hex color strings, one of which is saved as the note's color.
        colors.add("#b023c1");
        colors.add("#ff7200");
        colors.add("#12a41c");
        colors.add("#73553a");

        notesDatabase= new NotesDatabase(NoteChecklist.this);
        noteSession= new NotesPrefs(NoteChecklist.this);
        titleEdit= (EditText) findViewById(R.id.title);

        adView= (AdView) findViewById(R.id.adView);
        loadAds();

        interstitialAd= new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // After an ad is closed, navigation happens here, so the Done handler only shows the ad. A
        // fresh ad is requested before leaving.
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                loadInterstitialAd();
                startActivity(new Intent(NoteChecklist.this, ListItems.class));
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                finish();
            }
        });

        loadInterstitialAd();

        doneButton= (ImageView) findViewById(R.id.done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation stops at the first empty item, marks it with an error and saves
                // nothing. The title is checked only after every item passes.
                for(int i= 0; i< itemViews.size(); i++){
                    if(itemViews.get(i).getText().toString().equals("")){
                        itemViews.get(i).setError("Please set the empty field");
                        itemViews.get(i).requestFocus();
                        return;
                    }
                }

                if(titleEdit.getText().toString().equals("")){
                    titleEdit.setError("Please give your task a title.");
                    titleEdit.requestFocus();
                    return;
                }
                // An empty cursor means no note is stored under the session id, so this is treated
                // as a new checklist.
                Cursor cursor= notesDatabase.getNote(noteSession.getNotesId());
                if(cursor.getCount()<= 0){
                    notesDatabase.insertNote(titleEdit.getText().toString(), dateFormat.format(Calendar.getInstance().getTime()),
                             colors.get(random.nextInt(colors.size())),"", "CHECKLIST");
                    cursor.close();
                    // The new note's id is read from the last row of getAllNotes, which relies on
                    // that query returning the newest note last. The id is stored in the session
                    // before the items are inserted under it.
                    cursor= notesDatabase.getAllNotes();
                    cursor.moveToLast();
                    noteSession.setNotesId(cursor.getInt(cursor.getColumnIndex("Notes_ID")));
                    for(int i= 0; i< itemViews.size(); i++){
                        notesDatabase.insertChecklistItem(
                                  itemViews.get(i).getText().toString(), noteSession.getNotesId());
                    }
                }else{
                    // Each view is paired with items.get(i) by index, so both lists must hold the
                    // same rows in the same order.
                    for(int i= 0; i< itemViews.size(); i++){
                        notesDatabase.updateChecklistText(
                                 itemViews.get(i).getText().toString(),
                                items.get(i).getId(), noteSession.getNotesId());
                    }
                    notesDatabase.updateNoteTitle(titleEdit.getText().toString(), dateFormat.format(Calendar.getInstance().getTime()), noteSession.getNotesId());
                }
                cursor.close();

                // Queued deletions run after the inserts or updates, for both new and stored
                // notes.
                for(int i= 0; i< deletedIds.size(); i++){
                     notesDatabase.deleteChecklistItem(deletedIds.get(i));
                }
                // With no ad ready, the activity navigates directly; otherwise onAdClosed does it
                // once the ad is dismissed.
                if(interstitialAd.isLoaded()){
                    interstitialAd.show();
                }else {
                    startActivity(new Intent(NoteChecklist.this, ListItems.class));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();
                }
            }
        });

        progressBar= (ProgressBar) findViewById(R.id.progressBar);
        deleteButton= (ImageView) findViewById(R.id.delete);
        editButton= (ImageView) findViewById(R.id.edit);
        // getDimension returns pixels, so dividing by density gives back the dp number. For
        // example, 36px at density 2 gives 18, which setTextSize takes as sp. The cross size and
        // the item widths stay in pixels.
        textSize=(int)(getResources().getDimension(R.dimen.dp18)/(getResources().getDisplayMetrics().density));
        margin=(int)(getResources().getDimension(R.dimen.dp16)/(getResources().getDisplayMetrics().density));
        crossSize=(int)getResources().getDimension(R.dimen.dp50);
        itemSize=(int)(getResources().getDimension(R.dimen.dp50)/(getResources().getDisplayMetrics().density));
        itemContainer= (LinearLayout) findViewById(R.id.ll_item);
        addButton= (ImageView) findViewById(R.id.add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding a row makes Done visible again if removing the last row had hidden it.
                doneButton.setVisibility(View.VISIBLE);
                addNewItem();
                currentItemEdit.requestFocus();
            }
        });

        // A stored note fills items from its checklist rows, then sets the title and builds one
        // row per item. Done is shown only when at least one item was read.
        Cursor noteCursor= notesDatabase.getNote(noteSession.getNotesId());
        Cursor allNotes= notesDatabase.getAllNotes();
        if(noteCursor.getCount()> 0){
            Cursor cursor= notesDatabase.getChecklistsByNote(noteSession.getNotesId());
            if(cursor.getCount()> 0) {
                if (cursor.moveToFirst()) {
                    do {
                        currentItem = new NoteDraft();
                        currentItem.setText(cursor.getString(cursor.getColumnIndex("Checklist_Text")));
                        currentItem.setStatus(cursor.getInt(cursor.getColumnIndex("Checklist_Status")));
                        currentItem.setId(cursor.getInt(cursor.getColumnIndex("Checklist_ID")));
                        items.add(currentItem);
                    } while (cursor.moveToNext());
                    cursor.close();
                    cursor= notesDatabase.getNote(noteSession.getNotesId());
                    if(cursor.getCount()> 0){
                        if(cursor.moveToFirst()){
                            titleEdit.setText(cursor.getString(cursor.getColumnIndex("Notes_Title")));
                        }
                    }
                    for(int i= 0; i< items.size(); i++){
                        addItemView(items.get(i));
                    }
                    doneButton.setVisibility(View.VISIBLE);
                }
            }
            cursor.close();
        }else if(allNotes.getCount()== 0){
            noteSession.setNotesId(1);
        }
        // Both cursors opened above are closed whichever branch ran.
        noteCursor.close();
        allNotes.close();
    }

    /**
     * Builds the row for a stored item: an edit field holding its text and a cross at the row's
     * end. Because the row goes in at index 0, later items appear above earlier ones.
     */
    private void addItemView(final NoteDraft item) {
        itemCount++;
        final RelativeLayout row= new RelativeLayout(NoteChecklist.this);
        final RelativeLayout.LayoutParams crossParam= new RelativeLayout.LayoutParams(crossSize, crossSize);
        currentItemEdit= new AppCompatEditText(NoteChecklist.this);
        currentItemEdit.setTextSize(textSize);
        currentItemEdit.setText(item.getText());
        // Status 0 draws the text struck through; any other status leaves it plain.
        if(item.getStatus().intValue() == 0){
            currentItemEdit.setPaintFlags(currentItemEdit.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
        }
        itemViews.add(currentItemEdit);
        currentItemEdit.setHint("Write your Item");
        currentItemEdit.setHintTextColor(Color.GRAY);
        // Width rule: SDK 21 and lower use dp360, later versions use dp500, both in pixels.
        if(Build.VERSION.SDK_INT <= 21) {
            currentItemEdit.setLayoutParams(new AbsListView.LayoutParams((int) getResources().getDimension(R.dimen.dp360), AbsListView.LayoutParams.WRAP_CONTENT));
        }else{
            currentItemEdit.setLayoutParams(new AbsListView.LayoutParams((int) getResources().getDimension(R.dimen.dp500), AbsListView.LayoutParams.WRAP_CONTENT));
        }
        row.addView(currentItemEdit, 0);

        final ImageView cross= new ImageView(NoteChecklist.this);
        cross.setBackgroundResource(R.drawable.nw_cross);
        cross.setLayoutParams(new AbsListView.LayoutParams(crossSize, crossSize));
        // ALIGN_PARENT_END pins the cross to the row's end edge, while the edit field keeps its
        // fixed pixel width from the start.
        crossParam.addRule(RelativeLayout.ALIGN_PARENT_END);
        row.addView(cross, crossParam);

        itemContainer.addView(row, 0);
        final EditText itemEdit= currentItemEdit;

        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the children leaves an empty row inside itemContainer. The item's id is
                // queued so Done deletes it, and the item leaves both lists together so their
                // indexes stay aligned.
                row.removeAllViews();
                deletedIds.add(item.getId());
                itemViews.remove(itemEdit);
                items.remove(item);
                itemCount--;
                if(itemCount== 0){
                    doneButton.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Works like addItemView but starts with an empty field. In check mode the blank item is also
     * stored right away and tracked in items and itemIds.
     */
    private void addNewItem(){
        itemCount++;
        final RelativeLayout row= new RelativeLayout(NoteChecklist.this);
        final RelativeLayout.LayoutParams crossParam= new RelativeLayout.LayoutParams(crossSize, crossSize);
        currentItemEdit= new AppCompatEditText(NoteChecklist.this);
        currentItemEdit.setTextSize(textSize);
        currentItemEdit.setHint("Write your Item");
        currentItemEdit.setHintTextColor(Color.GRAY);
        if(Build.VERSION.SDK_INT <= 21) {
            currentItemEdit.setLayoutParams(new AbsListView.LayoutParams((int) getResources().getDimension(R.dimen.dp360), AbsListView.LayoutParams.WRAP_CONTENT));
        }else{
            currentItemEdit.setLayoutParams(new AbsListView.LayoutParams((int) getResources().getDimension(R.dimen.dp500), AbsListView.LayoutParams.WRAP_CONTENT));
        }
        itemViews.add(currentItemEdit);
        row.addView(currentItemEdit, 0);
        // When editing a stored note the new item is written to the database at once
        if(noteSession.getCheck()) {
            notesDatabase.insertChecklistItem(currentItemEdit.getText().toString(),noteSession.getNotesId());
            notesDatabase.updateNoteStatus(1, noteSession.getNotesId());
            // The id of the row just inserted is read from the last row of getAllChecklists, which
            // relies on that query returning the newest row last. itemIds keeps it so the back
            // button can remove it again.
            Cursor cursor= notesDatabase.getAllChecklists();
            cursor.moveToLast();
            currentItem= new NoteDraft();
            currentItem.setText(cursor.getString(cursor.getColumnIndex("Checklist_Text")));
            currentItem.setStatus(cursor.getInt(cursor.getColumnIndex("Checklist_Status")));
            currentItem.setId(cursor.getInt(cursor.getColumnIndex("Checklist_ID")));
            items.add(currentItem);
            itemIds.add(currentItem.getId());
            cursor.close();
        }

        final ImageView cross= new ImageView(NoteChecklist.this);
        cross.setBackgroundResource(R.drawable.nw_cross);
        cross.setLayoutParams(new AbsListView.LayoutParams(crossSize, crossSize));
        crossParam.addRule(RelativeLayout.ALIGN_PARENT_END);
        row.addView(cross, crossParam);
        itemContainer.addView(row, 0);
        final EditText itemEdit= currentItemEdit;
        // item captures currentItem at this moment. Outside check mode this is whatever draft was
        // built last, or null, and the cross handler reads it only in check mode.
        final NoteDraft item= currentItem;

        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                row.removeAllViews();
                // In check mode the stored blank row is queued for deletion on Done and dropped
                // from items, which keeps items and itemViews the same length.
                if(noteSession.getCheck()) {
                    deletedIds.add(item.getId());
                    items.remove(item);
                }
                itemViews.remove(itemEdit);
                itemCount--;
                if(itemCount== 0){
                    doneButton.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Requests a new interstitial. It is called at startup and again each time an ad closes, so
     * the next Done can show one.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest= new AdRequest.Builder()
                .addTestDevice("72FCB4369395AC9B165033CDF8EF8772")
                .build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Yes leaves for MainActivity without writing anything; No just closes the dialog and stays on
     * the checklist.
     */
    public void confirmDiscard(){
        new AlertDialog.Builder(NoteChecklist.this)
                .setTitle("Do you want to discard?")
                .setPositiveButton("Yes!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(NoteChecklist.this, MainActivity.class));
                        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Initializes the ads SDK with the app id and loads the banner. The banner is made visible
     * only when onAdLoaded fires.
     */
    public void loadAds() {
        MobileAds.initialize(this, getResources().getString(R.string.app_id));
        AdRequest adRequest= new AdRequest.Builder()
                .addTestDevice("72FCB4369395AC9B165033CDF8EF8772")
                .addTestDevice("B44D72892A217935F80619FE58D8460A")
                .build();
        if(adView!= null) {
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener(){
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * There are three cases: nothing entered, a note with no stored items, or a note with stored
     * items.
     */
    @Override
    public void onBackPressed() {
        boolean isConfirmed= true;
        Cursor cursor= notesDatabase.getChecklistsByNote(noteSession.getNotesId());
        // With an empty title and no rows there is nothing to keep, so the activity goes straight
        // to MainActivity.
        if(titleEdit.getText().toString().equals("") && itemViews.size()<= 0){
            startActivity(new Intent(NoteChecklist.this, MainActivity.class));
        }else if(cursor.getCount()<= 0){
            confirmDiscard();
            isConfirmed= false;
        }else{
            // Otherwise the blank items inserted during this visit are deleted. Text typed into
            // rows and the deletions queued in deletedIds are not saved on this path.
            for(int i= 0; i< itemIds.size(); i++){
                notesDatabase.deleteChecklistItem(itemIds.get(i));
            }
            startActivity(new Intent(NoteChecklist.this, ListItems.class));
        }
        cursor.close();
        // Finishing here covers both paths that leave directly; the dialog path finishes in its
        // own handler.
        if(isConfirmed) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
    }
}
