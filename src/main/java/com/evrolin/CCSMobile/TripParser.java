/*
 * Turns schedule text into three lists kept in step, one entry per trip in each (trips, extras and
 * tripRecords), and returns the notice text. parseTrips reads every line through parseRecord. Each
 * dated record opens a group, and the records after it are added to the newest group. It then
 * sorts the group indices by date and copies the groups out in that order. Stored calendar items
 * join as raw lines and are never URL-decoded. Meal preferences found along the way are committed
 * only after the whole text has been read, so a ScheduleException leaves preferences untouched.
 */
package com.evrolin.CCSMobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads schedule records, one ";key=value;key=value" line each with URL-encoded values. A record
 * with "date" starts a trip (a group), the records after it are its legs and rows (its children),
 * and a record with "notice" carries one notice line.
 */
class TripParser
{
	/**
	 * One decoded trip record per entry, in date order. parseTrips only appends, so a second call
	 * adds to the earlier results.
	 */
	List<Map<String, String>> trips = new ArrayList<Map<String, String>>();
	List<List<Map<String, String>>> extras = new ArrayList<List<Map<String, String>>>();
	/**
	 * The trimmed raw lines of each trip, joined with "\n": its own line first, then its legs.
	 */
	List<String> tripRecords = new ArrayList<String>();
	// Cleared for one trip handed over ("trip" extra): the calendar items join the stored schedule only.
	boolean joinCalendarItems = true;

	private final Context context;

	TripParser(Context context)
	{
		this.context = context;
	}

	// A trip's L1 ends in "(Nd)" when it spans N days.
	static final String SPAN = ".*\\(\\d+d\\)";

	/**
	 * The days a trip spans: N from a trailing "(Nd)" of its L1, else one.
	 */
	static int spanDays(String l1)
	{
		// "1234 (4d)" matches, and the digits between the last '(' and the closing "d)" give 4.
		// "1234" gives 1.
		return l1.matches(SPAN) ? Integer.parseInt(l1.substring(l1.lastIndexOf('(') + 1, l1.length() - 2)) : 1;
	}

	/**
	 * Decodes one record; the values are URL-decoded when decode is set. A line that is not a
	 * ";key=value" record throws IllegalArgumentException.
	 */
	static Map<String, String> parseRecord(String line, boolean decode)
	{
		if (!line.startsWith(";"))
			throw new IllegalArgumentException("it is not a schedule record");
		Map<String, String> record = new HashMap<String, String>();
		for (String pair : line.substring(1).split(";"))
		{
			// Only the first '=' splits, so "a=b=c" stores a -> "b=c". An eq below 1 rejects a
			// piece with no '=' or with an empty key, including the empty piece of ";;" or of a
			// lone ";".
			int eq = pair.indexOf('=');
			if (eq < 1)
				throw new IllegalArgumentException("\"" + pair + "\" has no value");
			try
			{
				// A repeated key keeps its last value. URLDecoder turns '+' into a space and "%28"
				// into '('. It throws IllegalArgumentException on a broken escape, which
				// parseTrips reports as a damaged line.
				record.put(pair.substring(0, eq), decode ? URLDecoder.decode(pair.substring(eq + 1), "UTF-8") : pair.substring(eq + 1));
			}
			catch (UnsupportedEncodingException e)
			{
				// UTF-8 is always supported, so this only maps the checked exception.
				throw new IllegalArgumentException(e.getMessage());
			}
		}
		return record;
	}

	/**
	 * Fills trips, extras and tripRecords, sorted by date, and returns the notice lines joined
	 * with "\n". The default layout marks the calendar items of "cal_items3" (read as stored) as
	 * groups with CAL_ITEM, and adds them to the data unless joinCalendarItems is cleared.
	 * Meal preferences that the records carry are written once and listed in "meal_keys2".
	 */
	String parseTrips(String data, boolean useDefaultLayout) throws ScheduleException
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		String mealKeys = prefs.getString("meal_keys2", "");
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		// Non-lenient parsing rejects a day 30 in February instead of rolling it into March.
		// yyyyMMdd text also sorts in date order, which the past checks and the final sort rely
		// on.
		format.setLenient(false);
		String today = format.format(new Date());
		String notices = "";

		// With the layout off the list is empty, so no line counts as a calendar item. An empty
		// stored value splits to one empty string, which the blank-line skip below ignores.
		List<String> calItems = Arrays.asList(useDefaultLayout ? prefs.getString("cal_items3", "").split("\n") : new String[0]);
		List<String> lines = new ArrayList<String>(Arrays.asList(data.split("\n")));
		// An item already in the data is not added twice. Items are still recognised below even
		// when joinCalendarItems is cleared.
		for (String item : calItems)
			if (joinCalendarItems && !lines.contains(item))
				lines.add(item);

