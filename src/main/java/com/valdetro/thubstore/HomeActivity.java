/*
 * Runs the store's home screen: a six-tab product pager, a rotating banner and an options menu
 * that depends on login state. onCreate reads the login key, registers for push messages and
 * queues two JSON requests on one Volley queue. The pager request's success or error handler
 * dismisses the shared progress dialog, and the newsletter dialog reuses that dialog later. The
 * stored login key decides whether the profile and gift items go through AdminLogin and whether
 * the logout item is shown. The banner timer started in onCreate keeps reposting itself until
 * onDestroy removes it.
 */
package com.valdetro.thubstore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;

import com.evsabex.adapter.BannerAdapter;
import com.evsabex.adapter.MainPagerAdapter;
import com.evsabex.httputil.HttpUtils;
import com.evsabex.pushnotification.ServerUtilities;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.astuetz.viewpagertabs.ViewPagerTabs;
import com.velvatix.views.UpdateHeader;
import com.bugsense.trace.BugSenseHandler;
import com.vellevia.util.Tost;
import com.zaldaro.app.AppLocalStorage;
import com.valvorix.utils.GCMRegister;
import com.valvorix.utils.OnRegisteredListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends Activity {
	/**
	 * Static so the banner click listener can start activities through it; it holds the most
	 * recently created instance.
	 */
	public static Activity act;
	ViewPager view_pager;
	ViewPagerTabs tabs;
	MainPagerAdapter page_adapter;
	static Menu menu;
	/**
	 * Sized in onCreate to the tab count from getList, which is six entries.
	 */
	public static View[] viewarray;
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private RequestQueue queue;
	private ProgressDialog progress;
	/**
	 * Name of the preferences file opened into perfs.
	 */
	String key = "com.evsabex.dealsiam.pwd";
	SharedPreferences perfs;
	SharedPreferences login_perfs;
	/**
	 * An empty value, "0" or "-1" is treated as logged out by every menu and refresh check below.
	 */
	String user_id = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(getApplicationContext(), "YOUR_BUGSENSE_API_KEY");
		setContentView(R.layout.home);

		perfs = getSharedPreferences(key, Activity.MODE_PRIVATE);
		act = this;

		login_perfs = getSharedPreferences("login",
				Activity.MODE_PRIVATE);
		user_id = login_perfs.getString("login_key", "");

		GCMRegister gcmreg = new GCMRegister();
		gcmreg.setOnRegisteredListener(new OnRegisteredListener() {
			@Override
			public void onRegister(String gcmid) {
				// Reads user_id when the callback fires, so the id loaded just above is the one
				// sent with the push token.
				ServerUtilities.register(HomeActivity.this, user_id, gcmid);
			}
		});

		// Starts the lookup that eventually calls the listener set above.
		gcmreg.getGcmId(this);
		queue = Volley.newRequestQueue(this);
		UpdateHeader.updateCartValue(this, getWindow().getDecorView().getRootView());
		// The list must be built before viewarray is sized and before get_all_data's response
		// passes it to the pager adapter.
		list = getList();
		viewarray = new View[list.size()];

		progress = new ProgressDialog(this);
		progress.setMessage(getString(R.string.getting_products_));
		progress.setCanceledOnTouchOutside(false);
		progress.show();

		// Both requests are field initializers, so they already exist here; their listeners run on
		// the main thread and may finish in either order.
		queue.add(get_all_data);
		queue.add(get_banner);
		// Starts the banner loop right away; while image_count is still 0, each tick keeps the
		// position at 0.
		runnable.run();
	}

	Handler handler = new Handler();
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			changeImage();
		}
	};
	/**
	 * Shared by the timer and the gallery's selection listener, so a manual swipe changes where
	 * the next tick continues.
	 */
	int galary_pos = 0;
	int image_count = 0;

	// advances the banner by one image every 3 seconds, wrapping around at the end
	public void changeImage() {
		// ">=" also wraps a position that ran on while no banner had loaded
		if (galary_pos >= image_count - 1) {
			galary_pos = 0;
		} else {
			galary_pos++;
		}
		((Gallery) findViewById(R.id.banner)).setSelection(galary_pos);
		// Each tick schedules the next one, which gives an endless 3000 ms loop on the main thread
		// until onDestroy removes the callback.
		handler.postDelayed(runnable, 3000);

	}

	/**
	 * Fills the banner gallery. Its error listener does nothing, so on failure image_count stays 0
	 * and the rotation keeps selecting position 0.
	 */
	JsonArrayRequest get_banner = new JsonArrayRequest(
			"http://www.webshop.example/api/api_april_01_14.php?task=getBanner&lang=TH",
			new Response.Listener<JSONArray>() {

				@Override
				public void onResponse(final JSONArray response) {
					((Gallery) findViewById(R.id.banner)).setAdapter(new BannerAdapter(HomeActivity.this, response));
					// With 4 banners, the ticks select positions 1, 2, 3 and then wrap to 0.
					image_count = response.length();
					((Gallery) findViewById(R.id.banner)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							galary_pos = arg2;
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});

					((Gallery) findViewById(R.id.banner)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

							// Reads the URL from the clicked view's tag; only values containing
							// "http" are opened through an ACTION_VIEW intent, and any other click
							// is ignored.
							String url = arg1.getTag().toString();
							if (url.contains("http")) {
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse(url));
								act.startActivity(i);
							}
						}
					});
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});

	/**
	 * Loads the data for every pager tab in one response. Both the success and the error path
	 * dismiss the dialog shown in onCreate.
	 */
	JsonObjectRequest get_all_data = new JsonObjectRequest(
			Method.GET,
			"http://www.webshop.example/api/api_april_01_14.php?task=getViewPagerDatas&lang=TH",
			null, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					view_pager = (ViewPager) findViewById(R.id.pager);

					// The adapter gets both the fixed tab list and the whole response, and builds
					// the pages from them.
					page_adapter = new MainPagerAdapter(HomeActivity.this, list, response);
					view_pager.setAdapter(page_adapter);
					tabs = (ViewPagerTabs) findViewById(R.id.tabs);
					tabs.setViewPager(view_pager);
					// Called after setViewPager so the tab strip redraws with the new adapter's
					// pages.
					tabs.notifyDatasetChanged();
					progress.dismiss();
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					progress.dismiss();
					Tost.tost(getApplicationContext(),
							"Unable to retrieve Data right now. Please try again later.");

				}
			});

	/**
	 * Builds the tab entries in display order, each with an "sn" from 1 to 6 and a "title".
	 */
	private ArrayList<HashMap<String, String>> getList() {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		// pager tab titles
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sn", "1");
		map.put("title", "หมวดหมู่");
		list.add(map);
		map = new HashMap<String, String>();
		map.put("sn", "2");
		map.put("title", "สินค้าดีล ");
		list.add(map);
		map = new HashMap<String, String>();
		map.put("sn", "3");
		map.put("title", "สินค้าลดราคา ");
		list.add(map);
		map = new HashMap<String, String>();
		map.put("sn", "4");
		map.put("title", "สินค้าใหม่ ");
		list.add(map);
		map = new HashMap<String, String>();
		map.put("sn", "5");
		map.put("title", "สินค้าขายดี  ");
		list.add(map);
		map = new HashMap<String, String>();
		map.put("sn", "6");
		map.put("title", "สินค้าเด่น");
		list.add(map);

		return list;
	}

	@Override
	protected void onResume() {
		super.onResume();
		UpdateHeader.updateCartValue(this, getWindow().getDecorView().getRootView());
		// Re-reads the login key so a login or logout made in another screen is reflected when
		// this one returns.
		user_id = login_perfs.getString("login_key", "");
		refresh();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Kept statically so refresh can show or hide the logout item later.
		HomeActivity.menu = menu;
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.profile, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.profile) {

			// When logged out, the target class is stored in AppLocalStorage before AdminLogin
			// opens, so the profile screen can follow after login.
			if (user_id == null || user_id.trim().equals("") || user_id.trim().equals("0") || user_id.trim().equals("-1")) {
				AppLocalStorage.navigate_class_name = ProfileDetailActivity.class;
				AppLocalStorage.navigate_class_bundle = null;
				Intent login = new Intent(HomeActivity.this, AdminLogin.class);
				startActivity(login);
			} else {
				startActivity(new Intent(HomeActivity.this,
						ProfileDetailActivity.class));
			}
		} else if (item.getItemId() == R.id.share) {
			BrowsingItems.shareTypes(this);
		} else if (item.getItemId() == R.id.search) {

			onSearchRequested();
		} else if (item.getItemId() == R.id.faqs) {
			startActivity(new Intent(HomeActivity.this, FAQs.class));
		} else if (item.getItemId() == R.id.gift) {
			if (user_id == null || user_id.trim().equals("") || user_id.trim().equals("0") || user_id.trim().equals("-1")) {
				AppLocalStorage.navigate_class_name = GiftCertifigate.class;
				Intent login = new Intent(HomeActivity.this, AdminLogin.class);
				startActivity(login);
			} else {
				startActivity(new Intent(HomeActivity.this,
						GiftCertifigate.class));
			}
		} else if (item.getItemId() == R.id.aboutus) {
			startActivity(new Intent(HomeActivity.this, AboutUs.class));
		} else if (item.getItemId() == R.id.contectus) {
			startActivity(new Intent(HomeActivity.this, ContectUs.class));
		} else if (item.getItemId() == R.id.newsletter) {
			showNewsLetterAlert();
		} else if (item.getItemId() == R.id.video) {
			new YoutubeFetch().execute();
		} else if (item.getItemId() == R.id.news) {
			startActivity(new Intent(HomeActivity.this, NewsActivity.class));
		} else if (item.getItemId() == R.id.promotion) {
			startActivity(new Intent(HomeActivity.this, PromotionActivity.class));
		} else if (item.getItemId() == R.id.logout) {
			// Clears the key and sets isCheck to true, so onDestroy's clearing step will not run
			// again for this logout.
			login_perfs.edit().putString("login_key", "").commit();
			user_id = "";
			login_perfs.edit().putBoolean("isCheck", true).commit();
			refresh();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Fetches a page's "meta_description" field off the main thread, strips its HTML and uses the
	 * remaining text as a video id.
	 */
	public class YoutubeFetch extends AsyncTask<String, Void, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(HomeActivity.this);
			pd.setMessage("Loading..");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			try {
				// A JSONException leaves result empty, and onPostExecute then shows the "no video"
				// message.
				Spanned tt = Html.fromHtml(HttpUtils.getValueFromJObj(new JSONObject(
						HttpUtils.doGet(
								"http://www.webshop.example/api/api_april_01_14.php?task="
										+ "getPageContent"
										+ "&page_id=42&lang=TH")), "meta_description"));

				result = tt.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				pd.dismiss();
				// For an id such as "abc123", the intent opens the URI "vnd.youtube:abc123" and
				// also passes the id as an extra.
				if (result.length() > 0) {
					String videoId = result;
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("vnd.youtube:" + videoId));
					intent.putExtra("VIDEO_ID", videoId);
					startActivity(intent);
				} else {
					Tost.tost(HomeActivity.this, "Theres No Video");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void refresh() {
		// Hides logout for a logged-out id and shows it otherwise; this is skipped until
		// onCreateOptionsMenu has stored the menu.
		if (user_id == null || user_id.trim().equals("") || user_id.trim().equals("0") || user_id.trim().equals("-1")) {
			if (menu != null) {
				menu.findItem(R.id.logout).setVisible(false);
			}
		} else {
			if (menu != null) {
				menu.findItem(R.id.logout).setVisible(true);
			}
		}
	}

	private void showNewsLetterAlert() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		// The field is final so the button listener can read the typed address when Ok is pressed.
		final EditText input = new EditText(this);
		alert.setView(input);
		input.setHint("Enter your Email");
		input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		alert.setMessage("Subcribe for NewsLetter");

		alert.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						String mail = input.getText().toString().trim();
						// The request is built on every Ok press, but it is only queued if the
						// address check below passes.
						JsonObjectRequest request_result = new JsonObjectRequest("http://www.webshop.example/api/api_april_01_14.php?task=newsletterSubscribe&lang=TH&email=" + Uri.encode(mail), null, new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								progress.dismiss();
								try {
									// A "subscribe_id" of "0" in the reply counts as a failure;
									// any other value counts as success.
									if (HttpUtils.getValueFromJObj(response,
											"subscribe_id").equals("0"))
										Tost.tost(
												getApplicationContext(),
												"Unable to subscribe.");
									else
										Tost.tost(
												getApplicationContext(),
												"Subscribed.");

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								progress.dismiss();
								Tost.tost(getApplicationContext(),
										"Unable to subscribe.");
							}
						});

						// This is only a loose check: it needs a "." and an "@" anywhere in the
						// text, so "a@b." would pass.
						if (mail.contains(".") && mail.contains("@")) {
							progress.setMessage("Subscribing.");
							progress.setCanceledOnTouchOutside(false);
							progress.show();
							queue.add(request_result);
						} else {
							Tost.tost(getApplicationContext(),
									"Enter a valid email address.");
						}
					}
				});

		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});

		alert.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(runnable);
		BugSenseHandler.closeSession(this);
		System.gc();
		// A missing flag reads as true. When the flag is false, the stored login key is cleared as
		// the screen is destroyed, and the flag is then set back to true.
		boolean isCheck = login_perfs.getBoolean("isCheck", true);
		if (!isCheck) {
			login_perfs.edit().putString("login_key", "").commit();
			login_perfs.edit().putBoolean("isCheck", true).commit();
		}
		Log.e("CHK", "" + isCheck);
	}
}
