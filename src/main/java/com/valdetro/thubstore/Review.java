/*
 * Shows the reviews for one product. It reads pro_id from the launching intent, fetches reviews by
 * GET in a background task, and binds the returned JSON array to the list through RatingAdapter.
 * The write button opens WriteReview with the same pro_id.
 */
package com.valdetro.thubstore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.evsabex.adapter.RatingAdapter;
import com.evsabex.httputil.HttpUtils;
import com.vellevia.util.Tost;

import org.json.JSONArray;
import org.json.JSONException;

public class Review extends Activity
{
	String pro_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_review);

		Button write = (Button) findViewById(R.id.write);
		write.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent in = new Intent(Review.this, WriteReview.class);
				Bundle bund = new Bundle();
				// pro_id is read at click time, so it carries the value assigned later in
				// onCreate.
				bund.putString("pro_id", pro_id);
				in.putExtras(bund);
				startActivity(in);
			}
		});

		// The launching intent must carry extras. Without the "pro_id" key, pro_id stays "" and
		// the request asks for an empty product id.
		Bundle inc = getIntent().getExtras();
		if (inc.containsKey("pro_id"))
		{
			pro_id = inc.getString("pro_id");
		}

		new GettingReview().execute();
	}

	// Getting all the reviews
	class GettingReview extends AsyncTask<String, Void, String>
	{
		ProgressDialog pd;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pd = new ProgressDialog(Review.this);
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage("Loading...");
			pd.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			return HttpUtils.doGet("http://www.shop.example/api/api_april_01_14.php"
					+ "?task=getReviews&prod_id=" + pro_id);
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			try
			{
				// A reply that is not a JSON array raises JSONException, which shows the apology
				// toast instead of a list.
				JSONArray jarr = new JSONArray(result);
				RatingAdapter adapter = new RatingAdapter(Review.this, jarr);
				ListView list = (ListView) findViewById(R.id.list);
				list.setAdapter(adapter);
			} catch (JSONException e)
			{
				e.printStackTrace();
				Tost.tost(Review.this, "Technical issue.Sorry for the inconvenience");
			} finally
			{
				// Dismisses the dialog on both the success and the error path.
				pd.dismiss();
			}
		}

	}

}
