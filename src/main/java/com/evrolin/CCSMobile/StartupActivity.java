/*
 * Main schedule screen, running in one of two modes chosen in onCreate. When the launching intent
 * has a "trip" extra, it shows just that trip with no ScheduleController and a plain menu.
 * Otherwise a ScheduleController handles the menu, the startup intent and update checks. Schedule
 * text passes from reloadSchedule or onCreate through loadSchedule to loadData, and the notice
 * lines that come back get one dialog each from showNotice. lastDay holds the day of the last
 * load, so onResume can reload once the date changes.
 */
package com.evrolin.CCSMobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class StartupActivity extends PairingListActivity implements UpdateCallbacks {

	/**
	 * Day of month of the last loadSchedule call; -1 until the first load.
	 */
	int lastDay = -1;
	/**
	 * Null in single-trip mode; several methods below branch on it to tell the two modes apart.
	 */
	ScheduleController presenter;

	public StartupActivity() {
		super(true);
	}

	/**
	 * Shows one notice line in a dialog after removing its trailing ";title=" and ";id="
	 * parameters. A notice whose "note_id_"+id flag is true is skipped. An id starting "ack_"
	 * reports the display before the dialog opens.
	 */
	static void showNotice(Activity activity, String noteLine) {
		SharedPreferences prefFile = PreferenceManager.getDefaultSharedPreferences(activity);
    	String title = "Notice";
    	String noteId = null;
    	int index;

    	// parse trailing ;title= and ;id= params off the message
    	while ((index = noteLine.lastIndexOf(';')) != -1) {
    		if (noteLine.length() >= (index + 7) && noteLine.substring(index, index + 7).equals(";title=")) {
    			title = noteLine.substring(index + 7);
    		} else if (noteLine.length() >= (index + 4) && noteLine.substring(index, index + 4).equals(";id=")) {
    			noteId = noteLine.substring(index + 4);
    		}
    		noteLine = noteLine.substring(0, index);
    	}

		// This check comes before the ack is sent, so a suppressed notice reports nothing.
		if (noteId != null && prefFile.getBoolean("note_id_" + noteId, false) == true) {
			// user already acknowledged this
			return;
		}

		if (noteId != null && noteId.startsWith("ack_")) {
    		// Only the part after "ack_" is sent, so "ack_7" sends "7" with action "DISPLAY".
    		sendNoteAck(noteId.substring(4), "DISPLAY", "");
    	}

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.confirm_download, (ViewGroup) activity.findViewById(R.id.layout_root));

		((TextView)view.findViewById(R.id.text)).setText(noteLine);

		CheckBox chk = (CheckBox) view.findViewById(R.id.checkbox);
		if (noteId == null || noteId.startsWith("ack_")) {
			// 'don't show again' doesn't apply to these notices
			chk.setVisibility(View.GONE);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    	builder.setTitle(title)
    		   .setView(view)
    		   .setCancelable(true)
    		   .setPositiveButton("OK", new AckDialogListener(noteId, chk, prefFile));

		builder.create().show();

	}

	/**
	 * Sends on a new NoteAckThread so the caller does not wait; an exception raised while creating
	 * or starting it is logged under "CCS" and not rethrown.
	 */
	static void sendNoteAck(final String noteId, final String action, final String description) {
		try {
    		new NoteAckThread(action, description, noteId).start();
		} catch (Exception e) {
			Log.e("CCS", "sendNoteAck outer - " + e.getClass().getName() + " " + e.getMessage());
		}
	}

	private void showCenterMessage(String msg) {
		TextView view = (TextView)findViewById(R.id.centerMessage);
		view.setText(msg);
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * Loads the given schedule text and, only when bPrompt is true, pops up its notices. On
	 * ScheduleException the stored schedule is blanked, Utils clears the meal keys and the message
	 * is toasted. The presenter check at the end runs after success and failure alike.
	 */
	private void loadSchedule(String trip, boolean bPrompt) {
		Calendar c = Calendar.getInstance();
		// Recorded before loading, even if loading then fails, so onResume compares against the
		// day of this attempt.
		lastDay = c.get(Calendar.DAY_OF_MONTH);

		SharedPreferences prefFile = PreferenceManager.getDefaultSharedPreferences(this);

		try {
			final String noticeMsg = loadData(trip, true);

	        ExpandableListView lv = getExpandableListView();

	        lv.setOnItemLongClickListener(new NoteItemLongClickListener(this));
	        // expand a lone trip when there is no presenter
        	if (presenter == null && lv.getCount() == 1)
        		lv.expandGroup(0);

			// The "newbie" flag clears the first time any trip group exists. That switches the
			// empty-list hint to its short form and lets the presenter refresh below run.
			if (prefFile.getBoolean("newbie", true) && getExpandableListAdapter().getGroupCount() != 0) {
				// let's hide menu hint
				SharedPreferences.Editor editor = prefFile.edit();
				editor.putBoolean("newbie", false);
				editor.commit();
			}

			// show any notices returned with the schedule
			if (bPrompt && noticeMsg != null && noticeMsg.length() > 0) {
				String[] lines = noticeMsg.split("\n");
				for (int x = 0; x < lines.length; x++) {
					showNotice(this, lines[x]);
				}
			}

		} catch (ScheduleException e) {
			// clear the stored schedule
			SharedPreferences.Editor ed = prefFile.edit();
			// An empty string here means the next reloadSchedule without a trip extra starts from
			// "" rather than the text that failed.
			ed.putString("schedule", "");
			ed.commit();
			Utils.clearMealKeys2(this);
			Toast.makeText(getWindow().getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		}

		// Skipped in single-trip mode and while the user is still new.
		if (presenter != null && prefFile.getBoolean("newbie", true) == false) {
			refreshPresenter();
		}
	}

	private void hideCenterMessage() {
		TextView view = (TextView)findViewById(R.id.centerMessage);
		view.setVisibility(View.GONE);
	}

	/**
	 * Shows the device-only notes for an airport in a read-only dialog. They live in default
	 * preferences under "notes."+portCode, the key hasAirportNotes also checks.
	 */
	final void showAirportNotes(String portCode) {
		final Dialog dialog;

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.airport_notes, (ViewGroup) findViewById(R.id.layout_root2));

		SharedPreferences prefFile = android.preference.PreferenceManager.getDefaultSharedPreferences(this);
		String keyLabel = "notes." + portCode;
		String existingNotes = prefFile.getString(keyLabel, "Press Edit button to create notes.");
		final String initialString;

		// The default above covers a missing key; this covers a stored empty string, so both show
		// the placeholder.
		if (existingNotes.length() > 0)
			initialString = existingNotes;
		else
			initialString = "Press Edit button to create notes.";

		EditText field = (EditText)layout.findViewById(R.id.text);
		field.setText(initialString);

		// prevent editing
		field.setEnabled(false);
		field.setBackgroundColor(0xffeeeeee);

		Button btnClose = (Button) layout.findViewById(R.id.left_button);
		Button btnClear = (Button) layout.findViewById(R.id.middle_button);
		Button btnSave = (Button) layout.findViewById(R.id.right_button);

		TextView footer = (TextView)layout.findViewById(R.id.footnote);
		footer.setText("Airport notes are saved on device only.\nThis feature may be deprecated in the future.");

    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(portCode + " NOTES")
    		   .setView(layout)
    		   .setCancelable(true);

    	// The dialog is built and shown before the buttons get listeners, because the close and
    	// save listeners need this Dialog.
    	dialog = builder.create();
		dialog.show();

    	btnClose.setOnClickListener(new NoteEditListener(this, btnClose, field, initialString, btnSave, btnClear, dialog));
    	btnClear.setOnClickListener(new NoteClearListener(this, field));
    	btnSave.setOnClickListener(new NoteSaveListener2(this, btnSave, field, prefFile, keyLabel, dialog, btnClose, btnClear));
	}

	private void refreshPresenter() {
		presenter.checkForUpdates();
	}

	@Override
	String loadData(String trip, boolean usePrefs) throws ScheduleException {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		hideCenterMessage();
		String notices = super.loadData(trip, usePrefs);

		int cnt = getExpandableListView().getExpandableListAdapter().getGroupCount();
		if (cnt == 0) {
			if (prefs.getBoolean("newbie", true)) {
				String hint;

				// From Honeycomb on, the hint points at a Download icon; older versions reach the
				// download through the menu.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					hint = "No active trips found on your schedule.\n\nTo download your schedule,\n" +
							  "press menu and \"Settings\" option — enter login info.\n\n" +
							  "Then back to this screen and press Download icon.";
				} else {
					hint = "No active trips found on your schedule.\n\nTo download your schedule,\n" +
							  "press menu and \"Settings\" option — enter login info.\n\n" +
							  "Then back to this screen and press menu and \"Download\" option.";
				}
				showCenterMessage(hint);
			} else {
				showCenterMessage("No active trips found on your schedule.");
			}
		}

		return notices;
	}

	@Override
	public void onScheduleCleared() {
		try {
			loadData("", true);
		} catch (ScheduleException e) {
			Log.e("CCS", "Error " + e.getClass().getName() + " " + e.getMessage());
		}
	}

	/**
	 * Prefers the intent's "trip" extra over the stored schedule. isAutoCheck is passed on as
	 * bPrompt, so it decides whether notices pop up.
	 */
	@Override
	public void reloadSchedule(boolean isAutoCheck) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	String schedule = prefs.getString("schedule", "");

    	final Intent intent = getIntent();

    	if (intent != null && intent.getStringExtra("trip") != null)
	    	loadSchedule(intent.getStringExtra("trip"), isAutoCheck);
        else
	    	loadSchedule(schedule, isAutoCheck);
	}

	@Override
	boolean hasAirportNotes(String portCode) {
		SharedPreferences prefFile = PreferenceManager.getDefaultSharedPreferences(this);
		String keyLabel = "notes." + portCode;
		// Only a non-empty stored value counts, matching showAirportNotes, which treats an empty
		// value as no notes.
		return prefFile.getString(keyLabel, "").length() > 0;
	}

    @Override
    public void onShareSchedule() {
        ExpandableListView fullView = getExpandableListView();
        // Uses the list's current size, and a list not yet laid out reports 0 for both.
        ScheduleController.shareScheduleImage(this, fullView, fullView.getWidth(), fullView.getHeight());
    }

	@Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    	presenter.showDownloadHint(requestCode, resultCode, data);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set up before any loading, since NoteSaveListener reads the employee id from
		// SecurePrefs.getInstance().
		SecurePrefs.initialize(this);
    	final Intent intent = getIntent();
    	if (intent != null && intent.getStringExtra("trip") != null) {
	    	presenter = null;
	        setContentView(R.layout.main);
	        try {
	        	// Any exception from enabling the home button is ignored and the screen loads
	        	// anyway.
	        	ReflectionHelper.setActionBarHomeEnabled(this, true);
			} catch (Exception e) {
			}
	        setTitle(getString(R.string.app_name));
	    	loadSchedule(intent.getStringExtra("trip"), false);
        } else {
        	presenter = new ScheduleController(this, this);
        	// Window features must be requested before setContentView, so these calls must stay in
        	// this order.
        	requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	        setProgressBarIndeterminate(true);
	        setContentView(R.layout.main);
	        setProgressBarIndeterminateVisibility(false);
	        // In full mode the presenter gets the startup intent, and this branch does not call
	        // loadSchedule itself.
	        presenter.handleStartupIntent(intent);
	    }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		if (presenter != null)
			inflater.inflate(R.menu.menu_opentime, menu);
		else
			inflater.inflate(R.menu.menu_common, menu);
		return true;
	}

	@Override
    public void onDestroy() {
		super.onDestroy();
    	// Single-trip mode has no presenter, so there is no listener to unregister.
    	if (presenter != null) {
    		// unregister callbacks
            presenter.unregisterPrefsListener();
    	}
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i("CCS", "onNewIntent called");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// super is always called, but in full mode the presenter's answer replaces its result.
		boolean b = super.onOptionsItemSelected(item);
		final int id = item.getItemId();

		if (presenter != null) {
			b = presenter.handleMenuItem(item);
			return b;
		}

		if (id == R.id.share) {
			onShareSchedule();
		} else if (id == android.R.id.home) {
			finish();
			b = true;
		}

		return b;
	}

	@Override
	public void onPause() {
		super.onPause();
		hideCenterMessage();
	}

	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	boolean b = super.onPrepareOptionsMenu(menu);

    	if (presenter != null) {
    		b = presenter.configureMenu(menu);
    	}

		return b;
    }

	@Override
    public void onResume() {
        super.onResume();

		if (adapter != null) {
	        // Same hint choice as loadData, shown again because onPause hides it.
	        if (adapter.isEmpty()) {
	        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

	        	if (prefs.getBoolean("newbie", true)) {
					String hint;

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						hint = "No active trips found on your schedule.\n\nTo download your schedule," +
							  "\npress menu and \"Settings\" option — enter login info.\n\n" +
							  "Then back to this screen and press Download icon.";
					} else {
						hint = "No active trips found on your schedule.\n\nTo download your schedule," +
								  "\npress menu and \"Settings\" option — enter login info.\n\n" +
								  "Then back to this screen and press menu and \"Download\" option.";
					}
	        		showCenterMessage(hint);
				} else {
	        		showCenterMessage("No active trips found on your schedule.");
				}
	        } else {
				Calendar c = Calendar.getInstance();

		        // Reloads once the date has moved on; a load on the 14th resumed on the 15th gives
		        // 14 != 15, and false keeps notices from popping up.
		        if (lastDay != c.get(Calendar.DAY_OF_MONTH))
		        	reloadSchedule(false);
	        }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
