/*
 * Lists the layover entries passed in the OVRNGT extra, headed by a review row, and acts on taps.
 * Row 0 opens a hotel review. For the CCS or iCrewMax variant with flag slot 7 set, it goes
 * through the iCrew Hotels app. Otherwise it opens WebActivity with a URL built for the app
 * variant. Any other row with at least four "~"-separated fields dials its fourth field, and the
 * home button finishes the activity.
 */
package com.evrolin.CCSMobile;

import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// ====================================================
public class OvernightListActivity extends ListActivity {
	/**
	 * Icons are loaded once in onCreate, before the list adapter is created.
	 */
	Drawable carIcon;
	/**
	 * Uses review2 only for the CCS or iCrewMax variant with flag slot 7 set, the same test that
	 * picks the app path in onListItemClick.
	 */
	Drawable reviewIcon;
	Drawable hotelIcon;
	Drawable infoIcon;
	Drawable telIcon;
	
	/**
	 * Row texts indexed by list position: index 0 is the review row and later entries come from
	 * OVRNGT.
	 */
	String [] items = null;
	String    cityId = null;
	/**
	 * Row 0 does nothing unless both cityId and hotelName are non-null.
	 */
	String    hotelName = null;

	// ----------------------------------------------------------
	boolean hasEmpId() {
		// True only for a 5-character "emp_id_X" in the default preferences; a missing key reads
		// as "" and gives false. It chooses co=CO or co=RU in the CCS URL.
		SharedPreferences settings = PreferenceManager
			.getDefaultSharedPreferences(this);
		
		String empId = settings.getString("emp_id_X", "");
		
		return (empId.length() == 5);
	}
	
	// ----------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Resources r = getResources();
		
		carIcon = r.getDrawable(R.drawable.car);
		if ((Utils.isCcsMobile(this) || Utils.isIcrewMax(this)) && 
				Utils.isFlagSlot7Set(this))
			reviewIcon = r.getDrawable(R.drawable.review2);
		else
			reviewIcon = r.getDrawable(R.drawable.review);
		hotelIcon = r.getDrawable(R.drawable.hotel);
		infoIcon = r.getDrawable(R.drawable.info);
		telIcon = r.getDrawable(R.drawable.tel);
		
		// Build the list entries from the overnight info.
		Bundle extras = getIntent().getExtras();
		// The review row is prepended before splitting, so it always lands at index 0 ahead of the
		// OVRNGT lines; the text is split on newlines with a limit of 10 passed to
		// Utils.splitWithLimit.
		if (Utils.isCcsMobile(this) || Utils.isIcrewMax(this))
			this.items = Utils.splitWithLimit(
				"???~R~Layover Review~By iCrew Hotels app\n" + 
				extras.getString("OVRNGT"), 
				'\n', 10);
		else
			this.items = Utils.splitWithLimit(
				"???~R~Hotel Review~Also nearby restaurants and activities\n" + 
				extras.getString("OVRNGT"), 
				'\n', 10);
		this.cityId = extras.getString("CITY_ID");
		
		setTitle("Layover " + cityId);
		setListAdapter(new OvernightListAdapter(this, this));
		
