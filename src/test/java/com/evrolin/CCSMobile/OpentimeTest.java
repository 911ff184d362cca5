/*
 * Tests the open-time feature. Its menu item shows only when the flags preference has X at index
 * 1. The menu path runs a notice, then a download dialog with two date pickers, a base and a
 * password; it stores the result under opentime and opens a calendar or list screen. The list
 * screen keeps per-trip flags and the base in the flags23 preference as |key=value| entries, which
 * the tests seed and read back directly. day and pick count days from today, so the picked range
 * always lies ahead.
 */
package com.evrolin.CCSMobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static com.evrolin.CCSMobile.ControllerTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Open time, started behind the licence check: the test saves flag slot 1 itself. */
@RunWith(RobolectricTestRunner.class)
public class OpentimeTest {
	SharedPreferences prefs;

	@Before
	public void setUp() {
		TestSupport.reset();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		TestSupport.login(RuntimeEnvironment.getApplication());
		quiet();
		prefs.edit().putBoolean("downloadConsent", true).commit();
	}

	/**
	 * Today plus n days as yyyyMMdd, the form in which from_date and to_date are stored and
	 * compared.
	 */
	static String day(int n) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, n);
		return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
	}

	static void pick(AlertDialog d, int button, int days) {
		// Clicking the date field opens a DatePickerDialog. Calendar.MONTH is 0-based, as
		// updateDate expects, so the month passes through unchanged before the positive button
		// confirms it.
		d.findViewById(button).performClick();
		DatePickerDialog p = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		p.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		click((AlertDialog) p, DialogInterface.BUTTON_POSITIVE);
	}

	/** Menu Open time: notice, days 1 to 5 picked, base SFO; returns the screen it opens. */
	Intent openTime(Activity a) throws Exception {
		shadowOf(a).clickMenuItem(R.id.opentime);
		// Accepts the open-time notice first; the first test checks that this stores
		// ot.notice.acked2.
		click(dialog("Open time"), DialogInterface.BUTTON_POSITIVE);
		AlertDialog d = dialog("Download open time");
		pick(d, R.id.from_date, 1);
		pick(d, R.id.to_date, 5);
		((EditText) d.findViewById(R.id.base)).setText("SFO");
		((EditText) d.findViewById(R.id.password)).setText(TestSupport.PASSWORD);
		click(d, DialogInterface.BUTTON_POSITIVE);
		// The download completes asynchronously, so the dates and the started screen are read only
		// after opentime becomes non-empty.
		waitFor(() -> prefs.getString("opentime", "").length() > 0);
		assertEquals(day(1) + "|" + day(5), prefs.getString("from_date", "") + "|" + prefs.getString("to_date", ""));
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void hiddenWithoutLicenceAndOpensTheCalendarBehindIt() throws Exception {
		Activity a = start().get();
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onPrepareOptionsMenu(menu);
		// With no flags stored, the item stays hidden after onPrepareOptionsMenu.
		assertFalse(menu.findItem(R.id.opentime).isVisible());

		// onPrepareOptionsMenu must run again for the new flags to take effect.
		prefs.edit().putString("flags", ".X").commit();
		a.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.opentime).isVisible());
		Intent next = openTime(a);
		assertTrue(prefs.getBoolean("ot.notice.acked2", false));
		String ot = prefs.getString("opentime", "");
		// The + in the stored text is a form-encoded space.
		assertTrue(ot.contains("Trip+5101") && ot.contains("Trip+5102"));
		assertFalse(ot.contains("Trip+5103") || ot.contains("Trip+5104"));
		// With viewMode unset, the calendar screen opens; the next test sets viewMode false to get
		// the list instead.
		assertEquals(OpentimeCalendarActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("CCS Open-time SFO", Robolectric.buildActivity(OpentimeCalendarActivity.class, next).setup().get().getTitle());
	}

	@Test
	public void listShowsLegendColoursAndKeepsCycledFlags() throws Exception {
		// flags23 starts with an entry dated long past. After the legend it holds only the base,
		// so that entry is dropped.
		prefs.edit().putString("flags", ".X").putBoolean("viewMode", false).putString("flags23", "|20000101_1=1|").commit();
		Intent next = openTime(start().get());
		assertEquals(OpentimeActivity.class.getName(), next.getComponent().getClassName());
		OpentimeActivity ot = Robolectric.buildActivity(OpentimeActivity.class, next).setup().get();
		AlertDialog legend = dialog("Open-time legend");
		((CheckBox) legend.findViewById(R.id.checkbox)).setChecked(true);
		click(legend, DialogInterface.BUTTON_POSITIVE);
		assertTrue(prefs.getBoolean("ot_legend3", false));
		assertEquals("|base=SFO|", prefs.getString("flags23", ""));

		PairingListAdapter adapter = (PairingListAdapter) ot.getExpandableListAdapter();
		assertEquals(2, adapter.getGroupCount());
		View adv = adapter.getGroupView(0, false, null, ot.getExpandableListView());
		// The two groups are told apart by their ColorDrawable background colors.
		assertEquals(Color.rgb(96, 0, 96), ((ColorDrawable) adv.getBackground()).getColor());
		View res = adapter.getGroupView(1, false, null, ot.getExpandableListView());
		assertEquals(Color.rgb(96, 0, 0), ((ColorDrawable) res.getBackground()).getColor());

		String key = day(1) + "_5101";
		StringBuilder seen = new StringBuilder();
		// Each press of the flag button advances the trip's value. Starting without an entry, four
		// presses record 1, 2, 0, 1, so values cycle 0 to 2.
		for (int i = 0; i < 4; i++) {
			adv.findViewById(R.id.main_parent_image2).performClick();
			String flags = prefs.getString("flags23", "");
			// indexOf(key) + key.length() + 1 skips the key and the = to reach the single-digit
			// value.
			seen.append(flags.charAt(flags.indexOf(key) + key.length() + 1));
		}
		assertEquals("1201", seen.toString());

		ShadowDialog.reset();
		// A second OpentimeActivity is built without an intent. Once the legend has been
		// acknowledged it is not shown again, the trip's value 1 is kept, and base stays last.
		Robolectric.buildActivity(OpentimeActivity.class).setup();
		assertNull(dialog("Open-time legend"));
		assertEquals("|" + key + "=1|base=SFO|", prefs.getString("flags23", ""));
	}

	@Test
	public void flagRulesKeepTheirOffsets() throws Exception {
		prefs.edit().putBoolean("ot_legend3", true).putString("base", "")
			.putString("opentime", ";date=20990101;KEY=20990101_7;L1=A\n;date=20990102;KEY=20990102_77;L1=B").commit();
		OpentimeActivity ot = Robolectric.buildActivity(OpentimeActivity.class).setup().get();
		assertEquals("|base=|", prefs.getString("flags23", ""));
		PairingListAdapter adapter = (PairingListAdapter) ot.getExpandableListAdapter();

		prefs.edit().putString("flags23", "|XB=2|B=1|").commit();
		// flagIcon with true advances a key. It finds |B= and not the B inside |XB=, so XB keeps 2
		// while B goes from 1 to 2, and a missing C is appended as C=1.
		adapter.flagIcon("B", true);
		assertEquals("|XB=2|B=2|", prefs.getString("flags23", ""));
		// With false it only reads: XB at 2 gives the green flag icon.
		assertEquals(R.drawable.button_flag_green, shadowOf(adapter.flagIcon("XB", false)).getCreatedFromResId());
		adapter.flagIcon("C", true);
		assertEquals("|XB=2|B=2|C=1|", prefs.getString("flags23", ""));

		BaseFlagStore store = new BaseFlagStore(ot);
		prefs.edit().putString("flags23", "|20990101_7=1|base=SFO|").commit();
		// getBaseLabel reads base from flags23 with a leading space, and gives ??? when there is
		// no base entry.
		assertEquals(" SFO", store.getBaseLabel(false));
		prefs.edit().putString("flags23", "|").commit();
		assertEquals(" ???", store.getBaseLabel(false));

		prefs.edit().putString("flags23", "|X20990101_7=3|20990101_7=3|").commit();
		// Expanding group 0 sets its key from 3 to 0 and leaves the X-prefixed key alone. A key at
		// 1 keeps its value, and a group with no entry gets key=0 appended.
		ot.onGroupExpand(0);
		assertEquals("|X20990101_7=3|20990101_7=0|", prefs.getString("flags23", ""));
		prefs.edit().putString("flags23", "|20990101_7=1|").commit();
		ot.onGroupExpand(0);
		ot.onGroupExpand(1);
		assertEquals("|20990101_7=1|20990102_77=0|", prefs.getString("flags23", ""));
	}
}
