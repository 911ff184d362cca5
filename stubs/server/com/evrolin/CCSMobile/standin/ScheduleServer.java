/*
 * Answers the app's schedule requests from fixed in-memory tables, with trip dates counted from
 * today's date. In answer(), a GET only checks for id, disp and ok, then adds the field map to the
 * shared StandIns list "standin.acks". Any other method must carry emp_id, pwd1 and type, and the
 * id must match a CREW row that has a password. The request window then comes from from and to (by
 * default 14 days back for a schedule or today for open time, up to 31 days ahead), and min_days
 * and max_days bound trip length. A schedule starts with the notice record and lists trips whose
 * crew string holds the login id. Open time lists only trips with no crew, filtered by length and,
 * if base is given, by the first leg's origin. trip() writes each trip's summary record and then
 * its leg, note and layover records, each built by rec(). flightStatus() looks up a leg in the
 * same tables by flight and date and returns an HTML page whose status depends on the current
 * clock.
 */
package com.evrolin.CCSMobile.standin;

import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Locale;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the crew schedule server (retrieveSchedule), not reachable here: checks the login
 * against its crew table and answers schedule records, one ";key=value" line each (schedule or
 * open time, for the dates asked, trips placed relative to today), records notice
 * acknowledgements, and serves the flight status page from the same flights.
 */
final class ScheduleServer {
	static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");
	/** Crew: id, password (null: no login here), name, seniority. */
	static final String[][] CREW = {{"U123456", "pass123", "Pat Lee", "1042"}, {"U234567", "fly2sky", "Sam Ortiz", "2210"},
		{"U345678", "cabin9", "Kim Tran", "5120"}, {"U456789", null, "Ana Ruiz", "6033"}, {"U567890", null, "Lou Park", "4400"}};
	/**
	 * Trips: id, first day (from today), pairing type, crew (POS~status~ID; none: open time), then
	 * legs "day flight from to out in equipment" and notes "!KEY text".
	 */
	static final String[][] TRIPS = {
		{"4123", "-2", "", "FO~~U234567,CA~~U123456,FA~~U345678,FA~DH~U456789,FM~~U567890", "0 UA1234 SFO LAX 0730 0915 A320",
			"0 UA567 LAX DEN 1030 1355 B738", "!COMMENT Crew meals at DEN are provided by the hotel.", "1 UA890 DEN ORD 0800 1140 B739",
			"2 UA321 ORD SFO 0900 1150 B772"},
		{"4210", "3", "", "FA~~U345678,CA~~U123456,FO~~U234567", "0 AA2231 SFO ORD 0600 1215 DH:AA", "0 UA455 ORD EWR 1400 1710 B752",
			"!COMMENT2 Passport required: EWR crew check-in is at the international desk.", "1 UA1180 EWR SFO 0815 1140 B772"},
		{"4377", "8", "SWAP_P", "CA~~U123456,FO~~U234567,FA~~U456789", "0 UA610 SFO SEA 0700 0900 A319", "0 UA611 SEA SFO 1000 1205 A319"},
		{"5101", "1", "ADV", "", "0 UA700 SFO DEN 0800 1125 B738", "1 UA701 DEN SFO 0900 1030 B738"},
		{"5102", "2", "RES", "", "0 UA702 SFO LAX 0615 0745 A320", "0 UA703 LAX SFO 0900 1030 A320"},
		{"5103", "4", "OPEN", "", "0 UA704 LAX ORD 0700 1300 B739", "1 UA705 ORD EWR 0900 1205 B739", "2 UA706 EWR LAX 1000 1315 B752"},
		{"5104", "6", "ADV", "", "0 UA708 SFO EWR 0800 1630 B772", "1 UA709 EWR SFO 0800 1120 B772"},
		{"5105", "10", "RES", "", "0 UA710 SFO SEA 0700 0900 A319", "1 UA711 SEA DEN 0900 1230 A319", "2 UA712 DEN ORD 0800 1130 B738",
			"3 UA713 ORD SFO 0900 1150 B772"},
		{"5106", "12", "OPEN", "", "0 UA714 LAX SEA 0900 1145 A320", "0 UA715 SEA LAX 1300 1545 A320"}};
	/** Layover hotels and transport: city, lines x~H|L|other~name~phone. */
	static final String[][] HOTELS = {
		{"DEN", "x~H~Westin Denver Airport~303-555-0140\nx~L~Mile High Shuttle~303-555-0199\nx~I~Van 30 min after arrival"},
		{"ORD", "x~H~Hyatt Rosemont~847-555-0123\nx~L~Blue Line Car Service~847-555-0188"},
		{"EWR", "x~H~Marriott Newark Airport~973-555-0111\nx~L~Garden State Limo~973-555-0177"},
		{"SEA", "x~H~Hilton Seattle Airport~206-555-0150"}};
	/** Meal options by code: breakfast, lunch, dinner. */
	static final String[] MEALS = {"BOmelette/Oatmeal/Fruit plate", "LChicken wrap/Pasta salad/Veggie bowl", "DBeef stew/Salmon/Mushroom risotto"};
	static final String NOTICE = "Crew scheduling maintenance Sunday 0200-0400: downloads may fail then.;id=ack_7;title=Ops";

