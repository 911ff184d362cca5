/*
 * Robolectric tests of CalendarActivity and CalendarView. They check the layout fields each Trip
 * gets (column, first and last week row, lane) and the drawn pixels. They also cover adding and
 * deleting entries through the add menu, and handing a tapped trip to StartupActivity. Every date
 * comes from day(), relative to the Sunday that starts the current week, so an offset maps
 * straight to a cell: offset 10 is column 3 of row 1. setUp stores a fixed schedule, and tap turns
 * an offset and a height inside the row into touch coordinates.
 */
package com.evrolin.CCSMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarTest {
	private Context ctx;
	private SharedPreferences prefs;

	/** yyyyMMdd of the day offset days after the Sunday of this week (the calendar's first cell). */
	private static String day(int offset) {
		// On a Wednesday DAY_OF_WEEK is 4, so SUNDAY - 4 = -3 steps back to Sunday. Offset 5 then
		// lands on Friday.
		Calendar c = CalendarView.getToday();
		c.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK) + offset);
		return CalendarView.dateFormat.format(c.getTime());
	}

	// Trip 1234 Fri-Mon (crosses the week end), a vacation day on Saturday, trip 5678 next Tuesday.
	private static String schedule() {
		// "%284d%29" decodes to "(4d)", so 1234 runs Friday to Monday: column 5, rows 0 and 1. VAC
		// shares its Saturday and takes lane 1. 5678 at offset 9 is Tuesday of row 1.
		return ";date=" + day(5) + ";L1=1234+%284d%29;L2=SFO+0730;L3=LAX;DAYS=4;icon=4;MAIN=1234\n"
			+ ";MAIN=1234;MAIN2=SFO-LAX;MAIN5=0730-0915\n"
			+ ";OVRNGT=x~H~Airport+Inn~5551234;CITY_ID=LAX;LAYOVER=LAX\n"
			+ ";date=" + day(6) + ";L1=VAC;DAYS=1;MAIN=VAC\n"
			+ ";date=" + day(9) + ";L1=5678;L2=ORD;DAYS=1;MAIN=5678\n"
			+ ";MAIN=5678;MAIN2=SFO-ORD;MAIN5=0800-1000\n";
	}

	@Before
	public void setUp() {
		TestSupport.reset();
		ctx = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		prefs.edit().putString("schedule", schedule()).putBoolean("calview_layover", true).commit();
	}

	private ActivityController<CalendarActivity> start() {
		ActivityController<CalendarActivity> c = Robolectric.buildActivity(CalendarActivity.class).setup();
		// Idling runs what the activity posted during setup before the test reads the view.
		ShadowLooper.idleMainLooper();
		return c;
	}

	private static Trip trip(CalendarView v, String title) {
		// The first trip with that title wins, and a missing title fails the test.
		for (Object o : v.trips)
			if (((Trip) o).title.equals(title))
				return (Trip) o;
		throw new AssertionError("no trip " + title);
	}

	private float sp(float v) {
		// Converts sp to pixels at the active density, the unit of the header and lane offsets
		// that tap uses.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, ctx.getResources().getDisplayMetrics());
	}

	/** Taps the cell of day offset, dy pixels below the top of its row. */
	private void tap(CalendarView v, int offset, float dy) {
		// The centre of column offset % 7: offset 10 gives 3.5 of seven widths.
		float x = (offset % 7 + 0.5f) * v.getWidth() / 7f;
		// Below an sp(18) header, the rest of the height is shared evenly by v.weeks rows. offset
		// / 7 picks the row, and dy moves within it.
		float y = sp(18) + (offset / 7) * (v.getHeight() - sp(18)) / v.weeks + dy;
		// A down and an up at one point with no move make a tap.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	private static int count(Bitmap b, int color) {
		int n = 0;
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++)
				if (b.getPixel(x, y) == color)
					n++;
		return n;
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void calendarScreenDrawsStoredSchedule() throws Exception {
		CalendarView v = (CalendarView) start().get().findViewById(R.id.cal_view);
		Trip t1 = trip(v, "1234"), vac = trip(v, "VAC"), t2 = trip(v, "5678");
		assertEquals(4, t1.dayCount);
		assertEquals("5 0 1 0", t1.column + " " + t1.firstRow + " " + t1.lastRow + " " + t1.lane);
		assertEquals("6 0 0 1", vac.column + " " + vac.firstRow + " " + vac.lastRow + " " + vac.lane);
		assertEquals("2 1 1 0", t2.column + " " + t2.firstRow + " " + t2.lastRow + " " + t2.lane);

		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		// Lower bounds only: the two fill colours and white must each cover at least that many
		// pixels.
		assertTrue(count(b, Color.rgb(0, 70, 160)) > 1000);
		assertTrue(count(b, Color.rgb(0, 120, 0)) > 500);
		assertTrue(count(b, Color.WHITE) > 1000);
	}

	/** Opens the list of what is tapped in the cell of day offset, lane 0. */
	private StartupActivity open(CalendarActivity a, CalendarView v, int offset) {
		tap(v, offset, sp(14) + 3);
		// Robolectric records the started intent without launching it, so the list is built from
		// it here.
		return Robolectric.buildActivity(StartupActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
	}

	@Test
	public void firstRunDownloadsOnTheCalendarThenEntriesAndTripsOpenAsThemselves() throws Exception {
		TestSupport.login(ctx);
		prefs.edit().putString("schedule", "").putBoolean("downloadConsent", true).putString("releaseNotes", "3.1")
			.putInt("disclaimer2", Calendar.getInstance().get(Calendar.MONTH)).commit();
		CalendarActivity a = ControllerTest.<CalendarActivity>start().get();
		ControllerTest.download(a, prefs, TestSupport.PASSWORD);
		CalendarView v = (CalendarView) a.findViewById(R.id.cal_view);
		// The download must give trip 4123 over 3 days and 4210 over 2, and clear the newbie flag.
		assertEquals(3, trip(v, "4123").dayCount);
		assertEquals(2, trip(v, "4210").dayCount);
		assertFalse(prefs.getBoolean("newbie", true));

		// A 2-day entry on the free day 5 days on, its label typed with a '%'.
		int today = CalendarView.getToday().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		// today is today's column in row 0, so today + 5 is five days later.
		shadowOf(a).clickMenuItem(R.id.add);
		tap(v, today + 5, 2);
		AlertDialog d = ControllerTest.dialog("Add calendar entry");
		((EditText) d.findViewById(R.id.cal_label)).setText("Union dues 100% paid");
		((SeekBar) d.findViewById(R.id.cal_days)).setProgress(1);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// SeekBar progress 1 means 2 days. The '%' survives because stored calendar items are
		// parsed without URL-decoding.
		assertEquals(2, trip(v, "cal:Union dues 100% paid").dayCount);
		// Adding the entry leaves the downloaded schedule stored.
		assertTrue(prefs.getString("schedule", "").contains("Trip+4123"));

		// A tapped trip opens alone and expanded; the tapped entry reads its first day.
		StartupActivity list = open(a, v, today + 3);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertTrue(list.getExpandableListView().isGroupExpanded(0));
		// today + 6 is the entry's second day, yet MAIN2 must show its first day, today + 5.
		list = open(a, v, today + 6);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		Calendar first = CalendarView.getToday();
		first.add(Calendar.DAY_OF_MONTH, 5);
		assertEquals(new SimpleDateFormat("EEE dd MMM", Locale.US).format(first.getTime()),
			((Map<?, ?>) list.getExpandableListAdapter().getGroup(0)).get("MAIN2"));
	}

	@Test
	public void layoutSplitsTripsByWeekAndStacksOverlapsInLanes() throws Exception {
		CalendarView v = (CalendarView) start().get().findViewById(R.id.cal_view);
		// A spans offsets 3 to 12, rows 0 and 1. B and C both start at 4, D at 5. E starts at -2
		// for 4 days and ends at offset 1. F at 60 falls in row 8.
		v.setSchedule(";date=" + day(3) + ";L1=A+%2810d%29\n;date=" + day(4) + ";L1=B\n"
			+ ";date=" + day(4) + ";L1=C+%282d%29\n;date=" + day(5) + ";L1=D\n;date=" + day(-3) + ";L1=OLD\n"
			+ ";date=" + day(-2) + ";L1=E+%284d%29\n;date=" + day(60) + ";L1=F\n", null);
		Trip a = trip(v, "A"), b = trip(v, "B"), c = trip(v, "C"), d = trip(v, "D"), e = trip(v, "E");
		assertEquals("0 1 3", a.firstRow + " " + a.lastRow + " " + a.column);
		// E began last week: drawn from the first cell; OLD ended before this week: not drawn.
		assertEquals("0 0 0", e.firstRow + " " + e.lastRow + " " + e.column);
		assertEquals(-1, trip(v, "OLD").column);
		// D takes the lowest free lane: B's lane is free again on D's day.
		assertEquals("1 2 1", b.lane + " " + c.lane + " " + d.lane);
		// F at 60 / 7 = row 8 needs 9 weeks.
		assertEquals(9, v.weeks);
		// Row 0 stacks A, B and C in three lanes; row 1 holds only A's continuation.
		assertEquals(3, v.rowLanes[0]);
		assertEquals(1, v.rowLanes[1]);

		// Open time follows the schedule, typed by PAIRING_TYPE; its notices are returned.
		assertEquals("Open now", v.setSchedule(";date=" + day(1) + ";L1=S\n", ";notice=Open+now\n;date=" + day(2)
			+ ";L1=O1;PAIRING_TYPE=ADV\n;date=" + day(2) + ";L1=O2;PAIRING_TYPE=RES\n;date=" + day(3) + ";L1=O3;PAIRING_TYPE=SWAP_P\n"));
		// scheduleCount counts only the first text's trips. SWAP_P is typed OT_TYPE_OPEN.
		assertEquals("1 OT_TYPE_ADV OT_TYPE_RES OT_TYPE_OPEN", v.scheduleCount + " " + trip(v, "O1").type + " "
			+ trip(v, "O2").type + " " + trip(v, "O3").type);
	}

	@Test
	public void addMenuThenTapAddsEntryShownAtOnce() {
		ActivityController<CalendarActivity> c = start();
		CalendarActivity a = c.get();
		CalendarView v = (CalendarView) a.findViewById(R.id.cal_view);
		shadowOf(a).clickMenuItem(R.id.add);
		assertEquals(a.getString(R.string.add_cal_entry_toast), ShadowToast.getTextOfLatestToast());
		// Offset 10 is column 3 of row 1. The tap on a free day opens the add dialog.
		tap(v, 10, 2);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.cal_label)).setText("Gym");
		((SeekBar) d.findViewById(R.id.cal_days)).setProgress(2);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The stored record is unencoded, and its "(3d)" comes from progress 2, so the entry spans
		// 3 days within row 1.
		assertEquals(";date=" + day(10) + ";icon=i;L3=;L1=cal:Gym (3d);L2=", prefs.getString("cal_items3", ""));
		Trip gym = trip(v, "cal:Gym");
		assertEquals("3 3 1 1", gym.dayCount + " " + gym.column + " " + gym.firstRow + " " + gym.lastRow);

		// The add mode ends with that tap: the next tap on a free day opens nothing.
		tap(v, 11, 2);
		// The same dialog is still the latest, and no activity was started.
		assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(null, shadowOf(a).getNextStartedActivity());

		// An empty label is refused.
		shadowOf(a).clickMenuItem(R.id.add);
		tap(v, 12, 2);
		d = ShadowAlertDialog.getLatestAlertDialog();
		// OK on an untouched dialog leaves the label empty.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Failed! No label entered.", ShadowToast.getTextOfLatestToast());
		assertEquals(";date=" + day(10) + ";icon=i;L3=;L1=cal:Gym (3d);L2=", prefs.getString("cal_items3", ""));

		// Tapped, the entry opens in the list, where it is deleted; back on the calendar it is gone.
		tap(v, 10, sp(14) + 3);
		StartupActivity list = Robolectric.buildActivity(StartupActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		// Clicking main_parent_image3 on the entry's group view deletes it from cal_items3.
		list.getExpandableListAdapter().getGroupView(0, false, null, list.getExpandableListView())
			.findViewById(R.id.main_parent_image3).performClick();
		assertEquals("", prefs.getString("cal_items3", ""));
		// Pausing and resuming reloads the calendar, leaving the three stored trips.
		c.pause().resume();
		assertEquals(3, v.trips.size());
	}

	@Test
	public void tapOnTripOpensItInTheList() {
		CalendarActivity a = start().get();
		CalendarView v = (CalendarView) a.findViewById(R.id.cal_view);
		// Saturday's lane 0 holds 1234, whose span covers it, and VAC sits in lane 1, so the tap
		// picks 1234.
		tap(v, 6, sp(14) + 3);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(StartupActivity.class.getName(), i.getComponent().getClassName());
		String trip = i.getStringExtra("trip");
		// The extra carries the trip's raw lines with its legs and nothing from other trips.
		assertTrue(trip, trip.contains("1234") && trip.contains("SFO-LAX") && !trip.contains("5678") && !trip.contains("VAC"));
	}
}
