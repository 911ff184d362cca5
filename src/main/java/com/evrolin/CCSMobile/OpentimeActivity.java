/*
 * Shows open time as a pairing list. onCreate imports the stored open time at once when the legend
 * was ticked off. Otherwise it shows the legend first and leaves the next step to the dialog's
 * listeners, which receive the same open-time text.
 */
package com.evrolin.CCSMobile;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Lists the downloaded open time with a flag on each trip. A fresh start stores the base and drops
 * outdated flags; the legend shows before the import until it is ticked off.
 */
public class OpentimeActivity extends PairingListActivity {

	public OpentimeActivity() {
		super(false);
	}

	void importLines(String data) {
		try {
			// Each line of the returned notices is shown as its own notice; a load error becomes a
			// toast instead.
			String notices = loadData(data, true);
			if (notices != null && notices.length() > 0)
				for (String line : notices.split("\n"))
					StartupActivity.showNotice(this, line);
		} catch (ScheduleException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// true only on a fresh start, not when the activity is restored from saved state.
		setTitle(Utils.getAppShortName(this) + " Open-time" + new BaseFlagStore(this).getBaseLabel(savedInstanceState == null));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String opentime = prefs.getString("opentime", "");
		// Without this flag the legend dialog runs in place of the import.
		if (prefs.getBoolean("ot_legend3", false)) {
			importLines(opentime);
			return;
		}
		View view = LayoutInflater.from(this).inflate(R.layout.confirm_download, null);
		((TextView)view.findViewById(R.id.text)).setText("Purple: ADV and SWAP trips\nRed: RES trips\nTeal: other trips\n\nTap a flag: yellow (new), red, green, clear.");
		CheckBox chk = (CheckBox)view.findViewById(R.id.checkbox);
		new AlertDialog.Builder(this).setTitle("Open-time legend").setView(view)
			.setPositiveButton("OK", new OpentimeConfirmClickListener(this, chk, prefs, opentime))
			.setOnCancelListener(new OpentimeCancelListener(this, opentime))
			.create().show();
	}
}
