package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * Stand-in for the PayPal library's service object: billing is not rebuilt here.
 * a() is null until a(context, key, env) sets it up; its checkout is the stand-in
 * PayPalActivity, which answers unpaid (cancelled).
 */
public class e {
	private static e instance = null;
	private final float scale;

	private e(Context context) {
		this.scale = context.getResources().getDisplayMetrics().density;
	}

	public static e a() {
		return instance;
	}

	public static e a(Context context, String key, int environment) {
		instance = new e(context);
		return instance;
	}

	// Language
	public void a(String language) {
	}

	public void b(boolean shipping) {
	}

	public void c(boolean dynamicAmounts) {
	}

	// Set up
	public boolean c() {
		return true;
	}

	// Scale of the library's images
	public float C() {
		return this.scale;
	}

	public a_2 a(Context context, int style, int text) {
		return new a_2(context);
	}

	public Intent a(k payment, Context context, n listener) {
		Intent intent = new Intent(context, PayPalActivity.class);
		intent.putExtra("payment", payment);
		intent.putExtra("listener", (Serializable) listener);
		return intent;
	}
}
