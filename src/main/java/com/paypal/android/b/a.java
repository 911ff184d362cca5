package com.paypal.android.b;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.CheckBox;
import android.widget.LinearLayout;

/**
 * A CheckBox whose look comes from an unchecked/checked background drawable
 * instead of the usual button image.
 */
	
public final class a extends CheckBox {
	
	private StateListDrawable a;
	
	/**
	 * Constructor
	 */
	public a(Context context) {
		super(context);
		
		Drawable uncheckedDrawable = com.paypal.android.a.g.a(92148, 842);
		Drawable checkedDrawable = com.paypal.android.a.g.a(162620, 1154);

		// Invisible button image, so only the background shows the state
		Drawable maskDrawable = new GradientDrawable();
		
		maskDrawable.setVisible(false, false);
				
		a = new StateListDrawable();
		// The negated attribute matches any state without state_checked, so the two entries never
		// overlap and their order does not matter.
		a.addState(new int[] {-android.R.attr.state_checked}, uncheckedDrawable);
		a.addState(new int[] {android.R.attr.state_checked}, checkedDrawable);
				
		// Both sides are scaled by the square of e.a().C(). A value of 1.5 gives a factor of 2.25,
		// so a drawable 20 pixels wide is laid out 45 pixels wide, truncated to int.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				(int)(uncheckedDrawable.getIntrinsicWidth() * Math.pow(com.paypal.android.MEP.e.a().C(), 2.0)),
				(int)(uncheckedDrawable.getIntrinsicHeight() * Math.pow(com.paypal.android.MEP.e.a().C(), 2.0))
		);
		
		this.setLayoutParams(layoutParams);
		this.setBackgroundDrawable(a);
		this.setButtonDrawable(maskDrawable);

	} // Constructor
	
} // a
