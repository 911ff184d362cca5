/*
 * Looks up an airport off the main thread, then opens a radar map centred on it in a separate app.
 * If that app is not installed, it sends the user to the app's store page instead. The background
 * step stores the looked-up location in a field, which the main-thread step reads once the task
 * finishes, and returns "OK" or an "EXC:" message. When the app is installed but the airport has
 * no coordinates, the airport id is also posted to the server. The progress indicator stays on
 * from onPreExecute until showRadar ends.
 */
package com.evrolin.CCSMobile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import java.util.Hashtable;

class RadarTask extends AsyncTask<String, Void, String> {
    final FlightInfoActivity activity;
    /**
     * Set in the background step and read in showRadar. It stays null if the lookup throws, but
     * then the result starts with "EXC:" and showRadar does not touch it.
     */
    FlightLocation info;
    String flightId;

    RadarTask(FlightInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... params) {
        return this.loadRadar(params);
    }

    protected String loadRadar(String... params) {
        String result;
        Log.i("CCS", "DisplayRadarTask =" + params[0]);
        flightId = params[0];
        try {

            // Any exception from the lookup or from the report below becomes an "EXC:" string
            // instead of propagating.
            info = activity.getAirport(flightId);
            if (Utils.isPackageInstalled(activity.getWindow().getContext(), "com.neenbedankt.rainydays") && !info.hasLocation()) {
                // The airport has no coordinates; report it to the server.
                Hashtable<String, String> params2 = new Hashtable<>();
                params2.put("id2", flightId);
                HttpRequester.postPage("http://www.schedule-server.example/app/getIcaoPrefix", Utils.encodePostParams(params2), null, activity);
            }

            // Success carries no data, because the looked-up location is kept in the field
            // instead.
            result = "OK";

        } catch (ScheduleException ex) {
            result = "EXC:"+ ex.getMessage();

        } catch (Exception ex) {
            result = "EXC:"+ ex.getClass().getName() + ' ' + ex.getMessage();
        }

        return result;
    }


    @Override
    protected void onPreExecute() {
        activity.getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
    }

    @Override
    protected void onPostExecute(String result) {
        showRadar(result);
    }

    protected void showRadar(String result) {
        if (result.startsWith("EXC:")) {
            Toast.makeText(activity.getWindow().getContext(), result.substring("EXC:".length()),Toast.LENGTH_LONG).show();
        } else {

            if (Utils.isPackageInstalled(activity.getWindow().getContext(), "com.neenbedankt.rainydays")) {
                Intent intent = new Intent("com.neenbedankt.rainydays.SHOW_LOCATION");
                if (info.hasLocation()) {
                    // Degrees are sent as rounded integers in millionths, so 41.978611 becomes
                    // 41978611. Even a longitude of 180 gives 180000000, which fits in an int.
                    intent.putExtra("latitude", (int)Math.round(info.latitude * 1000000));
                    intent.putExtra("longitude", (int)Math.round(info.longitude * 1000000));
                } else {
                    // Default location when the airport has no coordinates
                    intent.putExtra("latitude", 38174389);
                    intent.putExtra("longitude", -85736000);
                }
                // The same zoom level is sent whether or not the airport's own coordinates were
                // used.
                intent.putExtra("zoom", 6);
                activity.startActivity(intent);
            } else {
                // The toast and the store page are both shown. If no app can open the market link,
                // the failure is only logged.
                Toast.makeText(activity.getWindow().getContext(), "Please download Rainy Days app from the Play Store.",Toast.LENGTH_LONG).show();
                try {
                    // Open the app's Play Store page
                    String appPackageName = "com.neenbedankt.rainydays";
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + appPackageName));
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException notFound) {
                    Log.e("CCS", notFound.getClass().getName() + " " + notFound.getMessage());
                }
            }
        } // else
        // Clears the indicator after every branch.
        activity.getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, Window.PROGRESS_VISIBILITY_OFF);
    }
} // RadarTask
