/*
 * Robolectric tests of Splash in about mode: the about page, then the subscription flow reached
 * when a licence reply is present. behindTheCheck plants saved flags and a reply table. page waits
 * for the page that InitThread posts. pay confirms the total and reads back the payment given to
 * the started activity. Price lists, the amount dialog and the returned result are driven through
 * ShadowAlertDialog and the recorded intents.
 */
package com.evrolin.CCSMobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.paypal.android.MEP.PayPalActivity;
import com.paypal.android.MEP.a_2;
import com.paypal.android.MEP.e;
import com.paypal.android.MEP.k;
import com.paypal.android.b.a;
import com.paypal.android.b.c;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Hashtable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutScreenTest {
	/**
	 * Month counts of the price rows in order. The tests expect the "3 months" row to put mm=3 in
	 * the memo and the year row mm=12.
	 */
	static final int[] MONTHS = {1, 3, 6, 12};

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		TestSupport.login(RuntimeEnvironment.getApplication());
	}

	static Splash about() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Splash.class).putExtra("aboutMode", true);
		// setup takes the activity through create, start and resume before the test reads it.
		return Robolectric.buildActivity(Splash.class, intent).setup().get();
	}

	/** Starts behind the check: saved flags and the reply fields a licence brings. */
	static Splash behindTheCheck(String flags) throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("flags", flags).commit();
		Hashtable<String, String> reply = new Hashtable<String, String>();
		reply.put("a", "pay@alpha.example");
		reply.put("b", "Alpha Crew Apps");
		reply.put("e", "APP-SANDBOX-ID-PLACEHOLDER");
		// Base prices for 1, 3, 6 and 12 months. 27 against 3 x 10 = 30 is shown as 10% off, 48
		// against 60 as 20%, and 84 against 120 as 30%.
		reply.put("f", "10,27,48,84");
		// Open-time prices for 1 and 3 months: 12 against 3 x 5 = 15 is 20% off.
		reply.put("ot", "5,12");
		reply.put("m2", "Open time: not active");
		// Reflection sets LicenseManager's private response field, so the splash finds the reply
		// without any request.
		Field f = LicenseManager.class.getDeclaredField("response");
		f.setAccessible(true);
		f.set(LicenseManager.getInstance(), reply);
		return about();
	}

	/** The page InitThread's message puts on the animator. */
	static View page(Splash splash) throws InterruptedException {
		ViewAnimator animator = (ViewAnimator) splash.findViewById(R.id.animator);
		// Polls up to 200 times at 50 ms, about ten seconds, and idles the main looper each pass
		// so the message posted from InitThread's thread is handled.
		for (int i = 0; i < 200 && animator.getChildCount() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return animator.getCurrentView();
	}

	static AlertDialog latest() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Continue on the amount confirmation: the payment the checkout is started with. */
	static k pay(Splash splash) {
		latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Peeking leaves the started activity queued, so a test can read its intent again.
		return (k) shadowOf(splash).peekNextStartedActivityForResult().intent.getSerializableExtra("payment");
	}

	@Test
	public void aboutScreenShowsTextMailChooserAndNotSetUpMessage() throws Exception {
		Splash splash = about();
		assertEquals(splash.getString(R.string.about_text), ((TextView) splash.findViewById(R.id.about_content)).getText().toString());
		splash.findViewById(R.id.email).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(splash).getNextStartedActivity().getAction());
		assertEquals("In app Settings, please enter your employee-id.", ((TextView) page(splash)).getText().toString());
		assertNull(e.a());
	}

	@Test
	public void behindTheCheckChooserConfirmAndUnpaidCheckout() throws Exception {
		// Flag slot 1 set in ".1" gives each price list a leading skip row.
		Splash splash = behindTheCheck(".1");
		a_2 button = (a_2) page(splash);
		button.performClick();
		assertFalse(button.isEnabled());
		assertEquals(Arrays.asList("Skip Base App Subscription", "1 month - $10", "3 months - $27 (10% off)",
				"6 months - $48 (20% off)", "1 year - $84 (30% off)"), Arrays.asList(shadowOf(latest()).getItems()));
		// After the skip row, row 2 is "3 months - $27"; in the open-time list row 2 is "3 months
		// - $12", so the total is 27 + 12 = 39.
		shadowOf(latest()).clickOnItem(2);
		assertEquals(Arrays.asList("Skip Open-time Subscription", "1 month - $5", "3 months - $12 (20% off)"),
				Arrays.asList(shadowOf(latest()).getItems()));
		shadowOf(latest()).clickOnItem(2);
		assertEquals("The total is $39.0", shadowOf(latest()).getMessage().toString());
		k payment = pay(splash);
		assertEquals(39.0, payment.amount.doubleValue(), 0);
		assertTrue(payment.memo, payment.memo.contains(";mm=3;open=3;emp_id=U123456;imei=X"));

		Intent checkout = shadowOf(splash).peekNextStartedActivityForResult().intent;
		Activity paypal = Robolectric.buildActivity(PayPalActivity.class, checkout).create().get();
		// Created from that intent with no user steps, the activity ends cancelled. Feeding that
		// back must re-enable the button, leave status -1 and record no payment time.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(paypal).getResultCode());
		shadowOf(splash).receiveResult(checkout, shadowOf(paypal).getResultCode(), shadowOf(paypal).getResultIntent());
		assertTrue(button.isEnabled());
		assertEquals(-1, LicenseManager.getInstance().getStatus());
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(splash).getLong("paypalPayTime", 0));
	}

	@Test
	public void priceRulesParseDollarMapRowsByOffsetAndSkip() throws Exception {
		// without the open-time flag there is no skip row: row 3 is the year
		Splash splash = behindTheCheck("..");
		// With no skip row, row 3 is "1 year - $84".
		page(splash).performClick();
		assertEquals("1 month - $10", shadowOf(latest()).getItems()[0]);
		shadowOf(latest()).clickOnItem(3);
		k payment = pay(splash);
		assertEquals(84.0, payment.amount.doubleValue(), 0);
		assertTrue(payment.memo, payment.memo.contains(";mm=12;emp_id="));
		// Consumes the pending start, so the next pay reads the new one.
		shadowOf(splash).getNextStartedActivityForResult();

		// offset 1: row 0 skips the base subscription, then open time alone
		new PriceSelectListener(splash, 1, new String[] {"Skip", "1 month - $10"}, MONTHS).onClick(null, 0);
		// Open-time row 1 is "1 month - $5", charged alone because row 0 skipped the base.
		shadowOf(latest()).clickOnItem(1);
		payment = pay(splash);
		assertEquals(5.0, payment.amount.doubleValue(), 0);
		assertTrue(payment.memo, payment.memo.contains(";open=1;emp_id=") && !payment.memo.contains("mm="));

		// a price that does not parse counts as nothing; nothing chosen closes the splash
		new PriceSelectListener(splash, 0, new String[] {"1 month - $ten"}, MONTHS).onClick(null, 0);
		assertEquals("The total is $0.0", shadowOf(latest()).getMessage().toString());
		assertFalse(splash.isFinishing());
		// A total of 0.0 with the skip row chosen must finish the splash.
		new PaymentOptionListener(splash, new String[] {"Skip"}, MONTHS, 0.0, 0).onClick(null, 0);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void payPalCheckBoxBackgroundShowsItsCheckedState() throws Exception {
		Splash splash = behindTheCheck(".1");
		page(splash);
		// One click on a must set isChecked and change the background's current drawable.
		a box = new a(splash);
		Drawable unchecked = box.getBackground().getCurrent();
		box.performClick();
		assertTrue(box.isChecked());
		assertNotSame(unchecked, box.getBackground().getCurrent());
	}

	@Test
	public void payPalRowMarkedExpandableShowsThenHidesItsDetailOnTaps() throws Exception {
		Splash splash = behindTheCheck(".1");
		page(splash);
		c row = new c(splash);
		// After b(true) the first child's first child is visible. Each later tap toggles the
		// second child between VISIBLE and GONE.
		row.b(true);
		assertEquals(View.VISIBLE, ((ViewGroup) row.getChildAt(0)).getChildAt(0).getVisibility());
		View detail = row.getChildAt(1);
		row.performClick();
		assertEquals(View.VISIBLE, detail.getVisibility());
		row.performClick();
		assertEquals(View.GONE, detail.getVisibility());
	}
}
