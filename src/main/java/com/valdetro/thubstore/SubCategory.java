/*
 * Shows one level of a category tree passed in as JSON and lets the user drill down or reach a
 * contact email. onCreate parses the "val" extra for the title, category_id and the "cat" array,
 * and setListAdapterr turns that array into the list. Tapping a row reads the row view's tag as
 * JSON and opens either another SubCategory or BrowsingItems with that same JSON, so each level
 * carries its own children. GetSubCategory can reload the list from the server by catid, and
 * GetEmail serves the contact button.
 */
package com.valdetro.thubstore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evsabex.adapter.SubCategoryAdapter;
import com.evsabex.httputil.HttpUtils;
import com.bugsense.trace.BugSenseHandler;
import com.vellevia.util.VelleviaLog;
import com.vellevia.util.Tost;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCategory extends Activity implements AdapterView.OnItemClickListener {

	String catid;
	SubCategoryAdapter categoryAdapter;
	ListView showSubCategories;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The session opened here is closed in onDestroy.
		BugSenseHandler.initAndStartSession(getApplicationContext(),
				"YOUR_BUGSENSE_API_KEY");
		setContentView(R.layout.subcategory_page);
		Bundle bund = getIntent().getExtras();
		if (bund.containsKey("val")) {
			try {
				JSONObject jb = new JSONObject(bund.getString("val"));
				if (jb != null) {
					// Its result is unused, but it throws when category is absent, so control
					// jumps to the catch before the title, catid or list are set.
					jb.getString("category");
					((TextView) findViewById(R.id.textView1)).setText(getValueFromJObj(jb,
							"category"));
					catid = getValueFromJObj(jb, "category_id");
					// Child categories of this level; getJSONArray throws if cat is missing, which
					// also ends in the logging catch.
					setListAdapterr(jb.getJSONArray("cat"));

				}
			} catch (Exception e) {
				VelleviaLog.addError(getApplicationContext(), e);
			}

		}
		Button contact_us = (Button) findViewById(R.id.button1);
		contact_us.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new GetEmail().execute();
			}
		});

	}

	/**
	 * Builds a new adapter on each call and reattaches this activity as the click listener, so
	 * calling it again replaces the list, as GetSubCategory does.
	 */
	public void setListAdapterr(JSONArray array) {
		categoryAdapter = new SubCategoryAdapter(this, array);
		showSubCategories = (ListView) findViewById(R.id.sub_categories);
		showSubCategories.setOnItemClickListener(this);
		showSubCategories.setAdapter(categoryAdapter);

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		JSONObject jb = new JSONObject();
		try {
			// If the tag is not valid JSON, the error is only printed and jb stays empty, so
			// isNull("cat") is true and the row opens BrowsingItems.
			jb = new JSONObject(arg1.getTag().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Items with nested categories open another level, others show their products
		if (!jb.isNull("cat")) {

			Intent gotoSubCategory = new Intent(this, SubCategory.class);
			Bundle bund = new Bundle();
			// The whole row JSON is passed on, so the new screen reads its category, category_id
			// and cat exactly as onCreate did here.
			bund.putString("val", arg1.getTag().toString());
			gotoSubCategory.putExtras(bund);
			startActivity(gotoSubCategory);
		} else {
			Intent showItems = new Intent(this, BrowsingItems.class);
			Bundle bund = new Bundle();
			bund.putString("val", arg1.getTag().toString());
			showItems.putExtras(bund);
			startActivity(showItems);
		}

	}

	/**
	 * Missing keys and JSON nulls both give "", so callers never get the text "null"; other values
	 * are trimmed.
	 */
	private String getValueFromJObj(JSONObject obj, String key)
			throws JSONException {
		String returnstring = "";
		if (!obj.isNull(key))
			returnstring = obj.getString(key).trim();
		return returnstring;
	}

	public class GetSubCategory extends AsyncTask<Void, Void, Void> {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		ProgressDialog progress = new ProgressDialog(SubCategory.this);
		/**
		 * Starts empty, so onPostExecute binds an empty list when the reply cannot be parsed.
		 */
		JSONArray array = new JSONArray();

		@Override
		public void onPreExecute() {
			progress.setMessage(getString(R.string.getting_products_));
			progress.setCanceledOnTouchOutside(false);
			progress.show();
		}

		@Override
		public void onPostExecute(Void result) {
			setListAdapterr(array);
			progress.dismiss();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				String result = HttpUtils
						.doGet("http://www.shop.example/api/api_april_01_14.php?task=getSubCategories&lang=TH&catid="
								+ catid);
				// A parse failure is logged and leaves array as the empty array rather than null.
				array = new JSONArray(result);
			} catch (JSONException e) {
				VelleviaLog.addError(getApplicationContext(), e);
			}

			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}

	public class GetEmail extends AsyncTask<Void, Void, Void> {
		ProgressDialog progress = new ProgressDialog(SubCategory.this);
		JSONArray array = new JSONArray();

		@Override
		public void onPreExecute() {
			progress.setMessage(getString(R.string.getting_contact_));
			progress.setCanceledOnTouchOutside(false);
			progress.show();
		}

		@Override
		public void onPostExecute(Void result) {
			progress.dismiss();
			// Only the first element's value is used, as the single recipient; an empty or
			// unparsed reply shows the not-found message instead.
			if (array != null && array.length() > 0) {
				try {
					JSONObject jb=array.getJSONObject(0);
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					String aEmailList[] = { getValueFromJObj(jb, "value")};
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,aEmailList);
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "FeedBack");
					// The message/rfc822 type limits the chooser to apps that handle email.
					emailIntent.setType("message/rfc822");
					startActivity(emailIntent);
				} catch (JSONException e) {
					VelleviaLog.addError(getApplicationContext(), e);
				} catch (Exception e) {
					VelleviaLog.addError(getApplicationContext(), e);
				}
			} else {
				Tost.tost(getApplicationContext(), getString(R.string.contact_details_not_found_));
			}

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				String result = HttpUtils
						.doGet("http://www.shop.example/api/api_april_01_14.php?task=getContactEmail");
				array = new JSONArray(result);
			} catch (JSONException e) {
				VelleviaLog.addError(getApplicationContext(), e);
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BugSenseHandler.closeSession(this);
		System.gc();
	}

}
