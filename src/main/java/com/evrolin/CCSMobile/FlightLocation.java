/*
 * Holds an airport's identifiers and coordinates.
 */
package com.evrolin.CCSMobile;

class FlightLocation {
    double latitude, longitude; 	// for Rainy Days
    String airportId, icao;
    final FlightInfoActivity activity;
    FlightLocation(FlightInfoActivity activity) {
        this.activity = activity;
    }
    /**
     * Coordinates count as present only when both are non-zero, so latitude 0 with longitude 10
     * reports none.
     */
    boolean hasLocation() {
    	return latitude != 0 && longitude != 0;
    }
} // FlightLocation
