/*
 * Holds one row of the flight information list: a type code that chooses the row's icon, the text
 * shown, and the activity it belongs to.
 */
package com.evrolin.CCSMobile;

class FlightInfoEntry {
    FlightInfoEntry(FlightInfoActivity activity, int type, String text) {
        this.activity = activity;
        this.type = type;
        this.text = text;
    }
    final FlightInfoActivity activity;

    /**
     * These codes are compared against type when a row's icon is picked; each value from 1 to 7 is
     * distinct.
     */
    static final int 	TYPE_KCM = 	4,
                        TYPE_DOOR_CODES = 	6,
                        TYPE_TITLE = 	1,
                        TYPE_WEATHER = 	2,
                        TYPE_UNITED_STATUS = 5,
                        TYPE_EDCT = 	7,
                        TYPE_RAINY_DAYS = 	3;

    int type;

    String text;
    String tag;

} // FlightInfoEntry
