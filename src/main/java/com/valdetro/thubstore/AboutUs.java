/*
 * Shows the about-us text in a WebView. `onCreate` starts a `GetAbout` task, which fetches a JSON
 * array over HTTP on a background thread and keeps its first object. `onPostExecute` loads that
 * object's description as HTML, or a no-data string when nothing usable came back. A button opens
 * the FAQs screen, and a BugSense session is opened in `onCreate` and closed in `onDestroy`.
 */
package com.valdetro.thubstore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.evsabex.httputil.HttpUtils;
import com.bugsense.trace.BugSenseHandler;
import com.vellevia.util.VelleviaLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class AboutUs extends Activity {

	WebView aboutus_webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BugSenseHandler.initAndStartSession(getApplicationContext(),
				"YOUR_BUGSENSE_API_KEY");

		setContentView(R.layout.about_us);
		aboutus_webview = (WebView) findViewById(R.id.show_text);
		aboutus_webview.setBackgroundColor(getResources().getColor(
				R.color.entire_bg_color));
		new GetAbout().execute();

		Button goFaqs = (Button) findViewById(R.id.goFaqs);
		goFaqs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent gotoFAQS = new Intent(getApplicationContext(),
						FAQs.class);
				startActivity(gotoFAQS);
			}
		});
	}

	public class GetAbout extends AsyncTask<Void, Void, Void> {
		ProgressDialog progress = new ProgressDialog(AboutUs.this);
		/**
		 * Starts as an empty object, so the length check in `onPostExecute` picks the no-data text
		 * when the fetch or parse fails before this is replaced.
		 */
		JSONObject about = new JSONObject();

		@Override
		public void onPreExecute() {
			progress.setMessage(getResources().getString(
					R.string.getting_about_us_));
			progress.setCanceledOnTouchOutside(false);
			progress.show();
		}

		@Override
		public void onPostExecute(Void unused) {
			if (about != null && about.length() > 0) {
				try {
					setAboutus(HttpUtils.getValueFromJObj(about, "description"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else
				setAboutus(getResources().getString(R.string.no_data_available_));
			// Dismissed only after the text is handed to the WebView, so the dialog covers the
			// whole fetch-and-show path.
			progress.dismiss();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				String result = HttpUtils
						.doGet("http://www.beta-shop.example/api/api_april_01_14.php?task=getAboutUs&lang=TH");
				JSONArray aboutArray = new JSONArray(result);
				// Only element 0 is kept; an empty array throws JSONException here, which is
				// logged and leaves `about` empty.
				about = aboutArray.getJSONObject(0);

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

	private void setAboutus(String data) {
		// With a null base URL and text/html type, the WebView renders the fetched string as a
		// page decoded as UTF-8.
		aboutus_webview.loadDataWithBaseURL(null, data, "text/html", "UTF-8",
				null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BugSenseHandler.closeSession(this);
		System.gc();
	}
}
