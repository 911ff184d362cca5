/*
 * Shared logic of the schedule screens: start-up dialogs, the menu, and downloads. A download or
 * refresh stores the passwords in pwd1Cache and pwd2Cache and starts an activation thread that
 * posts 9 or 10 to uiHandler. handleMessage then runs request on a new thread, which posts 11 or
 * 12 back; on 11, handleMessage stores the reply and tells the callbacks to reload. The
 * constructor registers a preference listener that unregisterPrefsListener removes.
 */
package com.evrolin.CCSMobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Hashtable;

/**
 * Drives the two schedule screens: start-up dialogs, menus, downloads and automatic refreshes.
 * Both handlers post to the UI thread: uiHandler gets 9 (the refresh) and 10 (the user's
 * download) from the activation threads and 11 (reply, with that 9 or 10 and its kind in arg1
 * and arg2) or 12 (error) from the download; clearHandler gets the licence messages 1, 7 and 8.
 */
public class ScheduleController implements Handler.Callback, SharedPreferences.OnSharedPreferenceChangeListener, DialogInterface.OnClickListener
{
	Activity activity;
	UpdateCallbacks callbacks;
	Handler uiHandler;
	Handler clearHandler;
	/**
	 * Read by request on the worker thread and set on the UI thread before each download starts.
	 */
	String pwd1Cache;
	String pwd2Cache;
	// The kind of the user's download; the refresh is always a schedule.
	boolean opentime;

	public ScheduleController(Activity activity, UpdateCallbacks callbacks)
	{
		this.activity = activity;
		this.callbacks = callbacks;
		// Both handlers are bound to the main looper, so handleMessage runs on the UI thread
		// whichever thread posts.
		uiHandler = new Handler(Looper.getMainLooper(), this);
		clearHandler = new Handler(Looper.getMainLooper(), this);
		PreferenceManager.getDefaultSharedPreferences(activity).registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Shows the disclaimer until it is accepted this month, else the release notes.
	 */
	void handleStartupIntent(Intent intent)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// The stored value is a Calendar.MONTH, 0 to 11; when it matches the current month, the
		// release notes come next instead of the disclaimer.
		if (prefs.getInt("disclaimer2", -1) == Calendar.getInstance().get(Calendar.MONTH)) {
			showReleaseNotes(false);
			return;
		}
		new AlertDialog.Builder(activity).setTitle("Disclaimer")
			.setMessage("The schedule shown here may differ from the official crew schedule. Always check the official schedule.")
			.setCancelable(false)
			.setPositiveButton("Accept", new DisclaimerClickListener(this))
			.setNegativeButton("Decline", new DismissAndFinishListener(this))
			.create().show();
	}

