package com.paypal.android.b;

/**
 * Stand-in for the PayPal library's expand-toggle listener: billing is not rebuilt here.
 */
public interface e {
	// Toggle
	void d();
}
