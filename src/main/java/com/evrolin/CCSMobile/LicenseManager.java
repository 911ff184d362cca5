/*
 * Holds one process-wide license state that activate fills in and the synchronized getters read.
 * activate posts the encrypted employee id and device data, saves the reply's flags and expiry
 * texts in the default shared preferences, then derives status and secondStatus from the saved
 * texts, not the reply, so an offline run reuses the last stored result. Status is -1 when not
 * activated or after an early error return, 1 when the text contains " Expires: ", and 0
 * otherwise.
 */
package com.evrolin.CCSMobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Hashtable;

public class LicenseManager
{
    /**
     * Created lazily by getInstance.
     */
    private static LicenseManager instance = null;
    
    private int status;
    private int secondStatus;
    private String message;
    private String secondMessage;
    /**
     * Key-value map from the last parsed reply. It is null after reset or when the employee id is
     * empty.
     */
    private Hashtable response;
    /**
     * True only when the reply's "n" value is exactly "1".
     */
    private boolean paypalDisabled;
    
    private LicenseManager()
    {
        // reset does not touch paypalDisabled, so the constructor sets it separately.
        reset();
        this.paypalDisabled = false;
    }

    // Adds the encrypted device key and app version to postData.
    static void addDeviceInfo(final Context context, Hashtable postData, final AesCipher cipher)
    {
        postData.put("imei", cipher.encrypt(Utils.getDeviceKey(context)));

        // If the package lookup fails, "ver" and "code" may be missing, and the request still
        // carries "imei".
        try
        {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            postData.put("ver" , cipher.encrypt(packageInfo.versionName));
            postData.put("code", cipher.encrypt("" + packageInfo.versionCode));
        }
        catch (final Exception ex)
        {
        }
    }

    // The text between the first newline and " day(" holds the number of days left.
    private static boolean isExpiringWithin14Days(final String message)
    {
        if (message == null)
        {
            return false;
        }

        if (message.indexOf(" Expires: ") == -1)
        {
            return false;
        }

        // Example: "Plan Expires: x\n9 day(s)" gives daysStart just past the newline and daysEnd
        // at " day(", so "9" is parsed and 9 < 14 returns true. With no newline, indexOf returns
        // -1 and daysStart becomes 0.
        final int daysStart = message.indexOf('\n') + 1;
        final int daysEnd = message.indexOf(" day(", daysStart);
        if (daysEnd == -1)
        {
            return false;
        }

        return Integer.parseInt(message.substring(daysStart, daysEnd)) < 14;
    }

    /**
     * Synchronized so concurrent first callers share a single instance.
     */
    static synchronized LicenseManager getInstance()
    {
        if (instance == null)
        {
            instance = new LicenseManager();
        }

        return instance;
    }

    public synchronized int getStatus()
    {
        return this.status;
    }

