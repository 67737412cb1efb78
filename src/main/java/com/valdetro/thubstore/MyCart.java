/*
 * Shows the cart with its totals and lets the user check out, refresh the totals, apply a promo
 * code or remove an item. getCartID turns DataConstant.cart_list into a JSON order, and GetCart
 * and ProcessPromoCode post it through the shared pairs map. Their onPostExecute hands the reply
 * to setPage or setCouponPage, which fill the total views and the total, shipping, tax and
 * discount fields. Checkout forwards those fields to BillingAddressActivity. Removing an item
 * edits cart_list and restarts the activity, which fetches the totals again.
 */
package com.valdetro.thubstore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evsabex.adapter.MyCartAdapter;
import com.evsabex.constants.DataConstant;
import com.evsabex.httputil.HttpUtils;
import com.bugsense.trace.BugSenseHandler;
import com.vellevia.util.VelleviaLog;
import com.vellevia.util.Tost;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class MyCart extends Activity implements AdapterView.OnItemLongClickListener {
	ListView cartItemsList;
	/**
	 * Static and assigned from DataConstant.cart_list in getCartID, so it refers to that same list
	 * object rather than a copy.
	 */
	public static ArrayList<HashMap<String, JSONObject>> list = new ArrayList<HashMap<String, JSONObject>>();
	MyCartAdapter myCartAdap;
	/**
	 * Null until setPage or setCouponPage parses the reply's total. It is held as Double's string
	 * form, e.g. "25.999" becomes "25.999" and "30" becomes "30.0". It is static, so a value set
	 * by one instance is still there when the activity is started again.
	 */
	public static String total = null;
	/**
	 * Left as "" when the currency lookup in onCreate throws.
	 */
	String symbol = "";
	/**
	 * shipping and tax come from each parsed reply. discount stays 0.0 unless setCouponPage sees a
	 * discount other than "0". All three go to BillingAddressActivity at checkout.
	 */
	double shipping = 0.0;
	double tax = 0.0;
	double discount = 0.0;
	String user_id = "";
	SharedPreferences login_perfs;
	/**
	 * Static reply from the last GetCart post. onCreate resets it to an empty object, which
	 * setPage treats as a failure.
	 */
	public static JSONObject jobj = new JSONObject();
	/**
	 * Request parameters shared by both tasks. ProcessPromoCode adds coupon_code to this same map,
	 * so later GetCart posts from the same instance send it too until onCreate replaces the map.
	 */
	public static HashMap<String, String> pairs = new HashMap<String, String>();
	/**
	 * Index of the last long-pressed row, -1 until a row is pressed. onContextItemSelected removes
	 * this index from cart_list.
	 */
	int position = -1;
	public static View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(getApplicationContext(), "YOUR_BUGSENSE_API_KEY");
		setContentView(R.layout.my_cart);
		// The user id is read from the "login" preferences and defaults to "" when no "login_key"
		// was saved. It is posted as user_id.
		login_perfs = getSharedPreferences("login", Context.MODE_PRIVATE);
		user_id = login_perfs.getString("login_key", "");
		// Fresh objects, because these static fields would otherwise still hold the previous
		// instance's reply and parameters.
		jobj = new JSONObject();
		pairs = new HashMap<String, String>();
		view = getWindow().getDecorView().getRootView();

		// Only counts above 1 get the plural. For example, 3 gives "3 items", while both 1 and 0
		// give "… item".
		if (DataConstant.cart_list != null)
			((TextView) findViewById(R.id.items_count)).setText(DataConstant.cart_list.size() > 1 ? DataConstant.cart_list.size() + " items" : DataConstant.cart_list.size() + " item");

		// Currency.getInstance throws for a locale whose country has no supported currency. The
		// error is logged and symbol stays "".
		try {
			Locale locale = getResources().getConfiguration().locale;
			Currency currency = Currency.getInstance(locale);
			symbol = currency.getSymbol();
		} catch (Exception e1) {
			VelleviaLog.addError(getApplicationContext(), e1);
		}
		// Runs on every creation, including the restart after an item is removed.
		new GetCart().execute();

		findViewById(R.id.checkout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// total is set only by a parsed reply, so checkout is refused until a fetch has
				// succeeded.
				if (total != null && total.length() > 0) {
					// Finishing first takes the cart off the back stack, so Back from billing does
					// not return here.
					finish();
					Intent payment = new Intent(getApplicationContext(), BillingAddressActivity.class);
					Bundle bb = new Bundle();
					// cost is sent as the string total, and the other three values as doubles.
					bb.putString("cost", total);
					bb.putDouble("shipping", shipping);
					bb.putDouble("discount", discount);
					bb.putDouble("tax_subtotal", tax);
					payment.putExtras(bb);
					startActivity(payment);
				} else
					Tost.tost(getApplicationContext(), getString(R.string.cart_is_empty_));

			}
		});
		findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new GetCart().execute();
			}
		});

		findViewById(R.id.prcess_code).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String promo_code = ((EditText) findViewById(R.id.promo_txt)).getText().toString();
				// Blank or whitespace-only input is ignored. Otherwise the untrimmed text is sent.
				if (promo_code != null && !promo_code.trim().equals("")) {
					new ProcessPromoCode(promo_code).execute();
				}
			}
		});
	}

	/**
	 * A null array is replaced by an empty one, so the adapter always gets a list. Registering
	 * both the context menu and the long-click listener lets a long press first record position
	 * and then open the menu.
	 */
	private void setListAdapterr(JSONArray jarr) {
		if (jarr == null)
			jarr = new JSONArray();
		cartItemsList = (ListView) findViewById(R.id.my_cart_list);
		myCartAdap = new MyCartAdapter(MyCart.this, jarr);
		cartItemsList.setAdapter(myCartAdap);
		this.registerForContextMenu(cartItemsList);
		cartItemsList.setOnItemLongClickListener(this);
	}

	/**
	 * Posts the cart and, on the UI thread, shows the totals and the product and gift rows from
	 * the reply.
	 */
	public class GetCart extends AsyncTask<Void, Void, Void> {
		ProgressDialog progress = new ProgressDialog(MyCart.this);

		@Override
		public void onPreExecute() {
			progress.setMessage(getString(R.string.getting_cart_));
			progress.setCanceledOnTouchOutside(false);
			progress.show();
		}

		@Override
		public void onPostExecute(Void unused) {

			try {
				// setPage runs before the list is built. An empty reply shows a message and
				// finishes the activity. A non-numeric total, shipping or tax throws, so the catch
				// skips the list.
				setPage(jobj);
				Log.e("TAG", "retdata--" + jobj.toString());
				JSONArray product_jarray = new JSONArray();
				// A missing or null "products" leaves an empty array.
				if (!jobj.isNull("products"))
					product_jarray = jobj.getJSONArray("products");
				// gift_certificates is an object with one entry per certificate. Each entry's
				// sender, recipient and message are URL-decoded, it is tagged gift_check_field
				// "true", and it is appended after the products. The adapter therefore gets
				// products first and gift rows after them.
				if (!jobj.isNull("gift_certificates")) {
					JSONObject jb = new JSONObject(HttpUtils.getValueFromJObj(jobj, "gift_certificates"));
					Iterator keys = jb.keys();
					while (keys.hasNext()) {
						String key = URLDecoder.decode((String) keys.next(), "UTF-8");
						JSONObject jjb = (JSONObject) jb.get(key);
						// Values are read from the copy jk and written into jjb, which is the
						// object appended to the list.
						JSONObject jk = new JSONObject(jjb.toString());
						String sender = URLDecoder.decode(HttpUtils.getValueFromJObj(jk, "sender"), "UTF-8");
						String receiver = URLDecoder.decode(HttpUtils.getValueFromJObj(jk, "recipient"), "UTF-8");
						String msg = URLDecoder.decode(HttpUtils.getValueFromJObj(jk, "message"), "UTF-8");
						jjb.put("sender", sender);
						jjb.put("message", msg);
						jjb.put("recipient", receiver);
						jjb.put("gift_check_field", "true");
						product_jarray.put(jjb);
					}
				}
				setListAdapterr(product_jarray);

			} catch (Exception e) {
				VelleviaLog.addError(getApplicationContext(), e);
			}
			// Runs after the catch, so the dialog closes even when parsing fails.
			progress.dismiss();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				pairs.put("task", "placeOrder");
				pairs.put("user_id", user_id);
				// cardData is the string form of getCartID's array, and shipping_id is fixed at
				// "1". A JSONException from getCartID skips the post.
				pairs.put("cardData", "" + getCartID());
				pairs.put("shipping_id", "1");

				String response = HttpUtils.doPost(pairs, "https://www.shop.example/api/api_april_01_14.php");
				// A reply that does not parse leaves jobj unchanged. onPostExecute then redraws
				// the previous reply or, on the first call, the empty object, and setPage finishes
				// the activity.
				jobj = new JSONObject(response);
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
	 * Returns "" for a missing or JSON-null key, and otherwise the trimmed string.
	 * Double.parseDouble on a missing field therefore throws NumberFormatException.
	 */
	private String getValueFromJObj(JSONObject jb, String key) throws JSONException {
		String returnstring = "";
		if (!jb.isNull(key))
			returnstring = jb.getString(key).trim();

		return returnstring;
	}

	/**
	 * Cuts the decimals to two without rounding: "12.3456" becomes "12.34", and "12.5", "12" and
	 * "12." stay as they are. A whole part of "0" gives "N/A", e.g. "0.50". A plain "0" has no dot
	 * and stays "0".
	 */
	private String priceConvert(String price) {

		if (price.contains(".")) {
			String[] split = price.split("\\.");
			if (split.length >= 2) {
				if (split[0].trim().equals("0")) {
					return "N/A";
				}
				if (split[1].length() > 1)
					split[1] = split[1].substring(0, 2);
				price = split[0] + "." + split[1];
			}
		}
		return price;
	}

	// Builds the order payload: cart products with their options plus the gift certificate
	private JSONArray getCartID() throws JSONException {
		// Payload shape:
		// [{"product":[{"id","qty","product_options":[{...}]}],"gift":[the cart's gift rows]}].
		JSONArray retArr = new JSONArray();
		JSONObject order = new JSONObject();
		JSONArray cardadd = new JSONArray();
		JSONArray card_gift = new JSONArray();
		JSONObject card = new JSONObject();
		JSONArray option_arr = new JSONArray();
		JSONObject jb = new JSONObject();
		// rows without "cart_value" add no product but can still add a gift row.
		list = DataConstant.cart_list;
		// A null or empty cart still yields [{"product":[],"gift":[]}].
		if (list != null && list.size() > 0)
			for (int g = 0; g < list.size(); g++) {
				// New option_arr and card for each row, so rows never share these objects.
				option_arr = new JSONArray();
				card = new JSONObject();
				jb = list.get(g).get("cart_value");
				if (jb != null) {
					card.put("id", getValueFromJObj(jb, "product_id"));
					card.put("qty",getValueFromJObj(jb, "quantity_count"));
					// product_option must hold a JSON object string. "" or malformed text throws
					// JSONException, which stops the whole payload and so the post.
					JSONObject options = new JSONObject(getValueFromJObj(jb, "product_option"));

					// The options object is wrapped as a one-element array.
					card.put("product_options", option_arr.put(options));

					cardadd.put(card);
				}
				if (list.get(g).containsKey("cart_value_gift"))
					card_gift.put(list.get(g).get("cart_value_gift"));
			}
		order.put("product", cardadd);
		order.put("gift", card_gift);
		retArr.put(order);
		Log.e("ARR", "" + retArr);
		return retArr;
	}

	/**
	 * The three views are written before the numbers are parsed. A non-numeric field therefore
	 * leaves the views updated but the fields unchanged. For example, a total of "25.999" shows as
	 * "25.99" plus the only text, but total keeps "25.999".
	 */
	private void setPage(JSONObject cart) throws JSONException {
		if (cart != null && cart.length() > 0) {
			findViewById(R.id.update_tot).setVisibility(View.GONE);
			findViewById(R.id.shiping_tot).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.totalcost)).setText(priceConvert(getValueFromJObj(cart, "display_subtotal")) + getString(R.string.only));
			((TextView) findViewById(R.id.textView6)).setText(priceConvert(getValueFromJObj(cart, "shipping_cost")) + getString(R.string.only));
			((TextView) findViewById(R.id.editText2)).setText(priceConvert(getValueFromJObj(cart, "total")) + getString(R.string.only));
			total = "" + Double.parseDouble(getValueFromJObj(cart, "total"));
			shipping = Double.parseDouble(getValueFromJObj(cart, "shipping_cost"));
			tax = Double.parseDouble(getValueFromJObj(cart, "tax_subtotal"));
		} else {
			Tost.tost(getApplicationContext(), getString(R.string.unable_to_process_right_now_));
			finish();
		}
	}

	/**
	 * Sets the same totals as setPage, then decides the coupon outcome. A discount other than "0"
	 * is stored and reported. Otherwise a non-empty amount in the first use_gift_certificates
	 * entry counts as success. Anything else is reported as a failure.
	 */
	private void setCouponPage(JSONObject cart) throws JSONException {
		if (cart != null && cart.length() > 0) {
			findViewById(R.id.update_tot).setVisibility(View.GONE);
			findViewById(R.id.shiping_tot).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.totalcost)).setText(priceConvert(getValueFromJObj(cart, "display_subtotal")) + getString(R.string.only));
			((TextView) findViewById(R.id.textView6)).setText(priceConvert(getValueFromJObj(cart, "shipping_cost")) + getString(R.string.only));
			((TextView) findViewById(R.id.editText2)).setText(priceConvert(getValueFromJObj(cart, "total")) + getString(R.string.only));
			total = "" + Double.parseDouble(getValueFromJObj(cart, "total"));
			shipping = Double.parseDouble(getValueFromJObj(cart, "shipping_cost"));
			tax = Double.parseDouble(getValueFromJObj(cart, "tax_subtotal"));

			String discount = HttpUtils.getValueFromJObj(cart, "discount");
			if (!discount.equalsIgnoreCase("0")) {
				this.discount = Double.parseDouble(discount);
				Toast.makeText(this, "Coupon Code Successfully Applied You have " + discount + " Discounted", Toast.LENGTH_LONG).show();
			} else if (!cart.isNull("use_gift_certificates")) {
				JSONObject jb = new JSONObject(HttpUtils.getValueFromJObj(cart, "use_gift_certificates"));
				if (jb != null) {
					Iterator<String> key = jb.keys();
					// Only the first certificate is read. An empty object makes next() throw, and
					// ProcessPromoCode.onPostExecute's catch logs it.
					String key2 = key.next();
					JSONObject jj = new JSONObject(HttpUtils.getValueFromJObj(jb, key2));
					String codesucess = HttpUtils.getValueFromJObj(jj, "amount");
					if (!codesucess.equalsIgnoreCase("")) {
						Toast.makeText(this, " Coupon Code Successfully Applied ", Toast.LENGTH_LONG).show();

						((TextView) findViewById(R.id.totalcost)).setText(priceConvert(getValueFromJObj(cart, "display_subtotal")) + getString(R.string.only));
						((TextView) findViewById(R.id.textView6)).setText(priceConvert(getValueFromJObj(cart, "shipping_cost")) + getString(R.string.only));
						((TextView) findViewById(R.id.editText2)).setText(priceConvert(getValueFromJObj(cart, "total")) + getString(R.string.only));
						total = "" + Double.parseDouble(getValueFromJObj(cart, "total"));
						shipping = Double.parseDouble(getValueFromJObj(cart, "shipping_cost"));
						tax = Double.parseDouble(getValueFromJObj(cart, "tax_subtotal"));

					} else
						Toast.makeText(this, "Coupon Code Failed", Toast.LENGTH_LONG).show();

				} else {
					Toast.makeText(this, "Coupon Code Failed", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, "Coupon Code Failed", Toast.LENGTH_LONG).show();
			}
		} else {
			Tost.tost(getApplicationContext(), getString(R.string.unable_to_process_right_now_));
			finish();
		}
	}

	/**
	 * Its own jobj field hides the activity's static jobj, so the coupon reply does not replace
	 * the reply GetCart stored.
	 */
	public class ProcessPromoCode extends AsyncTask<Void, Void, Void> {
		ProgressDialog progress = new ProgressDialog(MyCart.this);
		JSONObject jobj = new JSONObject();
		String code;

		ProcessPromoCode(String code) {
			this.code = code;
		}

		@Override
		public void onPreExecute() {
			progress.setMessage(getString(R.string.processing_promo_code_));
			progress.show();
		}

		@Override
		public void onPostExecute(Void unused) {
			try {
				setCouponPage(jobj);
			} catch (Exception e) {
				VelleviaLog.addError(getApplicationContext(), e);
			}
			progress.dismiss();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				pairs.put("task", "placeOrder");
				pairs.put("user_id", user_id);
				pairs.put("cardData", "" + getCartID());
				pairs.put("shipping_id", "1");
				// Same request as GetCart plus coupon_code, written into the shared pairs map.
				pairs.put("coupon_code", code);
				Log.e("PAIRS", "ARRPAR -->" + pairs);
				String cart_post_coupon = HttpUtils.doPost(pairs, "https://www.shop.example/api/api_april_01_14.php");
				// An unparseable reply leaves the empty object, so setCouponPage shows the error
				// message and finishes the activity.
				jobj = new JSONObject(cart_post_coupon);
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
	 * Returning false leaves the long press unconsumed, so the registered context menu still opens
	 * after position is recorded.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		position = arg2;
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater menuinflater = getMenuInflater();
		menuinflater.inflate(R.menu.context_menu, menu);
	}

	/**
	 * Every menu item removes the row at position. The activity is then replaced by a new
	 * instance, whose onCreate posts the shorter cart.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Log.d("Size", String.valueOf(DataConstant.cart_list.size()));
		Log.d("position", String.valueOf(position));
		DataConstant.cart_list.remove(position);

		finish();
		Intent intent = new Intent(this, MyCart.class);
		startActivity(intent);

		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the crash-reporting session that onCreate opened. System.gc only requests a
		// collection.
		BugSenseHandler.closeSession(this);
		System.gc();
	}
}
