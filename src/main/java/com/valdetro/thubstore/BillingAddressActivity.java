/*
 * Shows a form pre-filled with the user's billing and shipping addresses, lets the user say
 * whether shipping matches billing, and saves both addresses to the shop API. onCreate reads the
 * order totals from the launching intent's extras, fills the fields through setAddress, and wires
 * up the radio group and the save button. Save shows a progress dialog and calls saveProfile,
 * which URL-encodes the fields into a GET request queued on Volley. On success it starts SaveOrder
 * to post MyCart.pairs and forwards the same totals to CommentActivity before finishing; on error
 * it toasts and finishes.
 */
package com.valdetro.thubstore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.evsabex.constants.Country;
import com.evsabex.httputil.HttpUtils;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bugsense.trace.BugSenseHandler;
import com.vellevia.util.VelleviaLog;
import com.vellevia.util.Tost;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingAddressActivity extends Activity {

	/**
	 * Holds the "user_data" object unwrapped from MyCart.jobj in onCreate; setAddress reads every
	 * form value from it.
	 */
	JSONObject user_data;
	/**
	 * Order cost as received under "cost"; stays null when that extra is absent and is only
	 * forwarded to CommentActivity.
	 */
	String total = null;
	/**
	 * Shipping, tax and discount stay 0 when their extras are missing; like total, they are only
	 * passed on, never computed here.
	 */
	double shipping = 0;
	double tax = 0;
	double discount = 0;
	private RequestQueue queue;
	SharedPreferences login_perfs;
	/**
	 * Value of "login_key" in the private "login" preferences, or empty if none is stored; sent as
	 * user_id in the save URL.
	 */
	String user_id = "";
	/**
	 * One dialog is reused: shown by the save click and dismissed by whichever Volley callback
	 * runs.
	 */
	ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BugSenseHandler.initAndStartSession(getApplicationContext(),
				"YOUR_BUGSENSE_API_KEY"); 
		setContentView(R.layout.billing);

		progress = new ProgressDialog(BillingAddressActivity.this);

		login_perfs = getSharedPreferences("login", MODE_PRIVATE);
		user_id = login_perfs.getString("login_key", "");

		queue = Volley.newRequestQueue(BillingAddressActivity.this);

		// getExtras returns null when the intent has no extras, so the launching intent must carry
		// at least one extra for the containsKey calls below.
		Bundle incomming = getIntent().getExtras();
		if (incomming.containsKey("cost")) {
			total = incomming.getString("cost");
		}
		if (incomming.containsKey("shipping")) {
			shipping = incomming.getDouble("shipping");
		}
		if (incomming.containsKey("discount")) {
			discount = incomming.getDouble("discount");
		}
		if (incomming.containsKey("tax_subtotal")) {
			tax = incomming.getDouble("tax_subtotal");
		}

		// If jobj has no "user_data" key, the JSONException is logged and user_data keeps the
		// whole cart object, so setAddress looks up fields in that instead.
		user_data = MyCart.jobj;
		try {
			user_data = user_data.getJSONObject("user_data");
		} catch (JSONException e) {
			VelleviaLog.addError(getApplicationContext(), e);
		}

		((Spinner) findViewById(R.id.country)).setAdapter(new ArrayAdapter<String>(
				BillingAddressActivity.this, R.layout.spinner_inf,
				Country.country));
		((Spinner) findViewById(R.id.country_ship))
				.setAdapter(new ArrayAdapter<String>(BillingAddressActivity.this,
						R.layout.spinner_inf, Country.country));

		// setAddress failures are only logged, so the form keeps whatever fields were filled
		// before the failure.
		try {
			setAddress();
		} catch (JSONException e) {
			VelleviaLog.addError(getApplicationContext(), e);
		} catch (Exception e) {
			VelleviaLog.addError(getApplicationContext(), e);
		}

		((RadioGroup) findViewById(R.id.radio))
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// "yes" hides the shipping block; "no" shows it and then scrolls to the
						// bottom so it comes into view.
						if (checkedId == R.id.yes) {
							findViewById(R.id.shipping_address)
									.setVisibility(View.GONE);
						} else if (checkedId == R.id.no) {
							findViewById(R.id.shipping_address)
									.setVisibility(View.VISIBLE);
							// The scroll is posted so it runs after the now-visible block has been
							// laid out, letting fullScroll reach the new bottom.
							findViewById(R.id.scroll_view)
									.post(new Runnable() {

										@Override
										public void run() {
											((ScrollView) findViewById(R.id.scroll_view))
													.fullScroll(ScrollView.FOCUS_DOWN);
										}
									});
						}
					}
				});

		findViewById(R.id.save)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Touches outside cannot close the dialog, so it stays up until a Volley
						// callback dismisses it.
						progress.setMessage(getString(R.string.saving_profile_));
						progress.setCanceledOnTouchOutside(false);
						progress.show();
						saveProfile();
					}
				});
	}

	// the second address line follows the first only when there is one; a save keeps the
	// whole text as the first line
	private void setAddress() throws JSONException {
		((EditText) findViewById(R.id.fname)).setText(this.getValueFromJObj(user_data,
				"b_firstname"));
		((EditText) findViewById(R.id.lname)).setText(this.getValueFromJObj(user_data,
				"b_lastname"));
		((EditText) findViewById(R.id.phone_num)).setText(this.getValueFromJObj(
				user_data, "b_phone"));
		// Example: b_address "12 Main St" with b_address_2 "Apt 4" shows "12 Main St, Apt 4"; an
		// empty second line shows just "12 Main St".
		String b_address_2 = this.getValueFromJObj(user_data, "b_address_2");
		((EditText) findViewById(R.id.address))
				.setText(new StringBuilder(this.getValueFromJObj(user_data, "b_address"))
						.append(b_address_2.equals("") ? "" : ", " + b_address_2)
						.toString());
		((EditText) findViewById(R.id.city)).setText(this.getValueFromJObj(user_data,
				"b_city"));
		((EditText) findViewById(R.id.state)).setText(this.getValueFromJObj(user_data,
				"b_state"));
		((EditText) findViewById(R.id.zip)).setText(this.getValueFromJObj(user_data,
				"b_zipcode"));

		((EditText) findViewById(R.id.fname_ship)).setText(this.getValueFromJObj(
				user_data, "s_firstname"));
		((EditText) findViewById(R.id.lname_ship)).setText(this.getValueFromJObj(
				user_data, "s_lastname"));
		((EditText) findViewById(R.id.phone_num_ship)).setText(this
				.getValueFromJObj(user_data, "s_phone"));
		String s_address_2 = this.getValueFromJObj(user_data, "s_address_2");
		((EditText) findViewById(R.id.address_ship))
				.setText(new StringBuilder(this.getValueFromJObj(user_data, "s_address"))
						.append(s_address_2.equals("") ? "" : ", " + s_address_2)
						.toString());
		((EditText) findViewById(R.id.city_ship)).setText(this.getValueFromJObj(
				user_data, "s_city"));
		((EditText) findViewById(R.id.state_ship)).setText(this.getValueFromJObj(
				user_data, "s_state"));
		((EditText) findViewById(R.id.zip_ship)).setText(this.getValueFromJObj(
				user_data, "s_zipcode"));

		// The index is found in the Country.getCountry() list but applied to spinners built from
		// Country.country, so both must list countries in the same order.
		if (Country.country_map != null && Country.country_map.size() > 0) {

			// country_map turns the stored code into a display name; a code with no entry gives
			// null, indexOf then yields -1 and the spinner keeps its first entry.
			String country_name = Country.country_map.get(this.getValueFromJObj(
					user_data, "b_country"));
			Vector<String> vect = new Vector<String>();
			vect.addAll(Arrays.asList(Country.getCountry()));
			int position = vect.indexOf(country_name);
			if (position >= 0)
				((Spinner) findViewById(R.id.country)).setSelection(position);

			country_name = Country.country_map.get(this.getValueFromJObj(
					user_data, "s_country"));
			position = vect.indexOf(country_name);
			if (position >= 0)
				((Spinner) findViewById(R.id.country_ship)).setSelection(position);

		}
	}

	/**
	 * Reads both address blocks, trims and UTF-8 URL-encodes the text fields, maps each spinner's
	 * display name back to a code through Country.map_country, and sends everything as one GET
	 * request; any exception while building it is logged and no request is queued.
	 */
	private void saveProfile() {
		try {
			String fname = URLEncoder.encode(((EditText) findViewById(R.id.fname))
					.getText().toString().trim(), "UTF-8");
			String lname = URLEncoder.encode(((EditText) findViewById(R.id.lname))
					.getText().toString().trim(), "UTF-8");
			String phone_num = URLEncoder.encode(((EditText) findViewById(R.id.phone_num))
					.getText().toString().trim(), "UTF-8");
			String address = URLEncoder
					.encode(((EditText) findViewById(R.id.address)).getText()
							.toString().trim(), "UTF-8");
			String city = URLEncoder.encode(((EditText) findViewById(R.id.city))
					.getText().toString().trim(), "UTF-8");
			String state = URLEncoder.encode(((EditText) findViewById(R.id.state))
					.getText().toString().trim(), "UTF-8");
			// The country code goes into the URL as map_country returns it, without URL-encoding.
			String country = ((Spinner) findViewById(R.id.country))
					.getSelectedItem().toString();
			country = Country.map_country.get(country);
			// zip is neither trimmed nor encoded; any space in it becomes %20 through the
			// replaceAll below.
			String zip = ((EditText) findViewById(R.id.zip)).getText().toString();

			String fname_ship = URLEncoder
					.encode(((EditText) findViewById(R.id.fname_ship)).getText()
							.toString().trim(), "UTF-8");
			String lname_ship = URLEncoder
					.encode(((EditText) findViewById(R.id.lname_ship)).getText()
							.toString().trim(), "UTF-8");
			String phone_num_ship = URLEncoder
					.encode(((EditText) findViewById(R.id.phone_num_ship)).getText()
							.toString().trim(), "UTF-8");
			String address_ship = URLEncoder
					.encode(((EditText) findViewById(R.id.address_ship)).getText()
							.toString().trim(), "UTF-8");
			String city_ship = URLEncoder
					.encode(((EditText) findViewById(R.id.city_ship)).getText()
							.toString().trim(), "UTF-8");
			String state_ship = URLEncoder
					.encode(((EditText) findViewById(R.id.state_ship)).getText()
							.toString().trim(), "UTF-8");
			String s_country = ((Spinner) findViewById(R.id.country_ship))
					.getSelectedItem().toString();
			s_country = Country.map_country.get(s_country);
			String zip_ship = ((EditText) findViewById(R.id.zip_ship)).getText()
					.toString();

			// Both address_2 parameters are sent empty, matching the whole address text going into
			// the first line.
			String url = "http://shop.example/api/api_april_01_14.php"
					+ "?task=updateProfile&b_firstname=" + fname + "&b_lastname="
					+ lname + "&b_phone=" + phone_num + "&b_address=" + address
					+ "&b_address_2=" + "&b_city=" + city + "&b_country=" + country + "&b_state="
					+ state + "&b_zipcode=" + zip + "&s_firstname=" + fname_ship
					+ "&s_lastname=" + lname_ship + "&s_phone=" + phone_num_ship
					+ "&s_address=" + address_ship + "&s_address_2=" + "&s_city=" + city_ship
					+ "&s_country=" + s_country + "&s_state=" + state_ship
					+ "&s_zipcode=" + zip_ship + "&user_id=" + user_id;

			// "yes" means the shipping address equals the billing address
			if (((RadioGroup) findViewById(R.id.radio)).getCheckedRadioButtonId() == R.id.yes) {
				// "N" when the shipping address is the billing address, "Y" when the separate
				// shipping block applies.
				url += "&ship_to_another=N";
			} else {
				url += "&ship_to_another=Y";
			}

			// Only raw spaces left in unencoded values (zip codes, country codes) are affected
			// here; encoded fields already carry '+' for spaces.
			StringRequest save_profile = new StringRequest(
					url.replaceAll(" ", "%20"),
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							try {
								Tost.tost(getApplicationContext(),
										getString(R.string.profile_updated_));
								// SaveOrder runs on its own thread; the activity moves on to
								// CommentActivity and finishes without waiting for its result.
								new SaveOrder().execute();
								Intent comment = new Intent(getApplicationContext(),
										CommentActivity.class);
								Bundle bb = new Bundle();
								// The four totals go on under the same keys they arrived with.
								bb.putString("cost", total);
								bb.putDouble("shipping", shipping);
								bb.putDouble("discount", discount);
								bb.putDouble("tax_subtotal", tax);
								comment.putExtras(bb);
								startActivity(comment);
								finish();
							} catch (Exception e) {
								VelleviaLog.addError(getApplicationContext(), e);
							}
							// Outside the try, so the dialog is dismissed even when starting
							// CommentActivity throws.
							progress.dismiss();
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							progress.dismiss();
							Tost.tost(getApplicationContext(), "Update error.");
							// An update error returns the user to the previous screen instead of
							// proceeding to CommentActivity.
							finish();
						}
					});
			queue.add(save_profile);

		} catch (Exception e) {
			VelleviaLog.addError(getApplicationContext(), e);
		}
	}

	/**
	 * Returns the trimmed string, or "" when the key is missing or holds JSON null, so callers can
	 * compare with "" without null checks.
	 */
	private String getValueFromJObj(JSONObject jb, String key)
			throws JSONException {
		String returnstring = "";
		if (!jb.isNull(key)) {
			returnstring = jb.getString(key).trim();
		}
		return returnstring;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the BugSense session opened in onCreate.
		BugSenseHandler.closeSession(BillingAddressActivity.this);
		System.gc();
	}

	/**
	 * Posts MyCart.pairs to the API off the UI thread and keeps the response body in result for
	 * onPostExecute.
	 */
	public class SaveOrder extends AsyncTask<Void, Void, Void> {

		String result = "";

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		public void onPostExecute(Void unused) {
			try {
				// The response is only checked to parse as a JSON object; a parse failure,
				// including the "" left when doPost threw, shows the unable-to-process toast.
				JSONObject object = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
				Tost.tost(getApplicationContext(), getString(R.string.unable_to_process_right_now_));
			}

			

		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				result = HttpUtils.doPost(MyCart.pairs, "http://shop.example/api/api_april_01_14.php");

			} catch (Exception e) {
				// A failed post is logged and leaves result as "", which onPostExecute then
				// reports.
				VelleviaLog.addError(getApplicationContext(), e);
			}
			return null;
		}
	}
}
