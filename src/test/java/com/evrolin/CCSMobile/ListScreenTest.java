/*
 * Checks the list screen that StartupActivity builds from a stored schedule: groups for trips,
 * calendar items and swaps, child rows for legs and layovers, and the dialogs, notes, hints and
 * meal screens reached from them. open stores a schedule under the schedule preference, builds the
 * activity and accepts the disclaimer, then keeps the list view and adapter for child and the
 * assertions. fetch posts the crew member's form fields through HttpRequester, so most tests use
 * the server's schedule rather than a hand-written one. shown finds a notice among Robolectric's
 * shown dialogs by the start of its text.
 */
package com.evrolin.CCSMobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrolin.CCSMobile.standin.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Hashtable;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ListScreenTest {
	/**
	 * Set by open. tripTappedInCalendar builds its activity itself and leaves lv and ad unset.
	 */
	SharedPreferences prefs;
	StartupActivity a;
	ExpandableListView lv;
	ExpandableListAdapter ad;

	@Before
	public void setUp() {
		TestSupport.reset();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** The crew member's schedule as the schedule server sends it (the contract's form fields). */
	String fetch() throws Exception {
		Hashtable<String, String> p = new Hashtable<String, String>();
		// Flattened name and value pairs: the loop puts f[i] as the key and f[i + 1] as the value.
		// Unused fields go as empty strings, since a Hashtable takes no null values.
		String[] f = { "emp_id", TestSupport.CREW_ID, "pwd1", TestSupport.PASSWORD, "pwd2", "", "type", "schedule", "from", "", "to", "" };
		for (int i = 0; i < f.length; i += 2)
			p.put(f[i], f[i + 1]);
		// Posts the encoded form and returns the page, which tests store or parse as the schedule
		// text.
		return HttpRequester.postPage("https://www.bravo.example/max/retrieveSchedule", Utils.encodePostParams(p), null, RuntimeEnvironment.getApplication());
	}

	/** The list screen as the app starts it in list view, the disclaimer accepted. */
	void open(String schedule) {
		// Stored before the activity is built, so its first load reads this schedule.
		prefs.edit().putString("schedule", schedule).commit();
		a = Robolectric.buildActivity(StartupActivity.class).setup().get();
		// After setup the latest alert dialog is the disclaimer, and ok accepts it.
		ok(ShadowAlertDialog.getLatestAlertDialog());
		lv = a.getExpandableListView();
		ad = a.getExpandableListAdapter();
	}

	static void ok(Dialog d) {
		((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	View child(int g, int c) {
		// Renders child c of group g without a recycled view; the group does not need to be
		// expanded.
		return ad.getChildView(g, c, false, null, lv);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The showing dialog whose text starts so, or null. */
	static Dialog shown(String start) {
		// Only showing dialogs that have an R.id.text view are compared, so a dismissed notice or
		// a dialog with another layout is skipped.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(R.id.text) != null && text(d.getWindow().getDecorView(), R.id.text).startsWith(start))
				return d;
		return null;
	}

	@Test
	public void showsTripsLegsAndCalendarItem() throws Exception {
		// A calendar item line dated five days ahead, with icon i and an L1 prefixed cal:. Stored
		// under cal_items3, it appears as its own group among the trips.
		String gym = ";date=" + TripParserTest.day(5) + ";icon=i;L3=;L1=cal:Gym (1d);L2=";
		prefs.edit().putString("cal_items3", gym).commit();
		open(fetch());

		// trips 4123 (from two days ago), 4210, the calendar item, swap 4377
		assertEquals(4, ad.getGroupCount());
		View g = ad.getGroupView(0, false, null, lv);
		assertEquals("Trip 4123", text(g, R.id.main_parent_text1));
		// Only the calendar item's group shows image3, the delete button that
		// calendarItemIsDeleted clicks.
		assertEquals(View.GONE, g.findViewById(R.id.main_parent_image3).getVisibility());
		g = ad.getGroupView(2, false, null, lv);
		assertEquals("Gym (1d)", text(g, R.id.main_parent_text1));
		assertEquals(View.VISIBLE, g.findViewById(R.id.main_parent_image3).getVisibility());
		assertEquals("SWAP_P", ((Map) ad.getGroup(3)).get("PAIRING_TYPE"));

		// a leg two days ago is dimmed, today's is not; the divider after a short sit is red
		View leg = child(0, 0);
		assertEquals("SFO-LAX", text(leg, R.id.main_child_text2));
		// Colors compare as ARGB ints and differ only in alpha: a0 for the leg two days back, ff
		// for today's leg at child 6.
		assertEquals(0xa0ffffff, ((TextView) leg.findViewById(R.id.main_child_text2)).getCurrentTextColor());
		assertEquals(0xffffffff, ((TextView) child(0, 6).findViewById(R.id.main_child_text2)).getCurrentTextColor());
		// The short sit shows as a divider taller than 2 pixels.
		assertTrue(leg.findViewById(R.id.child_divider).getLayoutParams().height > 2);
		// layover row and deadhead leg
		View lay = child(0, 2);
		assertEquals("Layover DEN", text(lay, R.id.main_child_text1));
		assertEquals(View.GONE, lay.findViewById(R.id.flight_status_button).getVisibility());
		View dh = child(1, 0);
		assertEquals("AA", text(dh, R.id.main_child_text6));
		// The deadhead leg's carrier text is yellow, and unlike the layover row it keeps the
		// flight status button.
		assertEquals(0xffffff00, ((TextView) dh.findViewById(R.id.main_child_text6)).getCurrentTextColor());
		assertEquals(View.VISIBLE, dh.findViewById(R.id.flight_status_button).getVisibility());

		// a layover row is one with OVRNGT: its block time and equipment stay hidden
		open(";date=" + TripParserTest.day(0) + ";L1=1\n;MAIN=Layover%20SEA;MAIN4=12%3A00;MAIN6=320;OVRNGT=x~H~Inn~555");
		assertEquals(View.GONE, child(0, 0).findViewById(R.id.main_child_text4).getVisibility());
		assertEquals(View.GONE, child(0, 0).findViewById(R.id.main_child_text6).getVisibility());
	}

	@Test
	public void tripTappedInCalendar() throws Exception {
		TripParser p = new TripParser(RuntimeEnvironment.getApplication());
		// Parses the fetched schedule directly to get a trip record. The intent's trip extra
		// limits the screen to that one trip, shown expanded.
		p.parseTrips(fetch(), true);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), StartupActivity.class).putExtra("trip", p.tripRecords.get(1));
		a = Robolectric.buildActivity(StartupActivity.class, i).setup().get();
		assertEquals(1, a.getExpandableListAdapter().getGroupCount());
		assertEquals("Trip 4210", ((Map) a.getExpandableListAdapter().getGroup(0)).get("MAIN"));
		assertTrue(a.getExpandableListView().isGroupExpanded(0));
	}

	@Test
	public void malformedScheduleIsClearedWithItsMeals() {
		// Seeds a meal entry and the key list that names it, so the test can check both are
		// removed along with the bad schedule.
		prefs.edit().putString("meal_x", "A/B|S1|A").putString("meal_keys2", "meal_y,meal_x").commit();
		open(";date=" + TripParserTest.day(0) + ";L1=1\nUA1 SFO LAX");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your schedule could not be read: line 2"));
		// The stored schedule is set to an empty string, not removed, and no groups are shown.
		assertEquals("", prefs.getString("schedule", null));
		assertFalse(prefs.contains("meal_x") || prefs.contains("meal_keys2"));
		assertEquals(0, ad.getGroupCount());

		// the next load finds the empty schedule and says so
		a.reloadSchedule(true);
		assertTrue(text(a.getWindow().getDecorView(), R.id.centerMessage).startsWith("No active trips found"));
	}

	@Test
	public void noticesAreAcknowledgedOrHidden() throws Exception {
		// Appends a notice line whose text and id are percent-encoded, %3B for ; and %3D for =.
		open(fetch() + "\n;notice=Memo%3Bid%3Dmemo1");
		Dialog memo = shown("Memo");
		// Ticking the memo's checkbox keeps it from showing again. The maintenance notice has no
		// checkbox, so it returns with every load.
		memo.findViewById(R.id.checkbox).performClick();
		ok(memo);
		AlertDialog ops = (AlertDialog) shown("Crew scheduling maintenance");
		assertEquals(View.GONE, ops.findViewById(R.id.checkbox).getVisibility());
		ok(ops);

		boolean displayed = false, acked = false;
		// Acknowledgements arrive in the background, so the loop polls StandIns.acks up to 100
		// times at 50 ms each, about five seconds, stopping once an OK for notice id 7 is seen.
		// displayed must also hold by then.
		for (int i = 0; i < 100 && !acked; i++) {
			Thread.sleep(50);
			for (Map<String, String> ack : StandIns.acks()) {
				displayed |= "7".equals(ack.get("id")) && ack.get("disp").startsWith("DISPLAY; ");
				acked |= "7".equals(ack.get("id")) && ack.get("ok").startsWith("OK; ");
			}
		}
		assertTrue(displayed && acked);

		// shown again with the schedule, except the one not to be shown again
		a.reloadSchedule(true);
		assertNull(shown("Memo"));
		assertNotNull(shown("Crew scheduling maintenance"));
	}

	@Test
	public void calendarItemIsDeleted() {
		String gym = ";date=" + TripParserTest.day(1) + ";icon=i;L3=;L1=cal:Gym (1d);L2=";
		prefs.edit().putString("cal_items3", gym).commit();
		// An empty schedule still lists the stored calendar item, so group 0 is that item, and its
		// image3 deletes it.
		open("");
		ad.getGroupView(0, false, null, lv).findViewById(R.id.main_parent_image3).performClick();
		assertEquals("Entry deleted!", ShadowToast.getTextOfLatestToast());
		// Deleting the only entry leaves cal_items3 as an empty string.
		assertEquals("", prefs.getString("cal_items3", null));
	}

	@Test
	public void airportNoteIsSavedAndMarked() throws Exception {
		open(fetch());
		assertEquals(View.GONE, child(0, 0).findViewById(R.id.main_child_note).getVisibility());
		lv.expandGroup(0);
		// A long click needs a flat list position, so the group is expanded first and the packed
		// child position is converted.
		int pos = lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, pos, 0);

		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		TextView note = d.findViewById(R.id.text);
		assertEquals("Press Edit button to create notes.", note.getText().toString());
		// The right button first enables the text and the middle button clears it. A second right
		// press saves the text under notes.SFO.
		note.setText("old");
		d.findViewById(R.id.right_button).performClick();
		assertTrue(note.isEnabled());
		d.findViewById(R.id.middle_button).performClick();
		assertEquals("", note.getText().toString());
		note.setText("Crew room B12");
		d.findViewById(R.id.right_button).performClick();

		assertEquals("Crew room B12", prefs.getString("notes.SFO", null));
		assertEquals("Note saved.", ShadowToast.getTextOfLatestToast());
		// Child 0, at SFO, now shows the note mark, while child 4 stays without it.
		assertEquals(View.VISIBLE, child(0, 0).findViewById(R.id.main_child_note).getVisibility());
		assertEquals(View.GONE, child(0, 4).findViewById(R.id.main_child_note).getVisibility());
	}

	@Test
	public void swapCommentsDialog() throws Exception {
		open(fetch());
		// The comments button itself shows in iCrew Max only; it runs this listener.
		new CommentClickListener((PairingListAdapter) ad, (Map) ad.getGroup(2)).onClick(null);
		View d = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
		assertTrue(text(d, R.id.swap_text).startsWith("Rot#: 4377 "));
		assertTrue(text(d, R.id.swap_text).contains("Contact: Phone or E-mail"));
		assertEquals("415-555-0134", text(d, R.id.swap_telephone));
	}

	@Test
	public void hintsShownOnce() throws Exception {
		open(fetch());
		// The first intent after open is the PNR hint. Its button stores hint_pnr true and
		// finishes HintActivity.
		Intent hint = shadowOf(a).getNextStartedActivity();
		assertEquals("hint_pnr", hint.getStringExtra("pref_name"));
		assertEquals(R.layout.pnr_hint, hint.getIntExtra("layout", 0));
		HintActivity h = Robolectric.buildActivity(HintActivity.class, hint).setup().get();
		h.findViewById(R.id.hint_button).performClick();
		assertTrue(prefs.getBoolean("hint_pnr", false) && h.isFinishing());

		// Reloading with hint_pnr already set starts the next hint, hint_div.
		a.reloadSchedule(false);
		assertEquals("hint_div", shadowOf(a).getNextStartedActivity().getStringExtra("pref_name"));
	}

	@Test
	public void mealChosenAndKept() throws Exception {
		// Both hints are marked seen, so the first started intent is the meal screen.
		prefs.edit().putBoolean("hint_pnr", true).putBoolean("hint_div", true).commit();
		open(fetch());
		View leg = child(0, 1);
		// The leg's meal codes are listed after a symbol character. describeMeals maps known
		// letters to names and keeps an unknown letter such as Q as it is.
		assertEquals("\uD83C\uDF74 Lunch, Dinner", text(leg, R.id.main_child_text7));
		assertEquals("Breakfast, Lunch, Q", Utils.describeMeals("BLQ"));
		leg.findViewById(R.id.meal_button).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();

		MealActivity m = Robolectric.buildActivity(MealActivity.class, intent).setup().get();
		ListView list = m.getListView();
		assertEquals("Lunch: choose from Chicken wrap/Pasta salad/Veggie bowl", list.getAdapter().getItem(0));
		// Tapping the lunch line opens a chooser, and item 1 picks the second option.
		list.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("Lunch: Pasta salad", m.getListView().getAdapter().getItem(0));

		// After a reload, a new MealActivity from the same intent still shows the choice, so the
		// choice is kept outside the activity; dinner is still open.
		a.reloadSchedule(false);
		m = Robolectric.buildActivity(MealActivity.class, intent).setup().get();
		assertEquals("Lunch: Pasta salad", m.getListView().getAdapter().getItem(0));
		assertEquals("Dinner: choose from Beef stew/Salmon/Mushroom risotto", m.getListView().getAdapter().getItem(1));
	}
}
