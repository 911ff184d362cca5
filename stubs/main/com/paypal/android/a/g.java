package com.paypal.android.a;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Stand-in for the PayPal library's image store: billing is not rebuilt here.
 * Each image is a plain 20x20 square coloured from its offset, so different images differ.
 */
public final class g {
	public static Drawable a(int offset, int length) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(0xFF000000 | offset);
		drawable.setSize(20, 20);
		return drawable;
	}
}
