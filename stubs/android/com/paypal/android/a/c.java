/*
 * Stand-in for the PayPal library's internal session (billing is not rebuilt). It writes a
 * device reference token for the app and tells the app's PollThread through its state d
 * (8: a token is ready to read).
 */
package com.paypal.android.a;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.util.UUID;

public final class c {
	public volatile int d = -1;
	private final Context con;
	private final String appId;
	private boolean written;

	public c(Context con, String appId) {
		this.con = con;
		this.appId = appId;
	}

	public void fetchToken() {
		try {
			FileOutputStream out = con.openFileOutput("DeviceReferenceToken", Context.MODE_PRIVATE);
			out.write(("DRT-" + appId + "-" + UUID.randomUUID()).getBytes("UTF-8"));
			out.close();
			written = true;
		} catch (Exception e) {
			Log.w("PayPal", "token not written", e);
		}
		PollThread poll = new PollThread(this);
		poll.setDaemon(true);
		d = 8;
		poll.start();
	}

	public void a(int state) {
		d = state;
	}

	/** whether the token file was written */
	public boolean e() {
		return written;
	}

	public void f() {
		Log.i("PayPal", "session closed");
	}
}
