/*
 * Stand-in for Google Cloud Messaging (the push service cannot be had here): register hands out
 * a new registration id for this app instance, as the service would.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	public static GoogleCloudMessaging getInstance(Context con) {
		return new GoogleCloudMessaging();
	}

	public String register(String... senderIds) throws IOException {
		return "APA91b-" + UUID.randomUUID();
	}
}
