/*
 * Shows and edits the signed-in user's billing and shipping profile against the shop API. onCreate
 * reads the user id from the "login" preferences, fills both country spinners and starts
 * GetProfile, whose reply setPage copies into the form. The save button starts SaveProfile. It
 * reads the form, maps the countries back, checks the password pair and posts the whole profile. A
 * radio choice hides or shows the shipping section and decides the ship_to_another flag sent on
 * save. Both tasks cover the screen with a progress dialog while running.
 */
package com.valdetro.thubstore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.evsabex.constants.Country;
import com.evsabex.httputil.HttpUtils;
import com.velvatix.views.UpdateHeader;
import com.bugsense.trace.BugSenseHandler;
import com.vellevia.util.VelleviaLog;
import com.vellevia.util.Tost;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileDetailActivity extends Activity {

	SharedPreferences login_perfs;
	/**
	 * Read from the "login_key" preference and "" when none is stored; both tasks send it to
	 * identify the profile.
	 */
	String user_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BugSenseHandler.initAndStartSession(
				getApplicationContext(), "YOUR_BUGSENSE_API_KEY");
		setContentView(R.layout.profile);

		UpdateHeader.updateCartValue(this, this.getWindow().getDecorView()
				.getRootView());
		login_perfs = getSharedPreferences("login", MODE_PRIVATE);
		user_id = login_perfs.getString("login_key", "");

		((RadioGroup) findViewById(R.id.radio))
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// Choosing yes hides the shipping fields; SaveProfile reads the same radio
						// group and sends ship_to_another "N" for this choice.
						if (checkedId == R.id.yes) {
							findViewById(R.id.shipping_address)
									.setVisibility(View.GONE);
						} else if (checkedId == R.id.no) {
							findViewById(R.id.shipping_address)
									.setVisibility(View.VISIBLE);
							// The scroll is posted so it runs after the newly visible shipping
							// section has been laid out; scrolling at once would stop short of it.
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

		// GetProfile starts before the spinner adapters are set, but its onPostExecute runs on the
		// main thread only after onCreate returns, so setPage finds the adapters in place.
		new GetProfile().execute();
		((Spinner) findViewById(R.id.country))
				.setAdapter(new ArrayAdapter<String>(this,
						R.layout.spinner_inf, Country.country));
		((Spinner) findViewById(R.id.country_ship))
				.setAdapter(new ArrayAdapter<String>(this,
						R.layout.spinner_inf, Country.country));

		findViewById(R.id.save)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						new SaveProfile().execute();
					}
				});
	}

	/**
	 * Fills each form field from the profile reply; absent or null keys become empty text through
	 * getValueFromJObj.
	 */
	private void setPage(JSONObject profile) throws JSONException {
		setValue((EditText) findViewById(R.id.email),
				getValueFromJObj(profile, "email"));

		setValue((EditText) findViewById(R.id.fname),
				getValueFromJObj(profile, "b_firstname"));

		setValue((EditText) findViewById(R.id.lname),
				getValueFromJObj(profile, "b_lastname"));

		setValue((EditText) findViewById(R.id.phone_num),
				getValueFromJObj(profile, "b_phone"));

		// the second address line follows the first only when there is one; a save keeps
		// the whole text as the first line
		String b_address_2 = getValueFromJObj(profile, "b_address_2");
		// For example "12 Main St" and "Apt 4" show as "12 Main St, Apt 4", while an empty second
		// line shows "12 Main St" alone.
		setValue((EditText) findViewById(R.id.address),
				getValueFromJObj(profile, "b_address")
						+ (b_address_2.equals("") ? "" : ", " + b_address_2));

		setValue((EditText) findViewById(R.id.city),
				getValueFromJObj(profile, "b_city"));

		setValue((EditText) findViewById(R.id.state),
				getValueFromJObj(profile, "b_state"));

		setValue((EditText) findViewById(R.id.zip),
				getValueFromJObj(profile, "b_zipcode"));

		setValue((EditText) findViewById(R.id.fname_ship),
				getValueFromJObj(profile, "s_firstname"));

		setValue((EditText) findViewById(R.id.lname_ship),
				getValueFromJObj(profile, "s_lastname"));

		setValue((EditText) findViewById(R.id.phone_num_ship),
				getValueFromJObj(profile, "s_phone"));

		String s_address_2 = getValueFromJObj(profile, "s_address_2");
		setValue((EditText) findViewById(R.id.address_ship),
				getValueFromJObj(profile, "s_address")
						+ (s_address_2.equals("") ? "" : ", " + s_address_2));

		setValue((EditText) findViewById(R.id.city_ship),
				getValueFromJObj(profile, "s_city"));

		setValue((EditText) findViewById(R.id.state_ship),
				getValueFromJObj(profile, "s_state"));

		setValue((EditText) findViewById(R.id.zip_ship),
				getValueFromJObj(profile, "s_zipcode"));

		// country_map turns the stored country value into a display name, and that name's index in
		// Country.getCountry() becomes the spinner position. A value with no match gives index -1
		// and leaves the spinner where it was.
		if (Country.country_map != null && Country.country_map.size() > 0) {
			String str = HttpUtils.getValueFromJObj(profile,
					"b_country");
			String country_name = Country.country_map.get(str);
			Vector<String> vect = new Vector<String>();
			vect.addAll(Arrays.asList(Country.getCountry()));
			int position = vect.indexOf(country_name);
			if (position >= 0) {
				((Spinner) findViewById(R.id.country)).setSelection(position);
			}
			position = vect.indexOf(Country.country_map.get(HttpUtils
					.getValueFromJObj(profile, "s_country")));
			if (position >= 0) {
				((Spinner) findViewById(R.id.country_ship))
						.setSelection(position);
			}
		}
	}

	private void setValue(EditText edit, String value) {
		edit.setText(value);
	}

	/**
	 * Returns the trimmed string for key, or "" when the key is missing or JSON null, so callers
	 * never get null.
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
		BugSenseHandler.closeSession(this);
		System.gc();
	}

	public class GetProfile extends AsyncTask<Void, Void, Void> {
		ProgressDialog progress = new ProgressDialog(ProfileDetailActivity.this);
		/**
		 * Starts as an empty object, so if the reply cannot be parsed, setPage still runs and sets
		 * the text fields to empty text.
		 */
		JSONObject jobj = new JSONObject();

		@Override
		public void onPreExecute() {
			progress.setMessage(getString(R.string.loading));
			progress.setCanceledOnTouchOutside(false);
			progress.show();
		}

		@Override
		public void onPostExecute(Void unused) {
			try {
				setPage(jobj);
			} catch (JSONException e) {
				VelleviaLog.addError(getApplicationContext(), e);
			}
			progress.dismiss();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				String result = HttpUtils.doGet("http://www.shop.example/api/api_april_01_14.php"
						+ "?task=getProfileDetails&user_id=" + user_id);
				jobj = new JSONObject(result);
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

	public class SaveProfile extends AsyncTask<Void, Void, Void> {
		ProgressDialog progress = new ProgressDialog(ProfileDetailActivity.this);
		JSONObject jobj = new JSONObject();
		// the shop's reply, "" when the save did not reach it; message, when set, tells why
		// nothing was sent
		String result = "", message;

		SaveProfile() {
		}

		@Override
		public void onPreExecute() {

			progress.setMessage(getString(R.string.saving_profile_));
			progress.show();
		}

		@Override
		public void onPostExecute(Void unused) {
			try {
				// Checked in order: a password mismatch message, then an empty result from a
				// failed or unsent post, then success, which alone finishes the activity.
				if (message != null) {
					Tost.tost(ProfileDetailActivity.this.getApplicationContext(), message);
				} else if (result.equals("")) {
					Tost.tost(ProfileDetailActivity.this.getApplicationContext(),
							getString(R.string.unable_to_process_right_now_));
				} else {
					Tost.tost(ProfileDetailActivity.this.getApplicationContext(),
							getString(R.string.profile_updated_));
					finish();
				}
			} catch (Exception e) {
				VelleviaLog.addError(getApplicationContext(), e);
			}
			progress.dismiss();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Runs on the background thread and only reads the views' current text; the
				// profile fields are sent untrimmed, while both password fields are trimmed.
				String email = ((EditText) findViewById(R.id.email)).getText()
						.toString();
				String pwd = ((EditText) findViewById(R.id.pwd)).getText()
						.toString().trim();
				String cpwd = ((EditText) findViewById(R.id.cpwd)).getText()
						.toString().trim();
				String fname = ((EditText) findViewById(R.id.fname))
						.getText().toString();

				String lname = ((EditText) findViewById(R.id.lname))
						.getText().toString();

				String phone_num = ((EditText) findViewById(R.id.phone_num))
						.getText().toString();

				String address = ((EditText) findViewById(R.id.address))
						.getText().toString();

				String city = ((EditText) findViewById(R.id.city))
						.getText().toString();

				String state = ((EditText) findViewById(R.id.state))
						.getText().toString();

				String country = ((Spinner) findViewById(R.id.country))
						.getSelectedItem().toString();
				// The spinner's display name is mapped back through map_country to the value sent
				// to the shop; setPage does the reverse with country_map.
				country = Country.map_country.get(country);
				String zip = ((EditText) findViewById(R.id.zip)).getText()
						.toString();

				String fname_ship = ((EditText) findViewById(R.id.fname_ship))
						.getText().toString();

				String lname_ship = ((EditText) findViewById(R.id.lname_ship))
						.getText().toString();
				String phone_num_ship = ((EditText) findViewById(R.id.phone_num_ship))
						.getText().toString();

				String address_ship = ((EditText) findViewById(R.id.address_ship))
						.getText().toString();
				String city_ship = ((EditText) findViewById(R.id.city_ship))
						.getText().toString();
				String state_ship = ((EditText) findViewById(R.id.state_ship))
						.getText().toString();
				String s_country = ((Spinner) findViewById(R.id.country_ship))
						.getSelectedItem().toString();
				s_country = Country.map_country.get(s_country);
				String zip_ship = ((EditText) findViewById(R.id.zip_ship))
						.getText().toString();

				// the profile and the password go in the body of a POST over TLS; each address
				// field is kept whole as its first line
				HashMap<String, String> pairs = new HashMap<String, String>();
				pairs.put("task", "updateProfile");
				pairs.put("email", email);
				pairs.put("b_firstname", fname);
				pairs.put("b_lastname", lname);
				pairs.put("b_phone", phone_num);
				pairs.put("b_address", address);
				pairs.put("b_address_2", "");
				pairs.put("b_city", city);
				pairs.put("b_country", country);
				pairs.put("b_state", state);
				pairs.put("b_zipcode", zip);
				pairs.put("s_firstname", fname_ship);
				pairs.put("s_lastname", lname_ship);
				pairs.put("s_phone", phone_num_ship);
				pairs.put("s_address", address_ship);
				pairs.put("s_address_2", "");
				pairs.put("s_city", city_ship);
				pairs.put("s_country", s_country);
				pairs.put("s_state", state_ship);
				pairs.put("s_zipcode", zip_ship);
				pairs.put("user_id", user_id);
				// password is sent only when both boxes are filled and equal; if either box is
				// empty, for example "abc" and "", the key is left out and the save goes ahead.
				if (!pwd.equals("") && !cpwd.equals("")) {
					if (pwd.equals(cpwd)) {
						pairs.put("password", pwd);
					} else {
						// shown by onPostExecute; nothing is saved
						message = "Passwords are not same.";
						return null;
					}
				}
				// With no radio checked the id is -1, so ship_to_another is sent as "Y".
				if (((RadioGroup) findViewById(R.id.radio))
						.getCheckedRadioButtonId() == R.id.yes) {
					pairs.put("ship_to_another", "N");
				} else {
					pairs.put("ship_to_another", "Y");
				}
				// A thrown error leaves result at "", which onPostExecute reports with the
				// unable-to-process message.
				result = HttpUtils.doPost(pairs,
						"https://www.shop.example/api/api_april_01_14.php");
				Log.e("Result", "result-" + result);

			} catch (Exception e) {
				VelleviaLog.addError(getApplicationContext(), e);
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
