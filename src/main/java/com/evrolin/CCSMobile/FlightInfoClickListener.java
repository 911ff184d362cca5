/*
 * Opens the flight information screen for the clicked view, passing along the string stored in
 * that view's tag.
 */
package com.evrolin.CCSMobile;

import android.content.Intent;
import android.view.View;

class FlightInfoClickListener implements View.OnClickListener {
    final PairingListAdapter owner;

    FlightInfoClickListener(PairingListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {

        Intent intent = new Intent(owner.activity, FlightInfoActivity.class);
        // The clicked view's tag holds the flight info string.
        intent.putExtra("FLT_INFO", (String) v.getTag());
        owner.activity.startActivity(intent);
    }
}
