package com.evrolin.CCSMobile.standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-ins for the small services the app calls, none reachable here: the licence server (always
 * refuses), the notes server (appnotes), door codes, crew photos, aviation weather (METAR/TAF),
 * the flight status page, airport id reports (getIcaoPrefix), the version file and the APK download.
 * Each answers from the request and its own small data.
 */
final class Services {
	/** Door codes per airport: lines name|info|code[|phone]. */
	static final String[][] DOORS = {
		{"SFO", "Crew room T3|Stairwell by gate 70|4417#|650-555-0112\nOps door|Lower level, door B|2290*"},
		{"ORD", "Crew lounge C|Past gate C16, blue door|7731#|773-555-0140"},
		{"EWR", "Crew room C1|Near gate C71|5088*"},
		{"DEN", "Crew bus gate|Level 5 east|3141#|303-555-0166"}};
	/** Weather stations: ICAO, wind, visibility, sky, temperature/dew point, altimeter. */
	static final String[] WX = {"KSFO 28012KT 10SM FEW015 SCT250 14/08 A3002", "KLAX 25008KT 8SM BKN018 17/12 A2996",
		"KDEN 34015G24KT 10SM SCT080 03/M07 A3011", "KORD 31018KT 6SM -SN OVC025 M02/M05 A3024",
		"KEWR 27010KT 10SM FEW040 06/M02 A3019", "KSEA 18006KT 4SM -RA BR OVC012 09/07 A2988"};

	private Services() {
	}

	static Object answer(String host, String path, Map<String, String> f, String method) throws IOException {
		switch (host + path) {
		case "bravo.example/max/getMobileSub2":
			// The device may never be licensed here; the reply names what was missing otherwise.
			return f.get("emp_id") == null || f.get("imei") == null ? "#.Missing employee id or device" : "#.Not licensed for this device";
		case "bravo.example/max/retrieveSchedule":
			return ScheduleServer.answer(f, method);
		case "bravo.example/max/ccs/version.txt":
			return version();
		case "crewapps.com/spp/appnotes":
		case "service.example/spp/appnotes":
			return note(f);
		case "myonlinelogbook.com/logbook/retrieveDoorCodes":
			return doorCodes(f);
		case "myonlinelogbook.com/logbook/getPhoto2":
			return photo(f.get("p"));
		case "aviationweather.gov/adds/metars":
			return weather(f);
		case "schedule-server.example/app/unitedFlightStatus":
			return ScheduleServer.flightStatus(f);
		case "schedule-server.example/app/getIcaoPrefix":
			if (f.get("id") == null && f.get("id2") == null)
				return "#Missing airport id";
			StandIns.list("standin.reports").add(f);
			return "OK";
		}
		String v = version().replaceFirst(".*/", "").replace('.', '_');
		if (path.equals("/max/ccs/CCSMobile_" + v + ".apk") && host.equals("bravo.example"))
			return ("PK\3\4 CCSMobile " + v).getBytes("UTF-8");
		return null;
	}

	static String version() {
		return System.getProperty("standin.version", "3.1");
	}

	static String note(Map<String, String> f) {
		for (String k : new String[] {"emp_id", "key", "type", "data"})
			if (f.get(k) == null || (f.get(k).length() == 0 && !k.equals("data")))
				return "ERROR: missing " + k;
		if (!f.get("type").matches("[12]"))
			return "ERROR: unknown note type " + f.get("type");
		StandIns.list("standin.notes").add(f);
		return "OK";
	}

	static String doorCodes(Map<String, String> f) {
		// The query is the airport itself ("?SFO") or id=<airport>.
		String apt = f.containsKey("id") || f.size() != 1 ? f.get("id") : f.keySet().iterator().next();
		if (apt == null || apt.length() == 0)
			return "ERROR: No airport given";
		apt = apt.toUpperCase().replaceFirst("^K(...)$", "$1");
		for (String[] d : DOORS)
			if (d[0].equals(apt))
				return d[1];
		return "";
	}

