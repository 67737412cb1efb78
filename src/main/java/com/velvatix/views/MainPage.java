/*
 * Fills one page of a home screen from a JSON response, choosing the page by an index: 0 shows a
 * category list, 1 shows a single deal with a live countdown, and 2 to 5 show product grids that
 * fetch more items when scrolled to the end. For grids, setView keeps the array and adapter in
 * fields, and a scroll listener calls setLoadMore, which records the page view and index and then
 * runs loadMoreListItems on a new thread. That thread fetches the next page over HTTP, appends it
 * to the kept array, advances that grid's page counter and posts pageLoaded or lastPageLoaded to
 * the UI thread. The loadingMore flag is shared by the scroll listener and these runnables, so
 * only one fetch starts at a time and an empty page stops further fetching.
 */
package com.velvatix.views;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsabex.adapter.CategoryListAdapter;
import com.evsabex.adapter.ShowGridItemsAdapter;
import com.evsabex.httputil.HttpUtils;
import com.evsabex.imageloader.ImageLoader;
import com.vellevia.util.VelleviaLog;
import com.vellevia.util.Tost;
import com.google.common.base.CharMatcher;
import com.valdetro.thubstore.BrowsingItems;
import com.valdetro.thubstore.FeatureDetailedActivity;
import com.valdetro.thubstore.HomeActivity;
import com.valdetro.thubstore.R;
import com.valdetro.thubstore.SubCategory;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainPage {
	View view;
	/**
	 * Next page number to request for each grid; each starts at 2 and grows by one only after a
	 * non-empty page has been appended.
	 */
	int featured_prod_page = 2;
	int new_arrival_page = 2;
	int best_seller_page = 2;
	int onsale_page = 2;
	int curr_position = 0;
	/**
	 * setView points all four at the same array, so whichever one loadMoreListItems appends to is
	 * the array the grid's adapter is showing.
	 */
	JSONArray onsale_jarr, feature_jarr, bestseller_jarr, arrival_jarr;
	ShowGridItemsAdapter onsale_adapter, feature_adapter, bestseller_adapter,arrival_adapter;
	/**
	 * Set true before a fetch starts; pageLoaded clears it and lastPageLoaded leaves it true,
	 * which decides whether reaching the grid's end starts another fetch.
	 */
	boolean loadingMore = false;
	/**
	 * Grid index whose next page is being loaded; written by setLoadMore and read by the
	 * background runnable and both UI runnables.
	 */
	int item;

	/**
	 * The item index picks both the JSON key and the layout: for example item 3 reads the
	 * "newarrival" array into the grid. A missing key makes getJSONArray throw, which is logged
	 * and leaves the page unfilled.
	 */
	public void setView(JSONObject json_data, int item, View view) {
		// The order of these keys must match the item indices used throughout the class.
		String[] PAGE_NAME = { "categories", "deal", "OnSale", "newarrival",
				"bestseller", "featured" };
		try {
			// Index 1 is read as a single deal object; every other index is read as an array.
			if (item != 1) {
				if (json_data != null && json_data.length() > 0) {

					JSONArray array = json_data.getJSONArray(PAGE_NAME[item]);

					if (array != null && array.length() > 0) {
						if (item == 0) {
							final CategoryListAdapter adapter = new CategoryListAdapter(
									HomeActivity.act, array);
							((ListView) view.findViewById(R.id.listv))
									.setAdapter(adapter);
							((ListView) view.findViewById(R.id.listv))
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> arg0, View arg1,
												int arg2, long arg3) {
											try {
												// Each row's tag holds a category as JSON text; a
												// non-null "cat" value sends the tap to the
												// subcategory screen, otherwise to the item browser.
												JSONObject tag = new JSONObject(
														arg1.getTag().toString());
												if (!tag.isNull("cat")) {// category has subcategories
													Intent gotoSubCategory = new Intent(// open the subcategory page
															HomeActivity.act,
															SubCategory.class);
													Bundle bund = new Bundle();

													// The whole tag string is passed on as "val", not
													// just the category id.
													bund.putString("val", arg1
															.getTag()
															.toString());
													gotoSubCategory
															.putExtras(bund);
													HomeActivity.act
															.startActivity(gotoSubCategory);
												} else {// no subcategories
													Intent showItems = new Intent(// go straight to the items
															HomeActivity.act,
															BrowsingItems.class);
													Bundle bund = new Bundle();
													bund.putString("val", arg1
															.getTag()
															.toString());
													showItems.putExtras(bund);
													HomeActivity.act
															.startActivity(showItems);
												}
											} catch (Exception e) {
												VelleviaLog.addError(
														HomeActivity.act, e);
											}

										}

									});
							adapter.notifyDataSetChanged();

						} else if (item == 2 || item == 3 || item == 4
								|| item == 5) {
							// Indices 2 to 5 share one grid layout and one adapter type; only the
							// array differs.
							final ShowGridItemsAdapter adapter = new ShowGridItemsAdapter(
									HomeActivity.act, array);
							((GridView) view.findViewById(R.id.browsingg_items))
									.setAdapter(adapter);
							((GridView) view.findViewById(R.id.browsingg_items))
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> arg0, View arg1,
												int arg2, long arg3) {
											// Opens the product detail screen for the tapped cell.
											clickAction(arg1);
										}

									});
							// each MainPage fills one page, so its grid's array and adapter serve
							// whichever of the four grids it is
							onsale_jarr = feature_jarr = bestseller_jarr = arrival_jarr = array;
							onsale_adapter = feature_adapter = bestseller_adapter = arrival_adapter = adapter;
							// Final copies let the scroll listener pass this page's view and index
							// to setLoadMore.
							final View page = view;
							final int grid = item;
							((GridView) view.findViewById(R.id.browsingg_items))
									.setOnScrollListener(new AbsListView.OnScrollListener() {

										@Override
										public void onScrollStateChanged(AbsListView v, int state) {
										}

										@Override
										public void onScroll(AbsListView v, int first, int visible, int total) {
											// at the end of the grid, load its next page
											if (first + visible == total && !loadingMore) {
												// Set before setLoadMore so the repeated onScroll
												// calls that arrive while the grid stays at its end
												// cannot start a second thread; for example first
												// 10, visible 6, total 16 triggers once.
												loadingMore = true;
												setLoadMore(page, grid);
											}
										}
									});
							adapter.notifyDataSetChanged();
						}

					}
				}

			} else {
				// Stays null when the response has no "deal" entry, which sends control to the
				// expired branch.
				JSONObject deal = null;
				if (json_data != null && json_data.length() > 0
						&& !json_data.isNull("deal")) {
					deal = json_data.getJSONObject(PAGE_NAME[item]);
				}
				// The deal is shown as running only when "deal_active" is "1" after trimming.
				if (deal != null && deal.length() > 0
						&& getValueFromJObj(deal, "deal_active").trim().equals("1")) {
					view.findViewById(R.id.expired)
							.setVisibility(View.GONE);
					activateDeal(view, deal);
				} else {
					// Hides the deal content and shows the expired panel with just the product
					// title.
					view.findViewById(R.id.contentt)
							.setVisibility(View.GONE);
					view.findViewById(R.id.expired)
							.setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.product_title))
							.setText(getValueFromJObj(deal, "product"));
				}
			}
		} catch (JSONException e) {
			VelleviaLog.addError(HomeActivity.act, e);
		} catch (Exception e) {
			VelleviaLog.addError(HomeActivity.act, e);
		}

	}

	// Need handles to Loading Thread
	private Runnable loadMoreListItems = new Runnable() {
		@Override
		public synchronized void run() {
			// Set flag so we cant load new items 2 at the same time
			loadingMore = true;
			String url = "";
			if (item == 2) {
				url = "http://www.shop.example/api/api_april_01_14.php?task=getOnSale&lang=TH&page="
						+ onsale_page;
			} else if (item == 3) {
				url = "http://www.shop.example/api/api_april_01_14.php?task=getNewArrivalProducts&lang=TH&page="
						+ new_arrival_page;
			} else if (item == 4) {
				url = "http://www.shop.example/api/api_april_01_14.php?task=getBestSellerProducts&lang=TH&page="
						+ best_seller_page;
			} else if (item == 5) {
				url = "http://www.shop.example/api/api_april_01_14.php?task=getFeatureProducts&lang=TH&page="
						+ featured_prod_page;
				Log.e ("Tag","Loading page--"+featured_prod_page);
			}
			try {
				String result = HttpUtils.doGet(url);
				// A null or blank reply posts neither UI runnable.
				if (result != null && !result.trim().equals("")) {
					JSONArray j = new JSONArray(result);
					if (j != null && j.length() > 0) {

						// Appends each new object to the array the adapter already holds, so a
						// refresh shows old and new items together.
						for (int inc = 0; inc < j.length(); inc++) {
							if (item == 2) {

								onsale_jarr.put(j.getJSONObject(inc));
							} else if (item == 3) {
								arrival_jarr.put(j.getJSONObject(inc));
							} else if (item == 4) {
								bestseller_jarr.put(j.getJSONObject(inc));

							} else if (item == 5) {
								feature_jarr.put(j.getJSONObject(inc));

							}
						}

						// Advances only the active grid's counter; for example onsale_page goes
						// from 2 to 3 after page 2 is appended.
						if (item == 2) {

							onsale_page = onsale_page + 1;
						} else if (item == 3) {
							new_arrival_page = new_arrival_page + 1;
						} else if (item == 4) {
							best_seller_page = best_seller_page + 1;
						} else if (item == 5) {
							featured_prod_page = featured_prod_page + 1;

						}
						// Adapter and view changes must run on the UI thread, so the result is
						// posted there.
						HomeActivity.act.runOnUiThread(pageLoaded);

					} else {

						// An empty array is taken as the end of the list.
						HomeActivity.act.runOnUiThread(lastPageLoaded);

					}
				}

			} catch (JSONException e) {
				VelleviaLog.addError(HomeActivity.act, e);

			}
		}
	};

	/**
	 * Hides the loading label, refreshes the active grid's adapter and clears loadingMore so the
	 * next scroll to the end can load again; the flag is cleared only when the array has items.
	 */
	private Runnable pageLoaded = new Runnable() {

		@Override
		public synchronized void run() {

			view.findViewById(R.id.loaditemss)
					.setVisibility(View.GONE);
			if (item == 2) {
				if (onsale_jarr != null && onsale_jarr.length() > 0) {
					onsale_adapter.notifyDataSetChanged();
					loadingMore = false;
				}
			} else if (item == 3) {
				if (arrival_jarr != null && arrival_jarr.length() > 0) {
					arrival_adapter.notifyDataSetChanged();
					loadingMore = false;
				}
			} else if (item == 4) {
				if (bestseller_jarr != null && bestseller_jarr.length() > 0) {
					bestseller_adapter.notifyDataSetChanged();
					loadingMore = false;
				}
			} else if (item == 5) {
				if (feature_jarr != null && feature_jarr.length() > 0) {
					feature_adapter.notifyDataSetChanged();
					loadingMore = false;
				}
			}
		}

	};

	/**
	 * Same refresh as pageLoaded, but keeps loadingMore true so the scroll listener starts no more
	 * fetches for this page.
	 */
	private Runnable lastPageLoaded = new Runnable() {

		@Override
		public synchronized void run() {

			view.findViewById(R.id.loaditemss)
					.setVisibility(View.GONE);
			if (item == 2) {
				if (onsale_jarr != null && onsale_jarr.length() > 0) {
					onsale_adapter.notifyDataSetChanged();
					loadingMore = true;
				}
			} else if (item == 3) {
				if (arrival_jarr != null && arrival_jarr.length() > 0) {
					arrival_adapter.notifyDataSetChanged();
					loadingMore = true;
				}
			} else if (item == 4) {
				if (bestseller_jarr != null && bestseller_jarr.length() > 0) {
					bestseller_adapter.notifyDataSetChanged();
					loadingMore = true;
				}
			} else if (item == 5) {
				if (feature_jarr != null && feature_jarr.length() > 0) {
					feature_adapter.notifyDataSetChanged();
					loadingMore = true;
				}
			}
		}

	};

	/**
	 * Passes the tapped cell's tag string as "val" to the product detail screen; any failure is
	 * logged instead of thrown.
	 */
	private void clickAction(View arg1) {
		try {
			Intent product_detail = new Intent(HomeActivity.act,
					FeatureDetailedActivity.class);
			Bundle bund = new Bundle();

			bund.putString("val", arg1.getTag().toString());
			product_detail.putExtras(bund);
			HomeActivity.act.startActivity(product_detail);
		} catch (Exception e) {
			VelleviaLog.addError(HomeActivity.act, e);
		}

	}

	ImageLoader imageLoader;

	/**
	 * Fills the deal panel from the deal object, wires taps on the button and image, and starts a
	 * countdown that swaps the panel to expired when it ends.
	 */
	private void activateDeal(final View v, final JSONObject jb) {
		try {

			imageLoader = new ImageLoader(HomeActivity.act);

			// Keeps only digits and dots before parsing, so "1,250.00 " becomes 1250.00 and is
			// later shown as "1250.00" by %.2f. An empty value makes BigDecimal throw, which skips
			// the rest of the panel.
			BigDecimal pri = new BigDecimal(CharMatcher.is('.')
					.or(CharMatcher.DIGIT).retainFrom(
							HttpUtils.getValueFromJObj(jb, "base_price")));
			Log.e("PRICE", pri + "");
			((TextView) v.findViewById(R.id.product_title))
					.setText(getValueFromJObj(jb, "product"));

			((TextView) v.findViewById(R.id.price))
					.setText("\u0e23\u0e32\u0e04\u0e32 "
							+ getValueFromJObj(jb, "price")
							+ HomeActivity.act.getString(R.string.only));
			((TextView) v.findViewById(R.id.old_price))
					.setText(HomeActivity.act
							.getString(R.string.old_price_)
							+ String.format("%.2f", pri)
							+ HomeActivity.act.getString(R.string.only));
			((TextView) v.findViewById(R.id.save_price))
					.setText(HomeActivity.act
							.getString(R.string.you_save_)
							+ getValueFromJObj(jb, "discount")
							+ HomeActivity.act.getString(R.string.only)
							+ "("
							+ getValueFromJObj(jb, "discount_prc")
							+ "%)");

			// Only whether "product_in_stock" is null is checked, not its value; a non-null value
			// opens the detail screen with "product_id".
			v.findViewById(R.id.get_deal)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								if (!jb.isNull("product_in_stock")) {
									Bundle bun = new Bundle();
									bun.putString("product_id", HttpUtils
											.getValueFromJObj(jb, "product_id"));

									HomeActivity.act.startActivity(new Intent(
											HomeActivity.act,
											FeatureDetailedActivity.class)
											.putExtras(bun));
								} else {
									Tost.tost(HomeActivity.act,
											"Theres no stock");

								}
							} catch (Exception e) {
								VelleviaLog.addError(HomeActivity.act, e);
							}

						}
					});
			final ImageView showImage = (ImageView) v
					.findViewById(R.id.product_image);

			// The image path comes from main_pair.detailed.image_path, with spaces encoded, so "a
			// b.jpg" becomes "a%20b.jpg".
			String img = "http://www.shop.example/"
					+ getValueFromJObj(jb.getJSONObject("main_pair")
							.getJSONObject("detailed"), "image_path");
			img = img.replaceAll(" ", "%20");
			showImage.setTag(img);
			imageLoader.DisplayImage(img, HomeActivity.act, showImage);
			// Tapping the image acts the same as the deal button.
			showImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						if (!jb.isNull("product_in_stock")) {
							Bundle bun = new Bundle();
							bun.putString("product_id", HttpUtils
									.getValueFromJObj(jb, "product_id"));
							HomeActivity.act.startActivity(new Intent(
									HomeActivity.act,
									FeatureDetailedActivity.class).putExtras(
									bun));
						} else {
							Tost.tost(HomeActivity.act, "Theres no stock");

						}
					} catch (Exception e) {
						VelleviaLog.addError(HomeActivity.act, e);
					}
				}
			});
			final TextView seconds_field = (TextView) v
					.findViewById(R.id.seconds);
			final TextView minutes_field = (TextView) v
					.findViewById(R.id.minutes);
			final TextView hour_field = (TextView) v.findViewById(R.id.hours);
			final TextView days_field = (TextView) v.findViewById(R.id.days);
			// Both times are whole seconds; an empty value makes parseLong throw, so no countdown
			// starts.
			long future = Long.parseLong(getValueFromJObj(jb, "to_date"));
			long current = Long.parseLong(getValueFromJObj(jb, "time_now"));
			long diffInSeconds = future - current;
			Log.e("DIFF-TIME", diffInSeconds + "");
					
			// the difference is in seconds; 5400000 ms adds 90 minutes
			new CountDownTimer(1000 * diffInSeconds + 5400000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					// For 90061000 ms left, this gives 1 day, 1 hour, 1 minute and 1 second; days
					// wrap after 365.
					int seconds = (int) (millisUntilFinished / 1000) % 60;
					int minutes = (int) ((millisUntilFinished / (60 * 1000)) % 60);
					int hours = (int) ((millisUntilFinished / (60 * 60 * 1000)) % 24);
					int days = (int) ((millisUntilFinished / (60 * 60 * 24 * 1000)) % 365);

					// Pads single digits with a leading zero, so 7 shows as "07".
					minutes_field.setText(((minutes + "").length() == 1) ? "0"
							+ (minutes + "") : (minutes + ""));
					seconds_field.setText(((seconds + "").length() == 1) ? "0"
							+ (seconds + "") : (seconds + ""));
					days_field.setText(((days + "").length() == 1) ? "0"
							+ (days + "") : (days + ""));
					hour_field.setText(((hours + "").length() == 1) ? "0"
							+ (hours + "") : (hours + ""));
				}

				@Override
				public void onFinish() {
					v.findViewById(R.id.contentt)
							.setVisibility(View.GONE);
					v.findViewById(R.id.expired)
							.setVisibility(View.VISIBLE);
				}

			}.start();
		} catch (Exception e) {
			VelleviaLog.addError(HomeActivity.act, e);
		}

	}

	/**
	 * Returns "" when the key is absent or JSON null, otherwise the trimmed string; jb itself must
	 * not be null.
	 */
	private String getValueFromJObj(JSONObject jb, String key)
			throws JSONException {
		String returnstring = "";
		if (!jb.isNull(key)) {
			returnstring = jb.getString(key).trim();
		}
		return returnstring;
	}

	private void setLoadMore(View view, int item) {
		// The runnables read view and item from fields, so both are stored before the thread
		// starts.
		this.view = view;
		this.item = item;
		Thread thread = new Thread(null, loadMoreListItems);
		thread.start();
		view.findViewById(R.id.loaditemss)
				.setVisibility(View.VISIBLE);
		((TextView) view.findViewById(R.id.loaditemss)).setText("Loading...");
	}
}
