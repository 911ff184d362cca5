/*
 * Runnable that splits the notes text on newlines and shows each line as its own notice dialog
 * through StartupActivity.showNotice.
 */
package com.evrolin.CCSMobile;

class NoteDisplayTask implements Runnable
{
	final CalendarActivity activity;
	private final String notesText;

	NoteDisplayTask(final CalendarActivity activity, final String notesText)
	{
		this.activity = activity;
		this.notesText = notesText;
	}

	public void run()
	{
		String[] lines = notesText.split("\n");
		for (int x = 0; x < lines.length; x++) {
			StartupActivity.showNotice(activity, lines[x]);
		}
	}
}