		try {
			ReflectionHelper.setActionBarHomeEnabled(this, true);
        } catch (Exception e) {
        	/* ignore */
        }
	}
	
	// ----------------------------------------------------------
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// Get select item
		String selection = this.items[position];
		// For example, "X~T~Desk~5551234" gives four tokens and dials 5551234; rows with fewer
		// than four tokens are ignored.
		String []tokens = selection.split("~");
		
		if (position > 0) {
			// Phone icon click...
			if (tokens.length >= 4) {
				// Extract the phone number from the token
				String number = tokens[3];
				
				try {
					// ACTION_DIAL opens the dialer with the number filled in; any failure is
					// swallowed.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
					startActivity(intent);
					
				} catch (Exception e) {
				}
			}
		} else {		
			if (this.cityId != null && this.hotelName != null) {
				if (!Utils.isNetworkConnected(this))
					Toast.makeText(getWindow().getContext(),
						"Network not available!", Toast.LENGTH_LONG).show();
				else {
					if ((Utils.isCcsMobile(this) || Utils.isIcrewMax(this)) && 
							Utils.isFlagSlot7Set(this)) {
						/* check if iCrew Hotels app is installed */
						if (Utils.isPackageInstalled(getWindow().getContext(), "com.jetlink.icrewhotels")) {
							// For example, cityId "DEN" and hotel "Grand Inn" give the key
							// "DEN|GRAND INN".
							String empId = SecurePrefs.getInstance().get("emp_id_X");
							
							/*
							 * build argument: city id, separator,
							 * hotel name (uppercase)
							 */
							String key = new StringBuilder(this.cityId)
								.append("|")
								.append(this.hotelName.toUpperCase())
								.toString();
							
			    			Hashtable<String,String> params = new Hashtable<String,String>();
			    			// employee id
		    				params.put("emp-id", empId);
			    			// airline code
			    			params.put("airline", (Utils.isIcrewMax(this) ? "1" : "2"));
			    			// city and hotel name
			    			params.put("key", key);
			    			// device
			    			params.put("serial", Utils.getDeviceKey(getApplicationContext()));
			    			
		        			Intent intent = new Intent("com.jetlink.icrewhotels.HOTEL");
		        			intent.setType("text/plain");
		        			intent.putExtra("url", "icrewhotels://viewHotel?" + Utils.encodePostParams(params));
		        			startActivity(intent);
						} else {
							Toast.makeText(getWindow().getContext(),
									"Please download iCrew Hotels app from the Play Store.", 
									Toast.LENGTH_LONG).show();
							try {
						        Intent intent = new Intent(Intent.ACTION_VIEW);
						        // Falls back to the store page; if no app handles the market link,
						        // the error is only logged.
						        intent.setData(Uri.parse("market://details?id=com.jetlink.icrewhotels"));
						        startActivity(intent);
						    } catch (ActivityNotFoundException exc) {
						        Log.e("CCS", exc.getClass().getName() + " " + exc.getMessage());
						    }
						}
					}
					else {
						// Each variant gets its own base URL and query. cityId is appended as-is,
						// while the hotel name goes through URLEncoder with the platform default
						// charset, so "Grand Inn" becomes "Grand+Inn".
						StringBuffer url = new StringBuffer();
						
						if (Utils.isCcsMobile(this)) {
	    					url.append(
	    						"http://www.crewhub.example/max/hotel2idx?");
    						if (hasEmpId())
    							url.append("co=CO&");
    						else
    							url.append("co=RU&");
							url.append("id=" + this.cityId + "&");
							url.append("hotel=" + URLEncoder.encode(this.hotelName));
	    				}
						else if (Utils.isIcrewMax(this)) {
	    					url.append(
	    						"http://www.airlinecrew.example/max/overnight?");
							url.append("id=" + this.cityId + "&");
							url.append("name=" + URLEncoder.encode(this.hotelName));
	    				}
	    				else if (Utils.isSkedMobile(this)) {
	    					url.append(
	    						"http://www.crewhub.example/max/hotel2idx?");
							url.append("co=RU&");
							url.append("id=" + this.cityId + "&");
							url.append("hotel=" + URLEncoder.encode(this.hotelName));
	    				}
	    				else if (Utils.isFlicaMax(this)) {
							String empId = SecurePrefs.getInstance().get("emp_id_X");
							
							if (empId == null)
								throw new RuntimeException("Emp-id not found!");
							
							// The emp id must be two or more capitals followed by digits, so
							// "AB1234" yields co=AB. A null id or any other form throws a
							// RuntimeException that this method does not catch.
							Pattern patt = Pattern.compile("^([A-Z]{2,})\\d+$");
							Matcher mat = patt.matcher(empId);
							if (!mat.matches())
								throw new RuntimeException("Unsupported emp_id format!");
							
	    					url.append(
	    						"http://www.crewhub.example/max/hotel2idx?");
							url.append("co=").append(mat.group(1));
							url.append("&id=" + this.cityId + "&");
							url.append("hotel=" + URLEncoder.encode(this.hotelName));
	    				}
	    				else
	    					throw new RuntimeException("OvernightListActivity.onListItemClick");
						
						Intent intent = new Intent(this, WebActivity.class);
						intent.putExtra("URL", url.toString());
						startActivity(intent);
					}
				}
			}
		}
	}
	
	// -----------------------------------------------------------------
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bFound = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
			
		default:
			bFound = super.onOptionsItemSelected(item);
		}

		return(bFound);
	}
}
