/*
 * Static helpers with no state of their own. The state they use lives in the default
 * SharedPreferences ("flags", "device_key", "meal_keys2") and in the running package name.
 * getDeviceKey reads the same flags as the slot checks, so its prefix follows them.
 * encodePostParams and parseDecodedKeyValues are inverses over UTF-8 URL encoding.
 * parseKeyValueList builds on splitWithLimit and decodes nothing.
 */
package com.evrolin.CCSMobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.UUID;

/**
 * Helpers shared by the four app flavours: flavour and licence-flag checks, the device serial,
 * network state, form encoding and the small string helpers.
 */
public class Utils {
	// which text getSplashAboutText returns
	static final int zero = 0, two = 2, three = 3, four = 4, nine = 9, ten = 10;

	static boolean isCcsMobile(Context ctx) {
		// Each flavour check is true only when the package name matches exactly.
		return "com.evrolin.CCSMobile".equals(ctx.getPackageName());
	}

	static boolean isIcrewMax(Context ctx) {
		return "com.evrolin.iCrewMax".equals(ctx.getPackageName());
	}

	static boolean isSkedMobile(Context ctx) {
		return "com.evrolin.SkedMobile".equals(ctx.getPackageName());
	}

	static boolean isFlicaMax(Context ctx) {
		return "com.evrolin.FlicaMax".equals(ctx.getPackageName());
	}

	// Slot n of the saved licence "flags" is set when the string reaches index n and holds no '.'
	// there.
	static boolean isFlagSlotSet(Context ctx, int n) {
		String flags = PreferenceManager.getDefaultSharedPreferences(ctx).getString("flags", "");
		// With flags ".1", slot 1 is set, slot 0 holds '.', and slot 2 lies past the end. An
		// absent preference reads as "".
		return flags.length() > n && flags.charAt(n) != '.';
	}

	static boolean isFlagSlot1Set(Context ctx) { return isFlagSlotSet(ctx, 1); }
	static boolean isFlagSlot2Set(Context ctx) { return isFlagSlotSet(ctx, 2); }
	static boolean isFlagSlot4Set(Context ctx) { return isFlagSlotSet(ctx, 4); }
	static boolean isFlagSlot5Set(Context ctx) { return isFlagSlotSet(ctx, 5); }
	static boolean isFlagSlot7Set(Context ctx) { return isFlagSlotSet(ctx, 7); }

	/**
	 * The serial: "X" + a key made once from ANDROID_ID (a random one when the device has none),
	 * "XX" + the same key while flag slot 6 is set. It is saved, and a call after the flags
	 * change saves the renewed prefix.
	 */
	static String getDeviceKey(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		String saved = prefs.getString("device_key", "");
		// Stripping every leading X recovers the bare key whichever prefix was saved, so the key
		// survives flag changes.
		String key = saved.replaceFirst("^X+", "");
		if (key.length() == 0) {
			String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (id == null || id.length() == 0)
				id = UUID.randomUUID().toString().replace("-", "");
			// At most 15 characters, upper-cased; a shorter id is used whole.
			key = id.substring(0, Math.min(15, id.length())).toUpperCase();
		}
		key = (isFlagSlotSet(ctx, 6) ? "XX" : "X") + key;
		// A saved "XAB12" with slot 6 now set becomes "XXAB12", which differs, so it is written.
		// An unchanged key is not rewritten.
		if (!key.equals(saved))
			prefs.edit().putString("device_key", key).commit();
		return key;
	}

