package com.evsabex.adapter;

import android.app.Activity;

import org.json.JSONArray;

/**
 * The sub-categories of a category, a row each, as the home page's category list shows them.
 */
public class SubCategoryAdapter extends CategoryListAdapter {

	public SubCategoryAdapter(Activity _act, JSONArray list) {
		super(_act, list);
	}
}
