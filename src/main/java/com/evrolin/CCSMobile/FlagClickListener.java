/*
 * Cycles a pairing flag on tap: the tag holds the pairing KEY, and flagIcon saves the next state
 * and returns its icon.
 */
package com.evrolin.CCSMobile;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

class FlagClickListener implements View.OnClickListener {
    final PairingListAdapter adapter;
    FlagClickListener(PairingListAdapter adapter) {
	this.adapter = adapter;
    }
    @Override
    public void onClick(View v) {
	Drawable d = adapter.flagIcon((String)v.getTag(), true);
	((ImageView)v).setImageDrawable(d);
    }
}
