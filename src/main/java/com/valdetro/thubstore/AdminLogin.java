/*
 * Login screen. `doLogin` checks the e-mail and password fields, then runs the `Login` task, which
 * posts them to the shop API and keeps the returned `user_id` in the static `res`. `onPostExecute`
 * turns `res` into a message, or stores it as `login_key` in the "login" preferences, closes the
 * screen and opens the class saved in AppLocalStorage. The password field's search key and the
 * login button both lead to `doLogin`. A checkbox mirrors its state into the same preferences, and
 * `onResume` pre-fills the e-mail left by Registration.
 */
package com.valdetro.thubstore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsabex.httputil.HttpUtils;
import com.evsabex.pushnotification.AlertDialogManager;
import com.evsabex.pushnotification.ConnectionDetector;
import com.velvatix.views.UpdateHeader;
import com.bugsense.trace.BugSenseHandler;
import com.vellevia.util.VelleviaLog;
import com.vellevia.util.Tost;
import com.zaldaro.app.AppLocalStorage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class AdminLogin extends Activity {

	/**
	 * Private "login" preferences; this screen writes `login_key` and `isCheck` to them.
	 */
	SharedPreferences prefs;
	ConnectionDetector cd;
	AlertDialogManager alert = new AlertDialogManager();
	String regId = "";
	AsyncTask<Void, Void, Void> mRegisterTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BugSenseHandler.initAndStartSession(getApplicationContext(),
				"YOUR_BUGSENSE_API_KEY");

		setContentView(R.layout.login_page);
		prefs = getSharedPreferences("login", MODE_PRIVATE);

		// Refreshes the cart count shown in the shared header of this layout.
		UpdateHeader.updateCartValue(this, getWindow().getDecorView()
				.getRootView());

		LinearLayout cart = (LinearLayout) findViewById(R.id.cart);
		cart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		LinearLayout bt_login = (LinearLayout) findViewById(R.id.login_buttn);
		bt_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					doLogin();
				} catch (Exception e) {
					VelleviaLog.addError(getApplicationContext(), e);
				}
			}
		});

		EditText password = (EditText) findViewById(R.id.password);
		password.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				boolean status = false;

				// Only the keyboard's search action starts a login; returning true then tells the
				// framework the action was handled, and false lets other actions pass through.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					status = true;
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// Toggling the soft input hides the keyboard when it is showing, so the
					// progress dialog is not covered.
					imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

					doLogin();
				}

				return status;
			}
		});

		LinearLayout rg_bt = (LinearLayout) findViewById(R.id.register_buttn);
		rg_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent gotoRegistration = new Intent(getApplicationContext(),
						Registration.class);
				startActivity(gotoRegistration);
			}
		});

		CheckBox isCheck = (CheckBox) findViewById(R.id.ischeck);
		isCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Commits at once, so the stored `isCheck` always matches the box after each
				// change.
				if (isChecked == true)
					prefs.edit().putBoolean("isCheck", true).commit();
				else
					prefs.edit().putBoolean("isCheck", false).commit();
			}
		});

	}

	private void doLogin() {
		String email = ((EditText) findViewById(R.id.editText1)).getText()
				.toString().trim();
		String pwd = ((EditText) findViewById(R.id.password)).getText()
				.toString().trim();
		if (email.equals("")) {
			Tost.tost(getApplicationContext(),
					getString(R.string.enter_email_id_));
		} else if (pwd.equals("")) {
			Tost.tost(getApplicationContext(),
					getString(R.string.enter_password_));
		} else if (email.contains(".") && email.contains("@")) {
			new Login().execute();
		} else
			Tost.tost(getApplicationContext(),
					getString(R.string.check_your_email_address_));
	}

	public class Login extends AsyncTask<Void, Void, Void> {
		ProgressDialog progress = new ProgressDialog(AdminLogin.this);

		@Override
		public void onPreExecute() {
			progress.setMessage(getString(R.string.authenticating_));
			progress.setCanceledOnTouchOutside(false);
			progress.show();
		}

		@Override
		public void onPostExecute(Void unused) {
			// The server's `user_id` is read as a code: "-1" means unknown e-mail, "0" means wrong
			// password (the field is cleared), and a positive digit string is the user's id.
			if (res.equals("-1"))
				Tost.tost(getApplicationContext(),
						getString(R.string.entered_email_id_is_not_available_));
			else if (res.equals("0")) {
				Tost.tost(getApplicationContext(),
						getString(R.string.entered_password_does_not_match_));
				((EditText) findViewById(R.id.password)).setText("");
			} else if (res.matches("[0-9]+") && Integer.parseInt(res) > 0) {
				prefs.edit().putString("login_key", res).commit();
				// The login screen closes first; then, if a target screen was saved in
				// AppLocalStorage, it is opened with its saved extras.
				finish();
				if (AppLocalStorage.navigate_class_name != null) {
					Intent next = new Intent(getApplicationContext(),
							AppLocalStorage.navigate_class_name);
					if (AppLocalStorage.navigate_class_bundle != null)
						next.putExtras(AppLocalStorage.navigate_class_bundle);
					startActivity(next);
				}
			} else
				Tost.tost(getApplicationContext(),
						getString(R.string.login_failed_));

			progress.dismiss();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				String email = ((EditText) findViewById(R.id.editText1))
						.getText().toString().trim();
				String pwd = ((EditText) findViewById(R.id.password))
						.getText().toString().trim();
				// the e-mail and password go in the body of a POST over TLS, not in the address
				HashMap<String, String> pairs = new HashMap<String, String>();
				pairs.put("task", "doLogin");
				pairs.put("email", email);
				pairs.put("password", pwd);
				// The response is trimmed into `res` before parsing. If it is not JSON with
				// `user_id`, `res` keeps this raw body and the checks in `onPostExecute` test that
				// instead.
				res = HttpUtils.doPost(pairs,
						"https://www.beta-shop.example/api/api_april_01_14.php").trim();
				res = new JSONObject(res).getString("user_id").trim();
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

	/**
	 * Static, so the value outlives one task and one screen instance; each new attempt overwrites
	 * it.
	 */
	public static String res = "";

	@Override
	protected void onResume() {
		super.onResume();
		// An e-mail handed over by Registration fills the field once and is then cleared, so a
		// later resume does not refill it.
		if (Registration.email_id != null && !Registration.email_id.equals("")) {
			((EditText) findViewById(R.id.editText1))
					.setText(Registration.email_id);
			Registration.email_id = "";
		}
		CheckBox isCheck = (CheckBox) findViewById(R.id.ischeck);
		// Sets the same preference-syncing listener as `onCreate`, replacing it each time the
		// screen resumes.
		isCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked == true)
					prefs.edit().putBoolean("isCheck", true).commit();
				else
					prefs.edit().putBoolean("isCheck", false).commit();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BugSenseHandler.closeSession(this);
		System.gc();
	}
}