	private ScheduleServer() {
	}

	static String[] person(String id) {
		for (String[] c : CREW)
			if (c[0].equalsIgnoreCase(id))
				return c;
		return null;
	}

	static String answer(Map<String, String> f, String method) {
		if (method.equals("GET")) {
			if (f.get("id") == null || f.get("disp") == null || f.get("ok") == null)
				return "#Missing id, disp or ok";
			StandIns.list("standin.acks").add(f);
			return "OK";
		}
		for (String k : new String[] {"emp_id", "pwd1", "type"})
			if (f.get(k) == null || f.get(k).length() == 0)
				return "#Missing " + k;
		String[] c = person(f.get("emp_id"));
		if (c == null || c[1] == null)
			return "#Unknown employee id " + f.get("emp_id");
		String pwd2 = f.get("pwd2");
		if (!c[1].equals(f.get("pwd1")) || pwd2 != null && pwd2.length() > 0 && !pwd2.equals(c[1]))
			return "#Invalid login";
		boolean open = f.get("type").equals("opentime");
		if (!open && !f.get("type").equals("schedule"))
			return "#Unknown request type " + f.get("type");
		LocalDate today = LocalDate.now(), from, to;
		int min, max;
		try {
			from = date(f.get("from"), today.minusDays(open ? 0 : 14));
			to = date(f.get("to"), today.plusDays(31));
			min = number(f.get("min_days"), 1);
			max = number(f.get("max_days"), 99);
		} catch (RuntimeException e) {
			return "#Invalid dates or days: " + e.getMessage();
		}
		if (to.isBefore(from))
			return "#The end date is before the start date";
		StringBuilder sb = new StringBuilder(open ? "" : rec("notice", NOTICE));
		String base = f.get("base") == null ? "" : f.get("base").trim();
		for (String[] t : TRIPS) {
			LocalDate start = today.plusDays(Integer.parseInt(t[1]));
			int days = Integer.parseInt(t[t.length - 1].substring(0, 1)) + 1;
			if (open == t[3].isEmpty() && (open || t[3].contains(c[0])) && !start.isAfter(to) && !start.plusDays(days - 1).isBefore(from)
					&& (!open || days >= min && days <= max && (base.isEmpty() || t[4].split(" ")[2].equalsIgnoreCase(base))))
				trip(sb, t, start, days, open);
		}
		return sb.toString();
	}

	static LocalDate date(String s, LocalDate dflt) {
		try {
			return s == null || s.length() == 0 ? dflt : LocalDate.parse(s, YMD);
		} catch (DateTimeParseException e) {
			throw new IllegalArgumentException(s);
		}
	}

