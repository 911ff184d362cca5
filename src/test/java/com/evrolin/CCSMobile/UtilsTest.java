/*
 * Pins down Utils helpers: flag slots read from the saved flags string, the device key taken from
 * ANDROID_ID or from a saved value, form encoding and decoding of parameters, and splitting and
 * joining with a limit. Each test resets the singletons and uses the default SharedPreferences,
 * where flags and device_key are stored.
 */
package com.evrolin.CCSMobile;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Hashtable;

import static org.junit.Assert.*;

/** The rules Utils holds. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	Application app;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	@Test
	public void flagSlotsReadTheirIndexOfSavedFlags() {
		// Slot N counts as set when the flags string has a character other than a dot at index N.
		// X alone sets no slot 1, .1.345 sets slots 1, 4 and 5, and an index past the end (slot 7
		// of six characters) counts as unset.
		assertFalse(Utils.isFlagSlot1Set(app));
		prefs.edit().putString("flags", "X").commit();
		assertFalse(Utils.isFlagSlot1Set(app));
		prefs.edit().putString("flags", ".1.345").commit();
		assertTrue(Utils.isFlagSlot1Set(app));
		assertFalse(Utils.isFlagSlot2Set(app));
		assertTrue(Utils.isFlagSlot4Set(app));
		assertTrue(Utils.isFlagSlot5Set(app));
		assertFalse(Utils.isFlagSlot7Set(app));
		prefs.edit().putString("flags", "XXXXXXX.").commit();
		assertFalse(Utils.isFlagSlot7Set(app));
	}

	@Test
	public void deviceKeyFromAndroidIdRenewedWithFlagSlot6() {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		// The key is X followed by the first fifteen characters of ANDROID_ID in upper case:
		// sixteen hex digits give X0123456789ABCDE.
		assertEquals("X0123456789ABCDE", Utils.getDeviceKey(app));
		// Slot 6 adds a second X and saves the result as device_key; once slot 6 is cleared the
		// single-X form comes back, even though device_key is still saved.
		prefs.edit().putString("flags", "......X").commit();
		assertEquals("XX0123456789ABCDE", Utils.getDeviceKey(app));
		assertEquals("XX0123456789ABCDE", prefs.getString("device_key", ""));
		prefs.edit().putString("flags", "XXXXXX.").commit();
		assertEquals("X0123456789ABCDE", Utils.getDeviceKey(app));

		// Saved: a device without ANDROID_ID keeps the one key it was given.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		prefs.edit().remove("device_key").commit();
		// With no ANDROID_ID and no saved key, a key of X and fifteen upper-case hex digits is
		// made; the second call returns the same value, so it was kept.
		String key = Utils.getDeviceKey(app);
		assertTrue(key, key.matches("X[0-9A-F]{15}"));
		assertEquals(key, Utils.getDeviceKey(app));
	}

	@Test
	public void formEncodingRoundTrip() {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("emp_id", "a b&c=d");
		params.put("co", "CCS Mobile");
		// The values contain a space, &, =, a non-ASCII letter, %, + and /; the body must still
		// split into exactly three pairs, contain no spaces, and decode back to an equal table.
		params.put("x", "\u00fc%+/;");
		String body = Utils.encodePostParams(params);
		assertEquals(body, 3, body.split("&").length);
		assertFalse(body, body.contains(" "));
		assertEquals(params, Utils.parseDecodedKeyValues(body));
		// Decoding turns + into a space and %XX escapes into characters, and the trailing newline
		// of a reply does not end up in the last value.
		Hashtable reply = Utils.parseDecodedKeyValues("flags=.X&m=Sub+Expires%3A+x%7C3+day(s)\n");
		assertEquals(".X", reply.get("flags"));
		assertEquals("Sub Expires: x|3 day(s)", reply.get("m"));
	}

	@Test
	public void splitKeepsRestAndEmptyFieldsJoinUndoes() {
		// Splitting stops after limit minus one cuts and leaves the rest, separators included, in
		// the last piece; empty fields, even a trailing one, are kept, and fewer separators give
		// fewer pieces.
		assertEquals(Arrays.asList("a", "", "b|c|"), Arrays.asList(Utils.splitWithLimit("a||b|c|", '|', 3)));
		assertEquals(Arrays.asList("a", "", ""), Arrays.asList(Utils.splitWithLimit("a||", '|', 10)));
		assertEquals(Arrays.asList("a~b"), Arrays.asList(Utils.splitWithLimit("a~b", '~', 1)));
		// Joining with the same separator rebuilds the string, empty fields included.
		assertEquals("x||y|", Utils.joinWithSeparator(Utils.splitWithLimit("x||y|", '|', 8), '|'));
		// Each item is split at its first =, so Eml keeps its second =; an item without = (junk)
		// is dropped, and RotDt= gives an empty value, leaving four entries.
		Hashtable items = Utils.parseKeyValueList("Rot#=12|Ph=555-1|Eml=a=b@c.d|junk|RotDt=", '|');
		assertEquals(4, items.size());
		assertEquals("a=b@c.d", items.get("Eml"));
		assertEquals("", items.get("RotDt"));
	}
}
