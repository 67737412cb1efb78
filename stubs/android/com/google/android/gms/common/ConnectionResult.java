/*
 * Stand-in for Google Play services' ConnectionResult (not served by a registry here).
 */
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
