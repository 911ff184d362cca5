/*
 * Checked loading error; loadSchedule clears the stored schedule and toasts its message.
 */
package com.evrolin.CCSMobile;

public class ScheduleException extends Exception {
	ScheduleException(String msg) {
		super(msg);
	}
}
