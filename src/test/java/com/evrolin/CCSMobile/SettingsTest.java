/*
 * Opens PrefsActivity under Robolectric, finds preferences by key and drives them through their
 * rows in the shown ListView, then checks toasts, dialogs, summaries and what was written to the
 * default SharedPreferences or to SecurePrefs. setUp calls TestSupport.reset first, which clears
 * the process-wide singletons, and then initializes SecurePrefs on this test's Application. click
 * and type idle the main looper after each action. That way dialogs, toasts and change handlers
 * have run before any assertion reads their effects.
 */
package com.evrolin.CCSMobile;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.DatePicker;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Settings screen (PrefsActivity with R.xml.settings) clicked as a user would. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	Application app;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		// reset sets SecurePrefs.instance to null, so it has to run before SecurePrefs.initialize
		// here, not after it.
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		SecurePrefs.initialize(app);
	}

	/**
	 * setup() takes the activity through create, start and resume, so its preference list is built
	 * and shown before a test looks anything up.
	 */
	PrefsActivity open() {
		return Robolectric.buildActivity(PrefsActivity.class).setup().get();
	}

	/** Clicks the preference's row in the list that shows it. */
	static void click(ListView list, Preference pref) {
		// The row is matched by identity in the adapter, so a preference that is not in the given
		// list (for example one inside a nested screen) gets no click, and nothing signals this;
		// both the position and the id passed are the index.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) == pref)
				list.performItemClick(null, i, i);
		// Idling runs the work the click posted, such as showing the preference's dialog, before
		// the caller looks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the field's dialog, types the text and presses OK. */
	static void type(ListView list, EditTextPreference pref, String text) {
		click(list, pref);
		// This relies on the click having shown this preference's dialog, because the positive
		// button is taken from whatever dialog was shown last.
		pref.getEditText().setText(text);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the change listener run and any toast appear before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loginIdCheckedThenSavedEncryptedWithLicenceSummary() {
		PrefsActivity a = open();
		EditTextPreference id = (EditTextPreference) a.findPreference("emp_id_X");
		// With no flags saved, neither the open-time screen nor same_pwd is added; the last test
		// shows open_time_category appearing once flag slot 1 is set.
		assertNull(a.findPreference("open_time_category"));
		assertNull(a.findPreference("same_pwd"));

		// An uppercase U with only five digits is refused: a toast gives the expected form and
		// neither store receives the key.
		type(a.getListView(), id, "U12345");
		assertEquals("Invalid CCS Login ID.\nExpected U + 6-digits.", ShadowToast.getTextOfLatestToast());
		assertEquals("", SecurePrefs.getInstance().get("emp_id_X"));
		assertFalse(prefs.contains("emp_id_X"));

		// A lowercase u with six digits is accepted, so the check does not insist on an uppercase
		// letter.
		type(a.getListView(), id, "u123456");
		assertEquals("u123456", SecurePrefs.getInstance().get("emp_id_X"));
		// The default argument equals the typed id, so an absent key fails this check just as a
		// plain-text copy would; only an encrypted value passes.
		assertNotEquals("u123456", prefs.getString("emp_id_X", "u123456"));
		assertEquals("Licensed to: u123456", id.getSummary());
		// Saving a valid id also sets clearScheduleOnEmpIdMod to 1.
		assertEquals(1, prefs.getInt("clearScheduleOnEmpIdMod", 0));

		// Reopened: the field shows the plain id; flag slot 5 masks the summary.
		prefs.edit().putString("flags", ".....X").commit();
		// The flags are read when the activity opens, so the mask shows only in the new instance:
		// the field holds the decrypted id, and the summary shows seven asterisks for the
		// seven-character id.
		a = open();
		assertEquals("u123456", ((EditTextPreference) a.findPreference("emp_id_X")).getText());
		assertEquals("Licensed to: *******", a.findPreference("emp_id_X").getSummary());
	}

	@Test
	public void passwordsSavedEncrypted() {
		PrefsActivity a = open();
		type(a.getListView(), (EditTextPreference) a.findPreference("co_pwd_X"), TestSupport.PASSWORD);
		type(a.getListView(), (EditTextPreference) a.findPreference("ccs_pwd_X"), "ccs pwd");
		// Both password fields follow the login id's path: SecurePrefs returns the typed text,
		// while the raw preference differs from it (the typed text is the default, so an absent
		// key fails too).
		assertEquals(TestSupport.PASSWORD, SecurePrefs.getInstance().get("co_pwd_X"));
		assertEquals("ccs pwd", SecurePrefs.getInstance().get("ccs_pwd_X"));
		assertNotEquals(TestSupport.PASSWORD, prefs.getString("co_pwd_X", TestSupport.PASSWORD));
		assertNotEquals("ccs pwd", prefs.getString("ccs_pwd_X", "ccs pwd"));
	}

	@Test
	public void authorizationAsksAndNoUnticks() {
		PrefsActivity a = open();
		CheckBoxPreference box = (CheckBoxPreference) a.findPreference("download_override_msgs");
		// The click ticks the box and then asks in a dialog; the box stays ticked while the dialog
		// is open.
		click(a.getListView(), box);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("CCS Login Authorization", shadowOf(dialog).getTitle().toString());
		assertTrue(box.isChecked());
		// The negative button unticks it and writes false, which is checked with a true default so
		// that an absent key would fail.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(box.isChecked());
		assertFalse(prefs.getBoolean("download_override_msgs", true));
	}

	@Test
	public void exportNotesPutsNotesOnClipboard() {
		// Only keys under notes. are exported, with the prefix removed and the value left
		// URL-encoded as saved; END follows right after the SFO line, so the unrelated key other
		// must not appear.
		prefs.edit().putString("notes.SFO", "Gate%20A").putString("other", "x").commit();
		PrefsActivity a = open();
		CheckBoxPreference box = (CheckBoxPreference) a.findPreference("export_notes");
		click(a.getListView(), box);
		String clip = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
			.getItemAt(0).getText().toString();
		assertTrue(clip, clip.startsWith("*** START:\nSFO=Gate%20A\n*** END:"));
		// The box acts as a one-shot button: after copying, it is left unticked.
		assertFalse(box.isChecked());
	}

	@Test
	public void openTimeSettingsBehindTheCheckRefuseBadValues() {
		// Flag slot 1 brings in the open-time screen, and base is not shown; to_date is saved
		// beforehand so the from_date check below has an end to compare with.
		prefs.edit().putString("flags", ".X").putString("to_date", "20250110").commit();
		PrefsActivity a = open();
		assertNull(a.findPreference("base"));
		PreferenceScreen ot = (PreferenceScreen) a.findPreference("open_time_category");
		// The nested PreferenceScreen shows its own dialog with its own ListView, and its fields
		// must be clicked through that list, because click only finds rows in the list it is
		// given.
		click(a.getListView(), ot);
		ListView list = (ListView) ot.getDialog().findViewById(android.R.id.list);

		EditTextPreference min = (EditTextPreference) a.findPreference("min_days");
		EditTextPreference max = (EditTextPreference) a.findPreference("max_days");
		// Zero is refused with a toast and nothing is written.
		type(list, min, "0");
		assertEquals("Invalid days - 1 or more please.", ShadowToast.getTextOfLatestToast());
		type(list, max, "3");
		// With max already saved as 3, a min of 5 is refused because min may not exceed max.
		type(list, min, "5");
		assertEquals("Min days cannot be greater than max days.", ShadowToast.getTextOfLatestToast());
		// A non-number is refused as well; afterwards max still holds 3, min was never saved, and
		// max's summary shows its saved value.
		type(list, max, "x");
		assertEquals("Enter number of days.", ShadowToast.getTextOfLatestToast());
		assertEquals("3", prefs.getString("max_days", ""));
		assertEquals("", prefs.getString("min_days", ""));
		assertEquals("Current value: 3", max.getSummary());

		// The summary turns the saved yyyyMMdd value into a month-name date.
		assertEquals("Current value: Jan 10, 2025", a.findPreference("to_date").getSummary());
		Preference from = a.findPreference("from_date");
		click(list, from);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(2025, 1, 1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Invalid date range.", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.contains("from_date"));
	}
}
