/*
 * Puts the stored schedule and open-time preferences into the layout's CalendarView. On a first
 * display after a download, it also shows each line that CalendarView.setSchedule returns as a
 * notice. onCreate decides whether notices are due, sets the title from the base label and calls
 * showOpentime, which calls buildOpentime and then displayLines. A ScheduleException clears the
 * stored open-time text and toasts the message. After a pause, onResume rebuilds the calendar but
 * shows no notices.
 */
package com.evrolin.CCSMobile;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

public class OpentimeCalendarActivity extends Activity {

	BaseFlagStore		 baseFlagStore = new BaseFlagStore(this);
	/**
	 * Set false in onCreate and true in onPause, so onResume rebuilds only on a return from a
	 * pause and not right after onCreate, which has just built the calendar.
	 */
	boolean				 paused;
	/**
	 * Gates displayLines; it is forced false on a recreated instance so notices already shown are
	 * not repeated.
	 */
	boolean				 downloaded;
	
	// -----------------------------------------------------------------
	private void showOpentime(String base) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);

		try {
			String opentimes = buildOpentime();
			
			displayLines(opentimes);
			
		} catch (ScheduleException e) {
			// Blanking "opentime" means the next buildOpentime passes an empty open-time string to
			// setSchedule alongside the schedule.
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("opentime", "");
			editor.commit();
			
			Toast.makeText(getWindow().getContext(), e.getMessage(),
						Toast.LENGTH_LONG).show();
		}
	}
	
	// ----------------------------------------------------------
	private void displayLines(String opentimes) {
		
		// A null or empty result shows nothing; a result of "A\nB" shows two notices, in order.
		if (downloaded && (opentimes != null 
				&& opentimes.length() > 0)) {
			
			String[] txts = opentimes.split("\n");
			
			for (int i = 0; i < txts.length; i++) {
				StartupActivity.showNotice(OpentimeCalendarActivity.this, txts[i]);
			}
		}
	}
	
	// ----------------------------------------------------------
	public String buildOpentime() throws ScheduleException {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Only valid after setContentView(R.layout.calendar_view), which onCreate runs before
		// showOpentime.
		CalendarView calview = (CalendarView) findViewById(R.id.cal_view);
		
		return calview.setSchedule(
			settings.getString("schedule", ""), 
			settings.getString("opentime", ""));
	}
	
	
	// -----------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra counts as downloaded.
		this.downloaded = getIntent().getBooleanExtra("downloaded", true);		
		// onSaveInstanceState stores bVisited, so a recreated activity, for example after
		// rotation, finds it and skips the notices.
		if (savedInstanceState != null && savedInstanceState.getBoolean("bVisited"))
			this.downloaded = false;
		
		String base = this.baseFlagStore.getBaseLabel(this.downloaded);
		
		setContentView(R.layout.calendar_view);

		try {
			ReflectionHelper.setActionBarHomeEnabled(this, true);
		} catch (Exception e) {
			/* ignore */
		}

		setTitle(Utils.getAppShortName(this) + " Open-time" + base);

		// The title keeps the label's leading space, so " ABC" gives "... Open-time ABC"; the copy
		// passed on drops one leading space and becomes "ABC".
		if (base.length() > 0 && base.charAt(0) == ' ')
			base = base.substring(1);
		
		paused = false;
		showOpentime(base);
	}

	// -----------------------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return (super.onCreateOptionsMenu(menu));
	}

	// -----------------------------------------------------------------
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// -----------------------------------------------------------------
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bFound = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			bFound = super.onOptionsItemSelected(item);
		}

		return (bFound);
	}

	// -----------------------------------------------------------------
	@Override
	protected void onPause() {
		super.onPause();
		
		paused = true;
	}

	// -----------------------------------------------------------------
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return (super.onPrepareOptionsMenu(menu));
	}
	
	// -----------------------------------------------------------------
	@Override
	protected void onResume() {
		super.onResume();
		
		if (paused) {
			try {
				// The returned text is discarded, so no notices appear on resume; any exception is
				// toasted with its class name.
				buildOpentime();
				
			} catch (Exception e) {
				String err = "onResume error=" + e.getClass().getName() + " " + e.getMessage();
				
				Toast.makeText(getWindow().getContext(),
					err, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	// -----------------------------------------------------------------
	@Override
	protected void onSaveInstanceState(Bundle outState) {	
		super.onSaveInstanceState(outState);
		
		outState.putBoolean("bVisited", true);
	}
}
