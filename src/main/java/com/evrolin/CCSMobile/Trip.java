/*
 * Fields for one scheduled trip, plus a vacation test whose rule depends on the app variant Utils
 * reports.
 */
package com.evrolin.CCSMobile;

import android.content.Context;

import java.util.Date;

class Trip
{
	String title;
	String code;
	int rowIndex;
	int firstRow;
	int lastRow;
	int startMinutes = 0;
	/**
	 * 1440 minutes is one full day.
	 */
	int durationMinutes = 1440;
	int sequence = 0;
	int lane = -1;
	StringBuffer notes = new StringBuffer(512);

	Date startDate;
	Date endDate;
	int dayCount = 0;
	int column = -1;
	int slot = -1;

	OpenTimeType type = OpenTimeType.OT_TYPE_OPEN;

	/**
	 * A null code is never a vacation. Two variants check characters 1–3 for "VAC" or "GDO"
	 * ("XVAC1" matches); otherwise "VAC" or "VC" anywhere matches.
	 */
	boolean isVacation(Context context) {
		boolean b = false;
		if (code != null) {
			if (Utils.isIcrewMax(context)) {
        		if (code.length() >= 4 && code.substring(1, 4).equals("VAC")) {
        			b = true;
        		}
        	} else if (Utils.isFlicaMax(context)) {
        		if (code.length() >= 4 && code.substring(1, 4).equals("GDO")) {
        			b = true;
        		}
        	} else {
        		if (code.indexOf("VAC") != -1 || code.indexOf("VC") != -1)
        			b = true;
        	}
		}
		return b;
	}
}
