/*
 * Shows one category's products in a grid, loading the first page on open and more pages as the
 * user scrolls to the end. onCreate reads the category from the JSON string in the "val" extra and
 * starts GetProduct, which fetches products into the shared array and hands it to the grid
 * adapter. onScroll then starts a thread running loadMoreListItems, which appends each new page to
 * that array on the UI thread and posts pageLoaded or lastPageLoaded to refresh the grid and set
 * loadingMore. Tapping an item opens FeatureDetailedActivity, and a static helper shows a share
 * dialog.
 */
package com.valdetro.thubstore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.evsabex.adapter.ShowGridItemsAdapter;
import com.evsabex.adapter.ShowListAdapter;
import com.evsabex.httputil.HttpUtils;
import com.velvatix.views.UpdateHeader;
import com.bugsense.trace.BugSenseHandler;
import com.vellevia.util.VelleviaLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowsingItems extends Activity implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener {
	private String catid;
	ShowGridItemsAdapter showitemsAdapter;
	ShowListAdapter showListAdapter;
	GridView gridview;
	boolean show_button = false;
	/**
	 * True while a page load runs and after the last page; onScroll starts no load while it is
	 * true.
	 */
	boolean loadingMore = false;
	/**
	 * Rows from every page go into this one array, which is also the one handed to the grid
	 * adapter.
	 */
	JSONArray array = new JSONArray();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BugSenseHandler.initAndStartSession(getApplicationContext(),
				"YOUR_BUGSENSE_API_KEY"); 
		setContentView(R.layout.browsing_items_main);

		gridview = (GridView) findViewById(R.id.browsingg_items);

		UpdateHeader.updateCartValue(BrowsingItems.this, getWindow()
				.getDecorView().getRootView());

		Bundle incoming = getIntent().getExtras();
		// Without "val" nothing is fetched, and the grid stays empty without the no-items message.
		if (incoming.containsKey("val")) {
			try {
				JSONObject jb = new JSONObject(incoming.getString("val"));
				if (jb != null) {
					((TextView) findViewById(R.id.title)).setText(this.getValueFromJObj(jb, "category"));
					catid = this.getValueFromJObj(jb, "category_id");
					new GetProduct().execute();
				}
			} catch (Exception e) {
				VelleviaLog.addError(getApplicationContext(), e);
			}
		}
	}

	public class GetProduct extends AsyncTask<Void, Void, Void> {

		ProgressDialog progress = new ProgressDialog(BrowsingItems.this);

		GetProduct() {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		public void onPreExecute() {
			progress.setMessage(getString(R.string.getting_products_));
			progress.setCanceledOnTouchOutside(false);
			progress.show();
		}

		@Override
		public void onPostExecute(Void unused) {
			// If the fetch failed or returned a blank body, array is still the initial empty one
			// and setGridAdapterr shows the no-items text.
			if (array != null) {
				setGridAdapterr(array);
			}
			progress.dismiss();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				String url = "http://shop.example/api/api_april_01_14.php?task=getProducts&lang="
						+ "TH" + "&catid=" + catid;
				String result = HttpUtils.doGet(url);
				if (result != null
						&& !result.trim().equals("")) {
					// Only a non-blank body replaces array; a body that is not a JSON array is
					// logged and leaves it as it was.
					array = new JSONArray(result);
				}
			} catch (JSONException e) {
				VelleviaLog.addError(getApplicationContext(), e);
			}

			return null;
		}
	}

	public void setGridAdapterr(JSONArray list) {
		// The scroll listener is set only here, so paging begins only after a non-empty first
		// page.
		if (list != null && list.length() > 0) {
			showitemsAdapter = new ShowGridItemsAdapter(BrowsingItems.this, list);
			gridview.setAdapter(showitemsAdapter);
			showitemsAdapter.notifyDataSetChanged();
			gridview.setOnItemClickListener(this);
			gridview.setOnScrollListener(this);
		} else {
			findViewById(R.id.no_items).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.no_items)).setText(R.string.no_items);
		}
	}

	/**
	 * Static so any activity can show the share choices; each choice dismisses the dialog and
	 * launches an intent from that activity.
	 */
	public static void shareTypes(final Activity act) {

		final CharSequence[] share_types = { "Gmail", "Facebook", "Twitter" };
		AlertDialog.Builder alert = new AlertDialog.Builder(act);
		alert.setTitle("Select Type");
		// -1 leaves no item preselected.
		alert.setSingleChoiceItems(share_types, -1,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// Comparing with == works because share_types holds the same interned
						// string literals it is compared against.
						if (share_types[which] == "Gmail") {
							dialog.dismiss();
							sendEmail();
						} else if (share_types[which] == "Facebook") {
							dialog.dismiss();
							shareFacebook();
						} else if (share_types[which] == "Twitter") {
							dialog.dismiss();
							shareTwitter();
						}
					}

					private void shareTwitter() {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri
								.parse("https://twitter.com/intent/tweet?text=&url=https://play.google.com/store/apps/details?id=com.valdetro.thubstore&hl=en"));
						act.startActivity(i);
					}

					private void sendEmail() {
						try {
							final Intent emailIntent = new Intent(
									android.content.Intent.ACTION_SEND);
							// An empty recipient list leaves the To field for the user to fill in
							// the mail app.
							final String[] recipients = new String[] {};
							emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
									recipients);
							emailIntent.putExtra(
									android.content.Intent.EXTRA_SUBJECT, "SHOPAPP");
							emailIntent
									.putExtra(
											android.content.Intent.EXTRA_TEXT,
											"Download The ShopApp Android Application\n\nhttps://play.google.com/store/apps/details?id=com.valdetro.thubstore&hl=en");
							// The message/rfc822 type limits the chooser to apps that handle
							// email.
							emailIntent.setType("message/rfc822");
							act.startActivity(emailIntent);
						} catch (Exception e) {
							VelleviaLog.addError(act, e);
						}
					}

					private void shareFacebook() {
						try {
							Intent i = new Intent(Intent.ACTION_VIEW);
							i
									.setData(Uri
											.parse("https://m.facebook.com/sharer.php?u=https://play.google.com/store/apps/details?id=com.valdetro.thubstore&hl=en&_rdr"));
							act.startActivity(i);
						} catch (Exception e) {
							VelleviaLog.addError(act, e);
						}
					}
				});

		alert.show();
	}

	private String getValueFromJObj(JSONObject jb, String key)
			throws JSONException {
		String returnstring = "";
		if (!jb.isNull(key)) {
			returnstring = jb.getString(key).trim();
		}
		return returnstring;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		try {
			Intent gotoProduct = new Intent(getApplicationContext(),
					FeatureDetailedActivity.class);
			Bundle bund = new Bundle();
			bund.putString("val", arg1.getTag().toString());
			gotoProduct.putExtras(bund);
			startActivity(gotoProduct);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BugSenseHandler.closeSession(BrowsingItems.this);
		System.gc();
	}

	/**
	 * Next page to request; the first page comes from GetProduct without a page parameter, so
	 * paging starts at 2 and rises by one per non-empty page.
	 */
	int page = 2;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: firstVisibleItem 6 and visibleItemCount 6 give 12; with totalItemCount 12 the
		// last cell is on screen, so a load starts.
		int lastInScreen = firstVisibleItem + visibleItemCount;
		if ((lastInScreen == totalItemCount) && !(loadingMore)) {
			if (page != 0) {
				try {
					// set here, before the next scroll callback, so one load runs at a time
					loadingMore = true;
					// The load runs on its own thread because HttpUtils.doGet does network I/O,
					// which must stay off the UI thread.
					Thread thread = new Thread(null, loadMoreListItems);
					thread.start();
					addFooter();
				} catch (Exception e) {
					VelleviaLog.addError(HomeActivity.act, e);
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	private Runnable loadMoreListItems = new Runnable() {
		@Override
		synchronized public void run() {
			// Same query as GetProduct plus the page number, so each call fetches the next slice
			// of the same category.
			String url = "http://shop.example/api/api_april_01_14.php?task=getProducts&lang="
					+ "TH" + "&catid=" + catid + "&page="
					+ page;

			Log.e("TAG", "Browsing Loading page-" + page);

			String result = HttpUtils.doGet(url);

			Log.e("TAG", "Browsing result-" + result);

			if (result != null) {
				try {
					if (!result.trim().equals("")) {
						JSONArray rows = new JSONArray(result);
						if (rows != null && rows.length() > 0) {
							// appended on the UI thread, where the grid reads the adapter's array
							HomeActivity.act.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									for (int inc = 0; inc < rows.length(); inc++)
										array.put(rows.optJSONObject(inc));
								}
							});
							// The append is posted before pageLoaded on the same UI-thread queue,
							// so the grid refreshes with the new rows already in array.
							page++;
							HomeActivity.act.runOnUiThread(pageLoaded);
						} else {
							// An empty array marks the end of the list.
							HomeActivity.act.runOnUiThread(lastPageLoaded);
						}
					} else {
						// the page did not load: hide the footer, a later scroll tries again
						HomeActivity.act.runOnUiThread(pageLoaded);
					}
				} catch (JSONException e) {
					VelleviaLog.addError(HomeActivity.act, e);
					HomeActivity.act.runOnUiThread(pageLoaded);
				}
			}
		}
	};

	private void addFooter() {
		findViewById(R.id.loaditem).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.loaditem)).setText("Loading...");
	}

	private void removeFooter() {
		findViewById(R.id.loaditem).setVisibility(View.GONE);
	}

	private Runnable pageLoaded = new Runnable() {
		@Override
		synchronized public void run() {
			removeFooter();
			// loadingMore is cleared only once an adapter exists; with the scroll listener set
			// only alongside the adapter, this is always the case after a scroll-triggered load.
			if (array != null && showitemsAdapter != null) {
				showitemsAdapter.notifyDataSetChanged();
				loadingMore = false;
			}
		}
	};

	private Runnable lastPageLoaded = new Runnable() {
		@Override
		synchronized public void run() {
			// The footer is hidden the same way as after a normal page, so the user sees loading
			// has stopped.
			removeFooter();
			if (array != null && showitemsAdapter != null) {
				showitemsAdapter.notifyDataSetChanged();
				// no more pages: keep further loading disabled
				loadingMore = true;
			}
		}
	};
}
