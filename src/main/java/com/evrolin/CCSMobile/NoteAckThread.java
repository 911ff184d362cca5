/*
 * Each thread sends one acknowledgement. The display and OK texts get the current time appended
 * when non-empty, and failures only reach the log.
 */
package com.evrolin.CCSMobile;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

// Sends a note acknowledgement to the server with an HTTP GET and logs the reply.
class NoteAckThread extends Thread
{
	private final String disp;
	private final String ok;
	private final String id;
	
	NoteAckThread(final String disp, final String ok, final String id)
	{
		this.disp = disp;
		this.ok = ok;
		this.id = id;
	}

	@Override
	public void run()
	{
		try
		{
			String disp = this.disp;
			String ok   = this.ok;
			
			final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm zzz");
			final String dateString = sdf.format(Calendar.getInstance().getTime());
			// For example, "OK" becomes "OK; " followed by the time in the yyyy-MM-dd HH:mm zzz
			// format. Empty texts get no time.
			if (disp != null && disp.length() > 0)
			{
				disp += "; " + dateString;
			}
			if (ok != null && ok.length() > 0)
			{
				ok += "; " + dateString;
			}
			
			// id is placed in the URL as given, while disp and ok are URL-encoded as UTF-8.
			final String urlString = "https://www.bravo.example/max/retrieveSchedule?id=" + this.id + 
					"&disp=" + URLEncoder.encode(disp, "UTF-8") + 
					"&ok=" + URLEncoder.encode(ok, "UTF-8");
			final HttpURLConnection httpCon = (HttpURLConnection)new URL(urlString).openConnection();
			httpCon.setRequestMethod("GET"); 
			httpCon.connect();
	        final BufferedReader reader = new BufferedReader(new InputStreamReader(httpCon.getInputStream(), "UTF-8"));
            String inputLine;
            // Every reply line is read only to log it, and the reply is not checked.
            while ((inputLine = reader.readLine()) != null)
	        {
	        	Log.i("CCS", "result=" + inputLine + "=");
	        }
	        reader.close();
		}
		catch (final Exception ex)
		{
			Log.e("CCS", "sendNoteAck inner - " + ex.getClass().getName() + " " + ex.getMessage());
		}
	}
}