		final List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> children = new ArrayList<List<Map<String, String>>>();
		List<StringBuilder> records = new ArrayList<StringBuilder>();
		for (int n = 0; n < lines.size(); n++)
		{
			String line = lines.get(n).trim();
			if (line.length() == 0)
				continue;
			Map<String, String> record;
			try
			{
				// Calendar items are stored unencoded, so decoding them would break a typed '%' or
				// '+'.
				record = parseRecord(line, !calItems.contains(line));
			}
			catch (IllegalArgumentException e)
			{
				// n + 1 is the 1-based position in lines: data lines first, appended calendar
				// items after.
				throw new ScheduleException("Your schedule could not be read: line " + (n + 1) + " is damaged (" + e.getMessage() + "). Please download it again.");
			}

			String date = record.get("date");
			// A record with both notice and date is taken as a notice.
			if (record.get("notice") != null)
			{
				notices += (notices.length() > 0 ? "\n" : "") + record.get("notice");
			}
			else if (date != null)
			{
				// The trip's last day comes from a trailing "(Nd)" of L1, else it is the first day.
				Calendar last = Calendar.getInstance();
				try
				{
					// The regex rejects signs, spaces and wrong lengths that parse could accept.
					// Throwing ParseException here reuses the error below.
					if (!date.matches("\\d{8}"))
						throw new ParseException(date, 0);
					last.setTime(format.parse(date));
				}
				catch (ParseException e)
				{
					throw new ScheduleException("Your schedule could not be read: a trip has the bad date \"" + date + "\". Please download it again.");
				}
				String l1 = record.get("L1") != null ? record.get("L1") : "";
				if (calItems.contains(line))
				{
					record.put("CAL_ITEM", line);
					// Only calendar items get MAIN and MAIN2: the label without "cal:", and the
					// first day, taken before last is moved.
					record.put("MAIN", l1.startsWith("cal:") ? l1.substring(4) : l1);
					record.put("MAIN2", new SimpleDateFormat("EEE dd MMM", Locale.US).format(last.getTime()));
				}
				// A trip with L1 "1234 (4d)" starting on a Friday ends on the Monday. It is past
				// only when that Monday is before today.
				last.add(Calendar.DAY_OF_MONTH, spanDays(l1) - 1);
				if (format.format(last.getTime()).compareTo(today) < 0)
					record.put("PAST", "1");
				groups.add(record);
				children.add(new ArrayList<Map<String, String>>());
				records.add(new StringBuilder(line));
			}
			else
			{
				// Without this check, a leg before the first trip would index an empty list.
				if (groups.isEmpty())
					throw new ScheduleException("Your schedule could not be read: line " + (n + 1) + " comes before any trip. Please download it again.");
				// A leg is past with its trip or when its STATUS date is before today.
				String status = record.get("STATUS");
				// STATUS is compared as text with today's yyyyMMdd.
				if (groups.get(groups.size() - 1).get("PAST") != null || (status != null && status.compareTo(today) < 0))
					record.put("PAST", "1");
				// "codes|key1,key2": each key the record carries is a meal preference.
				String meals = record.get("mealsAvail");
				if (meals != null && meals.indexOf('|') != -1)
				{
					// A key already in preferences is never overwritten. Each key written is added
					// to mealKeys so clearMealKeys2 can remove it.
					for (String key : meals.substring(meals.indexOf('|') + 1).split(","))
					{
						if (record.get(key) != null && !prefs.contains(key))
						{
							editor.putString(key, record.get(key));
							mealKeys += (mealKeys.length() > 0 ? "," : "") + key;
						}
					}
				}
				// Legs attach to the newest group in input order, before sorting, so a leg stays
				// with the dated line above it.
				children.get(children.size() - 1).add(record);
				records.get(records.size() - 1).append("\n").append(line);
			}
		}

		// Calendar items take their place among the trips by date; equal dates keep their order.
		Integer[] order = new Integer[groups.size()];
		for (int i = 0; i < order.length; i++)
			order[i] = i;
		// Sorting indices keeps groups, children and records aligned. Arrays.sort on objects is
		// stable, so data trips stay ahead of same-dated calendar items, which were appended last.
		Arrays.sort(order, new Comparator<Integer>()
		{
			public int compare(Integer a, Integer b)
			{
				return groups.get(a).get("date").compareTo(groups.get(b).get("date"));
			}
		});
		for (int i : order)
		{
			trips.add(groups.get(i));
			extras.add(children.get(i));
			tripRecords.add(records.get(i).toString());
		}

		// Reached only when the loop finished without throwing, so a failed parse writes nothing.
		editor.putString("meal_keys2", mealKeys);
		editor.commit();
		return notices;
	}
}
