/*
 * Opens the notes dialog for a hotel when its note icon is tapped. It uses the "city|hotel" key
 * that the list adapter stored in the icon's tag, together with the title the adapter built.
 */
package com.evrolin.CCSMobile;

import android.util.Log;
import android.view.View;

class NoteClickListener2 implements View.OnClickListener {
	final OvernightListAdapter adapter;
	private final String title;
	
	NoteClickListener2(OvernightListAdapter adapter, String title) {
		this.adapter = adapter;
		this.title = title;
	}
	
	@Override
	public void onClick(View v) {
		Log.i("CCS", "Clicked on note icon for "+v.getTag());
		CrewListActivity.showNotesDialog(adapter.activity, (String)v.getTag(), title);
	}
}
