package com.evrolin.CCSMobile;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.net.ssl.SSLException;

public class HttpRequester
{
	/**
	 * Cookies from every response, keyed by cookie.url + cookie.name. This one static table is
	 * shared by all requests and all hosts.
	 */
	static Hashtable<String, Cookie> cookies = new Hashtable<String, Cookie>();

	/** last URL we were accessing */
	static String lastUrl;
	
	/** extract the host part (between "//" and the next '/') */
	static String extractHost(String url)
	{
		int idx0 = url.indexOf("//");
		
		if (idx0 == -1)
		{
			return "";
		}
		
		int idx1 = url.indexOf('/', idx0 + 2);
		
		return idx1 == -1 ? url.substring(idx0 + 2) : 
			url.substring(idx0 + 2, idx1);
	}
	
	/**
	 * A lineFilterString of "!!!!!" performs the request but skips the body and returns null. Any
	 * other value is passed to readFilteredLines.
	 */
	public static String getPage(String url, String lineFilterString) throws ScheduleException
	{
		String rv = null;
		BufferedReader is = null;
		
		try
		{
			HttpURLConnection conn = openGetConnection(url);
			conn.connect();
			handleResponse(conn);
			// Cookies are stored before the 302 check, so cookies set on the redirect response are
			// sent with the follow-up request.
			storeCookies(conn);
	
			// A 302 is followed by calling getPage again, always as a GET and with no line filter.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP)
			{
				String redirect = getHeader(conn, "Location");
	
				if (redirect == null)
				{
					throw new ScheduleException("Location cookie not found!");
				}
	
				// Everything from the first ';' in Location is dropped before the URL is used.
				int idx = redirect.indexOf(';');
	
				if (idx != -1)
				{
					redirect = redirect.substring(0, idx);
				}
	
				/** relative redirect: prefix it with the base URL of this site */
				if (redirect.charAt(0) == '/')
				{
					redirect = getBaseUrl(conn) + redirect;
				}
	
				/** otherwise just use redirect directly*/
				return getPage(redirect, null);
			}
	
			checkStatus(conn);
	
			is = new BufferedReader(
					new InputStreamReader(conn.getInputStream(), "UTF-8"));
			
			if (lineFilterString == null || !lineFilterString.equals("!!!!!"))
			{
				rv = readFilteredLines(is, lineFilterString);
			}
		}
		catch (SSLException se)
		{
			throw new ScheduleException("SSL connection timeout.");
		}
		catch (UnknownHostException ue)
		{
			throw new ScheduleException("Could not connect to server.");
		}
		catch (ScheduleException se)
		{
			// Rethrown as is, so the generic Exception catch below does not wrap it again.
			throw se;
		}
		catch (Exception e)
		{
			throw new ScheduleException(e.getClass().getName() + "-" + 
				e.getMessage());
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (Exception e)
				{	}
			}
		}
		
