package com.paypal.android.MEP;

/**
 * Stand-in for the PayPal library's checkout result listener: billing is not rebuilt here.
 * The checkout stand-in (PayPalActivity) calls one of these with its answer.
 */
public interface n {
	// Paid
	void a(String paymentId, String paymentStatus);

	// Failed
	void a(String status, String reference, String paymentId, String errorCode, String errorMessage);

	// Cancelled
	void a(String paymentStatus);
}
