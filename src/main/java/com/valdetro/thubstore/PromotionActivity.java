/*
 * Shows the active promotions. On create it refreshes the cart header and starts a background
 * task. The task fetches promotions with an HTTP GET and takes the first object of the returned
 * JSON array. It collects every value of that object into a new JSONArray and binds it to the list
 * through PromotionListAdapter. A null or empty reply, or one that fails to parse, shows a "no
 * data" toast and closes the screen.
 */
package com.valdetro.thubstore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.evsabex.adapter.PromotionListAdapter;
import com.evsabex.httputil.HttpUtils;
import com.velvatix.views.UpdateHeader;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionActivity extends Activity
{
	ListView lv;
	int page_no = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);

		lv = (ListView) findViewById(R.id.promolist);
		UpdateHeader.updateCartValue(PromotionActivity.this, getWindow()
				.getDecorView().getRootView());

		// The task starts only after lv is assigned, because onPostExecute sets the adapter on it.
		new Promo().execute();
	}

	class Promo extends AsyncTask<String, Void, String>
	{
		ProgressDialog pd;
		JSONArray promotions;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pd = new ProgressDialog(PromotionActivity.this);
			pd.setMessage("Loading..,");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			// Runs off the UI thread. The returned string goes to onPostExecute, which treats null
			// or "" as no data.
			return HttpUtils.doGet("http://www.shop.example/api/api_april_01_14.php"
					+ "?task=getActivePromotion&lang=TH");
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			pd.dismiss();
			try
			{
				if (result != null && !result.equals("") )
				{
					JSONArray jarr = new JSONArray(result);
					// Only the first element is read. For example, a reply of
					// [{"a":{...},"b":{...}}] gives a two-item list.
					JSONObject jbl = jarr.getJSONObject(0);

					// Each key of the first object holds one promotion
					Iterator<String> keys = jbl.keys();

					promotions = new JSONArray();

					while (keys.hasNext())
					{
						String currkey = keys.next();
						// getJSONObject throws if a value is not an object; the catch below then
						// shows the toast and finishes the activity.
						JSONObject j = jbl.getJSONObject(currkey);
						promotions.put(j);
					}

					PromotionListAdapter pla = new PromotionListAdapter(
							PromotionActivity.this, promotions);
					lv.setAdapter(pla);
				} else {
					Toast.makeText(PromotionActivity.this, "There is no data ", Toast.LENGTH_LONG).show();
					finish();
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
				Toast.makeText(PromotionActivity.this, "There is no data ", Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}
}
