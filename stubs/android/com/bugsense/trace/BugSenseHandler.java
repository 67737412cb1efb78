/*
 * Stand-in for the BugSense crash-reporting library, which no registry serves.
 * It keeps no network: sessions and exceptions are only logged.
 */
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public class BugSenseHandler {

	public static void initAndStartSession(Context con, String apiKey) {
		Log.i("BugSense", "session started");
	}

	public static void closeSession(Context con) {
		Log.i("BugSense", "session closed");
	}

	public static void sendException(Exception e) {
		Log.w("BugSense", "exception", e);
	}
}
