/*
 * Runs the launch screen. From saved preferences and the launching intent it either shows an
 * animated splash or about page, or starts the activation thread and moves straight on to the next
 * activity. The about page also carries the PayPal subscription purchase. onClick builds a price
 * chooser from the LicenseManager response map. showOpenTimeChoices, showAmountConfirm and
 * buildPaymentInfo pass the chosen month counts and costs forward, and onActivityResult handles
 * what comes back. Most of these paths read prices, keys and product text from that response map,
 * and updateInfoViews redraws the status, serial and version text after license or payment
 * changes.
 */
package com.evrolin.CCSMobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import com.paypal.android.MEP.a_2;
import com.paypal.android.MEP.e;
import com.paypal.android.MEP.k;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class Splash extends Activity implements View.OnClickListener {    
	/**
	 * Set by launchNextScreen the first time it runs, so later calls do nothing and the next
	 * activity is started only once.
	 */
	boolean nextScreenLaunched = false;
	a_2 payButton;
	Handler animationHandler;
	/**
	 * These payment fields are static, so their values outlive any one Splash instance; of them,
	 * only paymentStatus is read in this class, in onActivityResult.
	 */
	public static String pendingTier;
	public static String pendingNote;
	public static int pendingAmount;
	public static String paymentStatus;
	public static int paymentOutcome;
	public static String paymentId;
	public static String paymentError;
	final Activity finisher = this;
	
	Handler updateHandler;

	/**
	 * Both handlers are built when the activity object is constructed, before onCreate, and each
	 * is given this activity.
	 */
	public Splash() {
		super();
		this.animationHandler = new SplashHandler(this);
		this.updateHandler = new SplashUpdateHandler(this);
	}

	/**
	 * Registers this activity as the click listener, so presses reach onClick, and then shows the
	 * button as the next animator page.
	 */
	public void createPayButton() {   
		this.payButton = e.a().a(this, 1, 0);
		this.payButton.setOnClickListener(this);    
		this.showAnimatorPage(this.payButton);
	}
	
	/**
	 * Adds the page, advances the animator to it, and then refreshes the alternate link text. That
	 * refresh is skipped when there is no license response, and it only runs when the response has
	 * no "x" entry.
	 */
	void showAnimatorPage(View pageView) {
		ViewAnimator animator = (ViewAnimator) this.findViewById(R.id.animator);
		
		animator.addView(pageView);
		animator.showNext();
		
		if (LicenseManager.getInstance().getResponse() == null) {
			return;
		}
		
		if (null == LicenseManager.getInstance().getResponse().get("x")) {
			String emp_id = SecurePrefs.getInstance().get("emp_id_X");
			emp_id = emp_id.toUpperCase();
			
			// alternate-link text from the string resources
			String altLinkUrl = this.getText(Utils.getSplashAboutText(this.getWindow().getContext(), Utils.nine)).toString();
			TextView tv = (TextView) this.findViewById(R.id.alternate);
			if ((altLinkUrl.length() > 0) && (emp_id.length() > 0)) {
				// insert emp-id and serial# into the about url
				
				int idx = altLinkUrl.indexOf("?e=&");
				// The emp-id goes just after "?e=". For example, "...?e=&s=..." with emp-id AB12
				// becomes "...?e=AB12&s=...". If the marker is missing, the URL is left unchanged.
				if (-1 != idx) {
					altLinkUrl = altLinkUrl.substring(0, idx + 3) + emp_id + altLinkUrl.substring(idx + 3);
				}
				
				// This search runs on the string already updated above, and the device key goes
				// right after the first "&s=".
				idx = altLinkUrl.indexOf("&s=");
				if (-1 != idx) {
					// merge in the serial number
					altLinkUrl = altLinkUrl.substring(0, idx + 3) + Utils.getDeviceKey(this) + altLinkUrl.substring(idx + 3);
				}
				// have some linkable text
				tv.setText(Html.fromHtml(altLinkUrl));
				tv.setMovementMethod(LinkMovementMethod.getInstance());
				tv.setLinksClickable(true);
			} else {
				// When either the URL text or the emp-id is empty, the link is cleared rather than
				// left showing old text.
				tv.setText("");
			}
		}
	}
	
	/**
	 * Shows arbitrary HTML, with clickable links, as a new animator page at 24sp on a
	 * semi-transparent dark background; it goes through showAnimatorPage, so the alternate link is
	 * refreshed too.
	 */
	public void showHtmlMessage(final String htmlText) {
		TextView tv = new TextView(this);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		tv.setText(Html.fromHtml(htmlText));
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		tv.setLinksClickable(true);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setBackgroundColor(0xC0333333);
		this.showAnimatorPage(tv);	
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        try {
        	SSLContext sslContext = SSLContext.getInstance("TLS");
        	sslContext.init(null, new TrustManager[] { new TrustAllManager(this) }, null);
        	HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception ex) {
        	Log.e("CCS", ex.getClass().getName() + " " + ex.getMessage());
        }
        // SecurePrefs must be initialized before anything below reads "emp_id_X" from it.
        SecurePrefs.initialize(this);
        
        SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean aboutMode = false;
        boolean newbie = true;
        int disclaim_month = -1;
        
        Intent intent = this.getIntent();
        if (intent != null) {
        	Bundle bundle = intent.getExtras();
        	if (bundle != null) {
        		aboutMode = bundle.getBoolean("aboutMode", false);
        	}        	
        }
        
    	newbie = sprefs.getBoolean("newbie", true);
    	disclaim_month = sprefs.getInt("disclaimer2", -1);
    	
    	// The splash is shown in about mode, on first use, or when the stored disclaimer month
    	// differs from the current Calendar.MONTH. The default of -1 never matches a real month,
    	// so a missing value always shows it. Otherwise the activation thread starts and the next
    	// screen opens at once.
    	if (aboutMode || newbie || (disclaim_month != Calendar.getInstance().get(Calendar.MONTH))) {
            this.setContentView(R.layout.splash);
            RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.root);
            
            TextView tv = (TextView)this.findViewById(R.id.about_content);
            tv.setText(Utils.getSplashAboutText(this, Utils.zero));            
            
            // The secure indicator is only kept when Utils.isIcrewMax is true.
            if (! Utils.isIcrewMax(this)) {
            	findViewById(R.id.secure).setVisibility(View.GONE);
            }
            
            ImageView iv = (ImageView)findViewById(R.id.logo_image);
            iv.setImageResource(Utils.getSplashIconRes(this));

    		Animation fadeSlow = AnimationUtils.loadAnimation(this, R.anim.logo_anim);
    		iv.startAnimation(fadeSlow);	                
            
            // The support email button works only in about mode; on the normal splash it is
            // hidden.
            if (aboutMode) {
                ImageButton imageButton = (ImageButton) this.findViewById(R.id.email);            
                
            	imageButton.setOnClickListener(new SupportEmailListener(this));    
            } else {
                this.findViewById(R.id.email).setVisibility(View.GONE);
            }
            
            // The normal splash runs ActivateSplashThread. About mode instead starts the
            // animations, which also start InitThread.
            if (!aboutMode) {
            	(new ActivateSplashThread(this)).start();
            } else {
            	this.startFlipperAnimations();
            }
            
            // Only the normal splash takes touches on the root layout, and it hides the about
            // text.
            if (! aboutMode) {
		        layout.setOnTouchListener(new SplashTouchListener(this));

		        this.findViewById(R.id.about_content).setVisibility(View.GONE);
            }
            
            ViewFlipper flipper = (ViewFlipper) this.findViewById(R.id.flipper);
            flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
            flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
            
            ViewGroup.LayoutParams wwlp = new ViewGroup.LayoutParams(
        	        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); 
            
            if (aboutMode) {
                TextView tview = new TextView(this);
                tview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                tview.setText("Connecting to");
                tview.setGravity(Gravity.CENTER);
                flipper.addView(tview, wwlp);

                tview = new TextView(this);
                tview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                tview.setText("PayPal...");
                tview.setGravity(Gravity.CENTER);
                flipper.addView(tview, wwlp);
            } else {
	            // A newbie gets the two-line MENU hint; everyone else gets a greeting chosen by
	            // hour of day.
	            if (sprefs.getBoolean("newbie", true)) {
	                TextView tview = new TextView(this);
	                tview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
	                tview.setText("To get started...");
	                tview.setGravity(Gravity.CENTER);
	                flipper.addView(tview, wwlp);
	
	                tview = new TextView(this);
	                tview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
	                tview.setText("press MENU on next screen.");
	                tview.setGravity(Gravity.CENTER);
	                flipper.addView(tview, wwlp);
	            } else {
	                TextView tview = new TextView(this);
	                tview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
	                
	                Calendar cal = Calendar.getInstance();
	                // Hours 0–11 give morning, 12–16 give afternoon and 17–23 give evening; for
	                // example, 16:59 still reads "Good Afternoon...".
	                if (cal.get(Calendar.HOUR_OF_DAY) < 12) {
	                	tview.setText("Good Morning...");
	                } else if (cal.get(Calendar.HOUR_OF_DAY) < 17) {
	                	tview.setText("Good Afternoon...");
	                } else {
	                	tview.setText("Good Evening...");
	                }
	                
	                tview.setGravity(Gravity.CENTER);
	                flipper.addView(tview, wwlp);
	            }
	
	            TextView tview = new TextView(this);
	            tview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
	            tview.setText("Tap icon to continue.");
	            tview.setGravity(Gravity.CENTER);
	            flipper.addView(tview, wwlp);
            }
            
            flipper.startFlipping();
            
            // The delayed runnable is posted only for the normal splash, 5000 ms after onCreate,
            // on a Handler created on the UI thread; about mode stays open until the user leaves.
            if (! aboutMode) {
		        Handler handler = new Handler();
		        handler.postDelayed(new SplashStartRunnable(this), 5000);            	
            }
    	} else {
    		(new ActivateThread(this)).start();
    		this.launchNextScreen(this);
    	}
	}

    /**
     * Before leaving, this prepares the photo cache and drops a stale download-method preference.
     * It then starts CalendarActivity or StartupActivity and finishes the given activity.
     */
    void launchNextScreen(final Activity activity) {
        if (! this.nextScreenLaunched) {
            this.nextScreenLaunched = true;

    		(new PhotoStore()).initCacheDir(this);
    		
    		SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(this);
    		long method_save_time = sprefs.getLong("download_method_save_time", 0);
    		// The save time is stored in minutes, as the division of currentTimeMillis by 60000
    		// shows. 60*24*4 is 5760 minutes, or four days, so a value saved more than four days
    		// ago is removed. A value of 0 means none was saved and is left alone.
    		if ((method_save_time > 0) && ((method_save_time + (60 * 24 * 4)) < (System.currentTimeMillis() / 60000))) {
    			// remove stale preferred download method
    			SharedPreferences.Editor editor = sprefs.edit();
    			editor.remove("download_method");
    			editor.remove("download_method_save_time");
    			editor.commit();
    		}
    		
            // viewMode defaults to true, so without a saved choice the calendar view opens.
            Class clz = sprefs.getBoolean("viewMode", true) ? CalendarActivity.class : StartupActivity.class;
            activity.startActivity(new Intent(activity, clz));
            activity.finish();                    	
        }    	
    }
    
    /**
     * Assumes the license response is non-null and holds entries "a" and "b"; onClick checks both
     * before offering prices. The charged amount is the sum of the base and open-time costs.
     */
    final k buildPaymentInfo(int subscriptionMonths, double baseCost, int openTimeMonths, double openTimeCost) {
    	k payment = new k();
    	payment.a("USD");
    	payment.b((String) LicenseManager.getInstance().getResponse().get("a"));
    	payment.d((String) LicenseManager.getInstance().getResponse().get("b"));
    	payment.a(new BigDecimal(baseCost + openTimeCost));
    	payment.a(1);
    	
        String uniqueID = Utils.getDeviceKey(this);
        String emp_id = SecurePrefs.getInstance().get("emp_id_X");
        emp_id = emp_id.toUpperCase();
        
        // Builds a semicolon-separated key=value string. For example, 3 base months with no open
        // time gives "co=<name>;mm=3;emp_id=AB12;imei=<key>;ver=<name>;code=<n>". Zero month
        // counts leave out their keys.
        StringBuffer buf = new StringBuffer(128);
        buf.append("co=" + Utils.getAppDisplayName(this));
        if (subscriptionMonths > 0) {
            buf.append(";mm=" + subscriptionMonths);
        }
        if (openTimeMonths > 0) {
        	buf.append(";open=" + openTimeMonths);
        }
        buf.append(";emp_id=" + emp_id);
        buf.append(";imei=" + uniqueID);

        // If the package lookup fails, the ver and code parts are simply left out and the payment
        // is still built.
        PackageInfo pi;
        try {
    		pi = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);         
			buf.append(";ver=" + pi.versionName);
			buf.append(";code=" + pi.versionCode);		        	
        } catch (Exception ex) {
            // squelch
        }
		payment.c(buf.toString());

		String product = this.getString(R.string.app_name);
		// A product name in response entry "c" replaces the app name in the description.
		String cfg_product = (String) LicenseManager.getInstance().getResponse().get("c");
		if (null != cfg_product) {
			product = cfg_product;
		}
    	payment.e(product + " Subscription for " + emp_id + "/" + uniqueID);
    	
    	return payment;
    }
    
    @Override
    public void onClick(View v) {
        if (v == this.payButton) {
        	// check for recent PayPal payment ...
        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        	long lastPayment = prefs.getLong("paypalPayTime", 0);
        	Date currentTime = new Date();

        	// 60*60*1000 is 3,600,000 ms, or one hour. A stored paypalPayTime newer than that
        	// blocks a new purchase, and 0 means no payment was ever recorded.
        	if ((lastPayment != 0) && ((currentTime.getTime() - lastPayment) < (60 * 60 * 1000))) {
        		// a payment was made within the last hour ...
        		Toast.makeText(this.getWindow().getContext(), "Recent PayPal payment!" + '\n' + "Please wait for account to be activated.", Toast.LENGTH_LONG).show();
        		this.payButton.a();
        	} else {
	            String emp_id = SecurePrefs.getInstance().get("emp_id_X");
	            String app_name = this.getString(R.string.app_name);
	            // Keeps the text before the first space, so an app name of "Abc Def" gives "Abc";
	            // the name therefore needs a space in it.
	            app_name = app_name.substring(0, app_name.indexOf(' '));
	            if (emp_id.length() == 0) {
	            	Toast.makeText(this.getWindow().getContext(), app_name + " emp-id not set." + '\n' + "The subscription is linked to the emp-id.", Toast.LENGTH_LONG).show();
	            	this.payButton.a();
	            } else {            
	    			if (LicenseManager.getInstance().getResponse() != null) {
	    				if ((LicenseManager.getInstance().getResponse().get("a") != null) 
	    						&& (LicenseManager.getInstance().getResponse().get("f") != null) 
	    						&& (LicenseManager.getInstance().getResponse().get("b") != null)) {
	    					String principalStr = (String) LicenseManager.getInstance().getResponse().get("f");
	    	    	    	
			    	        if (principalStr != null) {
			    	            String[] labels = { "1 month - $", "3 months - $", "6 months - $", "1 year - $" };
			    	            int[] months = { 1, 3, 6, 12 };
			    	            // The comma-separated prices are paired by position with the four
			    	            // labels and month counts, so the list may hold at most four
			    	            // entries.
			    	            String[] prices = principalStr.split(",");
			    	            
			    	            // The extra "Skip" row is added only when the "ot" and "m2"
			    	            // entries both exist and flag slot 1 is set. hdrOption then shifts
			    	            // every price row down by one index, and the same offset is passed
			    	            // to PriceSelectListener.
			    	            int hdrOption = (LicenseManager.getInstance().getResponse().get("ot") == null) || (LicenseManager.getInstance().getResponse().get("m2") == null) || (! Utils.isFlagSlot1Set(this)) ? 0 : 1;
			    	            
			    	            String[] items = new String[prices.length + hdrOption];
			    	            
			    	            if (hdrOption == 1) {
			    	            	items[0] = "Skip Base App Subscription";
			    	            }
	
			    		        // create price items and "% off"
				    			double price1 = Double.parseDouble(prices[0]);
			    	            for (int i = 0; i < prices.length; ++i) {
			    	                items[i + hdrOption] = labels[i] + prices[i];
			    	                if (i > 0) { 
				    	                double pricen = Double.parseDouble(prices[i]);
				    	                double multiplier = months[i] * price1;
				    	                // The discount is measured against the one-month price
				    	                // times the month count. For prices "5,12,21,36", the
				    	                // 3-month row is 1 - 12/15, which is 20% off, and the
				    	                // 1-year row is 1 - 36/60, which is 40% off. The first row
				    	                // never shows a percentage.
				    	                int percent = (int) Math.round((1 - (pricen / multiplier)) * 100);
			    	                	items[i + hdrOption] =  items[i + hdrOption] + " ("+ percent + "% off)";
			    	                }
			    	            }
			    	                
			    	            AlertDialog.Builder chooserBuilder = new AlertDialog.Builder(this);
			    		        chooserBuilder.setTitle("Select App Subscription");    	                        	        
			    		        chooserBuilder.setOnCancelListener(new SplashCancelListener(this));
			    		        chooserBuilder.setNegativeButton("Cancel", new SplashOkListener(this));
			      	            chooserBuilder.setItems(items, new PriceSelectListener(this, hdrOption, items, months));             	            
			      	        
			    		        // Create and show the dlg
			    		        AlertDialog alertDialog = chooserBuilder.create();
			    		        alertDialog.show();    	        
			    		    } else {
			    	        	Toast.makeText(this.getWindow().getContext(), "Subscription info not downloaded...please try back later.", Toast.LENGTH_LONG).show();
			        			this.payButton.a();	    		    	
			    		    }
	    				} else {	    			    
	    		        	Toast.makeText(this.getWindow().getContext(), "Subscription info not downloaded...please try back later.", Toast.LENGTH_LONG).show();
	        				this.payButton.a();
	        			}    			
	    			} else {
	    	        	Toast.makeText(this.getWindow().getContext(), "Subscription info not downloaded...please try back later.", Toast.LENGTH_LONG).show();
	    	            this.payButton.a();
	    	        }
	            }
        	} 
        }
    }    
    
	/**
	 * Shows the combined total of both costs and hands the four arguments unchanged to
	 * PayPalStartListener for the Continue button. Cancel and the back key each get their own
	 * listener.
	 */
	final void showAmountConfirm(final int subscriptionMonths, final double monthsCost, final int openTimeMonths, final double openTimeCost) {
		// Confirm the amount
	    AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(this);
	    confirmBuilder.setTitle("Confirm Amount");
	    confirmBuilder.setMessage("The total is $" + (monthsCost + openTimeCost));
	    confirmBuilder.setCancelable(true);
	    confirmBuilder.setNegativeButton("Cancel", new SplashCloseListener(this));    
	    confirmBuilder.setOnCancelListener(new SplashBackListener(this));
	    confirmBuilder.setPositiveButton("Continue", new PayPalStartListener(this, subscriptionMonths, monthsCost, openTimeMonths, openTimeCost)).create();
	 
	    // Create and show the dlg
	    AlertDialog alertDialog = confirmBuilder.create();
	    alertDialog.show();	    
	}

	/**
	 * Does nothing unless e.a() returns null and a license response exists. The key comes from
	 * response entry "e", and when that entry is missing nothing is set up.
	 */
	final void initPayPalService() {
        if ((e.a() == null) && (LicenseManager.getInstance().getResponse() != null)) {
            String key = (String) LicenseManager.getInstance().getResponse().get("e");
            if (key != null) {
            	e brokerService = e.a(
             		this, key, 
            		"APP-SANDBOX-ID-PLACEHOLDER".equals(key) ? 0 : 1);
             	brokerService.a("en_US");
             	brokerService.b(false);
             	brokerService.c(false);	        	
            }
        }
	}
	
	/**
	 * Starts the flipper and gives the animator fade in and out, so pages added later by
	 * showAnimatorPage cross-fade. It then starts InitThread.
	 */
	void startFlipperAnimations() {
        ViewFlipper flipper = (ViewFlipper) this.findViewById(R.id.flipper);
        flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
        flipper.startFlipping();
        
		ViewAnimator animator = (ViewAnimator) this.findViewById(R.id.animator);
		Animation in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		Animation out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		animator.setInAnimation(in);
		animator.setOutAnimation(out);

		(new InitThread(this)).start();
	}
	
    void showOpenTimeChoices(final int subscriptionMonths, final double monthsCost) {
    	// Assumes the license response is non-null. Row 0 is always the skip entry, so price rows
    	// start at index 1, and the base choice (subscriptionMonths, monthsCost) is carried into
    	// PaymentOptionListener.
    	String priceStr = (String) LicenseManager.getInstance().getResponse().get("ot");
    	if (priceStr != null) {
            String[] labels = { "1 month - $", "3 months - $", "6 months - $", "1 year - $" };
            int[] months = { 1, 3, 6, 12 };
            String[] prices = priceStr.split(",");
            
            String[] items = new String[prices.length + 1];
            items[0] = "Skip Open-time Subscription";

	        // create price items and "% off"
			double price1 = Double.parseDouble(prices[0]);
            for (int i = 0; i < prices.length; ++i) {
                items[i + 1] = labels[i] + prices[i];
                if (i > 0) { 
	                double pricen = Double.parseDouble(prices[i]);
	                double multiplier = months[i] * price1;
	                // This uses the same discount formula as the base price chooser, here applied
	                // to the open-time prices from entry "ot".
	                int percent = (int) Math.round((1 - (pricen / multiplier)) * 100);
                	items[i + 1] =  items[i + 1] + " ("+ percent + "% off)";
                }
            }
                
            AlertDialog.Builder chooserBuilder = new AlertDialog.Builder(this);
	        chooserBuilder.setTitle("Select Open-time Subscription");    	                        	        
	        chooserBuilder.setOnCancelListener(new SplashDismissListener(this));
	        chooserBuilder.setNegativeButton("Cancel", new SplashRetryListener(this));
	        chooserBuilder.setItems(items, new PaymentOptionListener(this, items, months, monthsCost, subscriptionMonths));        
	      
	        // Create and show the dlg
	        AlertDialog alertDialog = chooserBuilder.create();

	        alertDialog.getListView().setBackgroundColor(0xCCFFAAFF);
	        alertDialog.show();    	        
	    } else {
	    	Toast.makeText(this.getWindow().getContext(), "Subscription info not downloaded...please try back later.", Toast.LENGTH_LONG).show();
	    	this.payButton.a();    					
		}
	}	
	
	/**
	 * Each view is looked up and null-checked on its own, so the method can be called whatever
	 * layout is showing, including from onActivityResult.
	 */
	final void updateInfoViews() {
        TextView tv = (TextView) this.findViewById(R.id.message);
		if (tv != null) {
	        StringBuffer buf = new StringBuffer(64);
	        if (LicenseManager.getInstance().getMessage() != null) {
	            buf.append(LicenseManager.getInstance().getMessage());        
	            String second = LicenseManager.getInstance().getSecondMessage();
	            if ((second != null) && (second.length() > 0)) {
	            	buf.append("\n");
	            	buf.append(second);
	            }
	        }
	        // Only status 0 tints the message background with a low-alpha red; other statuses
	        // leave the background as it is.
	        if (LicenseManager.getInstance().getStatus() == 1) {
	        	// status 1 keeps the default background
	        } else if (LicenseManager.getInstance().getStatus() == 0) {
	        	tv.setBackgroundColor(0x20ff0000);
	        }
			tv.setText(buf.toString());
		} else {
			Log.i("CCS", "onVersionUpdate - tv not found.");
		}

        tv = (TextView) this.findViewById(R.id.device_id);
        if (tv != null) {
        	StringBuffer buf = new StringBuffer(64);
        	// The serial line appears only while the network is connected; otherwise the view is
        	// set to empty text.
        	if (Utils.isNetworkConnected(this.getApplicationContext())) { 
		        String id = Utils.getDeviceKey(this.getApplicationContext());

        		// Inserts a dash after every four characters but leaves a last group of up to
        		// five. For example, "ABCDEFGHIJKL" becomes "ABCD-EFGHIJKL" at i=4, then
        		// "ABCD-EFGH-IJKL" at i=9, and stops at i=14 because the length of 14 is not above
        		// 15.
        		int i = 4;
    			while (id.length() > (i + 1)) {
        			id = id.substring(0, i) + "-" + id.substring(i);
        			i += 5;
        		}    		

		        buf.append("Serial #: ");
		        buf.append(id);	
			}
			tv.setText(buf.toString());
        }
            
        tv = (TextView) this.findViewById(R.id.version);
        if (tv != null) {
        	StringBuffer buf = new StringBuffer(64);
        	PackageInfo pi;
            // If the package lookup fails, the version view is set to empty text.
            try {
            	pi = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);         
            	buf.append("Version: ");
        		buf.append(pi.versionName);
        		buf.append("\n");
            	buf.append(this.getString(Utils.getSplashAboutText(this, Utils.ten)));
            } catch (Exception ex) {
                // squelch
            }
        	tv.setText(buf.toString());
        } 
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // Pass-thru from PayPal service.
            if (resultCode == Activity.RESULT_OK) {
                // A successful payment marks the license active at once and records the time in
                // paypalPayTime, which onClick uses for its one-hour block on new purchases.
                LicenseManager.getInstance().markActive();
                
		        StringBuffer buf = new StringBuffer(128);
                // The status line is left out when paymentStatus is null, empty or "CREATED".
                if ((paymentStatus != null) && (paymentStatus.length() > 0) && (! paymentStatus.equals("CREATED"))) {
                    buf.append("Payment Status: ");
                    buf.append(paymentStatus);
                    buf.append("\n");
                }
		        buf.append("Please allow 2-3 minutes for your account to be activated.");
		        LicenseManager.getInstance().setMessage(buf.toString());

                this.updateInfoViews();
                
    	        // Inform the user and return
    	        AlertDialog.Builder chooserBuilder = new AlertDialog.Builder(this);
    	        chooserBuilder.setTitle("Thank you!");    	                        	        
 	            chooserBuilder.setMessage("Please allow 2-3 minutes for your account to be activated.\n\nIf still not activated, check your PayPal email account.\n\nPlease do NOT create duplicate orders.");
	            chooserBuilder.setCancelable(true);
    	        chooserBuilder.setNeutralButton("Close", new NoOpClickListener(this)).create();
    	      
    	        // Create and show the dlg
    	        AlertDialog alertDialog = chooserBuilder.create();
    	        alertDialog.show();    	        
    	        
            	// persist the last payment time ...
    	        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	        SharedPreferences.Editor edit = prefs.edit();
    	        edit.putLong("paypalPayTime", new Date().getTime());
    	        edit.commit();
            } else if (resultCode == 2) {
                // Problem - show developer error message;
                LicenseManager.getInstance().setMessage("FAILED - " + data.getStringExtra("com.paypal.android.ERROR_MESSAGE"));
                this.updateInfoViews();
            }
        	// For every result of request 1, a() is called on the pay button when one exists, the
        	// same call the click paths make on each early exit.
        	if (this.payButton != null) {
        		this.payButton.a();
        	}
        }
    }	
}
