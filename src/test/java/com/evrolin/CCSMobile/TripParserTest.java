/*
 * Checks how TripParser turns schedule text into trip groups, their child rows (extras) and their
 * raw records (tripRecords). Each line is a record of ;key=value pairs, and a record with date
 * opens a group that the following records without date join. Notice records are taken out and
 * returned. day builds yyyyMMdd strings relative to the current date, so the past checks hold on
 * any run. setUp resets the singletons and builds a fresh parser; the calendar and meal tests
 * first write to the default preferences that the parser reads.
 */
package com.evrolin.CCSMobile;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TripParserTest {
	SharedPreferences prefs;
	TripParser parser;

	static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
	}

	@Before
	public void setUp() {
		TestSupport.reset();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		parser = new TripParser(RuntimeEnvironment.getApplication());
	}

	@Test
	public void recordsNoticesAndPast() throws Exception {
		// trip1 is dated four days back with DAYS=1; trip2 started yesterday and has two legs and
		// a layover row; trip2 comes first in the input, so the checks below prove sorting by
		// date.
		String trip1 = ";date=" + day(-4) + ";L1=1234;MAIN=Trip%201234;DAYS=1\n;MAIN2=SFO-LAX;MAIN6=DH%3AUA";
		String trip2 = ";date=" + day(-1) + ";L1=5678%20(3d);PAIRING_TYPE=SWAP_P\n"
				+ ";MAIN2=LAX-SEA;STATUS=" + day(-1) + "%20UA1%20LAX%20SEA\n;OVRNGT=x~H~Inn~555;CITY_ID=SEA\n"
				+ ";MAIN2=SEA-SFO;STATUS=" + day(0) + "%20UA2%20SEA%20SFO";
		// Notice values are URL-decoded, so the %3B become semicolons inside the text rather than
		// field separators, and they are joined with newlines in input order; the blank line
		// between the trips adds no group.
		String notices = parser.parseTrips(";notice=Gate%20moved%3Bid%3Dack_7%3Btitle%3DOps\n" + trip2 + "\n\n"
				+ trip1 + "\n;notice=Second", true);

		assertEquals("Gate moved;id=ack_7;title=Ops\nSecond", notices);
		assertEquals(2, parser.trips.size());
		// sorted by date, each group with its own children and raw records
		assertEquals("Trip 1234", parser.trips.get(0).get("MAIN"));
		assertEquals("DH:UA", parser.extras.get(0).get(0).get("MAIN6"));
		// Raw records come back exactly as given and move with their groups when sorted.
		assertEquals(trip1, parser.tripRecords.get(0));
		assertEquals(trip2, parser.tripRecords.get(1));
		assertEquals("SWAP_P", parser.trips.get(1).get("PAIRING_TYPE"));
		assertEquals("SEA", parser.extras.get(1).get(1).get("CITY_ID"));
		// one-day trip four days ago is past with its legs; the 3-day trip from yesterday is not
		assertNotNull(parser.trips.get(0).get("PAST"));
		// trip1's leg carries no STATUS yet is past, as its trip is; in trip2 the two legs differ
		// only in the date at the start of STATUS.
		assertNotNull(parser.extras.get(0).get(0).get("PAST"));
		assertNull(parser.trips.get(1).get("PAST"));
		// a leg flown yesterday is past, today's leg and the layover row are not
		assertNotNull(parser.extras.get(1).get(0).get("PAST"));
		assertNull(parser.extras.get(1).get(1).get("PAST"));
		assertNull(parser.extras.get(1).get(2).get("PAST"));
		// Values are decoded after the record is split at semicolons, so an encoded %3B stays
		// inside L1, and a key with nothing after = gets an empty value.
		Map<String, String> rec = TripParser.parseRecord(";L1=a%3Bb;L2=", true);
		assertEquals("a;b", rec.get("L1"));
		assertEquals("", rec.get("L2"));
	}

	@Test
	public void malformedSchedules() {
		// Each input breaks one rule: a line not starting with ;, a non-digit in the date, a month
		// and day out of range, a child record before any date record, and a field without =. Each
		// must throw ScheduleException with the same opening words, and fail(data) names the input
		// that was wrongly accepted.
		String[] bad = { ";date=" + day(0) + "\nUA123 SFO LAX", ";date=2026x216", ";date=20261340",
				";MAIN=leg before trip\n;date=" + day(0), ";date=" + day(0) + ";L1" };
		for (String data : bad) {
			try {
				new TripParser(RuntimeEnvironment.getApplication()).parseTrips(data, true);
				fail(data);
			} catch (ScheduleException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("Your schedule could not be read"));
			}
		}
	}

	@Test
	public void calendarItemsAndKeys() throws Exception {
		String gym = ";date=" + day(1) + ";icon=i;L3=;L1=cal:Gym (3d);L2=";
		String old = ";date=" + day(-5) + ";icon=i;L3=;L1=cal:Old;L2=";
		// The saved calendar entries use the same record form; the parser drops the cal: prefix of
		// L1 to make MAIN.
		prefs.edit().putString("cal_items3", gym + "\n" + old).commit();
		String data = ";date=" + day(0) + ";L1=77;KEY=k77\n;date=" + day(2) + ";L1=88";

		parser.parseTrips(data, true);
		// Merged with the two downloaded trips and sorted by date: the old entry five days back
		// (past), trip 77 today, the gym entry tomorrow, trip 88 in two days.
		assertEquals(4, parser.trips.size());
		// CAL_ITEM holds the whole saved record, which also serves as its raw record.
		assertEquals(old, parser.trips.get(0).get("CAL_ITEM"));
		assertNotNull(parser.trips.get(0).get("PAST"));
		assertEquals("77", parser.trips.get(1).get("L1"));
		assertEquals(gym, parser.trips.get(2).get("CAL_ITEM"));
		assertEquals("Gym (3d)", parser.trips.get(2).get("MAIN"));
		assertEquals(gym, parser.tripRecords.get(2));
		assertNull(parser.trips.get(3).get("CAL_ITEM"));

		// one trip handed over: the other items stay out, an item handed over is itself
		TripParser single = new TripParser(RuntimeEnvironment.getApplication());
		// With joining off, the saved entries are not added; a calendar record passed in directly
		// is still marked as one.
		single.joinCalendarItems = false;
		single.parseTrips(gym, true);
		assertEquals(1, single.trips.size());
		assertEquals(gym, single.trips.get(0).get("CAL_ITEM"));

		// open time: no calendar items, KEY kept
		TripParser ot = new TripParser(RuntimeEnvironment.getApplication());
		// Open time (false) adds no saved calendar items at all and keeps KEY on the trip.
		ot.parseTrips(data, false);
		assertEquals(2, ot.trips.size());
		assertEquals("k77", ot.trips.get(0).get("KEY"));
	}

	@Test
	public void mealPreferences() throws Exception {
		// m2 already holds a choice (third field Fruit) and is listed in meal_keys2; the leg
		// offers m1, m2 and m3 but carries values only for m1 and m2.
		prefs.edit().putString("m2", "Eggs/Fruit|S2|Fruit").putString("meal_keys2", "m2").commit();
		String data = ";date=" + day(0) + ";L1=9\n;MAIN2=SFO-LAX;mealsAvail=BL%7Cm1%2Cm2%2Cm3;m1=Pasta%2FFish%7CS1%7C;m2=Eggs%2FFruit%7CS2%7C";

		parser.parseTrips(data, true);
		assertEquals("BL|m1,m2,m3", parser.extras.get(0).get(0).get("mealsAvail"));
		assertEquals("Pasta/Fish|S1|", prefs.getString("m1", null));
		// a choice already made is kept, a key the record does not carry is not written
		assertEquals("Eggs/Fruit|S2|Fruit", prefs.getString("m2", null));
		assertFalse(prefs.contains("m3"));
		// m1 is saved as sent and appended after the existing m2 in the key list, m2 keeps its
		// stored choice, and m3 is never written.
		assertEquals("m2,m1", prefs.getString("meal_keys2", null));
	}
}
