/*
 * Lets the buyer pick a payment method for the current cart, posts the cart's order fields to the
 * shop API in a background task, then routes by the method chosen. onCreate reads the amounts from
 * the launch extras and wires the save button. The button sets payment_id and starts
 * PayPal_SaveOrder or SaveOrder. Each task shows a progress dialog and posts the shared
 * MyCart.pairs map off the main thread. In onPostExecute it then opens the next screen or confirms
 * the order. payment_id is written on the main thread before execute() and read by the task
 * afterwards, so it must be set first.
 */
package com.valdetro.thubstore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.evsabex.constants.DataConstant;
import com.evsabex.httputil.HttpUtils;
import com.bugsense.trace.BugSenseHandler;
import com.vellevia.util.VelleviaLog;
import com.vellevia.util.Tost;

import java.util.HashMap;

import org.json.JSONObject;

public class PaymentSelectActivity extends Activity {

	/**
	 * Payment method code set by the save button ("12", "2", "4" or "3"); both tasks branch on it.
	 */
	String payment_id;
	/**
	 * Amounts received from the launching screen; PayPal forwarding passes them on unchanged.
	 */
	String total = null;
	double shipping = 0, tax = 0, discount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(
				getApplicationContext(), "YOUR_BUGSENSE_API_KEY");
		setContentView(R.layout.payment_select);

		// Each amount is copied only when its key is present, so absent keys leave total null and
		// the doubles at 0.
		Bundle incomming = getIntent().getExtras();
		if (incomming.containsKey("cost")) {
			total = incomming.getString("cost");
		}

		if (incomming.containsKey("discount")) {
			discount = incomming.getDouble("discount");
		}

		if (incomming.containsKey("shipping")) {
			shipping = incomming.getDouble("shipping");
		}

		if (incomming.containsKey("tax_subtotal")) {
			tax = incomming.getDouble("tax_subtotal");
		}

