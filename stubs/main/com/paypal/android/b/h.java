package com.paypal.android.b;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the PayPal library's expandable row base: billing is not rebuilt here.
 * A vertical layout that keeps its expanded state in f_2 (1 expanded, 0 collapsed).
 */
public class h extends LinearLayout implements View.OnFocusChangeListener {
	protected int f_2 = 0;

	public h(Context context) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
	}

	public void a(int expanded) {
		this.f_2 = expanded;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
	}
}
