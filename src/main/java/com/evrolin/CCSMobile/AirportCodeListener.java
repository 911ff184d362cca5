/*
 * Takes the text from the airport field when the dialog's button is pressed. If it is exactly
 * three characters, it calls FlightInfoActivity.sendAirportQuery with the controller's activity;
 * otherwise it shows a short toast and sends no query.
 */
package com.evrolin.CCSMobile;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

class AirportCodeListener implements DialogInterface.OnClickListener {
    final ScheduleController controller;
    private final EditText airportField;

    AirportCodeListener(ScheduleController controller, EditText airportField) {
        this.controller = controller;
        this.airportField = airportField;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Trimming comes first, so " JFK " counts as three characters.
        String code = airportField.getText().toString().trim();
        if (code.length() == 3) {
            FlightInfoActivity.sendAirportQuery(controller.activity, code);
        } else {
            Toast.makeText(controller.activity, "Enter 3-letter airport code.", Toast.LENGTH_SHORT).show();
        }
    }
}
