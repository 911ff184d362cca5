/*
 * Fetches door codes for one airport off the main thread, then either opens a screen listing them
 * or explains in a toast why it cannot. The background step turns every outcome into one string:
 * the page text on success, or text prefixed with "EXC:" on failure. The main-thread step branches
 * on that string. The window's indeterminate progress indicator is turned on before the fetch and
 * off after the result is handled.
 */
package com.evrolin.CCSMobile;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

class DoorCodesTask extends AsyncTask<String, Void, String> {
    Activity activity;
    String airportName;

    DoorCodesTask(Activity _activity, String _airportName) {
        this.activity = _activity;
        this.airportName = _airportName;
    } // DoorCodesTask

    @Override
    protected String doInBackground(String... doorCodeId) {

        String result;
        Exception ex = null;


        try {
            // The first argument is appended as it stands as the whole query string, so the caller
            // must pass it already formed.
            String urlStr = "https://www.myonlinelogbook.com/logbook/retrieveDoorCodes?" + doorCodeId[0];
            result = HttpRequester.getPage(urlStr, null);

            if (!result.startsWith("ERROR:")) {
                return result;
            }
            // Skip the "ERROR:" prefix and the character after it
            throw new ScheduleException(result.substring(7));

        } catch (ScheduleException ae) {
            ex = ae;
            // Server errors keep only their message. Other exceptions below also carry the class
            // name, e.g. "EXC:java.io.IOException timeout".
            result = "EXC:"+ ae.getMessage();
        } catch (Exception ex0) {
            ex = ex0;
            result = "EXC:"+ ex0.getClass().getName() + ' ' + ex0.getMessage();
        }

        if (ex != null) {
            // Failures are logged with their stack trace at info level under the "CCS" tag.
            Log.i("CCS", Log.getStackTraceString(ex));
        }

        return result;
    } // doInBackground


    @Override
    protected void onPreExecute() {
        activity.getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
    }

    @Override
    protected void onPostExecute(String result) {
        showDoorCodes(result);
    }


    protected void showDoorCodes(String result) {
        // An empty reply is not an error in doInBackground, so it reaches this point and is shown
        // as "no door codes found".
        if (result == null || result.length() == 0) {
            Toast.makeText(activity.getWindow().getContext(), "No door codes found for " + airportName + ".",Toast.LENGTH_LONG).show();
        } else {
            if (result.startsWith("EXC:")) {
                Toast.makeText(activity.getWindow().getContext(), result.substring("EXC:".length()),Toast.LENGTH_LONG).show();
            } else {
                // The airport name builds the screen title, and the raw reply is passed as the
                // "data" extra.
                Intent intent = new Intent(activity, DoorCodesActivity.class);
                intent.putExtra("title", airportName + " Door Codes");
                intent.putExtra("data", result);
                activity.startActivity(intent);
            }
        }
        // Runs after every branch, so the indicator switched on in onPreExecute is always cleared.
        activity.getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, Window.PROGRESS_VISIBILITY_OFF);
    } // showDoorCodes (String result)

} // DoorCodesTask
