package com.evsabex.pushnotification;

import android.content.Context;
import android.util.Log;

import com.evsabex.httputil.HttpUtils;

import java.util.HashMap;

/**
 * Tells the shop server which push id this device has, for the logged-in user.
 */
public class ServerUtilities {

	public static void register(Context con, final String user_id, final String regId) {
		new Thread() {
			@Override
			public void run() {
				HashMap<String, String> pairs = new HashMap<String, String>();
				pairs.put("task", "registerDevice");
				pairs.put("user_id", user_id);
				pairs.put("regId", regId);
				Log.e("GCM", "register--" + HttpUtils.doPost(pairs, "http://www.shop.example/api/api_april_01_14.php"));
			}
		}.start();
	}
}