	static boolean isNetworkConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when no network is active.
		return ni != null && ni.isConnected();
	}

	static String getAppDisplayName(Context ctx) {
		return ctx.getString(R.string.app_name);
	}

	// "CCS Mobile" gives "CCS"
	static String getAppShortName(Context ctx) {
		// A name without spaces comes back whole.
		return getAppDisplayName(ctx).split(" ")[0];
	}

	static boolean isBetaBuild(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName.indexOf("beta") != -1;
		} catch (Exception e) {
			// Any failure, including a missing versionName, counts as not beta.
			return false;
		}
	}

	static boolean isPackageInstalled(Context ctx, String pkg) {
		try {
			ctx.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (Exception e) {
			// getPackageInfo throws NameNotFoundException for an absent package, which ends here.
			return false;
		}
	}

	// Form body "k1=v1&k2=v2", keys and values URL-encoded (UTF-8).
	static String encodePostParams(Hashtable params) {
		StringBuilder sb = new StringBuilder();
		// Pairs follow Hashtable's enumeration order, not insertion order. Keys and values go
		// through toString, and an empty table gives "".
		for (Enumeration e = params.keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			if (sb.length() > 0)
				sb.append('&');
			sb.append(encodeText(key.toString())).append('=').append(encodeText(params.get(key).toString()));
		}
		return sb.toString();
	}

	// The inverse of encodePostParams: "k1=v1&k2=v2" to a table of the decoded keys and values.
	static Hashtable parseDecodedKeyValues(String text) {
		Hashtable<String, String> table = new Hashtable<String, String>();
		// A piece without '=' is dropped, and only the first '=' splits. A repeated key keeps its
		// last value, and blank text gives an empty table.
		for (String pair : text.trim().split("&")) {
			int idx = pair.indexOf('=');
			if (idx != -1)
				table.put(decodeText(pair.substring(0, idx)), decodeText(pair.substring(idx + 1)));
		}
		return table;
	}

	// "Ph=555|Eml=a@b.c" with '|' gives Ph -> 555, Eml -> a@b.c; pieces without '=' are skipped.
	static Hashtable parseKeyValueList(String text, char sep) {
		Hashtable<String, String> table = new Hashtable<String, String>();
		// Nothing is decoded or trimmed here. Empty pieces from doubled separators are skipped for
		// lacking '='.
		for (String pair : splitWithLimit(text, sep, Integer.MAX_VALUE)) {
			int idx = pair.indexOf('=');
			if (idx != -1)
				table.put(pair.substring(0, idx), pair.substring(idx + 1));
		}
		return table;
	}

	static String encodeText(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always present, so this only wraps a checked exception.
			throw new RuntimeException(e);
		}
	}

	private static String decodeText(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	// At most limit pieces, the last keeps the rest; empty pieces are kept: ("a||b|c", '|', 3)
	// gives "a", "", "b|c".
	static String[] splitWithLimit(String text, char sep, int limit) {
		ArrayList<String> list = new ArrayList<String>();
		int start = 0, idx;
		// A limit of 1 or less never enters the loop and returns the whole text. Unlike
		// String.split, a trailing separator yields a final empty piece.
		while (list.size() < limit - 1 && (idx = text.indexOf(sep, start)) != -1) {
			list.add(text.substring(start, idx));
			start = idx + 1;
		}
		list.add(text.substring(start));
		return list.toArray(new String[list.size()]);
	}

	static String joinWithSeparator(String[] parts, char sep) {
		StringBuilder sb = new StringBuilder();
		// An empty array gives "".
		for (int i = 0; i < parts.length; i++) {
			if (i > 0)
				sb.append(sep);
			sb.append(parts[i]);
		}
		return sb.toString();
	}

	static int getSplashAboutText(Context ctx, int which) {
		// Only which chooses the string; zero and any unlisted value fall to about_text.
		switch (which) {
		case two: return R.string.version_url;
		case three: return R.string.apk_url_prefix;
		case four: return R.string.company_code;
		case nine: return R.string.alt_link;
		case ten: return R.string.version_footer;
		default: return R.string.about_text;
		}
	}

	static int getSplashIconRes(Context ctx) {
		return R.drawable.logo;
	}

	// Meal codes, one letter a meal: "BL" gives "Breakfast, Lunch"; an unknown code shows as is.
	static String describeMeals(String codes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < codes.length(); i++) {
			// The position in "BLDS" picks the name at the same position of the array below.
			int idx = "BLDS".indexOf(codes.charAt(i));
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(idx == -1 ? String.valueOf(codes.charAt(i)) : new String[] { "Breakfast", "Lunch", "Dinner", "Snack" }[idx]);
		}
		return sb.toString();
	}

	// Removes the meal preferences the schedule parser listed in "meal_keys2", and the list.
	static void clearMealKeys2(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = prefs.edit();
		// An empty list splits to one empty string, which the length check skips.
		for (String key : prefs.getString("meal_keys2", "").split(","))
			if (key.length() > 0)
				editor.remove(key);
		editor.remove("meal_keys2");
		editor.commit();
	}
}
