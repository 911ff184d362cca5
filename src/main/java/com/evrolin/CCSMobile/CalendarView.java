/*
 * Turns the downloaded schedule, and optionally open time, into a week grid of trip bars.
 * setSchedule parses both texts and keeps three lists indexed by Trip.slot: each trip's group map,
 * its child maps and its raw record. It then calls layoutTrips, which gives every trip its rows,
 * start column and lane and sizes the grid. onDraw and onTouchEvent read only that stored layout,
 * and markTouchTime arms the next tap to open the add-entry dialog instead of a trip.
 */
package com.evrolin.CCSMobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Calendar of the schedule: weeks in rows from the current week, weekdays in columns (Sunday
 * first), each trip a bar in its lane. A trip that crosses the end of a week is drawn as one bar
 * per week row. Trips parsed from open time follow the schedule's trips in the list.
 */
public class CalendarView extends View
{
	/**
	 * Shared with ScheduleController; trip dates are parsed with it, and onDraw compares formatted
	 * days with it to find today.
	 */
	static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

	TripList trips = new TripList();
	// Indexed by Trip.slot: the group map, its child maps and its raw records.
	List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
	List<List<Map<String, String>>> extras = new ArrayList<List<Map<String, String>>>();
	List<String> records = new ArrayList<String>();
	// Slots from here on are open time.
	int scheduleCount;
	/**
	 * Makes refreshSchedule reload open time only when the last setSchedule was given it.
	 */
	boolean showsOpentime;

