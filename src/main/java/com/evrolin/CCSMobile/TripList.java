/*
 * Vector of trips that fills in each trip's end date as it is added.
 */
package com.evrolin.CCSMobile;

import java.util.Calendar;
import java.util.Vector;

class TripList extends Vector
{
	public boolean addTrip(final Trip trip)
	{
		if (trip.dayCount > 0) {
			Calendar c = CalendarView.getToday();
			c.setTime(trip.startDate);
			// The end date is inclusive: dayCount 3 from the 10th ends on the 12th, and dayCount 0
			// leaves endDate unchanged.
			c.add(Calendar.DAY_OF_MONTH, trip.dayCount - 1);
			trip.endDate = c.getTime();
		}
		return super.add(trip);
	}

	@Override
	public boolean add(Object obj)
	{
		return addTrip((Trip)obj);
	}
}
