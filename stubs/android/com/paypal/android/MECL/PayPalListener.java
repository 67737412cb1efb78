/*
 * Stand-in for the PayPal mobile checkout library's listener (the library is not served here).
 */
package com.paypal.android.MECL;

public interface PayPalListener {
	void couldNotFetchDeviceReferenceToken();

	void receivedDeviceReferenceToken(String refToken);
}
