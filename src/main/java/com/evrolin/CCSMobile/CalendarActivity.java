/*
 * Shows the schedule calendar and keeps it current. loadSchedule hands schedule text to the
 * CalendarView, and reloadSchedule reads that text from the default shared preferences under
 * "schedule" and, for users past their first run, asks the ScheduleController to check for
 * updates. The controller is created in onCreate with this activity as its UpdateCallbacks, and
 * menu handling, activity results, sharing and the startup intent are delegated to it. onResume
 * re-renders when the day of month has changed since the last load or when the static
 * reloadPending flag is set.
 */
package com.evrolin.CCSMobile;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import java.util.Calendar;

/**
 * CalendarActivity
 *
 * Shows the schedule calendar view
 */
public class CalendarActivity extends Activity implements UpdateCallbacks 
{
	/**
	 * Static, so it is shared by every instance; it forces one reload on the next onResume and is
	 * cleared there.
	 */
	static boolean reloadPending = false;
	
    ScheduleController scheduleManager;

    /**
     * Day of month of the last load; -1 never matches a real day (1 to 31), so the first onResume
     * always reloads.
     */
    int lastDay = -1;
	
    /**
     * refreshSchedule()
     */
	private void refreshSchedule()
	{
    	scheduleManager.checkForUpdates();
	} // refreshSchedule()

	/**
	 * onScheduleCleared()
	 */
	@Override
	public void onScheduleCleared() {
		// Loading "" with isAutoCheck false redraws an empty calendar without posting any notice.
		loadSchedule("", false);
	}

	/**
	 * loadSchedule()
	 * 
	 * Load and display the latest schedule.
	 * 
	 * @param scheduleHtml
	 * @param isAutoCheck
	 */
	public void loadSchedule(String scheduleHtml, boolean isAutoCheck)
	{
		
		Calendar calendar = Calendar.getInstance();
        // Recorded before parsing, so even a failed load counts as done for today and onResume
        // won't retry until the day changes or reloadPending is set.
        lastDay = calendar.get(Calendar.DAY_OF_MONTH);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        CalendarView calView = (CalendarView)findViewById(R.id.cal_view);
        
        try
        {
            // The returned notice is shown only for automatic checks and only when non-empty,
            // posted 750 ms later through a Handler.
            String notice = calView.setSchedule(scheduleHtml, null);
            if (isAutoCheck && notice != null && notice.length() > 0)
            	new Handler().postDelayed(new NoteDisplayTask(this, notice), 750);
        }
    	catch (ScheduleException e)
    	{
    		// If the stored schedule can't be loaded, get rid of it!
            SharedPreferences.Editor editor = prefs.edit();
            // The stored schedule is blanked, so the next reloadSchedule loads "" instead of
            // the same failing schedule.
            editor.putString("schedule", "");
            editor.commit();
            Utils.clearMealKeys2(this);
            
    		Toast.makeText(getWindow().getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
    		
    		// Log the error
    		Log.e("CCS", e.getMessage());
    	}
	} // loadSchedule()
	
	
	/**
	 * reloadSchedule()
	 * 
	 * Reloads the stored schedule and, once past the first run, checks for updates
	 * 
	 * @param isAutoCheck
	 */
	@Override
	public void reloadSchedule(boolean isAutoCheck) 
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing key reads as "", the same value written after a load failure.
		String html = prefs.getString("schedule", "");
		loadSchedule(html, isAutoCheck);
	
        // "newbie" defaults to true, so an unset preference counts as a first run and no update
        // check is made; the null check skips the check while scheduleManager is still unassigned.
        if (scheduleManager != null && ! prefs.getBoolean("newbie", true))
            refreshSchedule();
    } // reloadSchedule()

    
    /**
     * onShareSchedule()
     */
    @Override
    public void onShareSchedule() 
    {
        CalendarView calView = (CalendarView)findViewById(R.id.cal_view);
        // The view's current on-screen width and height are passed, so the image reflects its
        // laid-out size at the moment of sharing.
        ScheduleController.shareScheduleImage(this, calView, calView.getWidth(), calView.getHeight());
    } // onShareSchedule()
    

    /**
     * onActivityResult() 
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Every activity result, whatever its request code, goes to the controller.
        scheduleManager.showDownloadHint(requestCode, resultCode, data);
    } // onActivityResult()

    
    /**
     * onCreate() 
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
    	
        SecurePrefs.initialize(this);
        
        scheduleManager = new ScheduleController(this, this);
        
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setProgressBarIndeterminate(true);
        
        setContentView(R.layout.calendar_view);
        
        // The spinner starts hidden; the lines above only enable the feature.
        setProgressBarIndeterminateVisibility(false);
      
        setTitle(getString(R.string.app_name));
        
        // Runs after setContentView, so the cal_view widget already exists when the startup intent
        // is handled.
        scheduleManager.handleStartupIntent(getIntent());
    } // onCreate()

    
    /**
     * onCreateOptionsMenu() 
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.menu_cal_view, menu);
        
        return true;
    }

    
    /**
     * onDestroy()
     */
    @Override
    public void onDestroy()
    {
    	super.onDestroy();    	
    	scheduleManager.unregisterPrefsListener();    	
    }// onDestroy()

    
    /**
     * onOptionsItemSelected()
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        boolean ret = false;
        
        if (item.getItemId() == R.id.add) 
        {
            // Only a nonzero license status reaches markTouchTime; either way the item counts as
            // handled and true is returned.
            if( LicenseManager.getInstance().getStatus() != 0 )
            {
            	CalendarView cv = (CalendarView)findViewById(R.id.cal_view);
            	cv.markTouchTime();
            	Toast.makeText(this, getString(R.string.add_cal_entry_toast), Toast.LENGTH_SHORT).show();
            } 
            else
            {            	
            	Toast.makeText(this, getString(R.string.not_subscriber), Toast.LENGTH_SHORT).show();
            }
            ret = true;
        } 
        else 
        {
        	// Every other item is left to the controller, whose return value says whether it was
        	// handled.
        	ret = scheduleManager.handleMenuItem(item);
        }            
        
        return ret;
    }
    

    /**
     * onPrepareOptionsMenu()
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) 
    {
        super.onPrepareOptionsMenu(menu);
        // Returning false here stops Android from showing the menu, so the controller decides
        // whether it appears.
        return scheduleManager.configureMenu(menu);
    }

    
    /**
     * onResume() 
     */
    @Override
    protected void onResume() 
    {
        super.onResume();
        
        // If the day has changed, re-render the schedule
        Calendar calendar = Calendar.getInstance();
        // Either condition triggers a non-automatic reload, which also runs the update check for
        // users past their first run.
        if (CalendarActivity.reloadPending || lastDay != calendar.get(Calendar.DAY_OF_MONTH))
        {
        	// submitted a new schedule, refresh display
            reloadSchedule(false);
        }
        // Cleared unconditionally, so a pending flag is consumed by the first resume after it is
        // set.
        CalendarActivity.reloadPending = false;
    }
    
} // CalendarActivity
