/*
 * Opens the notes dialog for the crew ID held in the clicked icon's tag, using the title
 * CrewListAdapter built for that row.
 */
package com.evrolin.CCSMobile;

import android.util.Log;
import android.view.View;

class NoteClickListener implements View.OnClickListener
{
	private final String title;

	final CrewListAdapter owner;

	NoteClickListener(CrewListAdapter owner, String title)
	{
		this.owner = owner;
		this.title = title;
	}

	public void onClick(View v)
	{
		Log.i("CCS", "Clicked on note icon for " + v.getTag());
		CrewListActivity.showNotesDialog(owner.activity, (String) v.getTag(), title);
	}
}
