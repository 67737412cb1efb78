/*
 * Lets a signed-in user email a shop link to a friend. onCreate reads the stored login key as
 * user_id, builds an HTML body that links either to the product passed in the "product" extra or
 * to the shop home page, wires the send button and starts GetSenderFields. GetSenderFields fills
 * in the sender's name and email from the server, and only then puts the link text into the
 * message box. The send button checks the friend's email and the message before SendTo posts the
 * fields; a "1" reply closes the screen.
 */
package com.valdetro.thubstore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evsabex.httputil.HttpUtils;
import com.vellevia.util.Tost;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SendToFriend extends Activity {
	EditText fname;
	EditText femail;
	EditText urname;
	EditText uremail;
	EditText message;
	String my_name = "";
	String my_email = "";
	String products_name = "";
	/**
	 * HTML built in onCreate; it reaches the message box only after GetSenderFields gets a
	 * non-null reply.
	 */
	String body = "";
	SharedPreferences login_perfs;
	/**
	 * Value of "login_key" in the "login" preferences, or "" when absent; the server uses it to
	 * look up the sender.
	 */
	String user_id="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendtofriend);
		fname = (EditText) findViewById(R.id.fname);
		femail = (EditText) findViewById(R.id.femail);
		urname = (EditText) findViewById(R.id.urname);
		uremail = (EditText) findViewById(R.id.uremail);
		message = (EditText) findViewById(R.id.message);
		Bundle incoming_bundle = getIntent().getExtras();
		login_perfs=getSharedPreferences("login", MODE_PRIVATE);
		user_id = login_perfs.getString("login_key", "");
		if (incoming_bundle != null) {
			if (incoming_bundle.containsKey("product")) {
				products_name = incoming_bundle.getString("product");
				// The href is the fixed word thub, and only the visible link text carries the URL:
				// product "42" gives text ending in product_id=42, which is all Html.fromHtml
				// leaves in the message box.
				body = "<html>" + "<body>" + "<a href="
						+ "thub"
						+ ">http://www.shop.example/index.php?dispatch=products.view&product_id="
						+ products_name + "" + "</a>" + "</body>" + "</html>";
			} else {
				body = "<html>" + "<body>" + "<a href=thub>http://www.shop.example" + "</a>"
						+ "</body>" + "</html>";
			}
		} else {

			body = "<html>" + "<body>" + "<a href=thub>http://www.shop.example" + "</a>"
					+ "</body>" + "</html>";

		}

		Button send = (Button) findViewById(R.id.send);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (femail.getText().toString().equals("")) {
					Tost.tost(SendToFriend.this,
							"Pls enter the email of your friend");
				} else if (femail.getText().toString().contains("@")
						&& femail.getText().toString().contains(".")) {
					if (message.getText().toString().length() == 0) {
						Tost.tost(SendToFriend.this, "Pls enter some message");
					} else {
						// A new task is made on each click, since an AsyncTask instance can run
						// only once.
						new SendTo().execute();
					}
				} else {
					Tost.tost(SendToFriend.this,
							"Check your friend email address ");

				}
			}

		});
		// Fetches the sender's details for user_id; the dialog it shows cannot be closed by
		// touching outside it.
		new GetSenderFields().execute();
	}

	class GetSenderFields extends AsyncTask<String, Void, String> {
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(SendToFriend.this);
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
					// The reply is expected to be a JSON object with name and from_email; a parse
					// failure is only printed, which leaves the sender fields and the message
					// empty.
					JSONObject jb = new JSONObject(result);
					urname.setText(HttpUtils.getValueFromJObj(jb, "name"));
					uremail.setText(HttpUtils.getValueFromJObj(jb, "from_email"));
					// Html.fromHtml turns the stored body into styled text, so the message box
					// shows just the link text, not the tags.
					message.setText(Html.fromHtml(body));
				} else {
					Tost.tost(SendToFriend.this, "Enter the correct datails");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	class SendTo extends AsyncTask<String, Void, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(SendToFriend.this);
			pd.setMessage("Loading");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> params_values = new HashMap<String, String>();
			try {

				params_values.put("task", "sendToFriend");
				// The two names are URL-encoded as UTF-8, the email fields are sent trimmed but
				// unencoded, and notes is the raw message text, including the prefilled link.
				params_values.put("to_name",
						URLEncoder.encode(fname.getText().toString().trim(),
								"UTF-8"));
				params_values.put("to_email", femail.getText().toString()
						.trim());
				params_values.put("from_name",
						URLEncoder.encode(urname.getText().toString().trim(),
								"UTF-8"));
				params_values
						.put("from_email", uremail.getText().toString().trim());
				params_values.put("lang", "TH");
				params_values.put("notes", "" + message.getText());
			} catch (Exception e) {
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
					Log.e("SENTTOFRIEND", ""+jb);
					// getString throws when msg_send is missing, which lands in the catch and
					// shows the technical-issue message; only the string "1" counts as sent and
					// closes the screen.
					if (jb.getString("msg_send").equals("1")) {
						Tost.tost(SendToFriend.this, "Message Successfully Sent.");

						finish();
					} else {

						Tost.tost(SendToFriend.this, "Message sending failed.");
					}

				} else {
					Tost.tost(SendToFriend.this,
							"Technical issue.Sorry for the inconvenience");
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Tost.tost(SendToFriend.this, "Technical issue.Sorry for the inconvenience");
			}
		}
	}

}
