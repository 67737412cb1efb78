/*
 * Shows one product and lets the user pick a quantity and add it to the shared cart. onCreate
 * fills the page at once from the "val" JSON extra, or else starts GetProduct, which GETs the
 * product by id and hands the parsed answer to setPage on the UI thread. setPage stores the
 * product that addToCart and openWith read; until it has run, addToCart returns false and openWith
 * only logs. The quantity lives in one field that setQuantity keeps in step with its text view.
 */
package com.valdetro.thubstore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evsabex.constants.DataConstant;
import com.evsabex.httputil.HttpUtils;
import com.evsabex.imageloader.ImageLoader;
import com.velvatix.views.UpdateHeader;
import com.bugsense.trace.BugSenseHandler;
import com.vellevia.util.VelleviaLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The product page: started with "val" (a product's JSON) or "product_id" (the product is then
 * fetched from the shop).
 */
public class FeatureDetailedActivity extends Activity {
	/**
	 * Null until setPage runs; addToCart checks for it and openWith fails on it.
	 */
	JSONObject product;
	int quantity = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(getApplicationContext(), "YOUR_BUGSENSE_API_KEY");
		setContentView(R.layout.feature_detail_page);
		UpdateHeader.updateCartValue(this, getWindow().getDecorView().getRootView());

		Bundle incoming = getIntent().getExtras();
		try {
			// A "val" extra wins when both are present; with neither, the page stays empty.
			if (incoming.containsKey("val")) {
				setPage(new JSONObject(incoming.getString("val")));
			} else if (incoming.containsKey("product_id")) {
				new GetProduct(incoming.getString("product_id")).execute();
			}
		} catch (JSONException e) {
			VelleviaLog.addError(getApplicationContext(), e);
		}

		findViewById(R.id.increase).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setQuantity(quantity + 1);
			}
		});
		findViewById(R.id.decrease).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Keeps the quantity at 1 or more.
				if (quantity > 1)
					setQuantity(quantity - 1);
			}
		});
		findViewById(R.id.addtocart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addToCart();
			}
		});
		findViewById(R.id.buy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a successful add goes on to trigger the cart view's click handler, so buy
				// never opens the cart with nothing added.
				if (addToCart())
					findViewById(R.id.cart).performClick();
			}
		});
		findViewById(R.id.newpost).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openWith(Review.class, "pro_id");
			}
		});
		findViewById(R.id.sendtofriend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openWith(SendToFriend.class, "product");
			}
		});
		findViewById(R.id.query).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openWith(SubmitInquiry.class, "pro_id");
			}
		});
		findViewById(R.id.continue_shopping).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setPage(JSONObject jb) throws JSONException {
		product = jb;
		((TextView) findViewById(R.id.product_title)).setText(HttpUtils.getValueFromJObj(jb, "product"));
		((TextView) findViewById(R.id.price)).setText(HttpUtils.getValueFromJObj(jb, "price") + getString(R.string.only));
		// The old price and saving rows are filled only when the product carries a non-empty
		// list_discount.
		if (!HttpUtils.getValueFromJObj(jb, "list_discount").equals("")) {
			TextView old_price = (TextView) findViewById(R.id.old_price);
			old_price.setText(getString(R.string.old_price_) + HttpUtils.getValueFromJObj(jb, "list_price") + getString(R.string.only));
			old_price.setPaintFlags(old_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			((TextView) findViewById(R.id.yousave_price)).setText(getString(R.string.you_save_)
					+ HttpUtils.getValueFromJObj(jb, "list_discount") + getString(R.string.only));
		}
		((TextView) findViewById(R.id.product_desc)).setText(Html.fromHtml(HttpUtils.getValueFromJObj(jb, "full_description")));
		// A missing rating shows as 0 stars; otherwise "4.5" gives 4.5.
		String rating = HttpUtils.getValueFromJObj(jb, "rating");
		((RatingBar) findViewById(R.id.ratingBar)).setRating(rating.equals("") ? 0 : Float.parseFloat(rating));
		if (!jb.isNull("main_pair")) {
			// Spaces in the image path become %20 before it is joined to the shop's base address,
			// so "images/a b.png" ends as ".../images/a%20b.png".
			String image = "http://www.shop.example/" + HttpUtils.getValueFromJObj(
					jb.getJSONObject("main_pair").getJSONObject("detailed"), "image_path").replaceAll(" ", "%20");
			new ImageLoader(this).DisplayImage(image, this, (ImageView) findViewById(R.id.product_image));
		}
		// Each newly shown product starts at quantity 1.
		setQuantity(1);
	}

	private void setQuantity(int count) {
		quantity = count;
		((TextView) findViewById(R.id.quantity)).setText("" + count);
	}

	/**
	 * Puts {"cart_value": product} into the cart with the fields the cart screens read.
	 */
	private boolean addToCart() {
		if (product == null)
			return false;
		try {
			JSONObject jb = new JSONObject();
			// The id is stored under both product_id and pid, with the quantity as text and an
			// empty option set, matching the rows the cart screens read.
			jb.put("product_id", HttpUtils.getValueFromJObj(product, "product_id"));
			jb.put("pid", HttpUtils.getValueFromJObj(product, "product_id"));
			jb.put("product", HttpUtils.getValueFromJObj(product, "product"));
			jb.put("price", HttpUtils.getValueFromJObj(product, "price"));
			jb.put("quantity_count", "" + quantity);
			jb.put("product_option", "{}");
			// optJSONObject gives null when there is no main_pair, and org.json's put with a null
			// value leaves the key out.
			jb.put("main_pair", product.optJSONObject("main_pair"));
			HashMap<String, JSONObject> map = new HashMap<String, JSONObject>();
			map.put("cart_value", jb);
			DataConstant.cart_list.add(map);
			UpdateHeader.updateCartValue(this, getWindow().getDecorView().getRootView());
			return true;
		} catch (JSONException e) {
			VelleviaLog.addError(getApplicationContext(), e);
			return false;
		}
	}

	private void openWith(Class<?> screen, String key) {
		try {
			// Before a product is set, getValueFromJObj is handed null and the exception is only
			// logged, so nothing opens.
			startActivity(new Intent(this, screen).putExtra(key, HttpUtils.getValueFromJObj(product, "product_id")));
		} catch (Exception e) {
			VelleviaLog.addError(getApplicationContext(), e);
		}
	}

	public class GetProduct extends AsyncTask<Void, Void, String> {
		/**
		 * Built with the activity as its context when the task is created.
		 */
		ProgressDialog progress = new ProgressDialog(FeatureDetailedActivity.this);
		String product_id;

		GetProduct(String product_id) {
			this.product_id = product_id;
		}

		@Override
		public void onPreExecute() {
			progress.setMessage(getString(R.string.getting_products_));
			progress.setCanceledOnTouchOutside(false);
			progress.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// On failure doGet gives "", which the JSONObject constructor in onPostExecute
			// rejects.
			return HttpUtils.doGet("http://www.shop.example/api/api_april_01_14.php?task=getProductDetails&lang=TH&product_id=" + product_id);
		}

		@Override
		public void onPostExecute(String result) {
			try {
				setPage(new JSONObject(result));
			} catch (JSONException e) {
				VelleviaLog.addError(getApplicationContext(), e);
			}
			// Dismissed after the catch so that a bad answer still closes the dialog.
			progress.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the BugSense session started in onCreate.
		BugSenseHandler.closeSession(this);
	}
}
