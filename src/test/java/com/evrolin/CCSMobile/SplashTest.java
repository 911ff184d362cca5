/*
 * Starts Splash under Robolectric and checks what it shows once activation has finished: with a
 * saved login id it reports that the device is not licensed, with status -1; without an id it
 * shows a fixed text. It also checks the serial and version lines, and that a connectivity
 * broadcast leads to a log line under tag CCS. waitForText polls because the message arrives only
 * after other work has run. It sleeps 50 ms and idles the main looper until the view has text, for
 * at most 200 rounds (about ten seconds), then returns whatever the view holds, possibly nothing.
 */
package com.evrolin.CCSMobile;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	@Before
	public void setUp() {
		TestSupport.reset();
	}

	private static String waitForText(Splash splash, int id) throws InterruptedException {
		TextView view = (TextView) splash.findViewById(id);
		for (int i = 0; i < 200 && view.getText().length() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return view.getText().toString();
	}

	@Test
	public void launcherStartShowsRefusedLicenceSerialAndVersion() throws Exception {
		// The id is saved before the activity is built, so Splash starts activation with it; the
		// message shown must be LicenseManager's own message.
		TestSupport.login(RuntimeEnvironment.getApplication());
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();

		String message = waitForText(splash, R.id.message);
		assertEquals(LicenseManager.getInstance().getMessage(), message);
		assertEquals(-1, LicenseManager.getInstance().getStatus());
		assertEquals("Not licensed for this device", message);

		String serial = ((TextView) splash.findViewById(R.id.device_id)).getText().toString();
		// Expected form: X, three letters or digits, then one or more groups of a dash and one to
		// four letters or digits.
		assertTrue(serial, serial.matches("Serial #: X[0-9A-Za-z]{3}(-[0-9A-Za-z]{1,4})+"));
		String version = ((TextView) splash.findViewById(R.id.version)).getText().toString();
		assertTrue(version, version.startsWith("Version: 3.1\n"));
	}

	@Test
	public void withoutLoginIdActivationAsksNoServer() throws Exception {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		assertEquals("Not Activated\n(emp-id not set)", waitForText(splash, R.id.message));
	}

	@Test
	public void connectivityChangeReachesTheManifestReceiverAndIsLogged() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling delivers the broadcast before the logs are searched for the exact message.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag("CCS").stream().anyMatch(l -> l.msg.equals("Connectivity change " + ConnectivityManager.CONNECTIVITY_ACTION)));
	}
}
