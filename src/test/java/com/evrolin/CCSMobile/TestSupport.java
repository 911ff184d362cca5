/*
 * Gives every test the same starting point. reset starts StandIns and clears the static instance
 * fields of SecurePrefs, LicenseManager and e, so no instance survives from an earlier test in the
 * same process. login saves CREW_ID through SecurePrefs under the same key the settings screen
 * uses.
 */
package com.evrolin.CCSMobile;

import android.content.Context;

import com.evrolin.CCSMobile.standin.StandIns;

import java.lang.reflect.Field;

/**
 * Shared test set-up: the app keeps process-wide singletons that Robolectric does not reset
 * between tests, and every test runs against the local stand-ins.
 */
final class TestSupport {
	static final String CREW_ID = "U123456";
	static final String PASSWORD = "pass123";

	private TestSupport() {
	}

	/** Clears the app's singletons and brings up the stand-ins. */
	static void reset() {
		StandIns.start();
		SecurePrefs.instance = null;
		try {
			// These fields are not reachable directly, hence reflection; any failure, such as a
			// renamed field, is rethrown unchecked so that set-up stops at once.
			for (Class<?> c : new Class<?>[] { LicenseManager.class, com.paypal.android.MEP.e.class }) {
				Field f = c.getDeclaredField("instance");
				f.setAccessible(true);
				f.set(null, null);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Saves the stand-in crew member's login id, encrypted, as Settings would. */
	static void login(Context context) {
		SecurePrefs.initialize(context);
		SecurePrefs.getInstance().put("emp_id_X", CREW_ID);
	}
}