	/**
	 * Shows the notes once per version (always when forced), then the stored schedule with its
	 * notices.
	 */
	void showReleaseNotes(boolean force)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		try {
			String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
			if (force || !version.equals(prefs.getString("releaseNotes", ""))) {
				// Saved before the dialog shows, so the notes appear once per versionName.
				prefs.edit().putString("releaseNotes", version).commit();
				new AlertDialog.Builder(activity).setTitle("Release notes " + version)
					.setMessage("Schedule download and refresh, open time, airport info and sharing the schedule as an image.")
					.setPositiveButton("OK", new NoOpClickListener2(this))
					.create().show();
			}
		} catch (Exception e) {
		}
		// Runs even when the version lookup fails, because the catch swallows the error.
		callbacks.reloadSchedule(true);
	}

	/**
	 * Runs the version check at most once a day, then refreshes a schedule downloaded before
	 * today when passwords are stored.
	 */
	void checkForUpdates()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		long now = System.currentTimeMillis() / 1000;
		// lastCheck is in seconds, like now; a missing value of 0 always passes.
		if (now - prefs.getLong("lastCheck", 0) >= 24 * 60 * 60)
			new VersionCheckThread(this).start();
		String today = CalendarView.dateFormat.format(Calendar.getInstance().getTime());
		// lastDownload is in seconds, so it is scaled to milliseconds. Both dates are yyyyMMdd
		// strings, which sort like dates, and a missing download formats as 1970, which is always
		// earlier.
		String last = CalendarView.dateFormat.format(prefs.getLong("lastDownload", 0) * 1000);
		// The refresh needs a stored first password, because it sends the stored ones.
		if (last.compareTo(today) < 0 && SecurePrefs.getInstance().get("co_pwd_X").length() > 0)
			refreshSchedule(false);
	}

	/**
	 * Refreshes with the stored passwords. The first time a notice comes first; either answer to
	 * it comes back here with noticeShown set.
	 */
	void refreshSchedule(boolean noticeShown)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// Both listeners call back with noticeShown true, so the dialog does not repeat in that
		// call.
		if (!noticeShown && !prefs.getBoolean("autoRefreshNotice", false)) {
			new AlertDialog.Builder(activity).setTitle("Automatic refresh")
				.setMessage("Your schedule is refreshed automatically once a day with the stored login.")
				.setPositiveButton("OK", new SaveFlagAndRetryListener(this, prefs, "autoRefreshNotice", true))
				.setOnCancelListener(new CancelRetryListener(this, true))
				.create().show();
			return;
		}
		// Snapshot of the stored passwords for request to send.
		pwd1Cache = SecurePrefs.getInstance().get("co_pwd_X");
		pwd2Cache = SecurePrefs.getInstance().get("ccs_pwd_X");
		activity.setProgressBarIndeterminateVisibility(true);
		// The refresh continues in handleMessage when message 9 arrives.
		new DataRefreshThread(this).start();
	}

	/**
	 * Asks the download consent until it is kept, then shows the download dialog.
	 */
	void downloadSchedule(boolean opentime)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// Once consent is kept, the download dialog opens directly.
		if (prefs.getBoolean("downloadConsent", false)) {
			showDownloadDialog(opentime);
			return;
		}
		View view = LayoutInflater.from(activity).inflate(R.layout.confirm_download, null);
		((TextView)view.findViewById(R.id.text)).setText("Your login is sent to the crew schedule server to download your " + (opentime ? "open time." : "schedule."));
		CheckBox chk = (CheckBox)view.findViewById(R.id.checkbox);
		new AlertDialog.Builder(activity).setTitle("Download").setView(view)
			.setPositiveButton("OK", new DownloadConsentListener(this, chk, prefs, opentime))
			.setOnCancelListener(new CancelToastListener(this))
			.create().show();
	}

	/**
	 * Passwords and remember box; open time adds the date range and base.
	 */
	void showDownloadDialog(boolean opentime)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		View view = LayoutInflater.from(activity).inflate(R.layout.download_dialog, null);
		Button from = (Button)view.findViewById(R.id.from_date);
		Button to = (Button)view.findViewById(R.id.to_date);
		EditText base = (EditText)view.findViewById(R.id.base);
		CheckBox chk = (CheckBox)view.findViewById(R.id.remember);
		EditText pwd = (EditText)view.findViewById(R.id.password);
		String stored = SecurePrefs.getInstance().get("co_pwd_X");
		pwd.setText(stored);
		EditText pwd2 = (EditText)view.findViewById(R.id.password2);
		pwd2.setText(SecurePrefs.getInstance().get("ccs_pwd_X"));
		// Remember starts ticked when a password is already stored.
		chk.setChecked(stored.length() > 0);
		if (opentime) {
			// An empty stored date shows as "Default".
			from.setText(prefs.getString("from_date", "").length() > 0 ? prefs.getString("from_date", "") : "Default");
			to.setText(prefs.getString("to_date", "").length() > 0 ? prefs.getString("to_date", "") : "Default");
			base.setText(prefs.getString("base", ""));
			from.setOnClickListener(new DateClickListener(this, DatePreference.dateFormat, from, new DatePickListener(this, from, DatePreference.dateFormat)));
			to.setOnClickListener(new DatePickerClickListener(this, DatePreference.dateFormat, to, new DatePickListenerAlt(this, to, DatePreference.dateFormat)));
			// Open-time downloads hide the remember box.
			chk.setVisibility(View.GONE);
		} else
			view.findViewById(R.id.opentime_fields).setVisibility(View.GONE);
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(opentime ? "Download open time" : "Download schedule").setView(view)
			.setPositiveButton("Download", new ConfirmSettingsListener(this, opentime, prefs, from, to, base, chk, pwd, pwd2))
			.setNegativeButton("Cancel", new HideKeyboardCancelListener(this))
			.create();
		dialog.show();
		pwd.setOnKeyListener(new EnterKeyListener(this, dialog));
	}

	/**
	 * Keeps the passwords (stored when remember is set), then activates before downloading.
	 */
	void startDownload(boolean opentime, String pwd1, String pwd2, boolean remember)
	{
		// Without remember, the passwords live only in the caches for this download.
		if (remember) {
			SecurePrefs.getInstance().put("co_pwd_X", pwd1);
			SecurePrefs.getInstance().put("ccs_pwd_X", pwd2);
		}
		pwd1Cache = pwd1;
		pwd2Cache = pwd2;
		// Read when message 10 comes back from the activation thread.
		this.opentime = opentime;
		activity.setProgressBarIndeterminateVisibility(true);
		new DataLoadThread(this).start();
	}

	/**
	 * Posts the request of message what (9 or 10) to the schedule server; runs off the UI thread.
	 */
	void request(int what, boolean opentime)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("emp_id", SecurePrefs.getInstance().get("emp_id_X"));
		params.put("pwd1", pwd1Cache);
		params.put("pwd2", pwd2Cache);
		params.put("type", opentime ? "opentime" : "schedule");
		// Dates are sent only for open time; a schedule request sends empty ones.
		params.put("from", opentime ? prefs.getString("from_date", "") : "");
		params.put("to", opentime ? prefs.getString("to_date", "") : "");
		params.put("base", prefs.getString("base", ""));
		params.put("min_days", prefs.getString("min_days", ""));
		params.put("max_days", prefs.getString("max_days", ""));
		params.put("override_msgs", prefs.getBoolean("download_override_msgs", false) ? "1" : "0");
		params.put("co", Utils.getAppDisplayName(activity));
		try {
			String reply = HttpRequester.postPage("https://www.bravo.example/max/retrieveSchedule", Utils.encodePostParams(params), null, activity);
			// arg1 carries the message that started the request (9 for the refresh, 10 for the
			// user's download) and arg2 the kind, so handleMessage can tell them apart. A null
			// reply becomes empty text.
			uiHandler.obtainMessage(11, what, opentime ? 1 : 0, reply == null ? "" : reply).sendToTarget();
		} catch (ScheduleException e) {
			// Failures are posted too, so the progress indicator is turned off either way.
			uiHandler.obtainMessage(12, e.getMessage()).sendToTarget();
		}
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		String text = (String)msg.obj;
		switch (msg.what) {
		case 1:
			new AlertDialog.Builder(activity).setTitle("Not Activated").setMessage(LicenseManager.getInstance().getMessage())
				.setPositiveButton("About", this)
				.setNegativeButton("Close", new NoOpClickListener2(this))
				.create().show();
			break;
		case 7:
			Toast.makeText(activity, "Subscription expiring soon!\n" + LicenseManager.getInstance().getMessage(), Toast.LENGTH_LONG).show();
			break;
		case 8:
			Toast.makeText(activity, "Subscription expiring soon!\n" + LicenseManager.getInstance().getSecondMessage(), Toast.LENGTH_LONG).show();
			break;
		case 9:
		case 10:
			final int what = msg.what;
			// Message 9 is the refresh, which is always a schedule; only 10 uses the kind the user
			// chose.
			final boolean kind = what == 10 && opentime;
			// The network call runs off the UI thread that this handler uses.
			new Thread() {
				public void run() {
					request(what, kind);
				}
			}.start();
			break;
		case 11:
			activity.setProgressBarIndeterminateVisibility(false);
			// A reply starting with '#' is an error text; it is shown without the '#' and nothing
			// is stored.
			if (text.startsWith("#")) {
				Toast.makeText(activity, text.substring(1), Toast.LENGTH_LONG).show();
				break;
			}
			boolean ot = msg.arg2 == 1;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(ot ? "opentime" : "schedule", text);
			// Only schedule downloads update lastDownload, which checkForUpdates compares with
			// today.
			if (!ot)
				editor.putLong("lastDownload", System.currentTimeMillis() / 1000);
			editor.commit();
			// true for the refresh (9), false for the user's download.
			callbacks.reloadSchedule(msg.arg1 == 9);
			if (ot)
				activity.startActivity(new Intent(activity, prefs.getBoolean("viewMode", true) ? OpentimeCalendarActivity.class : OpentimeActivity.class));
			break;
		case 12:
			activity.setProgressBarIndeterminateVisibility(false);
			Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
			break;
		}
		return true;
	}

	/**
	 * The About button of the licence message: the about screen.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.startActivity(new Intent(activity, Splash.class).putExtra("aboutMode", true));
	}

	/**
	 * After Settings, a login without a schedule gets the hint to download.
	 */
	void showDownloadHint(int requestCode, int resultCode, Intent data)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// Request code 1 is the Settings screen started in handleMenuItem.
		if (requestCode == 1 && prefs.getString("schedule", "").length() == 0 && SecurePrefs.getInstance().get("emp_id_X").length() > 0)
			Toast.makeText(activity, "Press Download to get your schedule.", Toast.LENGTH_LONG).show();
	}

	boolean configureMenu(Menu menu)
	{
		menu.findItem(R.id.opentime).setVisible(Utils.isFlagSlot1Set(activity));
		// The title names the mode the item switches to.
		menu.findItem(R.id.view_mode).setTitle(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("viewMode", true) ? "List view" : "Calendar view");
		return true;
	}

	boolean handleMenuItem(MenuItem item)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		int id = item.getItemId();
		if (id == R.id.download) {
			downloadSchedule(false);
		} else if (id == R.id.opentime) {
			// Until the notice is acknowledged, the open-time item shows it first.
			if (prefs.getBoolean("ot.notice.acked2", false)) {
				downloadSchedule(true);
				return true;
			}
			new AlertDialog.Builder(activity).setTitle("Open time")
				.setMessage("Open time lists the trips open for pick-up in the dates and base you choose. Tap a trip's flag to mark it.")
				.setPositiveButton("OK", new NoticeAckListener(this, prefs))
				.setNegativeButton("Cancel", new NoOpClickListener2(this))
				.create().show();
		} else if (id == R.id.settings) {
			activity.startActivityForResult(new Intent(activity, PrefsActivity.class), 1);
		} else if (id == R.id.about) {
			// onClick ignores its arguments, so the About item can reuse it.
			onClick(null, 0);
		} else if (id == R.id.view_mode) {
			// The mode is flipped and saved, then the other screen starts and this one finishes.
			boolean viewMode = !prefs.getBoolean("viewMode", true);
			prefs.edit().putBoolean("viewMode", viewMode).commit();
			activity.startActivity(new Intent(activity, viewMode ? CalendarActivity.class : StartupActivity.class));
			activity.finish();
		} else if (id == R.id.airport_info) {
			EditText field = new EditText(activity);
			new AlertDialog.Builder(activity).setTitle("Airport code").setView(field)
				.setPositiveButton("OK", new AirportCodeListener(this, field))
				.setNegativeButton("Cancel", new NoOpClickListener2(this))
				.create().show();
		} else if (id == R.id.share) {
			callbacks.onShareSchedule();
		} else
			return false;
		return true;
	}

	/**
	 * A changed login id clears the stored schedule and blanks the screen.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
	{
		// Reacts to any write of this key, whatever its value.
		if ("clearScheduleOnEmpIdMod".equals(key)) {
			prefs.edit().putString("schedule", "").commit();
			callbacks.onScheduleCleared();
		}
	}

	void unregisterPrefsListener()
	{
		// Undoes the registration made in the constructor.
		PreferenceManager.getDefaultSharedPreferences(activity).unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Draws the view into a PNG in the cache directory and offers it to the share targets.
	 */
	static void shareScheduleImage(Activity activity, View view, int width, int height)
	{
		try {
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			// Draws the view as it stands into a bitmap of the given size; anything outside that
			// size is cut off.
			view.draw(new Canvas(bitmap));
			File dir = ReflectionHelper.getExternalCacheDir(activity);
			// Falls back to the internal cache directory when getExternalCacheDir returns null;
			// the same file name is overwritten each time.
			File file = new File(dir != null ? dir : activity.getCacheDir(), "schedule.png");
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/png");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			activity.startActivity(Intent.createChooser(intent, "Share schedule"));
		} catch (Exception e) {
			// Any failure, from the bitmap to the chooser, ends in this toast.
			Toast.makeText(activity, "Share error: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
