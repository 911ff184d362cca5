package com.evrolin.CCSMobile;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

// "OK" button on a note dialog. Acknowledges "ack_" notes and, when the check box is
// checked, remembers the note-id in the preferences.
class AckDialogListener implements DialogInterface.OnClickListener
{
	private final String ackId;
	private final CheckBox checkBox;
	private final SharedPreferences preferences;
	
	AckDialogListener(final String ackId, final CheckBox checkBox, final SharedPreferences preferences)
	{
		this.ackId = ackId;
		this.checkBox = checkBox;
		this.preferences = preferences;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
    {
		// Only "ack_" ids are sent, with the prefix stripped: "ack_42" sends "42".
		if (this.ackId != null && this.ackId.startsWith("ack_"))
    	{
    		StartupActivity.sendNoteAck(this.ackId.substring(4), "", "OK");
    	}
		
		// A checked box remembers any non-null id, "ack_" or not, under "note_id_" plus the full
		// id.
		if (this.ackId != null && this.checkBox.isChecked())
        {
        	SharedPreferences.Editor editor = this.preferences.edit();
        	editor.putBoolean("note_id_" + this.ackId, true);
        	editor.commit();
        }
        
		dialog.dismiss();
    }
}
