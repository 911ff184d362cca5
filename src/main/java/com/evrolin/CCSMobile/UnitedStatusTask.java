/*
 * Asks the schedule server for a flight's status off the main thread and opens the reply in the
 * web screen. The background step builds the query from the flight's date, code, origin and
 * destination. It returns the server's reply, or an "EXC:" message on any failure, which the
 * main-thread step shows as a toast instead. The progress indicator stays on from onPreExecute
 * until showUnitedStatus ends.
 */
package com.evrolin.CCSMobile;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.Window;
import android.widget.Toast;

class UnitedStatusTask extends AsyncTask<String, Void, String> {
    final FlightInfoActivity activity;

    UnitedStatusTask(FlightInfoActivity activity) {
        this.activity = activity;
    }

    protected String doInBackground(String... params) {
        return this.fetchUnitedStatus(params);
    }
    
    // params: date (yyyyMMdd), carrier code + flight number, origin, destination, optional departure time
    protected String fetchUnitedStatus(String... params) {
        String result;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("carrierCode=");
            // The first two characters are the carrier code and the rest is the flight number, so
            // "XY123" gives carrierCode=XY and flightNumber=123. Shorter input throws and is
            // reported as an "EXC:" message.
            sb.append(params[1].substring(0, 2));
            sb.append("&flightNumber=");
            sb.append(params[1].substring(2));
            sb.append("&flightDate=");
            // Reorders yyyyMMdd into MM/dd/yyyy using substrings 4-6, 6-8 and 0-4.
            sb.append(params[0].substring(4, 6)).append("/").append(params[0].substring(6, 8)).append("/").append(params[0].substring(0, 4));
            sb.append("&origin=");
            sb.append(params[2]);
            sb.append("&destination=");
            sb.append(params[3]);
            // The departure time is sent only when a fifth value exists and has exactly four
            // characters; otherwise the parameter is left out.
            if (params.length >= 5 && params[4] != null && params[4].length() == 4) {
                sb.append("&depTime=");
                sb.append(params[4]);
            }
            String encoded = sb.toString();
            // Values are appended as given, without URL encoding, so callers must pass values that
            // need no escaping.
            String url = "https://www.schedule-server.example/app/unitedFlightStatus?" + encoded;
            result = HttpRequester.getPage(url, null);

        } catch (ScheduleException ex) {
            result = "EXC:"+ ex.getMessage();
        } catch (Exception ex) {
            result = "EXC:"+ ex.getClass().getName() + ' ' + ex.getMessage();
        }
        return result;
    }
    
    protected void onPreExecute() {
        activity.getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
    }

    protected void onPostExecute(String result) {
        showUnitedStatus(result);
    }

    protected void showUnitedStatus(String result) {
        if (result.startsWith("EXC:")) {
            Toast.makeText(activity.getWindow().getContext(), result.substring("EXC:".length()),Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(activity, WebActivity.class);
            intent.putExtra("type", "fs_united");
            // The server's reply itself is passed as the URL extra, alongside the type tag
            // fs_united.
            intent.putExtra("URL", result);
            activity.startActivity(intent);
        }
        activity.getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, Window.PROGRESS_VISIBILITY_OFF);
    }

}
