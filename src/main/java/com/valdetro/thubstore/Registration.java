/*
 * Registers a new account. On create it fills both country spinners, preselects Thailand for
 * shipping, and sets the date picker's default to 18 years ago. It also prefills email, shipping
 * phone and city from Locate. The register button validates the email and passwords, then starts a
 * background task that posts the form. A reply carrying a positive numeric user id is stored in
 * the "login" preferences under "login_key"; the email is copied into the static email_id and the
 * screen closes. Every other reply maps to a toast.
 */
package com.valdetro.thubstore;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.evsabex.constants.Country;
import com.evsabex.httputil.HttpUtils;
import com.velvatix.views.UpdateHeader;
import com.bugsense.trace.BugSenseHandler;
import com.vellevia.util.VelleviaLog;
import com.vellevia.util.Locate;
import com.vellevia.util.Tost;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Registration extends Activity
{
	/**
	 * Request code passed to showDialog and matched in onCreateDialog to build the date picker.
	 */
	private static final int DATE_DIALOG_ID = 999;
	/**
	 * Static, so it outlives this activity; it is set only after a successful registration.
	 */
	public static String email_id = "";
	/**
	 * Date the picker dialog opens on; month is zero-based, as in Calendar.
	 */
	private int year, month, day;
	private DatePicker dpResult;

	SharedPreferences login_perfs;
	String user_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(getApplicationContext(),
				"YOUR_BUGSENSE_API_KEY");
		setContentView(R.layout.registration_page);

		UpdateHeader.updateCartValue(Registration.this, getWindow()
				.getDecorView().getRootView());

		login_perfs = getSharedPreferences("login", MODE_PRIVATE);
		user_id = login_perfs.getString("login_key", "");

		// Each spinner is set up in its own try, so a failure in one still lets the other load.
		try
		{
			Spinner sp = (Spinner) findViewById(R.id.country);
			sp.setAdapter(new ArrayAdapter(this, R.layout.spinner_inf, Country
					.country));
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			Spinner sp = (Spinner) findViewById(R.id.country_ship);
			sp.setAdapter(new ArrayAdapter(this, R.layout.spinner_inf, Country
					.country));
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		// Preselect Thailand as the shipping country
		Vector<String> vect = new Vector<String>();
		vect.addAll(Arrays.asList(Country.getCountry()));
		// indexOf gives -1 when "Thailand" is not in the list, which leaves the spinner's default
		// selection in place.
		int position = vect.indexOf("Thailand");
		if (position >= 0)
		{
			Spinner sp = (Spinner) findViewById(R.id.country_ship);
			sp.setSelection(position);
		}

		dpResult = new DatePicker(this);
		final Calendar c = Calendar.getInstance();
		// Opens the picker 18 years before today with today's month and day; in year Y it starts
		// at Y-18.
		year = c.get(Calendar.YEAR) - 18;
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		final Button btn = (Button) findViewById(R.id.register);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				doRegister();
			}
		});

		Button birth_day = (Button) findViewById(R.id.button1);
		birth_day.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The first call builds the dialog through onCreateDialog with this id; later
				// calls reuse the dialog the activity keeps.
				showDialog(DATE_DIALOG_ID);
			}

		});

		// An exception from any Locate lookup skips the remaining prefills and is logged instead
		// of crashing the screen.
		try
		{
			EditText email = (EditText) findViewById(R.id.editText1);
			email.setText(Locate.getPrimaryAccount(getApplicationContext()));
			
			EditText phone_num_ship = (EditText) findViewById(R.id.phone_num_ship);
			phone_num_ship.setText(Locate.getTelNum(getApplicationContext()));
			
			EditText city_name = (EditText) findViewById(R.id.city_ship);
			city_name.setText(Locate.getCityName(getApplicationContext()));
		} catch (Exception e)
		{
			VelleviaLog.addError(getApplicationContext(), e);
		}

	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay)
		{
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			EditText bday = (EditText) findViewById(R.id.birt_day);
			// Month is zero-based, so picking 5 March 2000 (month 2) writes "5/3/2000 " with a
			// trailing space.
			bday.setText(day + "/" + (month + 1) + "/" + year + " ");

			// Keeps dpResult on the chosen date; no change listener is attached.
			dpResult.init(year, month, day, null);
		}
	};

	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch (id)
		{
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, datePickerListener, year, month,
					day);
		}
		// Any other id yields no dialog.
		return null;
	}

	private void doRegister()
	{
		String email = ((EditText) findViewById(R.id.editText1)).getText()
				.toString().trim();
		String pwd = ((EditText) findViewById(R.id.password)).getText()
				.toString().trim();
		String cpwd = ((EditText) findViewById(R.id.c_password)).getText()
				.toString().trim();

		// Checks run in order: email present, email contains both "." and "@", both password
		// fields filled, passwords equal. The first failing check shows its toast and stops, so
		// "a@b" stops at the second check.
		if (!email.equals(""))
		{
			if (email.contains(".") && email.contains("@"))
			{
				if (!pwd.equals("") && !cpwd.equals(""))
				{
					if (pwd.equals(cpwd))
					{
						// Register reads the fields again itself and sends the trimmed confirm
						// field as the password, which equals pwd once this check passes.
						new Register().execute();
					} else
					{
						Tost.tost(getApplicationContext(),
								getString(R.string.passwords_are_not_same_));
					}
				} else
				{
					Tost.tost(getApplicationContext(),
							getString(R.string.enter_password_));
				}
			} else
			{
				Tost.tost(getApplicationContext(),
						getString(R.string.check_your_email_address_));
			}
		} else
		{
			Tost.tost(getApplicationContext(),
					getString(R.string.enter_email_id_));
		}
	}

	public class Register extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Built with the task so it is ready in onPreExecute; it is dismissed at the end of
		 * onPostExecute on every branch.
		 */
		ProgressDialog progress = new ProgressDialog(Registration.this);
		/**
		 * Holds the raw POST reply, replaced by user_id when the reply parses. If parsing fails,
		 * the raw text stays here and is judged by onPostExecute.
		 */
		String res = "";

		Register()
		{
		}

		@Override
		public void onPreExecute()
		{
			progress.setMessage(getString(R.string.registering_));
			progress.setCanceledOnTouchOutside(false);
			progress.show();
		}

		@Override
		public void onPostExecute(Void unused)
		{
			// "-1": email not available, "0": already registered, >0: new user id
			if (res.equals("-1"))
			{
				Tost.tost(getApplicationContext(),
						getString(R.string.entered_email_id_is_not_available_));
			} else if (res.equals("0"))
			{
				Tost.tost(getApplicationContext(),
						getString(R.string.email_id_already_registered_));
			} else if (res.matches("[0-9]+") && Integer.parseInt(res) > 0)
			{
				// commit writes synchronously, so the id is saved before finish() closes the
				// screen.
				login_perfs.edit().putString("login_key", res)
						.commit();
				email_id = ((EditText) findViewById(R.id.editText1)).getText()
						.toString().trim();
				Tost.tost(getApplicationContext(),
						getString(R.string.registration_successful));
				finish();
			} else
			{
				Tost.tost(getApplicationContext(),
						getString(R.string.login_failed_));
			}
			progress.dismiss();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				String email = ((EditText) findViewById(R.id.editText1))
						.getText().toString().trim();

				String password = ((EditText) findViewById(R.id.c_password))
						.getText().toString().trim();
				String phone_number = ((EditText) findViewById(R.id.phone_nu))
						.getText().toString().trim();

				String fname = ((EditText) findViewById(R.id.fname_ship))
						.getText().toString().trim();
				
				String lname = ((EditText) findViewById(R.id.lname_ship))
						.getText().toString().trim();

				String sphone_number = ((EditText) findViewById(R.id.phone_num_ship))
						.getText().toString().trim();

				String address = ((EditText) findViewById(R.id.address_ship))
						.getText().toString().trim();
				
				String city = ((EditText) findViewById(R.id.city_ship))
						.getText().toString().trim();
				
				// Turns the selected display name into the value sent as s_country; a name not in
				// map_country gives null.
				String country = Country.map_country.get(((Spinner) findViewById(R.id.country_ship))
						.getSelectedItem().toString().trim());

				String state = ((EditText) findViewById(R.id.state_ship))
						.getText().toString().trim();
				
				String zipcode = ((EditText) findViewById(R.id.zip_ship))
						.getText().toString().trim();

				// Billing and shipping details share the same name and address. They go, with the
				// password, form-encoded in the body of a POST over TLS.
				HashMap<String, String> pairs = new HashMap<String, String>();
				pairs.put("task", "doRegister");
				pairs.put("email", email);
				pairs.put("password", password);
				pairs.put("b_firstname", fname);
				pairs.put("s_firstname", fname);
				pairs.put("b_lastname", lname);
				pairs.put("s_lastname", lname);
				pairs.put("b_phone", phone_number);
				pairs.put("s_phone", sphone_number);
				pairs.put("b_address", address);
				pairs.put("s_address", address);
				pairs.put("s_city", city);
				pairs.put("s_country", country);
				pairs.put("s_state", state);
				pairs.put("s_zipcode", zipcode);
				
				// Field names prefixed b_ and s_ are sent together in one request; city, country,
				// state and zip go only as shipping fields.
				res = HttpUtils.doPost(pairs, "https://www.shop.example/api/api_april_01_14.php");

				// The reply must be a JSON array whose first object has user_id. A JSONException
				// is logged and leaves res holding the raw reply.
				JSONArray jr = new JSONArray(res);
				JSONObject user = jr.getJSONObject(0);
				res = user.getString("user_id");
			} catch (JSONException e)
			{
				VelleviaLog.addError(getApplicationContext(), e);
			}

			return null;
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Closes the crash-report session opened in onCreate.
		BugSenseHandler.closeSession(this);
		System.gc();
	}
}
