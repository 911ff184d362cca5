/*
 * Shows one airport's door codes as a list. The "title" extra becomes the window title, and the
 * "data" extra is cut into one row per line, kept in rows.
 */
package com.evrolin.CCSMobile;

import android.app.ListActivity;
import android.os.Bundle;

/**
 * Lists the door codes of one airport: extra "title" and extra "data", one
 * name|info|code[|phone[|...]] line per row.
 */
public class DoorCodesActivity extends ListActivity {
	String[] rows;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		setTitle(extras.getString("title"));
		rows = extras.getString("data").split("\n");
		setListAdapter(new DoorCodesAdapter(this));
	}
}
