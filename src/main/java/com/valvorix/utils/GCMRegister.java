/*
 * Gets a GCM registration id and hands it to an `OnRegisteredListener`. `getGcmId` first reads a
 * cached id from preferences named after MainActivity, and the cache counts only when the stored
 * app version equals the current `versionCode`. Otherwise it runs `GetGCMID`, which shows a
 * progress dialog, checks Play Services, registers with the sender id on a background thread, and
 * passes a non-empty result to the listener. Call `setOnRegisteredListener` before `getGcmId`, or
 * the id is silently dropped.
 */
package com.valvorix.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.valdetro.thubstore.MainActivity;

import java.io.IOException;

public class GCMRegister {

	private static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Stays null until `setOnRegisteredListener`; both delivery paths skip the call when it is
	 * null.
	 */
	OnRegisteredListener onRegisteredListener;
	ProgressDialog pd;
	/**
	 * Kept from `getGcmId` so that the task's dialog, Play Services check and GCM instance all use
	 * the same Activity.
	 */
	Activity context;

	public void getGcmId(Activity context) {
		this.context = context;
		String gcmid = getRegistrationId(context);
		if (gcmid == null || gcmid.length() == 0) {
			new GetGCMID().execute();
		} else {
			if (onRegisteredListener != null)
				onRegisteredListener.onRegister(gcmid);
		}
	}

	private class GetGCMID extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(context);
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage("Loading");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String msg = "";
			String regid;
			// When Play Services is unavailable, registration is skipped and an empty string is
			// returned, which the listener never sees.
			if (checkPlayServices(context)) {
				GoogleCloudMessaging gcm;
				gcm = GoogleCloudMessaging.getInstance(context);
				if (gcm == null) {
					gcm = GoogleCloudMessaging.getInstance(context);
				}
				try {
					// Blocks on the network; on IOException `msg` stays "" and no id is delivered.
					regid = gcm.register("YOUR_GCM_SENDER_ID");// GCM sender id
					msg = regid;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return msg;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.e("TAG", "regid--" + result);
			pd.dismiss();
			// a failed registration gives no id to hand on
			if (onRegisteredListener != null && result.length() > 0)
				onRegisteredListener.onRegister(result);
		}

	}

	public void setOnRegisteredListener(
			OnRegisteredListener onRegisteredListener) {
		this.onRegisteredListener = onRegisteredListener;
	}

	/**
	 * Returns "" when no id is stored or the stored version differs. For example, stored version 5
	 * with current version 6 gives "", forcing a new registration. A missing version reads as
	 * Integer.MIN_VALUE and so counts as a mismatch.
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.length() > 0) {
			int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
					Integer.MIN_VALUE);
			int currentVersion = getAppVersion(context);
			if (registeredVersion != currentVersion) {
				return "";
			}
		} else {
			return "";
		}
		return registrationId;
	}

	/**
	 * Any result other than SUCCESS returns false. When the error is user-recoverable, the Play
	 * Services error dialog is also shown with request code 9000.
	 */
	private boolean checkPlayServices(Activity con) {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(con);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, con,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			return false;
		}
		return true;
	}

	/**
	 * `versionCode` of this app's own package, used to invalidate the cached id after an app
	 * update.
	 */
	private int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	private static SharedPreferences getGCMPreferences(Context context) {
		return context.getSharedPreferences(MainActivity.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}
}
