/*
 * Opens the meal screen on click, passing the two strings fixed at construction as the meal_avail
 * and meal_keys extras and starting it from the owning adapter's activity.
 */
package com.evrolin.CCSMobile;

import android.content.Intent;
import android.view.View;

class MealClickListener implements View.OnClickListener {

    private final String mealAvail;
    private final String mealKeys;
    final PairingListAdapter owner;

    MealClickListener(PairingListAdapter owner, String mealAvail, String mealKeys) {
        this.owner = owner;
        this.mealAvail = mealAvail;
        this.mealKeys = mealKeys;
    }

    @Override
    public void onClick(View arg0) {

        Intent intent = new Intent(owner.activity, MealActivity.class);
        intent.putExtra("meal_avail", mealAvail);
        intent.putExtra("meal_keys", mealKeys);
        owner.activity.startActivity(intent);

    }
}