		findViewById(R.id.save)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// getCheckedRadioButtonId returns -1 when nothing is checked, which
						// matches no branch, so the click does nothing.
						int id = ((RadioGroup) findViewById(R.id.radio))
								.getCheckedRadioButtonId();
						// Only this choice goes through PayPal_SaveOrder; phone, fax and cash all
						// go through SaveOrder, which also sends saveOrder and payment_id.
						if (id == R.id.mecl) {
							payment_id = "12";
							new PayPal_SaveOrder().execute();
						} else if (id == R.id.phone_order
								|| id == R.id.fax) {

							if (id == R.id.phone_order) {
								payment_id = "2";
							} else {
								payment_id = "4";
							}
							new SaveOrder().execute();
						} else if (id == R.id.cod) {
							payment_id = "3";
							new SaveOrder().execute();
						}
					}
				});
	}

	public class PayPal_SaveOrder extends AsyncTask<Void, Void, Void> {
		ProgressDialog progress = new ProgressDialog(
				PaymentSelectActivity.this);

		@Override
		public void onPreExecute() {
			progress.setMessage(getString(R.string.processing_payment_));
			progress.setCanceledOnTouchOutside(false);
			progress.show();
		}

		@Override
		public void onPostExecute(Void unused) {
			progress.dismiss();
			// With payment_id "12", values such as cost "25.00", shipping 5.0, discount 0 and tax
			// 2.0 go to PaymentActivity under the same keys they arrived with. This screen is then
			// finished, so Back does not return to it.
			if (payment_id.trim().equals("12")) {
				Tost.tost(PaymentSelectActivity.this,
						"Don't Press Back Button");
				Intent payment = new Intent(
						getApplicationContext(),
						PaymentActivity.class);
				Bundle bb = new Bundle();
				bb.putString("cost", total);
				bb.putDouble("shipping", shipping);
				bb.putDouble("discount", discount);
				bb.putDouble("tax_subtotal", tax);
				payment.putExtras(bb);
				startActivity(payment);
				finish();
			} else if (payment_id.trim().equals("3")) {
				DataConstant.cart_list.clear();
				finish();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// pairs is the MyCart.pairs map itself, not a copy, so the shipping_id put here
				// stays in it for later posts.
				HashMap<String, String> pairs = MyCart.pairs;
				pairs.put("shipping_id", "1");
				String result = HttpUtils.doPost(pairs,
						"http://www.shop.example/api/api_april_01_14.php");
				// The reply is only logged and never inspected here; a failure is only recorded
				// through VelleviaLog.
				Log.e("Result", "RESULT -->" + result);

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

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Closes the BugSense session that onCreate started.
		BugSenseHandler.closeSession(this);
		System.gc();
	}

	public class SaveOrder extends AsyncTask<Void, Void, Void> {
		ProgressDialog progress = new ProgressDialog(
				PaymentSelectActivity.this);
		// true once the shop answers with the saved order
		boolean saved;

		@Override
		public void onPreExecute() {

			progress.setMessage(getString(R.string.processing_payment_));
			progress.setCanceledOnTouchOutside(false);
			progress.show();

		}

		@Override
		public void onPostExecute(Void unused) {
			try {

				// A failed post or an unreadable reply leaves saved false, so the error toast
				// takes precedence over every payment branch.
				if (!saved) {
					Tost.tost(PaymentSelectActivity.this,
							getString(R.string.unable_to_process_right_now_));
				} else if (payment_id.trim().equals("12")) {
					Tost.tost(PaymentSelectActivity.this,
							"Don't Press Back Button");
					Intent payment = new Intent(
							getApplicationContext(),
							PaymentActivity.class);
					Bundle bb = new Bundle();
					bb.putString("cost", total);
					bb.putDouble("shipping", shipping);
					bb.putDouble("discount", discount);
					bb.putDouble("tax_subtotal", tax);
					payment.putExtras(bb);
					startActivity(payment);
					finish();
				} else if (payment_id.trim().equals("3")) {
					// Cash choice: the cart is cleared at once, while the activity stays open
					// behind the non-cancelable dialog until its Ok button calls finish.
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							PaymentSelectActivity.this);
					alertDialogBuilder.setTitle("Order Confirmed");
					alertDialogBuilder.setIcon(R.drawable.app_icon);
					alertDialogBuilder
							.setMessage(
									"Your Order Confirmed.Thank You For Choosing Our Product")
							.setCancelable(false)
							.setPositiveButton(
									"Ok",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											// if this button is clicked, close
											// current activity
											finish();
										}
									});
					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();

					// show it
					alertDialog.show();
					DataConstant.cart_list.clear();

				} else if (payment_id.trim().equals("2")) {

					// Phone and fax orders open PaymentInfoActivity with the same code under "id";
					// this screen is not finished, so Back returns to it.
					Intent paymentinfo = new Intent(
							getApplicationContext(),
							PaymentInfoActivity.class);
					Bundle bund = new Bundle();
					bund.putString("id", "2");
					paymentinfo.putExtras(bund);
					startActivity(paymentinfo);
				} else if (payment_id.trim().equals("4")) {
					Intent paymentinfo = new Intent(
							getApplicationContext(),
							PaymentInfoActivity.class);
					Bundle bund = new Bundle();
					bund.putString("id", "4");
					paymentinfo.putExtras(bund);
					startActivity(paymentinfo);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Dismissed in finally so the dialog closes even when building the next screen
				// throws.
				progress.dismiss();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				HashMap<String, String> pairs = MyCart.pairs;
				pairs.put("shipping_id", "1");
				// saveOrder and payment_id are written into the shared map, so they remain set for
				// any later post that reuses MyCart.pairs.
				pairs.put("saveOrder", "Y");
				if (payment_id.trim().equals("2"))
					pairs.put("payment_id", "2");
				else if (payment_id.trim().equals("4"))
					pairs.put("payment_id", "4");
				else if (payment_id.trim().equals("3"))
					pairs.put("payment_id", "3");
				String result = HttpUtils.doPost(pairs,
						"http://www.shop.example/api/api_april_01_14.php");
				Log.e("Result", "RESULT -->" + result);
				// An order_id that is absent or JSON null counts as not saved.
				saved = !new JSONObject(result).isNull("order_id");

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

	/**
	 * Posts the shared map with saveOrder set and hands the raw reply to onPostExecute. That
	 * method opens OtherBank with the returned order_id, or shows a toast when there is none; a
	 * reply that fails to parse only closes the dialog.
	 */
	public class SaveOrder_Others extends AsyncTask<String, Void, String> {
		ProgressDialog progress = new ProgressDialog(
				PaymentSelectActivity.this);

		@Override
		public void onPreExecute() {

			progress.setMessage(getString(R.string.processing_payment_));
			progress.setCanceledOnTouchOutside(false);
			progress.show();

		}

		@Override
		public void onPostExecute(String res) {
			super.onPostExecute(res);
			try {
				JSONObject jb = new JSONObject(res);
				if (!jb.isNull("order_id")) {
					String order_id = HttpUtils.getValueFromJObj(jb,
							"order_id");
					Tost.tost(PaymentSelectActivity.this,
							"Don't Press Back Button");
					Intent payment = new Intent(
							PaymentSelectActivity.this,
							OtherBank.class);
					Bundle bb = new Bundle();
					bb.putString("order_id", order_id);
					payment.putExtras(bb);
					startActivity(payment);
					finish();
				} else {
					Tost.tost(PaymentSelectActivity.this,
							"Some Technocal problem");
				}

			} catch (Exception e) {

				e.printStackTrace();
			} finally {
				progress.dismiss();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> pairs = MyCart.pairs;
			pairs.put("shipping_id", "1");
			pairs.put("saveOrder", "Y");
			String result = HttpUtils.doPost(pairs,
					"http://www.shop.example/api/api_april_01_14.php");
			Log.e("Result", "RESULT -->" + result);
			return result;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