		return rv;
	}
	
	public static String postPage(String url, String body, String lineFilterString, Context context) 
		throws ScheduleException
	{
		String rv = null;
		BufferedReader is = null;
		PrintWriter pw = null;

		try
		{
			// A 302 answer to a POST is followed as a GET, and the body is not sent again.
			HttpURLConnection conn = openPostConnection(url);
			conn.setRequestProperty("Content-Length", Integer.toString(body.length()));
			conn.connect();

			// The body must be written after connect() and before any response call, since
			// getResponseCode sends the request.
			pw = new PrintWriter(conn.getOutputStream());
			pw.print(body);
			pw.flush();
			pw.close();

			handleResponse(conn);
			storeCookies(conn);

			if (conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP)
			{
				String redirect = getHeader(conn, "Location");

				if (redirect == null)
				{
					throw new ScheduleException("Location cookie not found!");
				}

				int idx = redirect.indexOf(';');

				if (idx != -1)
				{
					redirect = redirect.substring(0, idx);
				}

				/** relative redirect: prefix it with the base URL of this site */
				if (redirect.charAt(0) == '/')
				{
					redirect = getBaseUrl(conn) + redirect;
				}

				/** otherwise just use redirect directly*/
				return getPage(redirect, null);
			}

			checkStatus(conn);

			is = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			
			if (lineFilterString == null || !lineFilterString.equals("!!!!!"))
			{
				rv = readFilteredLines(is,lineFilterString);
			}
		}
		catch (SSLException se)
		{
			throw new ScheduleException("SSL connection timeout.");
		}
		catch (UnknownHostException ue)
		{
			throw new ScheduleException("Could not connect to server.");
		}
		catch (FileNotFoundException fe)
		{
			throw new ScheduleException("App server down! Please notify us.");
		}
		catch (ScheduleException se)
		{
			throw se;
		}
		catch (IOException ie)
		{
			// SSLException, UnknownHostException and FileNotFoundException are IOExceptions too.
			// Their catches must stay above this one, or they would be handled here.
			boolean wifiAsleep = false;

			/* a "was not verified" IOException while wifi is connected or
			 * connecting is reported as a probable wifi sign-in problem */
			if (context != null && ie.getMessage() != null && 
					ie.getMessage().endsWith("was not verified"))
			{
				ConnectivityManager cm = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
	
				NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// ni.isConnected() is appended to the message, so it ends in "true" or "false".
				wifiAsleep = (ni != null && ni.isConnectedOrConnecting());
				
				if (wifiAsleep)
				{
					throw new ScheduleException("Could not connect to server. WIFI might require a sign-in " +
							ni.isConnected());
				}
			}
					
			throw new ScheduleException(ie.getClass().getName() + " = " + 
					ie.getMessage());
		}
		catch (Exception e)
		{
			throw new ScheduleException(e.getClass().getName() + " - " + 
					e.getMessage());
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (Exception e)
				{	}
			}
			
			if (pw != null)
			{
				try
				{
					pw.close();
				}
				catch (Exception e)
				{	}
			}
		}
		return rv;
	}
	
	/**
	 * Splits the filter on '|', e.g. "<table|<form" gives ["<table", "<form"]. Lines are dropped
	 * until the first line that contains any entry. That line and every later line are kept and
	 * joined with "\n", with no trailing newline. A null filter keeps everything.
	 */
	static String readFilteredLines(
			BufferedReader is, 
			String lineFilterString) 
		throws IOException
	{
		String str;
		Vector<String> lineFilterList = new Vector<String>();
		if (lineFilterString != null)
		{
			while (true)
			{
				int idx = lineFilterString.indexOf("|");
				if (idx == -1)
				{
					// An empty entry matches every line, so a filter of "" or one ending in '|'
					// keeps every line.
					lineFilterList.add(lineFilterString);
					break;
				}
				lineFilterList.add(lineFilterString.substring(0, idx));
				lineFilterString = lineFilterString.substring(idx + 1);
			}
		}
		
		int filterFlag = lineFilterList.size();
		
		StringBuffer sb = new StringBuffer(5 * 1024);
		
		try {
			// The filter applies only until the first match, because filterFlag is then set to 0.
			while ((str = is.readLine()) != null)
			{
				if (filterFlag > 0)
				{
					/** looking for particular tag or phrase */
					int ii;
					for (ii = 0; ii < filterFlag; ii++)
					{
						if (str.indexOf(lineFilterList.get(ii)) != -1)
						{
							break;
						}
					}
					if (ii == filterFlag)
					{
						/** skip unwanted line */
						continue;
					}
					/** got a match; keep this and all following lines */
					filterFlag = 0;
				}

				if (sb.length() > 0)
				{
					sb.append( "\n" );
				}
				sb.append(str);
			}
		} catch (SocketException e) {
			// A "Socket is closed" error is ignored; the lines read so far are returned.
			if (!"Socket is closed".equals(e.getMessage())) {
				throw e;
			}
		}
		return sb.toString();
	}

	/**
	 * @param conn The HttpURlConnection to retrieve the base URL from.
	 * @return The base URL (protocol + "://" + host + ":" + port) for the 
	 *   URL used to open the HttpURLConnection
	 */
	static String getBaseUrl(HttpURLConnection conn)
	{
		URL url = conn.getURL();

		StringBuffer rv = new StringBuffer();

		rv.append(url.getProtocol());
		rv.append("://");
		rv.append(url.getHost());

		if (url.getPort() != -1)
		{
			rv.append(":");
			rv.append(url.getPort());
		}
		return rv.toString();
	}

	/**
	 * Searches through the header fields for one with the given key and returns
	 * the value or a concatenation of the values if multiple are present.
	 * 
	 * @param conn
	 *            The HttpUrlConnection to extract the headers from.
	 * @param key
	 *            The name of the header to search for.
	 * @return The requested header field or null.
	 */
	static String getHeader(HttpURLConnection conn, String key)
	{
		// The status line appears under a null key. equalsIgnoreCase(null) is false, so it never
		// matches.
		Map<String, List<String>> map = conn.getHeaderFields();

		if (map != null)
		{
			Iterator<String> iter = map.keySet().iterator();
			while (iter.hasNext())
			{
				String headerKey = iter.next();
				List<String> headerFieldValue = map.get(headerKey);

				if (key.equalsIgnoreCase(headerKey))
				{
					/* there might be multiple values; if so, join them 
					 * together using the pipe character */
					StringBuffer sb = new StringBuffer(1024);
					// storeCookies relies on "|" as the separator when it splits Set-Cookie
					// values.
					for (Iterator i = headerFieldValue.iterator(); i.hasNext();)
					{
						if (sb.length() > 0)
						{
							sb.append("|");
						}
						sb.append(i.next());
					}
					return sb.toString();
				}
			}
		}

		return null;
	}

	static HttpURLConnection openConnection(String u) throws IOException
	{		
		// Recorded before parsing, so a URL that fails in new URL() is still stored here.
		lastUrl = u;
		
		URL url = new URL(u);

		HttpURLConnection rv = (HttpURLConnection) url.openConnection();

		/* send the Host header explicitly */
		 rv.setRequestProperty("Host", extractHost(u)); 

		/* present a desktop browser user agent */
		rv.setRequestProperty("User-Agent", 
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0)");
		
        // Redirects (response code 3xx) are handled by the caller
		rv.setInstanceFollowRedirects(false);
		
		/** set cookies */
		StringBuffer sb = null;
		for (Enumeration<Cookie> e = cookies.elements(); e.hasMoreElements();)
		{
			Cookie cookie = e.nextElement();

			if (u.startsWith(cookie.url))
			{
				if (sb == null)
				{
					sb = new StringBuffer(512);
				}
				else
				{
					sb.append("; ");
				}
				sb.append(cookie.name);

				sb.append("=");

				sb.append(cookie.value);
			}
		}
		if (sb != null)
		{
			rv.setRequestProperty("Cookie", sb.toString());
		}
		return rv;
	}

	/** currently does nothing */
	static void handleResponse(HttpURLConnection conn) {
	}

	static HttpURLConnection openGetConnection(String u) throws IOException
	{
		HttpURLConnection rv = openConnection(u);
		rv.setDoInput(true);
		rv.setDoOutput(false);
		rv.setUseCaches(false);
		return rv;
	}

	static void storeCookies(HttpURLConnection conn)
	{
		String value = getHeader(conn, "Set-Cookie");
		if (value != null)
		{
			String url = getBaseUrl(conn);

			/* multiple Set-Cookie values are joined with "|" */
			String cookieStrings[] = value.split("\\|");

			for (int i = 0; i < cookieStrings.length; i++)
			{
				String vals[] = cookieStrings[i].split(";");

				String path = null;
				String name = null;
				String cvalue = null;
				
				/* default to unsecure, until we determine otherwise */
				boolean secure = false;

				/* default to transient lifetime, until we determine otherwise*/
				Date expiresDate = null; 
				
				for (int j = 0; j < vals.length; j++)
				{
					// Attributes without '=' are ignored except "secure". The key is trimmed but
					// the value is not.
					int idx = vals[j].indexOf('=');
					if (idx != -1)
					{
						String key = vals[j].substring(0, idx).trim();
						String val = vals[j].substring(idx + 1);

						if (key.equalsIgnoreCase("path"))
						{
							path = val;
							continue;
						}
						if (key.equalsIgnoreCase("domain"))
						{
							continue;
						}
						if (key.equalsIgnoreCase("expires"))
						{
							// If the date does not parse, expiresDate stays null.
							SimpleDateFormat sdf = 
								new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss Z");
							try
							{
								expiresDate = sdf.parse(val);
							}
							catch (ParseException pe)
							{

							}
							continue;
						}

						// Any other key is taken as the cookie name. If several pairs qualify, the
						// last one wins.
						name = key;
						cvalue = val;
					}
					else
					{
						String s = vals[j].trim();
						if (s.equalsIgnoreCase("secure"))
						{
							secure = true;
						}
					}
				}

				Cookie cookie = new Cookie();

				cookie.url = url + path;
				cookie.name = name;
				cookie.value = cvalue;
				cookie.expires = expiresDate;
				cookie.secure = secure;
				
				/* replaces any previous version of this cookie */
				cookies.put(cookie.url + cookie.name,cookie);
				
				// A value of "deleted" (any case) removes the entry stored just above under the
				// same key.
				if ("deleted".equalsIgnoreCase(cookie.value)) 
				{
					cookies.remove(cookie.url + cookie.name);
				}
			}
		}
	}

	static HttpURLConnection openPostConnection(String u) throws IOException
	{
		HttpURLConnection rv = openConnection(u);
		// The request method must be set before connect().
		rv.setRequestMethod("POST");
		rv.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		rv.setDoInput(true);
		rv.setDoOutput(true);
		rv.setUseCaches(false);
		return rv;
	}

	private static void checkStatus(HttpURLConnection conn)
	throws ScheduleException, IOException
	{
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK
				&& conn.getResponseCode() != HttpURLConnection.HTTP_MOVED_TEMP)
		{
			throw new ScheduleException("Bad response (" + 
				conn.getResponseCode() + ") ");
		}
	}

	/** one stored cookie: the base URL + path it was set for, its name and value */
	static class Cookie
	{
		String url;
		String name;
		String value;
		Date expires;
		boolean secure;
	}
}
