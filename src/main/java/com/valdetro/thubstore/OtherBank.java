/*
 * Sends the current order to a card-payment gateway and shows the gateway's HTML reply in an
 * embedded WebView. onCreate reads the order id, sets up the WebView and starts KBank. KBank posts
 * the invoice number, the cart total in hundredths and the cart's product ids and names, then
 * loads the returned page on the main thread. The WebView client then watches each finished page
 * URL: the success page clears the shared cart and closes the screen, while the failure page only
 * shows a message. getCartValue turns the shared cart list into the JSON array that KBank
 * flattens.
 */
package com.valdetro.thubstore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.evsabex.constants.DataConstant;
import com.evsabex.httputil.HttpUtils;
import com.google.common.base.CharMatcher;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherBank extends Activity {

	WebView wv;
	/**
	 * Null unless the launching intent carries an "order_id" extra.
	 */
	String orderid;
	String shipping_cost;
	String cost;
	/**
	 * These are fields on the activity, not on the task, so each KBank run appends to whatever
	 * earlier runs left; each onCreate starts one run.
	 */
	String pid = "";
	String pname = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.otherbank);

		Bundle bbs = getIntent().getExtras();
		if (bbs.containsKey("order_id")) {
			orderid = bbs.getString("order_id");
		}

		wv = (WebView) findViewById(R.id.otherbank_web);
		WebSettings ws = wv.getSettings();
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setJavaScriptEnabled(true);
		ws.setPluginState(WebSettings.PluginState.ON);
		wv.requestFocus(View.FOCUS_DOWN);
		wv.setWebViewClient(new Callback());

		// The request starts before the page-watching client below is set. Its reply is only
		// loaded in onPostExecute on the main thread, which cannot run until onCreate has
		// returned, so the watcher is in place by then.
		new KBank().execute();
		// Watch for the payment gateway's result pages, served over TLS
		wv.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				if (url
						.equalsIgnoreCase("https://payments.example/kbank/success.php")) {
					// Clearing the shared cart here affects every screen that reads
					// DataConstant.cart_list.
					DataConstant.cart_list.clear();
					Toast.makeText(OtherBank.this, "My Cart is Cleared",
							Toast.LENGTH_LONG).show();
					finish();
				} else if (url.equalsIgnoreCase("https://payments.example/kbank/failure.php")) {
					Toast.makeText(OtherBank.this, "Sorry invalid data",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private class Callback extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return (false);
		}

	}

	class KBank extends AsyncTask<String, Void, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(OtherBank.this);
			pd.setMessage("Loading ");
			pd.setCanceledOnTouchOutside(false);
			pd.show();

		}

		@Override
		protected String doInBackground(String... params) {
			String res = null;
			try {
				HashMap<String, String> pairs = new HashMap<String, String>();
				pairs.put("invoice_no", orderid);
				// Converts the decimal cart total to whole hundredths: "19.99" gives
				// 1998.9999999999998, which rounds to 1999.
				int total = (int) Math.round(Double.parseDouble(MyCart.total) * 100);
				// Keeps only the digits and dots of the integer text, so the minus sign of a
				// negative total is dropped and -250 is sent as 250.
				pairs.put(
						"amount",
						"" + new BigDecimal(
								CharMatcher.is('.').or(CharMatcher.DIGIT)
										.retainFrom("" + total)));
				pairs.put("sub", "sub");
				if (!getCartValue().equals("")) {
					JSONArray jar = new JSONArray(
							String.valueOf(getCartValue()));

					// Joins the ids and the names into comma-separated lists with no trailing
					// comma, so three items give "a,b,c".
					for (int i = 0; i < jar.length(); i++) {

						JSONObject jb = jar.getJSONObject(i);
						pid += HttpUtils.getValueFromJObj(jb, "product_id");
						pname += HttpUtils.getValueFromJObj(jb, "product_Name");

						if ((jar.length() - 1) > i) {
							pid += ",";
							pname += ",";
						}

					}

					if (!pid.equals("")) {
						pairs.put("product_id", pid);
					}
					if (!pname.equals("")) {
						pairs.put("detail", pname);

					}

				}
				Log.e("KBANK ", "Kbank --> " + pairs);
				res = HttpUtils
						.doPost(
								pairs,
								"https://payments.example/kbank/index.php");
				Log.e("Res", "Ressss--> " + res);

			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// A null reply comes from a caught exception in doInBackground. In that case, or
				// when the reply is empty, the screen closes instead of showing a blank page.
				if (result == null || result.equals("")) {
					Toast.makeText(OtherBank.this, getString(R.string.unable_to_process_right_now_),
							Toast.LENGTH_LONG).show();
					finish();
				} else
					wv.loadData(result, "text/html", "UTF-8");

			} catch (Exception e) {

			} finally {
				// This is in finally so the dialog is dismissed on every path, including after
				// finish().
				pd.dismiss();
			}

		}
	}

	/**
	 * Builds one {product_id, product_Name} object for each cart entry whose "cart_value" exists
	 * and has a non-null "product". Other entries are skipped, and a null or empty list gives an
	 * empty array.
	 */
	private JSONArray getCartValue() throws NumberFormatException, JSONException {
		JSONArray card = new JSONArray();
		ArrayList<HashMap<String, JSONObject>> list = DataConstant.cart_list;

		if (list != null && list.size() > 0) {
			for (int g = 0; g < list.size(); g++) {
				JSONObject jb = list.get(g).get("cart_value");
				if (jb != null) {
					if (!jb.isNull("product")) {
						JSONObject jbb = new JSONObject();
						jbb.put("product_id",
								HttpUtils.getValueFromJObj(jb, "product_id"));
						jbb.put("product_Name",
								HttpUtils.getValueFromJObj(jb, "product"));

						card.put(jbb);

					}
				}
			}
		}
		Log.e("cart", "cart" + String.valueOf(card));
		return card;
	}
}
