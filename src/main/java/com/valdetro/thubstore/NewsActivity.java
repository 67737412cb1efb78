/*
 * Shows a paged news list. GetNews loads the first list, then wires row clicks to NewsDetails and
 * sets a scroll listener. When the last row is visible, Scroll runs loadMoreListItems on a new
 * thread. That thread fetches page page_no, appends the rows to jarr on the UI thread, then posts
 * pageLoaded to refresh the adapter. jarr and adapter are the state these steps share.
 */
package com.valdetro.thubstore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.evsabex.adapter.NewsAdapter;
import com.evsabex.httputil.HttpUtils;
import com.velvatix.views.UpdateHeader;
import com.vellevia.util.VelleviaLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends Activity {
	ListView lv;
	JSONArray jarr;
	NewsAdapter adapter;
	/**
	 * Next page to request. It starts at 2, after the list GetNews loads, and goes up by one only
	 * after a non-empty page.
	 */
	int page_no = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		lv = (ListView) findViewById(R.id.promolist);
		UpdateHeader.updateCartValue(this, getWindow().getDecorView().getRootView());
		new GetNews().execute();
	}

	/**
	 * synchronized on this runnable, so fetches started by several scroll events run one after
	 * another, not together.
	 */
	private Runnable loadMoreListItems = new Runnable() {
		@Override
		public synchronized void run() {

			String url = "https://www.shop.example/api/api_april_01_14.php?task=getNews&lang=TH&page=" + page_no;
			String result = HttpUtils.doGet(url);

			JSONArray rows;
			try {
				// A reply that is not a JSON array throws and is only printed, so page_no does not
				// move.
				rows = new JSONArray(result);
				if (rows != null && rows.length() > 0) {
					// Rows are appended on the UI thread, where the list reads the array the
					// adapter holds; pageLoaded, posted after them, shows them.
					NewsActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							for (int inc = 0; inc < rows.length(); inc++)
								jarr.put(rows.optJSONObject(inc));
						}
					});
					// page_no advances here, under this runnable's lock, so a load that was
					// waiting asks for the next page. An empty page leaves page_no unchanged,
					// so the next scroll asks for the same page again.
					page_no = page_no + 1;
					// Posted through HomeActivity.act, so that static must be set when a page
					// arrives.
					HomeActivity.act.runOnUiThread(pageLoaded);
				} else
					// Toasts must be shown from the UI thread
					NewsActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(NewsActivity.this, "Testing", Toast.LENGTH_LONG).show();
						}
					});

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * Tells the list to redraw from the array the adapter holds. Nothing happens while jarr is
	 * null.
	 */
	private Runnable pageLoaded = new Runnable() {
		@Override
		public synchronized void run() {
			if (jarr != null) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	class GetNews extends AsyncTask<String, Void, String> {
		ProgressDialog pd;

		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(NewsActivity.this);
			pd.setMessage("Getting News");
			pd.show();
		};

		protected String doInBackground(String... params) {
			// The first request is sent with an empty page value.
			return HttpUtils.doGet("https://www.shop.example/api/api_april_01_14.php?task=getNews&lang=TH&page=");
		};

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				pd.dismiss();
				// If the reply does not parse as an array, the error is printed and no adapter,
				// click or scroll listener is set.
				jarr = new JSONArray(result);
				JSONObject jb;

				int ee = jarr.length();
				for (int i = 0; i < ee; i++) {
					jb = jarr.getJSONObject(i);
				}
				adapter = new NewsAdapter(NewsActivity.this, jarr);
				lv.setAdapter(adapter);

				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						clicknewslist(arg1);
					}

					private void clicknewslist(View arg1) {
						try {
							Intent news = new Intent(NewsActivity.this, NewsDetails.class);
							Bundle bund = new Bundle();
							// The row view's tag is passed as "des", and NewsDetails parses it as
							// a JSON object.
							bund.putString("des", arg1.getTag().toString());
							news.putExtras(bund);
							startActivity(news);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});

				lv.setOnScrollListener(new AbsListView.OnScrollListener() {

					public void onScrollStateChanged(AbsListView view, int scrollState) {

					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						// For example, with 10 rows scrolled past, 5 visible and 15 in total, 15
						// equals 15 and a load starts. This can fire many times while the last row
						// stays on screen.
						int lastInScreen = firstVisibleItem + visibleItemCount;
						if ((lastInScreen == totalItemCount)) {
							try {
								new Scroll().execute();
							} catch (Exception e) {
								VelleviaLog.addError(HomeActivity.act, e);
							}
						}
					}
				});

			} catch (JSONException e) {
				e.printStackTrace();

			}
		}
	}

	class Scroll extends AsyncTask<String, Void, String> {
		ProgressDialog pd;

		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(NewsActivity.this);
			pd.setMessage("Scroll More");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		};

		/**
		 * Only starts the thread and returns, so the dialog closes once the thread starts, not
		 * when the page arrives.
		 */
		protected String doInBackground(String... params) {
			setLoadMore(adapter, jarr);
			return null;
		};

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
		}
	}

	/**
	 * Stores the array and adapter in the fields the load runnable reads, then runs it on a new
	 * thread.
	 */
	private void setLoadMore(NewsAdapter adapter, JSONArray array) {
		jarr = array;
		this.adapter = adapter;
		Thread thread = new Thread(null, loadMoreListItems);
		thread.start();
	}

}
