package com.paypal.android.b;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the PayPal library's expand-toggle button: billing is not rebuilt here.
 * It shows the drawable of its state (0 collapsed, 1 expanded); a click toggles its listener.
 */
public class d extends TextView implements View.OnClickListener {
	private final Drawable[] drawables = new Drawable[2];
	private int state = 0;
	private e listener;

	public d(Context context) {
		super(context);
	}

	public void a(e listener) {
		this.listener = listener;
	}

	public void a(int state) {
		this.state = state;
		this.setBackgroundDrawable(this.drawables[state]);
	}

	public void a(int state, Drawable drawable) {
		this.drawables[state] = drawable;
		if (state == this.state) {
			this.setBackgroundDrawable(drawable);
		}
	}

	@Override
	public void onClick(View view) {
		this.listener.d();
	}
}
