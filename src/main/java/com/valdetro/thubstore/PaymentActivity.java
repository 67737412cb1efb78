/*
 * Runs a PayPal mobile express checkout for the cart as a chain of steps. onCreate reads the
 * shipping, discount and tax extras, shows a progress dialog and starts a thread that initializes
 * the PayPal library. That thread posts success or failure to hRefresh, which handles it on the
 * main thread. On success, SaveOrder posts the order form and reads back an order id and status.
 * Paypal then posts those with the totals, the device token and the cart items, and gets back a
 * checkout token. It opens the PayPal checkout page for that token in a new WebView that replaces
 * the screen's content.
 */
package com.valdetro.thubstore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.evsabex.constants.DataConstant;
import com.evsabex.httputil.HttpUtils;
import com.bugsense.trace.BugSenseHandler;
import com.vellevia.util.VelleviaLog;
import com.vellevia.util.Tost;
import com.google.common.base.CharMatcher;
import com.paypal.android.MECL.PayPal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends Activity {

	String cost;
	Thread libraryInitializationThread;
	public static Activity act;
	/**
	 * Read by Paypal both as the "device_token" request field and as the drt parameter of the
	 * checkout URL.
	 */
	public static String _deviceReferenceToken;
	public static final String build = "10.12.09.8053";
	/**
	 * Used only when the intent has no "discount" extra; otherwise it is replaced by the extra's
	 * double in text form, such as "12.5".
	 */
	String discount = "50.0";

	protected static final int INITIALIZE_SUCCESS = 0;
	protected static final int INITIALIZE_FAILURE = 1;
	private static final int server = 1;
	ProgressDialog pd;
	String shipping_cost;
	String order_id = "";
	String tax;
	String order_status = "";

	WebView web;

	/**
	 * Created with the activity on the main thread, so messages sent from the initialization
	 * thread are handled on the main thread, where the AsyncTask is started and the activity
	 * finished.
	 */
	Handler hRefresh = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INITIALIZE_SUCCESS:
				try {
					new SaveOrder().execute();

				} catch (Exception e) {
					VelleviaLog.addError(getApplicationContext(), e);
				}
				break;
			case INITIALIZE_FAILURE:
				// On failure the dialog is still showing, because only the success branch of the
				// thread dismisses it.
				pd.dismiss();
				finish();
				Tost.tost(getApplicationContext(),
						getString(R.string.initialization_failure));
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(getApplicationContext(),
				"YOUR_BUGSENSE_API_KEY");
		Bundle bbs = getIntent().getExtras();
		cost = bbs.getString("cost");

		if (bbs.containsKey("shipping")) {
			// Stored as the text of a double, so 5 becomes "5.0"; the field stays null when the
			// extra is absent.
			shipping_cost = "" + bbs.getDouble("shipping");
		}
		if (bbs.containsKey("discount")) {
			discount = "" + bbs.getDouble("discount");
			Log.e("FINALDIS", "" + discount);
		}
		if (bbs.containsKey("tax_subtotal")) {
			tax = "" + bbs.getDouble("tax_subtotal");
		}
		act = this;
		pd = new ProgressDialog(PaymentActivity.this);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();

		// Library initialization runs off the main thread, and its outcome is passed back through
		// hRefresh instead of touching the UI here.
		libraryInitializationThread = new Thread() {
			@Override
			public void run() {
				initLibrary();
				if (PayPal.getInstance().isLibraryInitialized()) {
					pd.dismiss();
					hRefresh.sendEmptyMessage(INITIALIZE_SUCCESS);

				} else {
					hRefresh.sendEmptyMessage(INITIALIZE_FAILURE);

				}
			}
		};
		libraryInitializationThread.start();
	}

	/**
	 * Builds the PayPal item list. Each cart entry can add up to two items: one from "cart_value"
	 * when it has a "product", and one from "cart_value_gift" when it has an "amount".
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
						// Keeps only the digits and dots of the price text, so "$1,299.50" becomes
						// 1299.50. Text with no digits left makes BigDecimal throw
						// NumberFormatException, which this method passes on.
						BigDecimal pri = new BigDecimal(CharMatcher
								.is('.')
								.or(CharMatcher.DIGIT)
								.retainFrom(
										HttpUtils.getValueFromJObj(jb, "price")));
						jbb.put("item_qty",
								HttpUtils.getValueFromJObj(jb, "quantity_count"));
						jbb.put("item_name",
								HttpUtils.getValueFromJObj(jb, "product"));
						jbb.put("item_number",
								HttpUtils.getValueFromJObj(jb, "pid"));
						jbb.put("item_desc", "");
						jbb.put("item_amt", pri);

						card.put(jbb);

					}
				}
				JSONObject gp_jb = list.get(g).get("cart_value_gift");
				if (gp_jb != null) {
					if (!gp_jb.isNull("amount")) {
						JSONObject jbb = new JSONObject();
						BigDecimal amt = new BigDecimal(
								CharMatcher
										.is('.')
										.or(CharMatcher.DIGIT)
										.retainFrom(
												HttpUtils.getValueFromJObj(gp_jb,
														"amount")));
						// A gift is sent as a single item named "Gift To " plus the recipient,
						// with an empty item number.
						jbb.put("item_qty", "1");
						jbb.put("item_name", "Gift To "
								+ HttpUtils.getValueFromJObj(gp_jb, "recipient"));
						jbb.put("item_number", "");
						jbb.put("item_desc", "");
						jbb.put("item_amt", amt);

						card.put(jbb);

					}
				}
			}
		}
		Log.e("cart", "cart" + String.valueOf(card));
		return card;
	}

	private void initLibrary() {

		// The device reference token is delivered to ResultDelegate
		PayPal.fetchDeviceReferenceTokenWithAppID(this,
				"YOUR_PAYPAL_APP_ID", server, new ResultDelegate());
		PayPal.getInstance().setLanguage("en_US");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BugSenseHandler.closeSession(PaymentActivity.this);
		System.gc();
	}

	class Paypal extends AsyncTask<String, Void, String> {

		/**
		 * Created when the task is constructed, which happens after onCreate has set act, so the
		 * dialog belongs to this activity.
		 */
		ProgressDialog pd = new ProgressDialog(PaymentActivity.act);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd.setMessage("Loading ");
			pd.setCanceledOnTouchOutside(false);
			pd.show();

		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			try {
				HashMap<String, String> pairs = new HashMap<String, String>();
				pairs.put("shipping", shipping_cost);
				pairs.put("discount", discount);
				pairs.put("tax", tax);
				// order_status is sent only when SaveOrder returned a non-empty status.
				if (!order_status.equals("")) {
					pairs.put("order_status", order_status);
				}
				pairs.put("order_id", order_id);
				pairs.put("device_token", _deviceReferenceToken);

				pairs.put("items", String.valueOf(getCartValue()));
				Log.e("PAYPAL", "" + pairs);

				result = HttpUtils
						.doPost(
								pairs,
								"http://store.example/api/paypal-express-checkout/process.php");
				// the cart is kept until the checkout has answered
				if (!result.equals(""))
					DataConstant.cart_list.clear();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// An empty reply means there is no checkout token. The finally block still
				// dismisses the dialog after the return.
				if (result.equals("")) {
					Tost.tost(PaymentActivity.this, getString(R.string.unable_to_process_right_now_));
					finish();
					return;
				}
				Tost.tost(PaymentActivity.this, "Don't Press Back Button");
				web = new WebView(PaymentActivity.act);
				web.getSettings().setJavaScriptEnabled(true);
				// The reply body is used directly as the checkout token, and any spaces in the
				// built URL are then encoded as %20.
				String url="https://www.paypal.com/cgi-bin/webscr?cmd=_express-checkout-mobile&useraction=commit&token="+result+"&drt="+_deviceReferenceToken;
				web.loadUrl(url.replaceAll(" ", "%20"));
				web.setWebViewClient(new WebViewClient() {
					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						super.onReceivedError(view, errorCode, description,
								failingUrl);
						Toast.makeText(getApplicationContext(), description,
								Toast.LENGTH_LONG).show();
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						// Every link loads in this same WebView instead of an outside browser, and
						// the dialog shows until onPageFinished hides it.
						view.loadUrl(url);
						pd.show();
						return true;
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						if (pd.isShowing()) {
							pd.dismiss();
						}
					}

				});
				web.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_UP:
							// A touch gives the WebView focus so fields on the checkout page can
							// take input. Returning false leaves the event for the WebView to
							// handle as well.
							if (!v.hasFocus()) {
								v.requestFocus();
							}
							break;
						}
						return false;
					}
				});
				
				setContentView(web);
			} catch (Exception e) {

			} finally {
				pd.dismiss();
			}

		}

	}

	public class SaveOrder extends AsyncTask<Void, Void, Void> {

		String result = "";

		public void onPostExecute(Void params) {

			try {
				// An empty reply fails to parse and ends in the catch, which closes the screen.
				// This includes the case where the post threw, since result keeps its initial "".
				JSONObject jb = new JSONObject(result);
				order_id = HttpUtils.getValueFromJObj(jb, "order_id");
				order_status = HttpUtils.getValueFromJObj(jb, "status");
				new Paypal().execute();

			} catch (JSONException e) {
				e.printStackTrace();
				Tost.tost(PaymentActivity.this, getString(R.string.unable_to_process_right_now_));
				finish();
			}
		}

		protected Void doInBackground(Void... params) {
			try {
				// This map is shared through MyCart, so the "saveOrder" flag added here stays in
				// it afterwards.
				HashMap<String, String> pairs = MyCart.pairs;
				pairs.put("saveOrder", "Y");
				result = HttpUtils.doPost(pairs,
						"http://store.example/api/api_april_01_14.php");
				Log.e("Result", "BillAPIPay-->" + result);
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
