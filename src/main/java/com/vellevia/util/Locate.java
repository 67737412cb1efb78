/*
 * Static helpers that read device details: the first Google account's name, the city for the last
 * GPS fix, and the line-1 phone number. The first two return "" when nothing is found.
 */
package com.vellevia.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class Locate {
	
	
	//Retrieve the primary Account of the device - finds Email Id
		public static String getPrimaryAccount(Context con) {
			String primary_email = "";
			AccountManager manager = (AccountManager) con.getSystemService(Context.ACCOUNT_SERVICE);
		    Account[] list = manager.getAccounts();
		    // Takes the first account whose type matches "com.google", ignoring case; with none,
		    // "" is returned.
		    for (Account account : list) {
		        if (account.type.equalsIgnoreCase("com.google")) {
		            primary_email = account.name;
		            break;
		        }
		    }
		    return primary_email;
		}
		
		//Find City Name by gps
		  public static String getCityName(Context con) throws IOException{
			  
			  String city_name = "";
			  
			  LocationManager locationManager = (LocationManager) con.getSystemService(Context.LOCATION_SERVICE);
			    // Uses only the last stored GPS fix and makes no new request, so a device with no
			    // past fix yields "".
			    Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			    if (location != null) {
			        double longitude = location.getLongitude();
			        double latitude = location.getLatitude();
			        Geocoder geocoder = new Geocoder(con, Locale.getDefault());
			        // At most one address is asked for. Its locality can itself be null, in which
			        // case null is returned rather than "".
			        List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
			        if(addresses != null && addresses.size()>0){
			            city_name = addresses.get(0).getLocality();
			        }
			    }
			    
			    return city_name;
		  }
		  
		// Get the device phone number
			public static String getTelNum(Context con) {
				String mPhoneNumber = "";
				TelephonyManager tMgr = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
				// The platform may return null or "" here when the SIM does not hold the number.
				mPhoneNumber = tMgr.getLine1Number();
				return mPhoneNumber;
			}
}
