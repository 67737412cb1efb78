/*
 * Stand-in for the PayPal mobile checkout library (billing is not rebuilt). It initialises at
 * once and hands a device reference token to the listener through the app's PollThread; no
 * payment is made by it.
 */
package com.paypal.android.MECL;

import android.content.Context;

import com.paypal.android.a.c;

public class PayPal {
	private static PayPal instance;
	private Context parent;
	private PayPalListener listener;
	private boolean initialized;
	private String language;

	public static PayPal getInstance() {
		return instance;
	}

	public static void fetchDeviceReferenceTokenWithAppID(Context con, String appId, int server, PayPalListener listener) {
		PayPal paypal = new PayPal();
		paypal.parent = con;
		paypal.listener = listener;
		paypal.initialized = true;
		instance = paypal;
		new c(con, appId).fetchToken();
	}

	public Context getParentContext() {
		return parent;
	}

	public boolean isLibraryInitialized() {
		return initialized;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void receivedDeviceReferenceToken(String token) {
		listener.receivedDeviceReferenceToken(token);
	}

	public void couldNotFetchDeviceReferenceToken() {
		listener.couldNotFetchDeviceReferenceToken();
	}
}
