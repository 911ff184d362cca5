package com.evrolin.CCSMobile;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

class AirportCodeListener implements DialogInterface.OnClickListener {
    final ScheduleController activity;
    private final EditText airportField;

    AirportCodeListener(ScheduleController activity, EditText airportField) {
        this.activity = activity;
        this.airportField = airportField;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String code = airportField.getText().toString().trim();
        if (code.length() == 3) {
            FlightInfoActivity.sendAirportQuery(activity.activity, code);
        } else {
            Toast.makeText(activity.activity, "Enter 3-letter airport code.", Toast.LENGTH_SHORT).show();
        }
    }
}
