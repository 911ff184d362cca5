/*
 * Builds a fixed list of info rows for a flight leg or an airport, and starts the matching task or
 * web page when a row is tapped. onCreate turns the intent extras into FlightInfoEntry rows, each
 * with a type and a tag that carries the task's argument. onListItemClick switches on that type,
 * and rows keeps the same order as the list positions. getAirport maps an airport id to its ICAO
 * code and location from a bundled CSV.
 */
package com.evrolin.CCSMobile;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Flight info rows for one leg (extra "FLT_INFO" = STATUS~KCM~vendor~hhmm, STATUS = "yyyyMMdd
 * FLIGHT ORG DST") or for one airport (extra "AIRPORT", see sendAirportQuery).
 */
public class FlightInfoActivity extends ListActivity {
	FlightInfoEntry[] rows;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tasks switch the indeterminate progress on and off.
		getWindow().requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		ArrayList<FlightInfoEntry> list = new ArrayList<FlightInfoEntry>();
		String[] airports;
		String airport = getIntent().getStringExtra("AIRPORT");
		if (airport != null) {
			add(list, FlightInfoEntry.TYPE_TITLE, "Airport " + airport, null);
			airports = new String[] { airport };
		} else {
			// The -1 limit keeps trailing empty fields, so info[3] exists even when nothing
			// follows the last '~'.
			String[] info = getIntent().getStringExtra("FLT_INFO").split("~", -1);
			String[] status = info[0].split(" ");
			// rows[0] is always this title row, and onCreate also uses it as the window title.
			add(list, FlightInfoEntry.TYPE_TITLE, "Flight " + status[1] + " " + status[2] + "-" + status[3]
					+ (info[2].length() > 0 ? " (" + info[2] + ")" : ""), null);
			// UnitedStatusTask takes date, flight, origin, destination and departure time
			add(list, FlightInfoEntry.TYPE_UNITED_STATUS, "Flight status", info[0] + " " + info[3]);
			if (info[1].length() > 0)
				add(list, FlightInfoEntry.TYPE_KCM, "Known Crewmember", info[1]);
			// The EDCT page needs an hhmm departure time, so legs without a four-character time
			// get no EDCT row.
			if (info[3].length() == 4)
				add(list, FlightInfoEntry.TYPE_EDCT, "EDCT " + status[1],
						"https://www.schedule-server.example/app/edct?flight=" + status[1] + "&date=" + status[0]
						+ "&origin=" + status[2] + "&destination=" + status[3] + "&depTime=" + info[3]);
			airports = new String[] { status[2], status[3] };
		}
		// Each airport gets weather, radar and door-code rows: the one airport of a query, or
		// origin then destination for a leg.
		for (String id : airports) {
			add(list, FlightInfoEntry.TYPE_WEATHER, "Weather " + id, id);
			add(list, FlightInfoEntry.TYPE_RAINY_DAYS, "Radar " + id, id);
			add(list, FlightInfoEntry.TYPE_DOOR_CODES, "Door codes " + id, id);
		}
		rows = list.toArray(new FlightInfoEntry[list.size()]);

		setTitle(rows[0].text);
		setListAdapter(new FlightInfoAdapter(this));
	}

	private void add(ArrayList<FlightInfoEntry> list, int type, String text, String tag) {
		FlightInfoEntry entry = new FlightInfoEntry(this, type, text);
		entry.tag = tag;
		list.add(entry);
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		FlightInfoEntry entry = rows[position];
		if (entry.type == FlightInfoEntry.TYPE_WEATHER)
			new WeatherTask(this).execute(entry.tag, "1");
		else if (entry.type == FlightInfoEntry.TYPE_RAINY_DAYS)
			new RadarTask(this).execute(entry.tag);
		else if (entry.type == FlightInfoEntry.TYPE_DOOR_CODES)
			new DoorCodesTask(this, entry.tag).execute(entry.tag);
		else if (entry.type == FlightInfoEntry.TYPE_UNITED_STATUS)
			new UnitedStatusTask(this).execute(entry.tag.split(" "));
		else if (entry.type == FlightInfoEntry.TYPE_KCM || entry.type == FlightInfoEntry.TYPE_EDCT) {
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("type", entry.type == FlightInfoEntry.TYPE_KCM ? "kcm" : "edct");
			intent.putExtra("URL", entry.tag);
			startActivity(intent);
		}
	}

	/**
	 * Looks the IATA id up in assets/airports.csv (IATA,ICAO,latitude,longitude). An unknown id
	 * gets ICAO "K" + id and no location.
	 */
	FlightLocation getAirport(String id) {
		FlightLocation location = new FlightLocation(this);
		location.airportId = id;
		location.icao = "K" + id;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(getAssets().open("airports.csv"), "UTF-8"));
			String line;
			// The first line whose first field equals id wins; the match is exact, so case
			// matters.
			while ((line = in.readLine()) != null) {
				String[] fields = line.split(",");
				if (fields[0].equals(id)) {
					location.icao = fields[1];
					location.latitude = Double.parseDouble(fields[2]);
					location.longitude = Double.parseDouble(fields[3]);
					break;
				}
			}
			in.close();
		} catch (Exception e) {
			Log.e("CCS", e.getClass().getName() + " " + e.getMessage());
		}
		return location;
	}

	/**
	 * Opens the airport's rows (weather, radar, door codes) for the Airport info menu.
	 */
	static void sendAirportQuery(Activity activity, String airportId) {
		Intent intent = new Intent(activity, FlightInfoActivity.class);
		// Upper-cased because getAirport matches ids case-sensitively.
		intent.putExtra("AIRPORT", airportId.toUpperCase());
		activity.startActivity(intent);
	}
}