	/** A small portrait PNG drawn for a known crew id, in colours of its own. */
	static byte[] photo(String id) throws IOException {
		if (id == null || ScheduleServer.person(id) == null)
			return null;
		BufferedImage img = new BufferedImage(96, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(id.toUpperCase().hashCode() & 0x7f7f7f | 0x404040));
		g.fillRect(0, 0, 96, 120);
		g.setColor(new Color(0xf0d0b0));
		g.fillOval(28, 18, 40, 48);
		g.setColor(new Color(0x203050));
		g.fillRoundRect(12, 72, 72, 60, 30, 30);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** METAR (chk_metars) and TAF (chk_tafs) rows for the station, standard or translated (std_trans). */
	static String weather(Map<String, String> f) {
		String id = String.valueOf(f.get("station_ids")).toUpperCase();
		LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
		StringBuilder sb = new StringBuilder("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\n<HTML><HEAD><TITLE>ADDS - METARs</TITLE></HEAD><BODY>\n");
		String ob = null;
		// Only the six stations in WX answer, always with the same fixed conditions and a report
		// time at the latest hh:56 at or before now, unlike the live aviationweather.gov service,
		// which gives the current observations and forecasts for the stations it holds.
		for (String w : WX)
			if (w.startsWith(id + " "))
				ob = w.substring(5);
		if (ob == null)
			return sb.append("<P>Sorry, you did not enter any valid ICAO station ids (").append(id).append(").</P>\n</BODY></HTML>").toString();
		sb.append("<TABLE>\n<TR VALIGN=\"top\"><TD COLSPAN=\"2\">Data at: ").append(now.format(DateTimeFormatter.ofPattern("HHmm 'UTC' dd MMM yyyy"))).append("</TD></TR>\n");
		String t = now.format(DateTimeFormatter.ofPattern("ddHH"));
		boolean tr = "translated".equals(f.get("std_trans"));
		if (f.containsKey("chk_metars"))
			row(sb, "METAR", tr ? translate(id, ob) : "METAR " + id + " " + now.minusMinutes(56).format(DateTimeFormatter.ofPattern("ddHH")) + "56Z " + ob + " RMK AO2");
		if (f.containsKey("chk_tafs")) {
			String fc = ob.replaceFirst(" [-+]?[A-Z]{2,4}( BR)?(?= )", "").replaceFirst(" M?\\d+/M?\\d+ A\\d+", "").replaceFirst(" \\d+SM", " P6SM");
			row(sb, "TAF", tr ? translate(id, fc) : "TAF " + id + " " + t + "20Z " + t + "/" + now.plusDays(1).format(DateTimeFormatter.ofPattern("ddHH")) + " " + fc);
		}
		return sb.append("</TABLE>\n</BODY></HTML>").toString();
	}

	static void row(StringBuilder sb, String kind, String text) {
		sb.append("<TR><TD ALIGN=\"left\" COLSPAN=\"2\"><FONT FACE=\"Monospace,Courier\">").append(text)
				.append("</FONT></TD></TR>\n<TR><TD>").append(kind).append("</TD></TR>\n");
	}

	static String translate(String id, String ob) {
		StringBuilder sb = new StringBuilder(id + ":");
		for (String p : ob.split(" "))
			sb.append(p.matches("\\d{5}(G\\d+)?KT") ? " Wind from " + p.substring(0, 3) + " degrees at " + Integer.parseInt(p.substring(3, 5)) + " knots"
					+ (p.contains("G") ? ", gusts " + p.substring(6, 8) : "") + ";"
				: p.endsWith("SM") ? " Visibility " + p.replace("P", "more than ").replace("SM", "") + " miles;"
				: p.matches("(FEW|SCT|BKN|OVC)\\d{3}") ? " " + p.substring(0, 3).replace("FEW", "few").replace("SCT", "scattered").replace("BKN", "broken")
					.replace("OVC", "overcast") + " clouds at " + Integer.parseInt(p.substring(3)) * 100 + " ft;"
				: p.matches("M?\\d+/M?\\d+") ? " Temperature " + p.replace("M", "-").replace("/", " C, dew point ") + " C;"
				: p.matches("A\\d{4}") ? " Altimeter " + p.substring(1, 3) + "." + p.substring(3) + " inches Hg;"
				: " Weather " + p + ";");
		return sb.toString();
	}
}
