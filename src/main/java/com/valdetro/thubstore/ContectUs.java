/*
 * Starts a lookup as soon as it is created. A background GET fetches a JSON array, and the value
 * field of its first element becomes the recipient of a mailto compose intent, after which the
 * activity finishes.
 */
package com.valdetro.thubstore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.evsabex.httputil.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContectUs extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new Contact().execute();

	}

	// Fetches the contact address and opens a mail composer for it
	class Contact extends AsyncTask<String, Void, String> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ContectUs.this);
			pd.setMessage("Loading..");
			pd.setCanceledOnTouchOutside(false);
			pd.show();

		}

		@Override
		protected String doInBackground(String... params) {
			return HttpUtils.doGet("http://shop.example/api/api_april_01_14.php?task=getContactEmail&lang=TH");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				pd.dismiss();

			
				// A null or empty reply skips parsing and leaves the activity open with no
				// message.
				if (result != null && !result.equals("")) {

					 JSONArray jsonArray = new JSONArray(result);
					 
					 JSONObject obj = jsonArray.getJSONObject(0);
					 
					 String Value = HttpUtils.getValueFromJObj(obj, "value");
					 
					 // An empty value shows a toast instead and keeps the screen open. finish runs
					 // only after the mail composer has been started.
					 if(!Value.equals("")){
						 Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
		 						 "mailto",Value, null));
		 						 email.putExtra(Intent.EXTRA_SUBJECT, "ShopApp");
		 						 startActivity(email);
		 						 finish();
					 }else{
						 Toast.makeText(ContectUs.this,"No Value", Toast.LENGTH_LONG).show();
					 }
				

				}
			} catch (JSONException e) {
				// Malformed JSON is only printed here, because the dialog has already been
				// dismissed at the top of the try.
				e.printStackTrace();
			}

		}

	}

}
