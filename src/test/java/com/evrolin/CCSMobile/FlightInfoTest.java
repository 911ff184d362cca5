/*
 * Drives the flight-info screen under Robolectric. A leg's status button on the downloaded list
 * screen builds a FLT_INFO extra, and that extra, or an AIRPORT extra, decides which rows the
 * screen lists. Each test opens the screen with an intent, clicks a row by its text, then checks
 * the intent that starts. Through a built WebActivity or DoorCodesActivity it also checks what
 * that screen loads. The static helpers started, downloaded, drain, child and next are reused by
 * OvernightTest, and every test begins from TestSupport.reset followed by a login.
 */
package com.evrolin.CCSMobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrolin.CCSMobile.standin.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlightInfoTest {
	/**
	 * Expected as the second ~-separated part of FLT_INFO, and loaded as-is when the Known
	 * Crewmember row is tapped.
	 */
	static final String KCM = "https://www.schedule-server.example/app/kcm?airport=SFO&flight=UA1234";
	/**
	 * Package of the radar app. When it is not installed, the Radar row opens its store page; when
	 * it is installed, the row sends a SHOW_LOCATION action to it.
	 */
	static final String RADAR = "com.neenbedankt.rainydays";
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The screen opened last by open; click and rows read it, so open must run before either.
	 */
	private FlightInfoActivity info;

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.login(app);
	}

	/** A returning user starts the app in list view. */
	static ActivityController<StartupActivity> started() throws Exception {
		ControllerTest.quiet();
		// commit writes synchronously, so the activity that ControllerTest.start builds next
		// already reads viewMode false and downloadConsent true.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("viewMode", false)
			.putBoolean("downloadConsent", true).commit();
		return ControllerTest.start();
	}

	/** The list screen after Download of the stand-in schedule through its menu. */
	static StartupActivity downloaded() throws Exception {
		ActivityController<StartupActivity> a = started();
		// Downloads with the test password through the list screen's menu. drain then discards the
		// hint screens the reloaded list starts, so a test's next getNextStartedActivity sees only
		// what the test itself triggered.
		ControllerTest.download(a.get(), PreferenceManager.getDefaultSharedPreferences(a.get()), TestSupport.PASSWORD);
		drain(a.get());
		return a.get();
	}

	/** Forgets the activities started so far (the list screen starts hints). */
	static void drain(Activity a) {
		// getNextStartedActivity pops one intent per call, so the empty loop body runs until the
		// queue is empty.
		while (shadowOf(a).getNextStartedActivity() != null)
			;
	}

	/** Group and child position of the first child whose key has the value. */
	static int[] child(StartupActivity a, String key, String value) {
		ExpandableListAdapter ad = a.getExpandableListAdapter();
		// Scans groups in order and children within each. contains, not equals, lets a value match
		// part of a field, e.g. " UA1234 SFO LAX" inside a STATUS that begins with other text.
		// When nothing matches it returns null, and callers that index the result then throw.
		for (int g = 0; g < ad.getGroupCount(); g++)
			for (int c = 0; c < ad.getChildrenCount(g); c++)
				if (String.valueOf(((Map<?, ?>) ad.getChild(g, c)).get(key)).contains(value))
					return new int[] {g, c};
		return null;
	}

	static Intent next(Activity a) throws Exception {
		// Waits with peek, which does not consume the intent, then pops it; this covers clicks
		// whose intent is not queued by the time the click returns.
		ControllerTest.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	private FlightInfoActivity open(Intent intent) {
		// setup runs the lifecycle through resume, so rows is filled before click or rows read it.
		return info = Robolectric.buildActivity(FlightInfoActivity.class, intent).setup().get();
	}

	private void click(String row) {
		// Clears earlier intents so the caller's next call returns the intent from this click.
		// Every row whose text matches is clicked, and a missing row clicks nothing.
		drain(info);
		for (int i = 0; i < info.rows.length; i++)
			if (info.rows[i].text.equals(row))
				info.getListView().performItemClick(null, i, i);
	}

	private List<String> rows() {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < info.rows.length; i++)
			texts.add(((TextView) info.getListAdapter().getView(i, null, info.getListView()).findViewById(R.id.line1)).getText().toString());
		return texts;
	}

	private String toast() throws Exception {
		// Waits for any toast, so a toast left from earlier satisfies it at once; this is why the
		// ZZZ weather test resets toasts first.
		ControllerTest.waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private ShadowWebView web(Intent intent) {
		// Builds and sets up a WebActivity for the intent and returns its webView shadow, which
		// records the last loadUrl or loadDataWithBaseURL.
		return shadowOf(((WebActivity) Robolectric.buildActivity(WebActivity.class, intent).setup().get()).webView);
	}

	@Test
	public void legFlightInfoListsRowsAndOpensWeatherStatusAndKcm() throws Exception {
		StartupActivity a = downloaded();
		int[] leg = child(a, "STATUS", " UA1234 SFO LAX");
		// Renders the leg's row without a recycled view and clicks its flight status button; the
		// started intent carries FLT_INFO.
		View row = a.getExpandableListAdapter().getChildView(leg[0], leg[1], false, null, a.getExpandableListView());
		row.findViewById(R.id.flight_status_button).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		String status = ((Map<?, ?>) a.getExpandableListAdapter().getChild(leg[0], leg[1])).get("STATUS").toString();
		// FLT_INFO joins four parts with ~: the leg's STATUS text, the KCM URL, an empty part and
		// the departure time 0730.
		assertEquals(status + "~" + KCM + "~~0730", intent.getStringExtra("FLT_INFO"));
		open(intent);
		assertEquals("[Flight UA1234 SFO-LAX, Flight status, Known Crewmember, EDCT UA1234, Weather SFO, Radar SFO, Door codes SFO,"
				+ " Weather LAX, Radar LAX, Door codes LAX]", rows().toString());

		click("Weather SFO");
		Intent wx = next(info);
		assertEquals("wx", wx.getStringExtra("type"));
		ShadowWebView.LoadDataWithBaseURL page = web(wx).getLastLoadDataWithBaseURL();
		// The weather page is loaded as data with a base URL, and it keeps both the METAR and TAF
		// sections for the ICAO id KSFO.
		assertEquals("http://aviationweather.gov/", page.baseUrl);
		assertTrue(page.data.contains("METAR KSFO") && page.data.contains("TAF KSFO"));

		click("Flight status");
		Intent fs = next(info);
		assertEquals("fs_united", fs.getStringExtra("type"));
		assertTrue(fs.getStringExtra("URL").contains("SFO to LAX"));
		assertEquals("https://mobile.united.com/", web(fs).getLastLoadDataWithBaseURL().baseUrl);

		click("Known Crewmember");
		// The KCM and EDCT intents are read directly, not through next, because they are already
		// queued when the click returns.
		Intent kcm = shadowOf(info).getNextStartedActivity();
		assertEquals("kcm", kcm.getStringExtra("type"));
		assertEquals(KCM, web(kcm).getLastLoadedUrl());
		click("EDCT UA1234");
		// The EDCT URL takes the first eight characters of STATUS as its date parameter, followed
		// by origin, destination and depTime.
		assertEquals("https://www.schedule-server.example/app/edct?flight=UA1234&date=" + status.substring(0, 8) + "&origin=SFO&destination=LAX"
				+ "&depTime=0730", web(shadowOf(info).getNextStartedActivity()).getLastLoadedUrl());
	}

	@Test
	public void doorCodesOpenTheirListOrSayThereAreNone() throws Exception {
		// With the KCM and time parts empty after the ~ separators, the Known Crewmember and EDCT
		// rows are left out of the list.
		open(new Intent().putExtra("FLT_INFO", "20261216 UA1234 SFO LAX~~~"));
		assertEquals("[Flight UA1234 SFO-LAX, Flight status, Weather SFO, Radar SFO, Door codes SFO, Weather LAX, Radar LAX, Door codes LAX]",
				rows().toString());
		click("Door codes SFO");
		Intent intent = next(info);
		assertEquals("SFO Door Codes", intent.getStringExtra("title"));
		DoorCodesActivity doors = Robolectric.buildActivity(DoorCodesActivity.class, intent).setup().get();
		assertEquals("SFO Door Codes", doors.getTitle().toString());
		View first = doors.getListAdapter().getView(0, null, doors.getListView());
		// A door-code row shows line1, line1b and line2; the first row gets the tel icon and the
		// second the info icon.
		assertEquals("Crew room T3 4417# Stairwell by gate 70", ((TextView) first.findViewById(R.id.line1)).getText() + " "
				+ ((TextView) first.findViewById(R.id.line1b)).getText() + " " + ((TextView) first.findViewById(R.id.line2)).getText());
		assertEquals(R.drawable.tel, shadowOf(((ImageView) first.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
		View second = doors.getListAdapter().getView(1, null, doors.getListView());
		assertEquals(R.drawable.info, shadowOf(((ImageView) second.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());

		click("Door codes LAX");
		// LAX has no entries, so the click shows a toast instead of starting DoorCodesActivity.
		assertEquals("No door codes found for LAX.", toast());
		assertNull(shadowOf(info).getNextStartedActivity());
	}

	@Test
	public void radarHandsCoordinatesToTheAppOrOpensItsStorePage() throws Exception {
		// An AIRPORT extra alone lists only the airport rows. With no radar package installed, the
		// click opens the store page and shows a toast.
		open(new Intent().putExtra("AIRPORT", "SFO"));
		click("Radar SFO");
		Intent store = next(info);
		assertEquals("market://details?id=" + RADAR, store.getDataString());
		assertEquals("Please download Rainy Days app from the Play Store.", toast());

		PackageInfo pkg = new PackageInfo();
		pkg.packageName = RADAR;
		// Installing the package in the shadow package manager switches the same row to the app's
		// SHOW_LOCATION intent, which carries integer latitude, longitude and zoom extras.
		shadowOf(app.getPackageManager()).installPackage(pkg);
		click("Radar SFO");
		Intent radar = next(info);
		assertEquals(RADAR + ".SHOW_LOCATION", radar.getAction());
		assertEquals(37619000, radar.getIntExtra("latitude", 0));
		assertEquals(-122375000, radar.getIntExtra("longitude", 0));
		assertEquals(6, radar.getIntExtra("zoom", 0));

		// an airport without coordinates is reported and shown at the default place
		open(new Intent().putExtra("AIRPORT", "ZZZ"));
		click("Radar ZZZ");
		// ZZZ has no coordinates, so the default latitude is sent and the last report carries ZZZ
		// as id2.
		assertEquals(38174389, next(info).getIntExtra("latitude", 0));
		assertEquals("ZZZ", StandIns.reports().get(StandIns.reports().size() - 1).get("id2"));
	}

	@Test
	public void airportInfoOpensTheAirportAndAnUnknownStationIsReported() throws Exception {
		StartupActivity a = started().get();
		drain(a);
		shadowOf(a).clickMenuItem(R.id.airport_info);
		AlertDialog dialog = ControllerTest.dialog("Airport code");
		((EditText) shadowOf(dialog).getView()).setText("zz");
		ControllerTest.click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Enter 3-letter airport code.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		shadowOf(a).clickMenuItem(R.id.airport_info);
		dialog = ControllerTest.dialog("Airport code");
		((EditText) shadowOf(dialog).getView()).setText("zzz");
		ControllerTest.click(dialog, DialogInterface.BUTTON_POSITIVE);
		open(shadowOf(a).getNextStartedActivity());
		// A valid code opens the same screen in airport form: an Airport row and no flight rows.
		assertEquals("[Airport ZZZ, Weather ZZZ, Radar ZZZ, Door codes ZZZ]", rows().toString());
		// Clears the validation toast so that toast() waits for the one from the weather click.
		ShadowToast.reset();
		click("Weather ZZZ");
		// The weather lookup prefixes K to ZZZ. Both the failure toast and the last report use
		// KZZZ, and the report's co field is CCS.
		assertEquals("Invalid airport id KZZZ.\nWill be fixed soon.", toast());
		Map<String, String> report = StandIns.reports().get(StandIns.reports().size() - 1);
		assertEquals("ZZZ KZZZ CCS", report.get("id") + " " + report.get("icao_id") + " " + report.get("co"));
	}

	@Test
	public void weatherTrimmingAndFlightStatusParameters() {
		open(new Intent().putExtra("AIRPORT", "SEA"));
		// the first table row (the time stamp) goes, the first report cell alone gets the larger font
		String page = new WeatherTask(info).loadWeather("SEA", "1");
		assertFalse(page.contains("Data at"));
		assertEquals(1, page.split("font-size: 1.6em").length - 1);
		assertTrue(page.indexOf("1.6em") < page.indexOf("METAR KSEA") && page.contains("TAF KSEA"));
		// With 0, the METAR section is left out.
		assertFalse(new WeatherTask(info).loadWeather("SEA", "0").contains("METAR KSEA"));
		int reports = StandIns.reports().size();
		// A missing TAF for ZZZ comes back as an EXC: string and, unlike the screen's weather
		// click, adds no report.
		assertEquals("EXC:TAF not available for KZZZ.", new WeatherTask(info).loadWeather("ZZZ", "0"));
		assertEquals(reports, StandIns.reports().size());

		String url = "https://www.schedule-server.example/app/unitedFlightStatus?carrierCode=UA&flightNumber=1234&flightDate=12/16/2026"
				+ "&origin=SFO&destination=LAX";
		// HttpRequester.lastUrl records the request: the date is rewritten with slashes and the
		// flight is split into carrier and number. depTime is sent only for the four-digit 0730,
		// not for 730 or for the overload without a time.
		new UnitedStatusTask(info).fetchUnitedStatus("20261216", "UA1234", "SFO", "LAX", "0730");
		assertEquals(url + "&depTime=0730", HttpRequester.lastUrl);
		new UnitedStatusTask(info).fetchUnitedStatus("20261216", "UA1234", "SFO", "LAX", "730");
		assertEquals(url, HttpRequester.lastUrl);
		new UnitedStatusTask(info).fetchUnitedStatus("20261216", "UA1234", "SFO", "LAX");
		assertEquals(url, HttpRequester.lastUrl);
		// A flight shorter than a two-letter carrier makes the split throw, and the exception name
		// comes back after EXC:.
		assertTrue(new UnitedStatusTask(info).fetchUnitedStatus("20261216", "U", "SFO", "LAX").startsWith("EXC:java.lang.StringIndexOutOfBounds"));
	}
}
