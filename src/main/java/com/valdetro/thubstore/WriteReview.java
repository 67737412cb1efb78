/*
 * Lets the signed-in user rate and review a product. onCreate maps five spinner labels to ratings
 * 5 to 1, reads the login key and the pro_id extra, and starts GetReviewFields. GetReviewFields
 * fills in the name and stores a thread_id for that user and product. Post then sends the name,
 * the message, the selected rating and that thread_id, so it depends on GetReviewFields having
 * finished first. A status of "1" in the reply closes the screen.
 */
package com.valdetro.thubstore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.evsabex.httputil.HttpUtils;
import com.vellevia.util.Tost;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteReview extends Activity {

	EditText fname;
	EditText message;
	Spinner sp;
	/**
	 * Filled from the getPostReviewFields reply and sent with the review; it stays "" if that call
	 * failed.
	 */
	String thread_id = "";
	String pro_id = "";
	/**
	 * Set only by the spinner listener; it stays "" until a selection event fires.
	 */
	String rating = "";
	SharedPreferences login_perfs;
	String user_id="";
	
	HashMap<String, String> rating_vals = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.review);
		// The labels must match the rating_vals keys exactly, since the selected label is looked
		// up there.
		String[] review = { 
				"Excellent",
				"Verygood",
				"Average",
                "Fair",
                "Poor" };
		
		// Rating value sent to the server for each spinner label
		rating_vals.put("Excellent", "5");
		rating_vals.put("Verygood", "4");
		rating_vals.put("Average", "3");
		rating_vals.put("Fair", "2");
		rating_vals.put("Poor", "1");

		
		login_perfs=getSharedPreferences("login", MODE_PRIVATE);
		user_id = login_perfs.getString("login_key", "");
		
		fname = (EditText) findViewById(R.id.urname);
        message = (EditText) findViewById(R.id.message);
		sp = (Spinner) findViewById(R.id.spname);
		final ArrayAdapter<String> arr = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, review);
		sp.setAdapter(arr);
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				try {
					// Looks up the selected label, so "Average" gives "3"; a label absent from
					// rating_vals would give null, and any exception is swallowed, which keeps the
					// previous rating.
					rating=rating_vals.get((sp.getSelectedItem().toString().trim()));
				} catch (Exception e) {
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		Bundle incoming_bundle = getIntent().getExtras();
		// pro_id stays "" when the key is absent and is then sent as an empty prod_id.
		if (incoming_bundle.containsKey("pro_id")) {
			pro_id = incoming_bundle.getString("pro_id");
		}
		Button submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the name and the message are checked; the rating is not checked before
				// posting.
				if (fname.getText().toString().equals("")) {
					Tost.tost(WriteReview.this, "Pls enter the email of your Name");
				} else if (message.getText().toString().length() == 0) {
					Tost.tost(WriteReview.this, "Pls enter some message");
				} else {
					new Post().execute();
				}
			}
		});
		new GetReviewFields().execute();
	}

	class GetReviewFields extends AsyncTask<String, Void, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(WriteReview.this);
			pd.setMessage("Loading");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {

			// Both user_id and pro_id are joined into the query string unencoded.
			String url = "http://www.shop.example/api/api_april_01_14.php?task=getPostReviewFields&user_id="
					+ user_id + "&prod_id=" + pro_id;

			return HttpUtils.doGet(url);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			try {
				if (result != null) {
					JSONObject jb = new JSONObject(result);
					// Html.fromHtml renders any markup in the returned name, so the field shows
					// plain text.
					fname.setText(Html.fromHtml(HttpUtils.getValueFromJObj(jb, "name")));
					thread_id = HttpUtils.getValueFromJObj(jb, "thread_id");
				} else {
					Tost.tost(WriteReview.this, "Enter correct details");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Tost.tost(WriteReview.this, "Technical issue.Sorry for the inconvenience");
			}
		}
	}

	class Post extends AsyncTask<String, Void, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(WriteReview.this);
			pd.setMessage("Loading");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String name = fname.getText().toString();
			String msg = message.getText().toString();

			HashMap<String, String> pairs = new HashMap<String, String>();
			pairs.put("task", "doPostReview");
			pairs.put("user_id", user_id);
			// The single-argument URLEncoder.encode uses the platform default charset, unlike the
			// explicit UTF-8 in the other screens.
			pairs.put("name", URLEncoder.encode(name));
			// rating may be "" or null, and thread_id "", when their sources have not set them.
			pairs.put("rating", rating);
			pairs.put("message", URLEncoder.encode(msg));
			pairs.put("thread_id", thread_id);

			return HttpUtils.doPost(pairs,
					"http://www.shop.example/api/api_april_01_14.php");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			try {
				if (result != null) {

					JSONObject jb = new JSONObject(result);
					// Success here is keyed on status, not on msg_send as in the other forms; only
					// "1" finishes the activity.
					if (HttpUtils.getValueFromJObj(jb, "status").equals("1")) {
						Tost.tost(WriteReview.this,
								"Thank you for your valuable suggesstion");
						finish();

					} else {
						Tost.tost(WriteReview.this, "Post sending failed");
					}

				} else {

					Tost.tost(WriteReview.this,
							"Technical issue.Sorry for the inconvenience");
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Tost.tost(WriteReview.this, "Technical issue.Sorry for the inconvenience");
			}
		}
	}

}
