/*
 * Shows the payment instructions for a chosen payment method. onCreate clears the shared cart,
 * reads the method id from the "id" extra, sets a heading for ids "2" and "4", and wires the home
 * and FAQ buttons. GetPaymentInfo then fetches every payment method from the store, picks the one
 * keyed by that id, and shows its "instructions" HTML in a WebView.
 */
package com.valdetro.thubstore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.evsabex.constants.DataConstant;
import com.evsabex.httputil.HttpUtils;
import com.vellevia.util.VelleviaLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentInfoActivity extends Activity {
	String payment_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		// The cart is emptied as soon as this screen opens, whatever method id is passed.
		DataConstant.cart_list.clear();
		Button goFaqs = (Button) findViewById(R.id.goFaqs);
		Bundle bbs = getIntent().getExtras();
		if (bbs != null) {
			if (bbs.containsKey("id")) {
				payment_id = bbs.getString("id");
				if (payment_id.equals("2")) {

					((TextView) findViewById(R.id.textView1))
							.setText("\u0e42\u0e2d\u0e19\u0e40\u0e07\u0e34\u0e19\u0e40\u0e02\u0e49\u0e32\u0e1a\u0e31\ufffd?\u0e0a\u0e35");
				} else if (payment_id.equals("4")) {

					((TextView) findViewById(R.id.textView1))
							.setText("Fax ordering");
				}
				// The home button is shown only when an "id" extra is present.
				findViewById(R.id.home).setVisibility(View.VISIBLE);
				findViewById(R.id.home)
						.setOnClickListener(new Button.OnClickListener() {

							public void onClick(View v) {
								Intent i = new Intent(PaymentInfoActivity.this,
										HomeActivity.class);
								// CLEAR_TOP returns to an existing HomeActivity by closing the
								// activities above it in the task, rather than stacking a new copy
								// on top.
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
								startActivity(i);

							}
						});
			}
		}

		goFaqs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent gotoFAQS = new Intent(PaymentInfoActivity.this,
						FAQs.class);
				startActivity(gotoFAQS);
			}
		});
		new GetPaymentInfo().execute();
	}

	public class GetPaymentInfo extends AsyncTask<Void, Void, Void> {
		ProgressDialog progress = new ProgressDialog(PaymentInfoActivity.this);
		JSONObject payment_method;

		public void onPreExecute() {
			progress.setMessage(PaymentInfoActivity.this.getString(R.string.processing_payment_));
			progress.setCanceledOnTouchOutside(false);
			progress.show();
		}

		/**
		 * Runs on the main thread after the fetch. The dialog is dismissed first, so it closes
		 * even when reading "instructions" throws.
		 */
		public void onPostExecute(Void params) {
			progress.dismiss();
			try {
				String html = HttpUtils
						.getValueFromJObj(payment_method, "instructions");
				String mime = "text/html";
				String encoding = "utf-8";

				((WebView) findViewById(R.id.show_text)).getSettings()
						.setJavaScriptEnabled(true);
				((WebView) findViewById(R.id.show_text)).loadDataWithBaseURL(
						null, html, mime, encoding, null);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		protected Void doInBackground(Void... params) {
			try {
				String result = HttpUtils
						.doGet("http://store.example/api/api_april_01_14.php?task=getPaymentMethods");
				payment_method = new JSONObject(result);
				// With no "id" extra, payment_id is "". When the key is missing, getJSONObject
				// throws, so payment_method keeps the whole response object.
				payment_method = payment_method.getJSONObject(payment_id);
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
