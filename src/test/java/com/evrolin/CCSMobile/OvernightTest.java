package com.evrolin.CCSMobile;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrolin.CCSMobile.standin.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OvernightTest {
	static final String DEN = "x~H~Westin Denver Airport~303-555-0140\nx~L~Mile High Shuttle~303-555-0199\nx~I~Van 30 min after arrival";
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	private OvernightListActivity list;

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.login(RuntimeEnvironment.getApplication());
	}

	private OvernightListActivity open(Intent intent) {
		return list = Robolectric.buildActivity(OvernightListActivity.class, intent).setup().get();
	}

	private View row(int i) {
		return list.getListAdapter().getView(i, null, list.getListView());
	}

	/**
	 * Reads which drawable resource an ImageView was set from, through the drawable's shadow.
	 */
	private int icon(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void layoverOpensItsListWithIconsAndAPhoneOpensTheDialer() throws Exception {
		StartupActivity a = FlightInfoTest.downloaded();
		// Finds the child whose CITY_ID contains DEN. Its group must be expanded to give it a flat
		// position to click.
		int[] at = FlightInfoTest.child(a, "CITY_ID", "DEN");
		ExpandableListView lv = a.getExpandableListView();
		lv.expandGroup(at[0]);
		lv.performItemClick(null, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(at[0], at[1])), 0);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals("DEN", intent.getStringExtra("CITY_ID"));
		assertEquals(DEN, intent.getStringExtra("OVRNGT"));

		open(intent);
		assertEquals("Layover DEN", list.getTitle().toString());
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < 4; i++)
			rows.append(((TextView) row(i).findViewById(R.id.line1)).getText()).append('|')
				.append(((TextView) row(i).findViewById(R.id.line2)).getText()).append(' ');
		assertEquals("Layover Review|By iCrew Hotels app Westin Denver Airport|303-555-0140 Mile High Shuttle|303-555-0199 "
				+ "Van 30 min after arrival| ", rows.toString());
		assertEquals(R.drawable.review, icon(row(0), R.id.icon));
		assertEquals(R.drawable.hotel, icon(row(1), R.id.icon));
		assertEquals(R.drawable.car, icon(row(2), R.id.icon));
		assertEquals(R.drawable.info, icon(row(3), R.id.icon));
		// Only the hotel row shows icon2, the note button.
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.icon2).getVisibility());
		assertEquals(View.GONE, row(2).findViewById(R.id.icon2).getVisibility());

		list.getListView().performItemClick(null, 2, 2);
		Intent dial = shadowOf(list).getNextStartedActivity();
		// Tapping the L row dials its phone, while tapping the info row starts nothing.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:303-555-0199", dial.getDataString());
		list.getListView().performItemClick(null, 3, 3);
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void hotelNoteIsSavedOnlineAndItsIconChanges() throws Exception {
		String key = "DEN|Westin Denver Airport";
		// An old note is stored under notes.CITY hotel name. The dialog shows it, and saving moves
		// the note to a notes2 key and removes the old one.
		prefs.edit().putString("notes.DEN Westin Denver Airport", "old note").commit();
		open(new Intent().putExtra("OVRNGT", DEN).putExtra("CITY_ID", "DEN"));
		row(1).findViewById(R.id.icon2).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText text = (EditText) dialog.findViewById(R.id.text);
		assertEquals("old note", text.getText().toString());
		// The first right press enables editing, and the second, after new text is set, saves.
		dialog.findViewById(R.id.right_button).performClick();
		text.setText("Quiet rooms: 5th floor");
		dialog.findViewById(R.id.right_button).performClick();
		// Saving posts the note online, so the test waits for the toast before reading
		// StandIns.notes.
		ControllerTest.waitFor(() -> "Note saved.".equals(ShadowToast.getTextOfLatestToast()));

		Map<String, String> note = StandIns.notes().get(StandIns.notes().size() - 1);
		// The posted note carries the employee id, the key CITY|hotel name and type 2. data is
		// URL-encoded, and the same encoded text is kept locally under notes2.<key>.LN.A.
		assertEquals("UU123456 " + key + " 2", note.get("emp_id") + " " + note.get("key") + " " + note.get("type"));
		assertEquals("Quiet rooms: 5th floor", java.net.URLDecoder.decode(note.get("data"), "UTF-8"));
		assertEquals(note.get("data"), prefs.getString("notes2." + key + ".LN.A", null));
		assertNull(prefs.getString("notes.DEN Westin Denver Airport", null));
		// After saving, the row's note button switches to note2_button.
		assertEquals(R.drawable.note2_button, icon(row(1), R.id.icon2));
	}

	@Test
	public void reviewRowLoadsTheHotelPageInWebActivity() {
		open(new Intent().putExtra("OVRNGT", DEN).putExtra("CITY_ID", "DEN"));
		list.getListView().performItemClick(null, 0, 0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		// The hotel name is form-encoded in the review URL, with spaces becoming +.
		String url = "http://www.crewhub.example/max/hotel2idx?co=RU&id=DEN&hotel=Westin+Denver+Airport";
		assertEquals(url, intent.getStringExtra("URL"));
		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		assertEquals(url, shadowOf(web.webView).getLastLoadedUrl());
	}

	@Test
	public void webActivityTellsHtmlFromAnAddressWithoutAType() {
		// Each case passes a whole HTML document as the URL extra. Text starting with a doctype,
		// in either letter case, is loaded as data with its own base URL rather than as an
		// address.
		String[][] cases = {{"<!DOCTYPE html>\n<html><body>ok</body></html>", "https://mobile.united.com/"},
			{"<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\"><HTML></HTML>", "http://aviationweather.gov/"}};
		for (String[] c : cases) {
			WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("URL", c[0])).setup().get();
			ShadowWebView.LoadDataWithBaseURL page = shadowOf(web.webView).getLastLoadDataWithBaseURL();
			assertEquals(c[1], page.baseUrl);
			assertEquals(c[0], page.data);
		}
	}
}
