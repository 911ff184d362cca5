/*
 * Lists crew members passed in as newline-separated text in the "CREW" extra, orders them by
 * position code, and opens PhotoActivity for a tapped member, using a cached photo when one
 * exists. The static showNotesDialog builds a notes dialog for any Activity: a CrewListActivity
 * caller gets vote and phone fields and crew keys, while any other caller gets list keys and a
 * fallback to an older notes key. The static urlEncode percent-encodes text for storage.
 */
package com.evrolin.CCSMobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLDecoder;
import java.util.Arrays;

public class CrewListActivity extends ListActivity {

	PhotoStore photoStore;
	/**
	 * Each entry carries the one-letter sort prefix added in onCreate, and the list position
	 * indexes straight into this array.
	 */
	String[] crewEntries = null;
	
	static String urlEncode(String x) {
		// Percent-encodes every character that is not an ASCII letter or digit
		StringBuffer s = new StringBuffer(256);
		final String HEX = "0123456789ABCDEF";
		int len = x.length();
		for (int i=0; i < len; i++) {
			char ch = x.charAt(i);
			if ((ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z'))
				s.append(ch);
			else {
				s.append('%');
				// Each char becomes two hex digits from its high and low nibbles; a space (0x20)
				// gives "%20" and '~' (0x7E) gives "%7E".
				s.append(HEX.charAt((ch >> 4) & 0x0f));
				s.append(HEX.charAt(ch & 0x0f));
			}
		}
		return s.toString();
	}
	
    static void showNotesDialog(Activity activity, String id, String caption)
    {
    	LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View layout = inflater.inflate(R.layout.notes, (ViewGroup)activity.findViewById(R.id.layout_root2));
    	
    	// Crew list callers get the phone and vote fields and the ".CN." keys; any other activity
    	// gets ".LN." and a hidden phone row.
    	boolean dispTelNo = activity instanceof CrewListActivity;
    	boolean migrated = false;
    	
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    	// prefix + "A" = notes, "B" = vote, "C" = phone
    	String prefix = "notes2." + id + (dispTelNo ? ".CN." : ".LN.");

    	try {
	        String notes = prefs.getString(prefix + "A", "");
	        // Stored notes are URL-decoded only when present; a malformed escape throws and ends
	        // in the catch below as a toast.
	        if (notes.length() > 0)
	        	notes = URLDecoder.decode(notes, "UTF-8");
	        // For list notes with nothing under the new key, the older "notes." key is read, with
	        // '|' in the id turned into spaces, and migrated is set so the footnote can explain
	        // it.
	        if (! dispTelNo && notes.length() == 0) {
	        	notes = prefs.getString("notes." + id.replace('|', ' '), "");
	        	if (notes.length() > 0)
	        		migrated = true;
	        }
	        
	        EditText etNotes = (EditText)layout.findViewById(R.id.text);
	        etNotes.setText(notes);
	        // All fields open disabled; the button listeners attached below receive these widgets
	        // together with the original notes, vote and phone values.
	        etNotes.setEnabled(false);
	        
	        Button leftBtn = (Button)layout.findViewById(R.id.left_button);
	        Button midBtn = (Button)layout.findViewById(R.id.middle_button);
	        Button rightBtn = (Button)layout.findViewById(R.id.right_button);	
	        Button voteBtn = (Button)layout.findViewById(R.id.pref_button);
		    EditText etTelNo = (EditText)layout.findViewById(R.id.tel_no);
	        TextView footnote = (TextView)layout.findViewById(R.id.footnote);
	        
	        String voteDesc = null;
	        String telNo = null;
	        
	        if (dispTelNo) {
	        	// A missing vote reads as "?", as does any value other than "1" or "2".
	        	String vote = prefs.getString(prefix + "B", "?");
	        	if ("1".equals(vote))
	        		voteDesc = "\uD83D\uDC4E"; // thumbs down
	        	else if ("2".equals(vote))
	        		voteDesc = "\uD83D\uDC4D"; // thumbs up
	        	else
	        		voteDesc = "?";
	        	voteBtn.setText(voteDesc);
            	telNo = URLDecoder.decode(prefs.getString(prefix + "C", ""), "UTF-8");
	        	etTelNo.setText(telNo);
	            voteBtn.setEnabled(false);
	            etTelNo.setEnabled(false);
	            voteBtn.setOnClickListener(new VoteListener());
	        } else {
	        	View telNoLayout = layout.findViewById(R.id.layout_telno);
	        	telNoLayout.setVisibility(View.GONE);
	        	if (migrated)
	        		footnote.setText("This note was created using the old method and hasn't been saved online. To save it online, press EDIT and then SAVE.");
	        }
	        
        	// This runs after the migration footnote is set, so with no network its message
        	// replaces that footnote; only the right (save) button is disabled.
        	if (!Utils.isNetworkConnected(activity)) {
        		rightBtn.setEnabled(false);
    	        footnote.setText("Network not available!");
        		etNotes.setHint("No notes. Editing has been disabled because no network available.");
        	}

	        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	        builder.setTitle(caption);
	        builder.setView(layout);
	        builder.setCancelable(true);
	        final Dialog alertDialog = builder.create();
	        alertDialog.show();

	        leftBtn.setOnClickListener(new NoteCancelListener(leftBtn,
	        		etNotes, notes, voteBtn, voteDesc, etTelNo, telNo, rightBtn, midBtn, alertDialog));
	        midBtn.setOnClickListener(new ClearFieldsListener(voteBtn, etTelNo, etNotes));
	        rightBtn.setOnClickListener(new NoteSaveListener(rightBtn, activity,
	        		dispTelNo, voteBtn, caption, etTelNo, etNotes, prefix, id, alertDialog,
	        		leftBtn, midBtn));
    	}
    	catch (Exception e) {
    		// Any failure, including decoding errors, is reported by class name and message, and
    		// the dialog is not opened.
    		Toast.makeText(activity, e.getClass().getName() + " " + e.getMessage(), Toast.LENGTH_LONG).show();
    	}
    } // showNotesDialog()
    
    
	
	@Override
    public void onCreate(Bundle savedInstanceState) {      
        super.onCreate(savedInstanceState);

        photoStore = new PhotoStore();
    
        // A null photoStore turns off the cached-photo shortcut in onListItemClick.
        if (!photoStore.hasCacheDir(this) || Utils.isIcrewMax(this))
        	photoStore = null;
        
        Bundle extras = getIntent().getExtras();
        String crew = extras.getString("CREW");
        crewEntries = Utils.splitWithLimit(crew, '\n', 10);
        // Prefix each entry with a sort key derived from its position code
        for (int i=0; i<crewEntries.length; i++) {
        	// Entries are trimmed before matching; for example "FO ..." becomes "CFO ...", which
        	// sorts after every "ACA" entry and before the "EFM", "GFA" and "Z" entries.
        	String crewEntry = crewEntries[i].trim();
        	if (crewEntry.startsWith("CA"))
        		crewEntries[i] = "A" + crewEntry;
        	else if (crewEntry.startsWith("FO"))
        		crewEntries[i] = "C" + crewEntry;
        	else if (crewEntry.startsWith("FM"))
        		crewEntries[i] = "E" + crewEntry;
        	else if (crewEntry.startsWith("FA"))
        		crewEntries[i] = "G" + crewEntry;
        	else
        		crewEntries[i] = "Z" + crewEntry;
        }
        // With Utils.isIcrewMax the received order is kept, and the prefixes only tag the position
        // code.
        if (!Utils.isIcrewMax(this))
        	Arrays.sort(crewEntries);
      
        CrewListAdapter adapter = new CrewListAdapter(this);
        adapter.context = this;
        setListAdapter(adapter);
        
    	try {
    		// Failures while enabling the home button are ignored, so the list still opens; a home
    		// press is handled in onOptionsItemSelected.
    		ReflectionHelper.setActionBarHomeEnabled(this, true);
    	} catch(Exception e) {
    		// do nothing
    	}
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    
        //get selected items
        String selectedValue = (String)crewEntries[position];
        // Entries are '~'-separated and the third field is the photo key; the string handed to
        // PhotoActivity still starts with the sort letter.
        String[] fields = Utils.splitWithLimit(selectedValue, '~', 10);
         
        // Show the photo right away if it is already cached
        if (photoStore != null && photoStore.photoExists(fields[2])) {
	        // Display the detailed view of the crew member
	        // - The next activity from the crew list is the photo
	        Intent detailIntent = new Intent(this, PhotoActivity.class);
	        detailIntent.putExtra("CREW", selectedValue);
	        startActivity(detailIntent);
        } else if (Utils.isCcsMobile(this)) {
        	if (Utils.isNetworkConnected(this)) {
				// Display the detailed view of the crew member
				// - The next activity from the crew list is the photo
				Intent detailIntent = new Intent(this, PhotoActivity.class);
				detailIntent.putExtra("CREW", selectedValue);
				startActivity(detailIntent);
        	} else {
        		Toast.makeText(this, "Network not available!", Toast.LENGTH_LONG).show();
        	}
        }

    }   
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()){
    	case android.R.id.home:
    		// The action-bar home button closes this list and returns to the previous screen.
    		finish();
    		return true;
    	default:
    		return super.onOptionsItemSelected(item);
    	}
    }
	
} // CrewListActivity
