/*
 * Collects a product inquiry and posts it to the shop's API. onCreate reads the stored login key,
 * shows the product URL when a "pro_id" extra is present, wires the send button and starts
 * GetSenderFields. GetSenderFields prefills the name and email for that user from the same
 * endpoint SendToFriend uses. The button checks the name, the email's shape, the quantity and the
 * message in that order, and only then runs SendInquiry, whose reply decides whether the screen
 * closes.
 */
package com.valdetro.thubstore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evsabex.httputil.HttpUtils;
import com.vellevia.util.Tost;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitInquiry extends Activity {
	EditText name;
	EditText email;
	EditText quantity;
	EditText message;
	SharedPreferences login_perfs;
	String user_id="";
	String urname = "";
	String uremail = "";

	/**
	 * Empty unless the pro_id extra is given; it is still appended to the product_url sent with
	 * the inquiry, giving a URL ending in product_id= when empty.
	 */
	String pro_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.submitinquiry);

		name = (EditText) findViewById(R.id.name);
		email = (EditText) findViewById(R.id.email);
		quantity = (EditText) findViewById(R.id.quantity);
		message = (EditText) findViewById(R.id.message);
		login_perfs=getSharedPreferences("login", MODE_PRIVATE);
		user_id = login_perfs.getString("login_key", "");

		Bundle incoming_bundle = getIntent().getExtras();

		// The displayed URL and the posted product_url are built from the same prefix and pro_id,
		// so they match.
		if (incoming_bundle.containsKey("pro_id")) {
			pro_id = incoming_bundle.getString("pro_id");
			((TextView) findViewById(R.id.url))
					.setText("http://www.shop.example/index.php?dispatch=products.view&product_id="
							+ pro_id);
		}
		Button submit = (Button) findViewById(R.id.send);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks stop at the first failure: an empty name, then an email lacking "@" or
				// ".", then an empty quantity, then an empty message.
				if (name.getText().toString().equals("")) {
					Tost.tost(SubmitInquiry.this, "Pls enter the email of your name");
				} else if (email.getText().toString().contains("@")
						&& email.getText().toString().contains(".")) {
					// quantity.length() is the length of the field's text, so any non-empty text
					// passes, numeric or not.
					if (quantity.length() == 0) {
						Tost.tost(SubmitInquiry.this, "Pls enter quantity");
					} else if (message.getText().toString().length() == 0) {
						Tost.tost(SubmitInquiry.this, "Pls enter some message");
					} else {
						// A new task is made on each click, since an AsyncTask runs only once.
						new SendInquiry().execute();
					}
				} else {
					Tost.tost(SubmitInquiry.this, "Check your friend email address ");
				}
			}
		});
		new GetSenderFields().execute();

	}

	class GetSenderFields extends AsyncTask<String, Void, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(SubmitInquiry.this);
			pd.setMessage("Loading");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {

			String url = "http://www.shop.example/api/api_april_01_14.php?task=sendToFriendFields&user_id="
					+ user_id;

			return HttpUtils.doGet(url);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			try {
				if (result != null) {
					JSONObject jb = new JSONObject(result);
					// These are prefills only; the user can edit both, and SendInquiry reads the
					// fields when it posts.
					name.setText(HttpUtils.getValueFromJObj(jb, "name"));
					email.setText(HttpUtils.getValueFromJObj(jb, "from_email"));
				} else {
					Tost.tost(SubmitInquiry.this, "Enter the correct datails");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	class SendInquiry extends AsyncTask<String, Void, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(SubmitInquiry.this);
			pd.setMessage("Loading");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> params_values = new HashMap<String, String>();
			try {
				params_values.put("task", "submitInquiry");
				// Name, quantity and notes are URL-encoded as UTF-8; the email is sent trimmed but
				// unencoded.
				params_values.put("from_name",
						URLEncoder.encode(name.getText().toString().trim(),
								"UTF-8"));
				params_values.put("from_email", email.getText().toString()
						.trim());
				params_values.put("quantity",
						URLEncoder.encode(quantity.getText().toString()
								.trim(), "UTF-8"));
				params_values.put("notes",
						URLEncoder.encode(message.getText().toString().trim(),
								"UTF-8"));
				// The language code is fixed, matching the lang value the other API calls send.
				params_values.put("lang", "TH");
				params_values
						.put("product_url",
								"http://www.shop.example/index.php?dispatch=products.view&product_id="
										+ pro_id);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			return HttpUtils.doPost(params_values,
					"http://www.shop.example/api/api_april_01_14.php");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			try {
				if (result != null) {
					JSONObject jb = new JSONObject(result);
					// getString throws when msg_send is absent, which lands in the catch; only "1"
					// is success and finishes the activity, and any other value keeps the form for
					// another try.
					if (jb.getString("msg_send").equals("1")) {
						Tost.tost(SubmitInquiry.this, "Message Successfully sent");

						finish();
					} else {

						Tost.tost(SubmitInquiry.this, "Message sending Failed...");
					}

				} else {
					Tost.tost(SubmitInquiry.this,
							"Technical issue.Sorry for the inconvenience");
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Tost.tost(SubmitInquiry.this, "Technical issue.Sorry for the inconvenience");
			}
		}
	}

}