	static int number(String s, int dflt) {
		return s == null || s.length() == 0 ? dflt : Integer.parseInt(s.trim());
	}

	/** One record: ;key=value pairs, values URL-encoded; null values are left out. */
	static String rec(String... kv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			if (kv[i + 1] != null)
				sb.append(';').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], UTF_8));
		return sb.append('\n').toString();
	}

	static int min(String hhmm) {
		return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(2));
	}

	static String hm(int minutes) {
		return minutes / 60 + ":" + String.format("%02d", minutes % 60);
	}

	static String day(LocalDate d) {
		return d.format(DateTimeFormatter.ofPattern("EEE dd MMM", Locale.US));
	}

	/** The trip group record, then its legs, notes and layovers. */
	static void trip(StringBuilder sb, String[] t, LocalDate start, int days, boolean open) {
		StringBuilder route = new StringBuilder(), kids = new StringBuilder();
		String[] first = t[4].split(" "), last = t[t.length - 1].split(" ");
		int block = 0, legs = 0;
		for (int i = 4; i < t.length; i++) {
			if (t[i].startsWith("!")) {
				String text = t[i].substring(t[i].indexOf(' ') + 1);
				kids.append(rec("MAIN", text, t[i].substring(1, t[i].indexOf(' ')), text));
				continue;
			}
			String[] l = t[i].split(" "), next = null;
			for (int j = i + 1; next == null && j < t.length; j++)
				next = t[j].startsWith("!") ? null : t[j].split(" ");
			LocalDate d = start.plusDays(Integer.parseInt(l[0]));
			int blk = (min(l[5]) - min(l[4]) + 1440) % 1440, dep = min(l[4]);
			boolean dh = l[6].startsWith("DH:");
			block += dh ? 0 : blk;
			legs++;
			route.append(l[2]).append('-');
			String flt = l[1].substring(0, 2) + " " + l[1].substring(2), meals = null;
			String[] mk = new String[4];
			if (!dh && blk >= 180) {
				// Meals by departure time (breakfast, lunch, dinner), a second one on long legs: codes|key1,key2.
				int m = dep < 600 ? 0 : dep < 900 ? 1 : 2;
				String codes = "BLD".substring(m, Math.min(3, m + (blk >= 200 ? 2 : 1)));
				for (int j = 0; j < codes.length(); j++) {
					mk[2 * j] = "meal_" + d.format(YMD) + "_" + l[1] + "_" + (j + 1);
					mk[2 * j + 1] = MEALS[m + j].substring(1) + "|S" + l[1].substring(2) + codes.charAt(j) + "|";
				}
				meals = codes + "|" + mk[0] + (mk[2] == null ? "" : "," + mk[2]);
			}
			StringBuilder crew = new StringBuilder();
			for (String m : t[3].isEmpty() ? new String[0] : t[3].split(",")) {
				String[] p = person(m.substring(m.lastIndexOf('~') + 1));
				crew.append(crew.length() > 0 ? "\n" : "").append(m).append('~').append(p[2]).append('~').append(p[3]);
			}
			boolean sameDay = next != null && next[0].equals(l[0]);
			kids.append(rec("MAIN", flt, "MAIN2", l[2] + "-" + l[3], "MAIN3", day(d), "MAIN4", hm(blk), "MAIN5", l[4] + "-" + l[5],
					"MAIN6", l[6], "DH", dh ? "1" : null, "STATUS", d.format(YMD) + " " + l[1] + " " + l[2] + " " + l[3],
					"KCM", dh ? null : "https://www.schedule-server.example/app/kcm?airport=" + l[2] + "&flight=" + l[1], "CREW", dh || open ? null : crew.toString(), "mealsAvail", meals, mk[0], mk[1], mk[2], mk[3],
					"divider", sameDay ? "" + (min(next[4]) - min(l[5])) : null));
			if (next != null && !sameDay) {
				String rest = hm((Integer.parseInt(next[0]) - Integer.parseInt(l[0])) * 1440 + min(next[4]) - min(l[5]));
				String hotels = "";
				for (String[] h : HOTELS)
					hotels = h[0].equals(l[3]) ? h[1] : hotels;
				kids.append(rec("MAIN", "Layover " + l[3], "MAIN2", hotels.split("~").length > 2 ? hotels.split("~")[2] : "", "MAIN5", rest,
						"OVRNGT", hotels, "CITY_ID", l[3], "LAYOVER", rest));
			}
		}
		route.append(last[3]);
		LocalDate end = start.plusDays(days - 1);
		String report = String.format("%04d", (min(first[4]) - 60) / 60 * 100 + (min(first[4]) - 60) % 60);
		String id = t[0], swap = t[2].startsWith("SWAP_") ? t[2] : null;
		sb.append(rec("date", start.format(YMD), "L1", id + " (" + days + "d)", "L2", route.toString(), "L3", "Rpt " + report,
				"icon", swap != null ? "a" : null, "DAYS", "" + days, "MAIN", "Trip " + id, "MAIN2", day(start) + (days > 1 ? " - " + day(end) : ""),
				"MAIN5", "Rpt " + report, "MAIN3", route.toString(), "MAIN4", legs + " legs", "MAIN2a", first[2],
				"TL", "TL " + hm(block), "TAFB", "TAFB " + hm((days - 1) * 1440 + min(last[5]) + 15 - min(first[4]) + 60),
				"PAIRING_TYPE", t[2].isEmpty() ? null : t[2], "KEY", open ? start.format(YMD) + "_" + id : null,
				"COMMENT", swap == null ? null : "!COMMENT|Rot#=" + id + "|RotDt=" + start.format(YMD)
						+ "|ExpDt=" + start.minusDays(1).format(YMD) + "|ExpTm=1800|By=Sam Ortiz|Cntct=PE|Ph=415-555-0134"
						+ "|Eml=sam.ortiz@crew.example|Com=Will trade for any one-day trip|Com2=Prefer weekends"));
		sb.append(kids);
	}

	/** Flight status page for the flight asked (carrierCode, flightNumber, flightDate MM/dd/yyyy, origin, destination). */
	static String flightStatus(Map<String, String> f) {
		String flt = f.get("carrierCode") + f.get("flightNumber"), date = String.valueOf(f.get("flightDate"));
		String ymd = date.length() == 10 ? date.substring(6) + date.substring(0, 2) + date.substring(3, 5) : "";
		String head = "<!DOCTYPE html>\n<html><head><title>Flight status</title></head><body><h2>" + flt + " " + date + "</h2>";
		LocalDate today = LocalDate.now();
		for (String[] t : TRIPS)
			for (int i = 4; i < t.length; i++) {
				String[] l = t[i].split(" ");
				if (l[0].startsWith("!") || !l[1].equals(flt) || !today.plusDays(Integer.parseInt(t[1]) + Integer.parseInt(l[0])).format(YMD).equals(ymd)
						|| f.get("origin") != null && !l[2].equals(f.get("origin")))
					continue;
				LocalDate d = LocalDate.parse(ymd, YMD);
				int now = LocalTime.now().getHour() * 60 + LocalTime.now().getMinute();
				String status = d.isBefore(today) || d.equals(today) && now >= min(l[5]) ? "Landed"
						: d.equals(today) && now >= min(l[4]) ? "In flight" : "On time";
				return head + "<p>" + l[2] + " to " + l[3] + "</p><p>Departs " + l[4] + ", arrives " + l[5] + "</p><p>Aircraft " + l[6]
						+ "</p><p>Status: " + status + "</p></body></html>";
			}
		return head + "<p>No flight " + flt + " on " + date + " from " + f.get("origin") + " to " + f.get("destination") + ".</p></body></html>";
	}
}