	/**
	 * Holds today until layoutTrips moves it back to that week's Sunday.
	 */
	Date firstDay = getToday().getTime();
	/**
	 * Number of grid rows; layoutTrips raises it above 5 to reach the last row any trip touches.
	 */
	int weeks = 5;
	/**
	 * Per row, the number of lanes its trips use; a row's bar height is its free height divided by
	 * this, so rows with more overlapping trips get thinner bars.
	 */
	int[] rowLanes = new int[weeks];
	/**
	 * Milliseconds of the last markTouchTime, or 0 once a tap has used it.
	 */
	long touchTime;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CalendarView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Today at 00:00.
	 */
	static Calendar getToday()
	{
		Calendar c = Calendar.getInstance();
		// Clearing the time fields makes the result line up with trip dates parsed from yyyyMMdd,
		// which also fall at 00:00.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/**
	 * Whole days between two midnights, rounded so a daylight-saving change does not lose a day:
	 * 23 hours gives 0.96, which rounds to 1. The result is negative when to is before from.
	 */
	private static int daysBetween(Date from, Date to)
	{
		return (int) Math.round((to.getTime() - from.getTime()) / 86400000d);
	}

	/**
	 * Parses the schedule (with the user's calendar items) and, when opentime is not null, the open
	 * time; lays the trips out and redraws. Returns the notices of the open time when given, else
	 * those of the schedule.
	 */
	String setSchedule(String schedule, String opentime) throws ScheduleException
	{
		// The new state is built in locals and swapped in only after both parses succeed, so a
		// ScheduleException leaves the trips already drawn in place.
		TripList list = new TripList();
		List<Map<String, String>> newGroups = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> newExtras = new ArrayList<List<Map<String, String>>>();
		List<String> newRecords = new ArrayList<String>();

		TripParser parser = new TripParser(getContext());
		String notices = parser.parseTrips(schedule, true);
		addTrips(parser, list, newGroups, newExtras, newRecords);
		// Taken before open time is added, so slots below count are schedule trips and the rest
		// are open time; color() relies on this split.
		int count = list.size();
		// As in the list, "newbie" is cleared once a trip has loaded.
		if (count > 0)
			PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("newbie", false).commit();
		// When opentime is given, its notices replace those of the schedule as the return value.
		if (opentime != null) {
			parser = new TripParser(getContext());
			notices = parser.parseTrips(opentime, false);
			addTrips(parser, list, newGroups, newExtras, newRecords);
		}

		trips = list;
		groups = newGroups;
		extras = newExtras;
		records = newRecords;
		scheduleCount = count;
		showsOpentime = opentime != null;
		layoutTrips();
		invalidate();
		return notices;
	}

	/**
	 * Builds a Trip from each parsed group and appends the group, its child maps and its record to
	 * the three lists at the same index, which becomes the trip's slot. parser.trips,
	 * parser.extras and parser.tripRecords are read at the same i, so they must be the same
	 * length.
	 */
	private void addTrips(TripParser parser, TripList list, List<Map<String, String>> newGroups,
			List<List<Map<String, String>>> newExtras, List<String> newRecords) throws ScheduleException
	{
		for (int i = 0; i < parser.trips.size(); i++) {
			Map<String, String> group = parser.trips.get(i);
			Trip trip = new Trip();
			// A group without L1 gets an empty code and title.
			trip.code = group.get("L1") != null ? group.get("L1") : "";
			trip.title = trip.code;
			trip.dayCount = TripParser.spanDays(trip.code);
			// The span's "(Nd)" is left off the bar's label.
			if (trip.code.matches(TripParser.SPAN))
				trip.title = trip.code.substring(0, trip.code.lastIndexOf('(')).trim();
			trip.notes.append(group.get("L2") != null ? group.get("L2") : "").append('\n')
				.append(group.get("L3") != null ? group.get("L3") : "");
			// Any other or missing PAIRING_TYPE leaves trip.type as it was.
			String type = group.get("PAIRING_TYPE");
			if ("ADV".equals(type)) {
				trip.type = OpenTimeType.OT_TYPE_ADV;
			} else if ("RES".equals(type)) {
				trip.type = OpenTimeType.OT_TYPE_RES;
			}
			try {
				// "date" is the trip's first day as yyyyMMdd; an unparsable value stops the whole
				// load.
				trip.startDate = dateFormat.parse(group.get("date"));
			} catch (ParseException e) {
				throw new ScheduleException("Bad trip date " + group.get("date"));
			}
			// The slot equals the group's index in newGroups and keeps counting across both
			// parses.
			trip.slot = newGroups.size();
			newGroups.add(group);
			newExtras.add(parser.extras.get(i));
			newRecords.add(parser.tripRecords.get(i));
			list.addTrip(trip);
		}
	}

	/**
	 * Rows from the Sunday of the current week, at least five, more for the schedule's span. Each
	 * trip takes the lowest lane that no trip overlapping its days holds. Trips that ended before
	 * the first row get column -1 and are not drawn.
	 */
	void layoutTrips()
	{
		Calendar c = getToday();
		// Steps back to the week's Sunday: on a Wednesday DAY_OF_WEEK is 4 and SUNDAY is 1, so
		// three days are taken off.
		c.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
		firstDay = c.getTime();
		weeks = 5;
		List<Trip> placed = new ArrayList<Trip>();
		for (int i = 0; i < trips.size(); i++) {
			Trip t = (Trip) trips.get(i);
			// Example: a trip from day 10 to day 12 gets column 3 and rows 1 to 1. A trip from day
			// -2 to day 8 started before the grid, so it gets column 0 and rows 0 to 1.
			int first = daysBetween(firstDay, t.startDate);
			int last = daysBetween(firstDay, t.endDate);
			t.column = -1;
			if (last < 0)
				continue;
			t.column = first < 0 ? 0 : first % 7;
			t.firstRow = first < 0 ? 0 : first / 7;
			t.lastRow = last / 7;
			weeks = Math.max(weeks, t.lastRow + 1);
			t.lane = 0;
			// Repeats full passes over the placed trips, because raising the lane can make it
			// clash with a trip already checked; it ends when one pass finds no clash. Example: A
			// in lane 0 covers days 2–4, so B on days 3–5 goes to lane 1, and C on days 5–6 misses
			// A and takes lane 0.
			for (boolean taken = true; taken; ) {
				taken = false;
				for (Trip o : placed) {
					// Both ends are inclusive, so trips that meet on the same day count as
					// overlapping.
					if (o.lane == t.lane && !o.endDate.before(t.startDate) && !t.endDate.before(o.startDate)) {
						t.lane++;
						taken = true;
					}
				}
			}
			placed.add(t);
		}
		// Trips with column -1 were never placed, so they add no lanes.
		rowLanes = new int[weeks];
		for (Trip t : placed) {
			for (int row = t.firstRow; row <= t.lastRow; row++)
				rowLanes[row] = Math.max(rowLanes[row], t.lane + 1);
		}
	}

	/**
	 * Draws the stored schedule (and the stored open time when this view shows it) again.
	 */
	void refreshSchedule()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		try {
			// A load error shows as a toast and the previous layout stays.
			setSchedule(prefs.getString("schedule", ""), showsOpentime ? prefs.getString("opentime", "") : null);
		} catch (ScheduleException e) {
			Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The next tap on a day within 10 seconds opens the add-entry dialog for that day.
	 */
	void markTouchTime()
	{
		touchTime = System.currentTimeMillis();
	}

	private float sp(float size)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
	}

	private float headHeight()
	{
		return sp(18);
	}

	private float rowHeight()
	{
		// The height below the weekday header is shared evenly among the rows.
		return (getHeight() - headHeight()) / weeks;
	}

	private int color(Trip t)
	{
		// slot indexes groups, so trips and groups must come from the same setSchedule.
		Map<String, String> group = groups.get(t.slot);
		int rgb;
		// The order decides: calendar items first, then vacation, then schedule trips, then the
		// open-time types.
		if (group.get("CAL_ITEM") != null) {
			rgb = Color.rgb(200, 100, 0);
		} else if (t.isVacation(getContext())) {
			rgb = Color.rgb(0, 120, 0);
		} else if (t.slot < scheduleCount) {
			rgb = Color.rgb(0, 70, 160);
		} else if (t.type == OpenTimeType.OT_TYPE_ADV) {
			rgb = Color.rgb(96, 0, 96);
		} else if (t.type == OpenTimeType.OT_TYPE_RES) {
			rgb = Color.rgb(150, 0, 0);
		} else {
			rgb = Color.rgb(0, 110, 110);
		}
		// Past trips are dimmed as in the list.
		return group.get("PAST") != null ? (rgb & 0xffffff) | 0x90000000 : rgb;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float colW = getWidth() / 7f;
		float headH = headHeight();
		float rowH = rowHeight();
		float numH = sp(14);
		canvas.drawColor(Color.WHITE);

		paint.setTextSize(sp(12));
		paint.setColor(Color.DKGRAY);
		// getShortWeekdays is indexed by the Calendar day constants, with SUNDAY at 1, hence the
		// offset.
		String[] names = new DateFormatSymbols().getShortWeekdays();
		for (int col = 0; col < 7; col++)
			canvas.drawText(names[col + Calendar.SUNDAY], col * colW + sp(3), headH - sp(5), paint);

		Calendar c = Calendar.getInstance();
		c.setTime(firstDay);
		String today = dateFormat.format(getToday().getTime());
		SimpleDateFormat month = new SimpleDateFormat("MMM d");
		// Walks one day per cell from firstDay, row by row: cell i is row i/7 and column i%7.
		for (int i = 0; i < weeks * 7; i++) {
			float left = (i % 7) * colW, top = headH + (i / 7) * rowH;
			if (dateFormat.format(c.getTime()).equals(today)) {
				paint.setColor(Color.rgb(255, 240, 150));
				canvas.drawRect(left, top, left + colW, top + rowH, paint);
			}
			paint.setColor(Color.LTGRAY);
			canvas.drawLine(left, top, left + colW, top, paint);
			canvas.drawLine(left, top, left, top + rowH, paint);
			paint.setColor(Color.BLACK);
			paint.setTextSize(sp(11));
			// The first cell and each 1st of a month carry the month name; the other cells show
			// just the day.
			String label = i == 0 || c.get(Calendar.DAY_OF_MONTH) == 1 ? month.format(c.getTime())
					: String.valueOf(c.get(Calendar.DAY_OF_MONTH));
			canvas.drawText(label, left + sp(2), top + numH - sp(3), paint);
			c.add(Calendar.DAY_OF_MONTH, 1);
		}

		boolean layover = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("calview_layover", false);
		for (int i = 0; i < trips.size(); i++) {
			Trip t = (Trip) trips.get(i);
			if (t.column < 0)
				continue;
			// A trip that began before the grid is clamped to day 0, so its first segment starts
			// at column 0.
			int first = Math.max(daysBetween(firstDay, t.startDate), 0);
			int last = daysBetween(firstDay, t.endDate);
			for (int row = t.firstRow; row <= t.lastRow; row++) {
				// One segment per row: inner rows run Sunday to Saturday, while the first and last
				// rows start and end at the trip's own columns.
				int from = row == t.firstRow ? first % 7 : 0;
				int to = row == t.lastRow ? last % 7 : 6;
				// Bars share the row height below the day numbers. Example: rowH 100, numH 20 and
				// two lanes give 40 per bar, so lane 1 spans 61 to 99 below the row top.
				float barH = (rowH - numH) / rowLanes[row];
				RectF bar = new RectF(from * colW + 2, headH + row * rowH + numH + t.lane * barH + 1,
						(to + 1) * colW - 2, headH + row * rowH + numH + (t.lane + 1) * barH - 1);
				paint.setColor(color(t));
				canvas.drawRoundRect(bar, sp(3), sp(3), paint);

				canvas.save();
				// The clip keeps the title and notes inside a short bar.
				canvas.clipRect(bar);
				paint.setColor(Color.WHITE);
				paint.setTextSize(sp(12));
				paint.setFakeBoldText(true);
				float y = bar.top + sp(12);
				canvas.drawText(t.title, bar.left + sp(2), y, paint);
				paint.setFakeBoldText(false);
				paint.setTextSize(sp(10));
				// L2 and L3 where the bar has room for them.
				for (String line : t.notes.toString().split("\n")) {
					// Stops once the next line would pass the bar's bottom.
					if (y + sp(11) > bar.bottom)
						break;
					y += sp(11);
					canvas.drawText(line, bar.left + sp(2), y, paint);
				}
				canvas.restore();
			}
			if (layover) {
				// The n-th layover of the trip is the night after its n-th day: its city goes at the
				// top right of that day.
				paint.setColor(color(t));
				paint.setTextSize(sp(10));
				paint.setTextAlign(Paint.Align.RIGHT);
				// Counted from the trip's first day whether or not it is on the grid; days off the
				// grid advance the count but draw nothing.
				int day = daysBetween(firstDay, t.startDate);
				for (Map<String, String> child : extras.get(t.slot)) {
					// Only children with CITY_ID count as a layover night.
					if (child.get("CITY_ID") == null)
						continue;
					if (day >= 0 && day < weeks * 7)
						canvas.drawText(child.get("CITY_ID"), (day % 7 + 1) * colW - sp(3), headH + (day / 7) * rowH + numH - sp(3), paint);
					day++;
				}
				// The alignment is reset because the same paint draws the day labels and titles.
				paint.setTextAlign(Paint.Align.LEFT);
			}
		}
	}

	/**
	 * A tap after markTouchTime opens the add-entry dialog for the day tapped; otherwise a tap on
	 * a trip opens it in the list.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Every event is consumed so that the UP event arrives; only ACTION_UP acts.
		if (event.getAction() != MotionEvent.ACTION_UP)
			return true;
		float rowH = rowHeight();
		int col = (int) (event.getX() / (getWidth() / 7f));
		int row = (int) ((event.getY() - headHeight()) / rowH);
		// Taps on the weekday header or below the last row are ignored.
		if (event.getY() < headHeight() || row >= weeks || col > 6)
			return true;
		int day = row * 7 + col;

		// An armed tap is spent here, so the tap after it opens trips again.
		if (System.currentTimeMillis() - touchTime < 10000) {
			touchTime = 0;
			Calendar c = Calendar.getInstance();
			c.setTime(firstDay);
			c.add(Calendar.DAY_OF_MONTH, day);
			showAddDialog(c);
			return true;
		}

		// Offset below the day-number strip; a tap on the strip gives lane -1, which no trip has.
		float inRow = event.getY() - headHeight() - row * rowH - sp(14);
		// Math.max(…, 1) avoids dividing by zero in a row without trips.
		int lane = inRow < 0 ? -1 : (int) (inRow / ((rowH - sp(14)) / Math.max(rowLanes[row], 1)));
		for (int i = 0; i < trips.size(); i++) {
			Trip t = (Trip) trips.get(i);
			// The trip must hold this lane and cover the tapped day; the first match in list order
			// wins.
			if (t.column >= 0 && t.lane == lane && daysBetween(firstDay, t.startDate) <= day
					&& daysBetween(firstDay, t.endDate) >= day) {
				Intent intent = new Intent(getContext(), StartupActivity.class);
				// Hands the trip's raw record to StartupActivity.
				intent.putExtra("trip", records.get(t.slot));
				getContext().startActivity(intent);
				break;
			}
		}
		return true;
	}

	private void showAddDialog(Calendar day)
	{
		View layout = LayoutInflater.from(getContext()).inflate(R.layout.add_cal_item, null);
		EditText label = (EditText) layout.findViewById(R.id.cal_label);
		DatePicker picker = (DatePicker) layout.findViewById(R.id.cal_date);
		SeekBar seek = (SeekBar) layout.findViewById(R.id.cal_days);
		TextView daysLabel = (TextView) layout.findViewById(R.id.cal_days_label);

		// The picker starts on the tapped day.
		picker.init(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), new DateChangeListener(this));
		seek.setOnSeekBarChangeListener(new DaySeekListener(this, daysLabel));

		new AlertDialog.Builder(getContext())
			.setTitle("Add calendar entry")
			.setView(layout)
			.setPositiveButton("Add", new AddCalendarItemListener(this, label, picker, seek))
			.setNegativeButton("Cancel", new CancelDialogListener(this))
			.show();
	}
}
