/*
 * Shows a hint screen whose layout comes from the intent, falling back to the PNR hint; its button
 * passes the "pref_name" extra to HintDismissListener.
 */
package com.evrolin.CCSMobile;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the hint layout of extra "layout". Its button stores extra "pref_name" as seen and closes.
 */
public class HintActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(getIntent().getIntExtra("layout", R.layout.pnr_hint));
		findViewById(R.id.hint_button).setOnClickListener(new HintDismissListener(this, getIntent().getStringExtra("pref_name")));
	}
}