    synchronized int activate(final Context context)
    {
        // Both statuses start at -1, so each early return below leaves them at -1 with only the
        // messages set.
        this.status = -1;
        this.secondStatus = -1;
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        boolean changed = false;

        final String emp_id = SecurePrefs.getInstance().get("emp_id_X");

        // The server is contacted only with network, a non-empty employee id and a device key.
        // Otherwise the stored preferences are used as they stand.
        if (Utils.isNetworkConnected(context) && emp_id.length() > 0 && Utils.getDeviceKey(context) != null)
        {
            try
            {
                final String deviceKey = Utils.getDeviceKey(context);
                
                final AesCipher cipher = new AesCipher("<cipher-key>");
                
                @SuppressWarnings("unchecked") final Hashtable postData =  new Hashtable();
                postData.put("emp_id", cipher.encrypt(emp_id));
                postData.put("co", Utils.getAppDisplayName(context));
                addDeviceInfo(context, postData, cipher);
                
                final String response = HttpRequester.postPage("https://www.bravo.example/max/getMobileSub2", 
                		Utils.encodePostParams(postData), null, context);
                if (response != null)
                {
                	// A reply starting with '#' is error text. A '.' right after it is also
                	// dropped, so "#.Expired" becomes "Expired". Returning here skips the commit,
                	// so the stored texts stay as they were.
                	if (response.length() > 0 && response.charAt(0) == '#')
                	{
                		// Error message.
                		this.message = response.substring(1);
                		if (this.message.length() > 0 && this.message.charAt(0) == '.')
                		{
                			this.message = this.message.substring(1);
                		}
                		this.secondMessage = "";
                		return this.status;
                	}
                	else
                	{
	                	// Parse response here.
	                	this.response = Utils.parseDecodedKeyValues(response);
	                	final String paypalDisabled = (String)this.response.get("n");
	                	
	        			final String flags = (String)this.response.get("flags"); 
	                    if (flags != null)
	                    {
	                    	sharedPreferencesEditor.putString("flags", flags);
	                    	changed = true;
	                    }
	                    else
	                    {
	                    	sharedPreferencesEditor.remove("flags");
	                    }
	                    
	                	// "m" is saved as expireMessage, which is read back below to set status.
	                	if (this.response.get("m") != null)
	                	{
	                		sharedPreferencesEditor.putString("expireMessage", (String)this.response.get("m"));
	                		changed = true;
	                	}
	                	
	                	// A missing "m2" removes the stored second text, so secondStatus keeps the
	                	// -1 set at the top.
	                	if (this.response.get("m2") != null)
	                	{
	                		sharedPreferencesEditor.putString("expireMessage2", (String)this.response.get("m2"));
	                	}
	                	else
	                	{
	                		sharedPreferencesEditor.remove("expireMessage2");
	                		changed = true;
	                		this.secondMessage = "";
	                	}
	                	
	            		this.paypalDisabled = "1".equals(paypalDisabled);
	            		
	            		// Flag 6 and the device key's "XX" prefix disagree: save pending changes and read the device key again.
	            		if (flags != null && flags.length() > 6 && deviceKey.startsWith("X"))
	                	{
	                		// One branch runs when character 6 of flags is not '.' but the key
	                		// lacks "XX", the other when it is '.' and the key has "XX". Each
	                		// commits pending edits first and clears changed, so they are not
	                		// committed twice, then calls getDeviceKey again and discards the
	                		// result.
	                		if (flags.charAt(6) != '.' && !deviceKey.startsWith("XX"))
	                		{
	                    		if (changed)
	                    		{
	                    			sharedPreferencesEditor.commit();
	                    			changed = false;
	                    		}
	                    		
		                        Utils.getDeviceKey(context);
	                		}
	                		else
	                		{
	                			if (flags.charAt(6) == '.' && deviceKey.startsWith("XX"))
	                			{
		                    		if (changed)
		                    		{
		                    			sharedPreferencesEditor.commit();
		                    			changed = false;
		                    		}
		                    		
		                            Utils.getDeviceKey(context);
	                			}
	                		}
	                	}
                	}
                }
            }
            catch (final ScheduleException ex)
            {
            	Log.e("CCS", "http error " + ex.getClass().getName() + " " + ex.getMessage());
            	// The text after the first '-' is kept and prefixed. For example, "HTTP-timeout"
            	// becomes "Network: timeout".
            	this.message = ex.getMessage();
        		int i = this.message.indexOf('-');
        		if (i != -1)
        		{
        			this.message = this.message.substring(i+1);
        		}
            	this.message = "Network: " + this.message;
        		this.secondMessage = "";
        		return this.status;
            }
        }
        else
        {
        	// With no employee id, all in-memory state is cleared and a commit is forced.
        	if (emp_id.length() == 0)
        	{
        		this.status = -1;
        		this.secondStatus = -1;
        		this.paypalDisabled = false;
        		this.message = "";
        		this.secondMessage = "";
        		this.response = null;

        		changed = true;
        	}
        }
        
        // A single commit for all edits gathered above.
        if (changed)
        {
        	sharedPreferencesEditor.commit();
        }
        
		// Stored '|' characters become line breaks. A missing entry yields "???", which lacks "
		// Expires: ", so a set employee id then gives status 0.
		this.message = sharedPreferences.getString("expireMessage", "???").replace('|', '\n');
        
        if (emp_id.length() == 0)
        {
            this.message = "Not Activated\n(emp-id not set)";
            this.status = -1;
        }
        else
        if (this.message.indexOf(" Expires: ") != -1)
        {
        	this.status = 1;
        }
        else
        {
        	this.status = 0;
        }
		
        final String newSecondMessage = sharedPreferences.getString("expireMessage2", "???").replace('|', '\n');
        // "???" means no second text is stored. secondMessage then keeps its earlier value and
        // secondStatus stays -1.
        if (!newSecondMessage.equals("???"))
        {
        	this.secondMessage = newSecondMessage;
        	if (emp_id.length() == 0)
            {
                this.secondMessage = "";
                this.secondStatus = -1;
            }
            else
            if (this.secondMessage.indexOf(" Expires: ") != -1)
            {
            	this.secondStatus = 1;
            }
            else
            {
            	this.secondStatus = 0;
            }
        }
		
        return this.status;
    }
    
    public synchronized void setMessage(final String message)
    {
    	this.message = message;
    }

	public synchronized int getSecondStatus()
	{
		return this.secondStatus;
	}

	public synchronized Hashtable getResponse() 
	{
		return this.response;
	}
	
	public synchronized String getMessage()
	{
        return this.message;
	}
	
	public synchronized String getSecondMessage()
	{
		return this.secondMessage;
	}
	
	/**
	 * Only an active status 1 with a day count under 14 counts as expiring soon.
	 */
	public synchronized boolean isExpiringSoon()
	{
		return this.status == 1 && isExpiringWithin14Days(this.message);
	}
	
	public synchronized boolean isSecondExpiringSoon()
	{
		return this.secondStatus == 1 && isExpiringWithin14Days(this.secondMessage);
	}

	public synchronized boolean isPaypalDisabled()
	{
		return this.paypalDisabled;
	}
	
	public synchronized void markActive()
	{
		// Sets status to 1 without a server call. The next activate overwrites it.
		this.status = 1;
	}
	
	/**
	 * Clears statuses and texts but leaves paypalDisabled unchanged.
	 */
	void reset()
	{
        this.status = -1;
        this.secondStatus = -1;
        this.message = null;
        this.secondMessage = null;
        this.response = null;
	}
}
