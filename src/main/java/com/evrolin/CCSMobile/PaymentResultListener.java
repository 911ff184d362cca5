/*
 * Receives payment callbacks and records the outcome in static Splash fields. Success sets outcome
 * 1 with the id and status, and failure sets outcome 0 with the id and error message. Cancel only
 * logs.
 */
package com.evrolin.CCSMobile;

import android.util.Log;

import java.io.Serializable;

public class PaymentResultListener implements com.paypal.android.MEP.n, Serializable {
	PaymentResultListener() {
	}

	@Override
	public void a(String paymentId, String paymentResult)
	{
		// The error is cleared so an earlier failure message isn't left next to a success.
		Splash.paymentOutcome = 1;
		Splash.paymentId = paymentId;
		Splash.paymentStatus = paymentResult;
		Splash.paymentError = null;
		Log.i("CCS", "onPaymentSucceeded "+paymentId);
	}

	@Override
	public void a(String status, String reference, String paymentId, String errorCode, String errorMessage)
	{
		Log.i("CCS", "onPaymentFailed "+errorMessage);
		Splash.paymentOutcome = 0;
		Splash.paymentId = paymentId;
		Splash.paymentStatus = null;
		Splash.paymentError = errorMessage;
	}

	@Override
	public void a(String paymentStatus)
	{
		// The Splash fields are left as they were.
		Log.i("CCS", "onPaymentCanceled");
	}
}
