/*
 * Shows product search results. The query comes from an ACTION_VIEW or ACTION_SEARCH intent. A
 * background task fetches matches by GET and shows them in a grid, or a no-items message when
 * nothing usable comes back. Tapping a cell opens FeatureDetailedActivity with that cell view's
 * tag as "val". The static shareTypes opens a dialog that shares the store's listing by email,
 * Facebook or Twitter.
 */
package com.valdetro.thubstore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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

public class SearchList extends Activity implements AdapterView.OnItemClickListener
{
	ShowGridItemsAdapter showitemsAdapter;
	GridView gridview;
	String catid;
	ShowListAdapter showListAdapter;

	boolean show_button = false;
	String search_keyword = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(getApplicationContext(),
				"YOUR_BUGSENSE_API_KEY");
		setContentView(R.layout.browsing_items_main);

		gridview = (GridView) findViewById(R.id.browsingg_items);
		gridview.setOnItemClickListener(this);

		UpdateHeader.updateCartValue(SearchList.this, getWindow().getDecorView().getRootView());

		Intent intent = getIntent();
		// Both actions read the query the same way. With any other action no search runs and the
		// title shows the initial empty keyword.
		if (Intent.ACTION_VIEW.equals(intent.getAction()))
		{
			search_keyword = intent.getStringExtra(SearchManager.QUERY);
			new GetSearchResult().execute();
		} else if (Intent.ACTION_SEARCH.equals(intent.getAction()))
		{
			search_keyword = intent.getStringExtra(SearchManager.QUERY);
			new GetSearchResult().execute();
		}

		((TextView) findViewById(R.id.title)).setText(search_keyword);

	}

	public class GetSearchResult extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog progress = new ProgressDialog(SearchList.this);
		/**
		 * Starts as an empty array, so a blank reply or a parse failure reaches setGridAdapterr
		 * with length 0 and shows the no-items message.
		 */
		JSONArray array = new JSONArray();

		@Override
		public void onPreExecute()
		{
			progress.setMessage(getString(R.string.searching_products_));
			progress.setCanceledOnTouchOutside(false);
			progress.show();
		}

		@Override
		public void onPostExecute(Void unused)
		{
			if (array != null)
			{
				setGridAdapterr(array);
			}
			progress.dismiss();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				String result = HttpUtils.doGet("http://www.shop.example/api/api_april_01_14.php"
						+ "?task=getProductSearch&lang=TH&q="
						+ Uri.encode(search_keyword));
				
				// Logs the URL with the keyword as typed, not the encoded form actually requested.
				Log.e("TAG", "searchurl-"+"http://www.shop.example/api/api_april_01_14.php"
						+ "?task=getProductSearch&lang=TH&q="
						+ search_keyword);
				
				
				// A null or whitespace-only reply keeps the empty array.
				if (result != null && !result.trim().equals(""))
				{
					 array = new JSONArray(result);
				}
			} catch (JSONException e)
			{
				VelleviaLog.addError(getApplicationContext(), e);
			}

			return null;
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}
	}

	public void setGridAdapterr(JSONArray list)
	{
		// A null or empty list shows the no_items view and leaves the grid's adapter unchanged.
		if (list != null && list.length() > 0)
		{
			showitemsAdapter = new ShowGridItemsAdapter(SearchList.this, list);
			gridview.setAdapter(showitemsAdapter);
		} else
		{
			findViewById(R.id.no_items).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.no_items)).setText(R.string.no_items);
		}
	}

	public static void shareTypes(final Activity act)
	{
		final CharSequence[] share_types =
		{ "Gmail", "Facebook", "Twitter" };
		AlertDialog.Builder alert = new AlertDialog.Builder(act);
		alert.setTitle("Select Type");
		// -1 means no item starts checked; a tap on any item acts at once and dismisses the
		// dialog.
		alert.setSingleChoiceItems(share_types, -1,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// == compares references. It matches here because the array and these
						// comparisons use the same string literals, which Java interns.
						if (share_types[which] == "Gmail")
						{
							dialog.dismiss();
							sendEmail();

						} else if (share_types[which] == "Facebook")
						{
							dialog.dismiss();
							shareFacebook();

						} else if (share_types[which] == "Twitter")
						{
							dialog.dismiss();
							shareTwitter();

						}
					}

					private void shareTwitter()
					{
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri
								.parse("https://twitter.com/intent/tweet?text=&url=https://play.google.com/store/apps/details?id=com.valdetro.thubstore&hl=en"));
						act.startActivity(i);

					}

					private void sendEmail()
					{
						try
						{
							Intent emailIntent = new Intent(Intent.ACTION_SEND);
							String[] recipients =
							{ "Enter email" };
							emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
							emailIntent.putExtra(Intent.EXTRA_SUBJECT,
									"Vellevia Store");
							emailIntent
									.putExtra(
											Intent.EXTRA_TEXT,
											"Vellevia Store Android Application\n\n"
													+ "https://play.google.com/store/apps/details?id=com.valdetro.thubstore&hl=en");
							// The message/rfc822 type asks for apps that handle email messages.
							emailIntent.setType("message/rfc822");
							act.startActivity(emailIntent);
						} catch (Exception e)
						{
							VelleviaLog.addError(act, e);
						}

					}

					private void shareFacebook()
					{
						try
						{
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri
									.parse("https://m.facebook.com/sharer.php?u=https://play.google.com/store/apps/details?id=com.valdetro.thubstore&hl=en&_rdr"));
							act.startActivity(i);
						} catch (Exception e)
						{
							VelleviaLog.addError(act, e);
						}
					}
				});
		alert.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id)
	{

		Intent gotoProduct = new Intent(getApplicationContext(),
				FeatureDetailedActivity.class);
		Bundle bund = new Bundle();
		// The tapped cell view's tag, converted to a string, is handed to the detail screen as
		// "val".
		bund.putString("val", v.getTag().toString());
		gotoProduct.putExtras(bund);
		startActivity(gotoProduct);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Closes the crash-report session opened in onCreate.
		BugSenseHandler.closeSession(this);
		System.gc();
	}

}
