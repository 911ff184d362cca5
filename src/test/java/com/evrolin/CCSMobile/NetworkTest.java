package com.evrolin.CCSMobile;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.evrolin.CCSMobile.standin.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's own network callers against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	private Context context;

	@Before
	public void setUp() {
		TestSupport.reset();
		context = RuntimeEnvironment.getApplication();
		TestSupport.login(context);
	}

	/** The form ScheduleController posts to the schedule server. */
	private String download(String password, String type) throws ScheduleException {
		Hashtable<String, String> form = new Hashtable<String, String>();
		form.put("emp_id", TestSupport.CREW_ID);
		form.put("pwd1", password);
		form.put("pwd2", "");
		form.put("type", type);
		for (String empty : new String[] { "from", "to", "base", "min_days", "max_days" })
			form.put(empty, "");
		form.put("override_msgs", "0");
		form.put("co", Utils.getAppDisplayName(context));
		return HttpRequester.postPage("https://www.bravo.example/max/retrieveSchedule", Utils.encodePostParams(form), null, context);
	}

	@Test
	public void scheduleServerRefusesWrongPasswordAndAnswersCurrentTrips() throws Exception {
		assertTrue(download("wrong", "schedule").startsWith("#Invalid login"));

		TripParser parser = new TripParser(context);
		String notices = parser.parseTrips(download(TestSupport.PASSWORD, "schedule"), true);
		assertTrue(notices, notices.endsWith(";id=ack_7;title=Ops"));
		assertTrue(parser.trips.size() >= 3);
		assertNull("the first trip is under way today", parser.trips.get(0).get("PAST"));
		String all = parser.extras.toString() + parser.trips;
		for (String part : new String[] { "DH=1", "OVRNGT=", "CITY_ID=", "CREW=", "mealsAvail=", "PAIRING_TYPE=SWAP_P" })
			assertTrue(part, all.contains(part));

		parser = new TripParser(context);
		parser.parseTrips(download(TestSupport.PASSWORD, "opentime"), false);
		assertTrue(parser.trips.size() > 0);
		for (Map<String, String> trip : parser.trips)
			assertTrue(trip.get("KEY"), trip.get("KEY").matches("\\d{8}_\\d+") && trip.get("PAST") == null);
	}

	@Test
	public void licenceServerRefusal() {
		assertEquals(-1, LicenseManager.getInstance().activate(context));
		assertEquals("Not licensed for this device", LicenseManager.getInstance().getMessage());
	}

	@Test
	public void noticeAcknowledgementIsRecorded() throws Exception {
		int before = StandIns.acks().size();
		NoteAckThread ack = new NoteAckThread("", "OK", "7");
		ack.start();
		ack.join(10000);
		List<Map<String, String>> acks = StandIns.acks();
		assertEquals(before + 1, acks.size());
		assertEquals("7", acks.get(before).get("id"));
		assertTrue(acks.get(before).get("ok"), acks.get(before).get("ok").startsWith("OK; "));
	}

	@Test
	public void layoverNoteIsStoredAndSaved() throws Exception {
		Intent intent = new Intent(context, OvernightListActivity.class)
				.putExtra("OVRNGT", "x~H~Westin Denver Airport~303-555-0140").putExtra("CITY_ID", "DEN");
		OvernightListActivity activity = Robolectric.buildActivity(OvernightListActivity.class, intent).setup().get();
		int before = StandIns.notes().size();
		new NoteSaveTask(activity, "notes2.DEN|Westin.LN.", "notes.DEN Westin")
				.execute((Object[]) new String[] { "U" + TestSupport.CREW_ID, "DEN|Westin", "2", "Quiet rooms" });
		for (int i = 0; i < 100 && !"Note saved.".equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Note saved.", ShadowToast.getTextOfLatestToast());
		assertEquals("Quiet rooms", StandIns.notes().get(before).get("data"));
		assertEquals("DEN|Westin", StandIns.notes().get(before).get("key"));
		assertEquals("Quiet rooms", PreferenceManager.getDefaultSharedPreferences(activity).getString("notes2.DEN|Westin.LN.A", ""));
	}
}
