/*
 * Drives the app end to end under Robolectric, starting from Splash. Each test seeds the default
 * shared preferences, launches Splash through start() and follows the schedule screen it opens. It
 * then clicks menu items and dialog buttons and checks preferences, toasts, started intents and
 * SecurePrefs. quiet() marks the user as a returning one, so the disclaimer, release notes and
 * version check stay away unless a test undoes one of those flags. Background work is awaited by
 * polling: start() and waitFor() sleep on the test thread and advance the main looper until their
 * condition holds.
 */
package com.evrolin.CCSMobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evrolin.CCSMobile.standin.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** ScheduleController from the app's start (Splash) against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ControllerTest {
	/**
	 * Schedule value seeded by several tests. The error paths assert that it is still stored
	 * afterwards, while a successful download replaces it with text containing Trip+4123.
	 */
	static final String KEPT = ";date=20990101;L1=Kept";
	SharedPreferences prefs;

	@Before
	public void setUp() {
		// Shared state is reset before logging in again, so every test begins from the same setup
		// whatever the run order.
		TestSupport.reset();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		TestSupport.login(RuntimeEnvironment.getApplication());
	}

	/** A returning user: disclaimer accepted, notes seen, checked and downloaded today. */
	static void quiet() {
		// Seconds rather than milliseconds. Tests later set lastCheck or lastDownload to 0 to make
		// a check or download look overdue.
		long now = System.currentTimeMillis() / 1000;
		// disclaimer2 holds the current month; the disclaimer test shows that accepting stores the
		// month and declining leaves it unset (-1). commit() writes synchronously, so the activity
		// started next already sees these values.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("newbie", false).putInt("disclaimer2", Calendar.getInstance().get(Calendar.MONTH))
			.putString("releaseNotes", "3.1").putLong("lastCheck", now).putLong("lastDownload", now).commit();
	}

	/** The launcher starts Splash, which opens the schedule screen it picks. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> start() throws Exception {
		// Splash is built from a launcher intent, just as the system would start it.
		Splash splash = Robolectric.buildActivity(Splash.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		Intent next = null;
		// Polls up to 100 rounds of 20 ms sleep plus 100 ms of looper time, stopping as soon as
		// Splash has started an activity.
		for (int i = 0; i < 100 && (next = shadowOf(splash).getNextStartedActivity()) == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// The target class is loaded by name from Splash's intent and built with that same intent.
		// Callers therefore get CalendarActivity or StartupActivity according to the viewMode
		// preference, as their casts expect.
		return Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 200 rounds of 50 ms sleep and 100 ms of main-looper time, so roughly ten seconds
		// of wall time.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// Asserting once more makes a timeout fail the test instead of returning quietly.
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Returns the first shown AlertDialog whose title matches exactly, or null; tests use null to
	 * assert that a dialog never appeared. String.valueOf turns a missing title into "null", so
	 * equals never throws.
	 */
	static AlertDialog dialog(String title) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
				return (AlertDialog) d;
		return null;
	}

	static void click(AlertDialog d, int button) {
		d.getButton(button).performClick();
		// Runs whatever the button handler posted to the main looper before the caller inspects
		// the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Menu Download with the password typed; waits for a new toast or a changed schedule. */
	static void download(Activity a, SharedPreferences prefs, String pwd) throws Exception {
		// Snapshots are taken before the click so the wait can end on either outcome: a new toast
		// on the error paths or a changed schedule on success.
		String before = prefs.getString("schedule", "");
		int toasts = ShadowToast.shownToastCount();
		shadowOf(a).clickMenuItem(R.id.download);
		AlertDialog d = dialog("Download schedule");
		((EditText) d.findViewById(R.id.password)).setText(pwd);
		click(d, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> ShadowToast.shownToastCount() > toasts || !before.equals(prefs.getString("schedule", "")));
	}

	@Test
	public void startShowsDisclaimerThenReleaseNotesThenScheduleWithNotices() throws Exception {
		// The notice text is URL-encoded so its own ';' does not split the line's fields; its
		// title=Ops part becomes the title of the third dialog asserted below.
		prefs.edit().putString("schedule", ";notice=" + URLEncoder.encode("Gate moved;title=Ops", "UTF-8") + "\n" + KEPT).commit();
		Activity first = start().get();
		// Declining finishes the activity and leaves disclaimer2 unset.
		click(dialog("Disclaimer"), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(first.isFinishing());
		assertEquals(-1, prefs.getInt("disclaimer2", -1));

		// Clearing the shown-dialog list means the titles gathered below come only from the second
		// start.
		ShadowDialog.reset();
		start();
		click(dialog("Disclaimer"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Calendar.getInstance().get(Calendar.MONTH), prefs.getInt("disclaimer2", -1));
		// One second of looper time lets the dialogs queued after acceptance appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		List<String> titles = new ArrayList<String>();
		for (Dialog d : ShadowDialog.getShownDialogs())
			titles.add(String.valueOf(shadowOf((AlertDialog) d).getTitle()));
		// Order matters: disclaimer, then release notes for 3.1, then the notice.
		assertEquals("[Disclaimer, Release notes 3.1, Ops]", titles.toString());
	}

	@Test
	public void menusOfTheCalendar() throws Exception {
		quiet();
		CalendarActivity a = (CalendarActivity) start().get();
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		assertTrue(a.onPrepareOptionsMenu(menu));
		// The opentime item is hidden here, and view_mode's title names the other mode.
		assertFalse(menu.findItem(R.id.opentime).isVisible());
		assertEquals("List view", menu.findItem(R.id.view_mode).getTitle().toString());

		shadowOf(a).clickMenuItem(R.id.settings);
		Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(PrefsActivity.class.getName(), settings.getComponent().getClassName());
		// Returning RESULT_OK from settings while no schedule is stored produces the download
		// prompt.
		shadowOf(a).receiveResult(settings, Activity.RESULT_OK, null);
		assertEquals("Press Download to get your schedule.", ShadowToast.getTextOfLatestToast());

		shadowOf(a).clickMenuItem(R.id.about);
		assertTrue(shadowOf(a).getNextStartedActivity().getBooleanExtra("aboutMode", false));

		shadowOf(a).clickMenuItem(R.id.airport_info);
		AlertDialog airport = dialog("Airport code");
		((EditText) shadowOf(airport).getView()).setText("sfo");
		// The code is typed in lower case; the extra passed on is upper case, "sfo" → "SFO".
		click(airport, DialogInterface.BUTTON_POSITIVE);
		assertEquals("SFO", shadowOf(a).getNextStartedActivity().getStringExtra("AIRPORT"));

		shadowOf(a).clickMenuItem(R.id.share);
		// Share goes through a chooser, so the real intent sits in EXTRA_INTENT and its stream
		// must point at a non-empty PNG file.
		Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", share.getType());
		assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

		shadowOf(a).clickMenuItem(R.id.add);
		assertEquals(a.getString(R.string.add_cal_entry_toast), ShadowToast.getTextOfLatestToast());

		shadowOf(a).clickMenuItem(R.id.view_mode);
		// Toggling stores viewMode=false, starts the list screen and finishes the calendar.
		assertFalse(prefs.getBoolean("viewMode", true));
		assertEquals(StartupActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void downloadAsksConsentOnceAndSavesTheReply() throws Exception {
		quiet();
		// viewMode=false makes Splash open StartupActivity, and newbie=true lets the test check
		// that a download clears it.
		prefs.edit().putBoolean("viewMode", false).putBoolean("newbie", true).commit();
		StartupActivity a = (StartupActivity) start().get();
		shadowOf(a).clickMenuItem(R.id.download);
		// The consent dialog comes before the password dialog only while downloadConsent is unset.
		AlertDialog consent = dialog("Download");
		((CheckBox) consent.findViewById(R.id.checkbox)).setChecked(true);
		click(consent, DialogInterface.BUTTON_POSITIVE);
		AlertDialog d = dialog("Download schedule");
		((EditText) d.findViewById(R.id.password)).setText(TestSupport.PASSWORD);
		((CheckBox) d.findViewById(R.id.remember)).setChecked(true);
		// With remember checked, the typed password is kept in SecurePrefs under co_pwd_X.
		click(d, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> prefs.getString("schedule", "").contains("Trip+4123"));
		assertTrue(prefs.getBoolean("downloadConsent", false));
		assertEquals(TestSupport.PASSWORD, SecurePrefs.getInstance().get("co_pwd_X"));
		assertTrue(a.getExpandableListAdapter().getGroupCount() >= 3);
		assertFalse(prefs.getBoolean("newbie", true));

		ShadowDialog.reset();
		// The second download skips consent and pre-fills the stored password.
		shadowOf(a).clickMenuItem(R.id.download);
		assertNull(dialog("Download"));
		assertEquals(TestSupport.PASSWORD, ((EditText) dialog("Download schedule").findViewById(R.id.password)).getText().toString());
	}

	@Test
	public void downloadErrorsLeaveTheStoredSchedule() throws Exception {
		quiet();
		prefs.edit().putBoolean("downloadConsent", true).putString("schedule", KEPT).commit();
		Activity a = start().get();
		// Passwords are checked in turn: empty gives one toast, a wrong one gives "Invalid login",
		// and a right first password with a wrong second one still fails.
		download(a, prefs, "");
		assertEquals("Password(s) not set.", ShadowToast.getTextOfLatestToast());
		download(a, prefs, "wrong");
		assertEquals("Invalid login", ShadowToast.getTextOfLatestToast());
		// the second password is sent as typed, not as a copy of the first
		((EditText) dialog("Download schedule").findViewById(R.id.password2)).setText("wrong");
		download(a, prefs, TestSupport.PASSWORD);
		assertEquals(KEPT, prefs.getString("schedule", ""));
		assertEquals("Invalid login", ShadowToast.getTextOfLatestToast());
		ProxySelector direct = ProxySelector.getDefault();
		// All connections go through a proxy at a local address that refuses them, so the download
		// fails with ConnectException. The finally block restores the default selector for later
		// tests.
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 9)));
		try {
			download(a, prefs, TestSupport.PASSWORD);
		} finally {
			ProxySelector.setDefault(direct);
		}
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("java.net.ConnectException"));
		assertEquals(KEPT, prefs.getString("schedule", ""));
		// After the failed logins no password is kept.
		assertEquals("", SecurePrefs.getInstance().get("co_pwd_X"));
	}

	@Test
	public void afterTheFirstDownloadOnTheCalendarStoredPasswordsRefreshAnOldScheduleAfterOneNotice() throws Exception {
		quiet();
		prefs.edit().putBoolean("newbie", true).putBoolean("downloadConsent", true).commit();
		SecurePrefs.getInstance().put("co_pwd_X", TestSupport.PASSWORD);
		ActivityController<CalendarActivity> c = start();
		download(c.get(), prefs, TestSupport.PASSWORD);

		// the next day
		prefs.edit().putLong("lastDownload", 0).putString("schedule", KEPT).commit();
		// lastDay=-1 together with lastDownload=0 makes the pause/resume cycle act as on a new day
		// and start an automatic refresh.
		c.get().lastDay = -1;
		c.pause().resume();
		// The first automatic refresh asks once; confirming stores autoRefreshNotice.
		click(dialog("Automatic refresh"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(prefs.getBoolean("autoRefreshNotice", false));
		waitFor(() -> prefs.getString("schedule", "").contains("Trip+4123"));

		// the day after: the resume refreshes without the notice
		ShadowDialog.reset();
		prefs.edit().putLong("lastDownload", 0).putString("schedule", KEPT).commit();
		c.get().lastDay = -1;
		c.pause().resume();
		waitFor(() -> prefs.getString("schedule", "").contains("Trip+4123"));
		// With autoRefreshNotice stored, the refresh runs without the dialog.
		assertNull(dialog("Automatic refresh"));
	}

	@Test
	public void versionCheckOncePerDayOffersUpdateAndLicenceMessage() throws Exception {
		quiet();
		prefs.edit().putLong("lastCheck", 0).commit();
		// A newer reported version makes the check offer an update; finally puts "3.1" back so
		// other tests see none.
		StandIns.setLatestVersion("3.2");
		try {
			Activity a = start().get();
			// the update dialog shows from the check's own thread: wait for its button too
			waitFor(() -> dialog("New Version Available!") != null && dialog("New Version Available!").getButton(DialogInterface.BUTTON_POSITIVE) != null
				&& dialog("Not Activated") != null);
			dialog("New Version Available!").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Intent apk = null;
			for (int i = 0; i < 100 && apk == null; i++) {
				Thread.sleep(50);
				// The download is started from another thread on the application context, so this
				// loop only sleeps and polls.
				apk = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			// Dots in the version become underscores in the file name: "3.2" → CCSMobile_3_2.apk.
			assertTrue(apk.getData().getPath().endsWith("CCSMobile_3_2.apk"));
		} finally {
			StandIns.setLatestVersion("3.1");
		}
		click(dialog("Not Activated"), DialogInterface.BUTTON_POSITIVE);
		// lastCheck is stored once the check completes.
		assertTrue(prefs.getLong("lastCheck", 0) > 0);

		ShadowDialog.reset();
		((CalendarActivity) Robolectric.buildActivity(CalendarActivity.class).setup().get()).scheduleManager.checkForUpdates();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(dialog("Not Activated"));
	}

	@Test
	public void savedLicenceExpiringSoonShowsOffline() throws Exception {
		quiet();
		// The saved message is split on '|' and prefixed with "Subscription expiring soon!". The
		// trace is "Sub Expires: 01/02/2099|9 day(s) left" → three lines.
		prefs.edit().putLong("lastCheck", 0).putString("expireMessage", "Sub Expires: 01/02/2099|9 day(s) left").commit();
		// No active network, so the saved message is shown offline.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start();
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Subscription"));
		assertEquals("Subscription expiring soon!\nSub Expires: 01/02/2099\n9 day(s) left", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changedLoginIdEmptiesTheList() throws Exception {
		quiet();
		prefs.edit().putString("schedule", KEPT).putBoolean("viewMode", false).commit();
		StartupActivity a = (StartupActivity) start().get();
		assertEquals(1, a.getExpandableListAdapter().getGroupCount());
		// The list empties right after commit without any looper idling, so clearing the schedule
		// and the adapter happens synchronously on the change.
		prefs.edit().putInt("clearScheduleOnEmpIdMod", 1).commit();
		assertEquals("", prefs.getString("schedule", null));
		assertEquals(0, a.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void refreshAndOpenTimeDownloadEachKeepTheirKindInEitherOrder() throws Exception {
		quiet();
		// autoRefreshNotice=true keeps the notice dialog from blocking refreshSchedule.
		prefs.edit().putBoolean("autoRefreshNotice", true).commit();
		SecurePrefs.getInstance().put("co_pwd_X", TestSupport.PASSWORD);
		ScheduleController sc = ((CalendarActivity) start().get()).scheduleManager;
		// Both call orders are run: refresh before the open-time download and after it.
		for (int order = 0; order < 2; order++) {
			prefs.edit().putString("schedule", KEPT).putString("opentime", "").commit();
			if (order == 0)
				sc.refreshSchedule(false);
			sc.startDownload(true, TestSupport.PASSWORD, "", false);
			if (order == 1)
				sc.refreshSchedule(false);
			waitFor(() -> prefs.getString("schedule", "").contains("Trip+4123") && prefs.getString("opentime", "").contains("Trip+5101"));
			// Neither result leaks into the other key: opentime keeps Trip+5101 and schedule keeps
			// Trip+4123.
			assertFalse(prefs.getString("opentime", "").contains("Trip+4123") || prefs.getString("schedule", "").contains("Trip+5101"));
		}
	}
}
