package com.evsabex.constants;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The cart: one map a row, {"cart_value": product} or {"cart_value_gift": gift certificate}.
 */
public class DataConstant {
	public static ArrayList<HashMap<String, JSONObject>> cart_list = new ArrayList<HashMap<String, JSONObject>>();
}
