/*
 * Fetches a weather report for an airport from the public aviation weather site off the main
 * thread, trims the returned HTML and opens it in the web screen. The airport id is first mapped
 * to a weather station code through the activity's airport lookup. A stored preference picks
 * translated or standard report text. Every failure, including a page saying the station code is
 * not valid, becomes an "EXC:" message that the main-thread step shows as a toast. The progress
 * indicator stays on from onPreExecute until showWeather ends.
 */
package com.evrolin.CCSMobile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import java.util.Hashtable;

class WeatherTask extends AsyncTask<String, Void, String> {
    final FlightInfoActivity activity;

    WeatherTask(FlightInfoActivity activity) {
        this.activity = activity;
    }

    protected String doInBackground(String... params) {
        return this.loadWeather(params);
    }

    /**
     * params[0] is the airport id and params[1] is a flag. Both must be present, since the log
     * line reads them before the try block.
     */
    protected String loadWeather(String... params) {
        String result;
        Log.i("CCS", "DisplayWeatherTask =" + params[0] + '=' + params[1]);
        try {
            String id = params[0];
            // Only the exact string "1" sets the flag; null or any other value clears it.
            boolean wantTaf = "1".equals(params[1]);

            String wxId = activity.getAirport(id).icao;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            // The metar_format preference defaults to false, which selects standard text.
            boolean isTranslate = prefs.getBoolean("metar_format", false);
            StringBuffer buffer = new StringBuffer();
            buffer.append("station_ids=").append(wxId);
            if (isTranslate) {
                buffer.append("&std_trans=translated");
            } else {
                buffer.append("&std_trans=standard");
            }
            buffer.append("&hoursStr=most+recent+only");
            buffer.append("&submitmet=Submit");
                // With the flag set, both report checkboxes are sent; without it, only the
                // forecast box is sent.
                if (wantTaf) {
                    buffer.append("&chk_metars=on");
                    buffer.append("&chk_tafs=on");
                } else {
                    buffer.append("&chk_tafs=on");
                }

            String url = "https://www.aviationweather.gov/adds/metars?" + buffer.toString();
            String page = HttpRequester.getPage(url, null);

            // Locate the first table row, which is removed below
            int start = page.indexOf("<TR ");
            // The end search starts after the row start. With no row at all, start is -1 and the
            // search runs from index 0, so the check below needs both markers.
            int stop = page.indexOf("</TR>", start + 1);
            
            // The invalid-code message is checked before any trimming, so such a page never
            // reaches the web screen.
            if (page.indexOf("did not enter any valid ICAO") != -1) {
                // Without the flag, the missing station is only reported to the user. With the
                // flag, the id, the station code and one more value are first posted to the
                // server.
                if (!wantTaf) {
                    throw new ScheduleException("TAF not available for " + wxId + ".");
                } else {
                    // Report the unknown airport id to the server
                    Hashtable<String, String> params2 = new Hashtable<>();
                    params2.put("id", id);
                    params2.put("icao_id", wxId);
                    params2.put("co", activity.getString(Utils.getSplashAboutText(activity.getWindow().getContext(), Utils.four)));
                    HttpRequester.postPage("http://www.schedule-server.example/app/getIcaoPrefix", Utils.encodePostParams(params2), null, activity);
                    throw new ScheduleException("Invalid airport id " + wxId + ".\nWill be fixed soon.");
                }
            }
            if (start != -1 && stop != -1) {
                // Cuts from the first "<TR " through its closing tag, so "ab<TR x>row</TR>cd"
                // becomes "abcd".
                result = page.substring(0, start) + page.substring(stop + "</TR>".length());
                // Only the first matching cell is restyled; if none is found, the trimmed page is
                // used unchanged.
                int startTable = result.indexOf("<TD ALIGN=\"left\" COLSPAN=\"2\">");
                if (startTable != -1) {
                    // Enlarge the font of the report cell
                    result = result.substring(0, startTable) +
                            "<TD ALIGN=\"left\" COLSPAN=\"2\" style='font-size: 1.6em'>" +
                            result.substring(startTable + "<TD ALIGN=\"left\" COLSPAN=\"2\">".length());
                }
            } else {
                // A page without a complete first row is passed on untouched.
                result = page;
            }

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
        showWeather(result);
    }

    protected void showWeather(String result) {
        if (result.startsWith("EXC:")) {
            Toast.makeText(activity.getWindow().getContext(), result.substring("EXC:".length()),Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(activity, WebActivity.class);
            intent.putExtra("type", "wx");
            // The trimmed HTML, not a URL, goes in the URL extra, tagged with type wx.
            intent.putExtra("URL", result);
            activity.startActivity(intent);
        }
        // Clears the indicator after every branch.
        activity.getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, Window.PROGRESS_VISIBILITY_OFF);
    }

}
