package com.evsabex.constants;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Country names in English, sorted, and their ISO codes both ways.
 */
public class Country {
	public static String[] country = new String[0];
	/** ISO code to name */
	public static HashMap<String, String> country_map = new HashMap<String, String>();
	/** name to ISO code */
	public static HashMap<String, String> map_country = new HashMap<String, String>();

	public static void getCountry(Context con) {
		TreeMap<String, String> names = new TreeMap<String, String>();
		for (String code : Locale.getISOCountries()) {
			String name = new Locale("", code).getDisplayCountry(Locale.ENGLISH);
			names.put(name, code);
			country_map.put(code, name);
		}
		map_country.putAll(names);
		country = names.keySet().toArray(new String[names.size()]);
	}

	public static String[] getCountry() {
		return country;
	}
}
