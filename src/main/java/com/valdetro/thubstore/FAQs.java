/*
 * Shows a FAQ page. After refreshing the header's cart value, a background task fetches the FAQ
 * list as a JSON array. The description of its first element is rendered as HTML in the WebView,
 * with a plain fallback text when the array is empty.
 */
package com.valdetro.thubstore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;

import com.evsabex.httputil.HttpUtils;
import com.velvatix.views.UpdateHeader;
import com.bugsense.trace.BugSenseHandler;
import com.vellevia.util.VelleviaLog;

import org.json.JSONArray;
import org.json.JSONException;

public class FAQs extends Activity
{
	WebView showQueAns;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	super.onCreate(savedInstanceState);
	BugSenseHandler.initAndStartSession(getApplicationContext(),"YOUR_BUGSENSE_API_KEY");
	setContentView(R.layout.faqs);
	UpdateHeader.updateCartValue(FAQs.this, getWindow().getDecorView().getRootView());
	
	showQueAns = (WebView)findViewById(R.id.show_text_faqs);
	
	new GetFAQ().execute();
	}
	
	private void setFAQ(String data)
	{
		// The string is loaded as HTML in UTF-8, so markup in the description is rendered rather
		// than shown as text.
		showQueAns.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		BugSenseHandler.closeSession(this);
		System.gc();
	}
	
	public class GetFAQ extends AsyncTask<Void, Void, Void>
			{
					ProgressDialog progress = new ProgressDialog(FAQs.this);
					/**
					 * Starts as an empty array, so a reply that fails to parse leaves its length
					 * at 0 and onPostExecute shows the fallback text.
					 */
					JSONArray array = new JSONArray();
				@Override 
				public void onPreExecute() 
				{
					progress.setMessage(getString(R.string.getting_faq_));
					progress.setCanceledOnTouchOutside(false);
		
					progress.show();
				}
				
				@Override 
				public void onPostExecute(Void unused) 
				{
					
					if(array != null && array.length() > 0)
					{
						try
						{
							// Only the first element is used, and any later entries in the array
							// are ignored.
							setFAQ(HttpUtils.getValueFromJObj(array.getJSONObject(0), "description"));
						}
						catch (JSONException e)
						{
							VelleviaLog.addError(getApplicationContext(), e);
						}
					}
					else
					{
						setFAQ("No Data Available.");
					}
					// The dialog is dismissed only after the WebView has been given its content,
					// on both branches.
					progress.dismiss();
				}
				
				@Override 
				protected Void doInBackground(Void... params) 
				{
					 try 
					 {
						 String res = HttpUtils.doGet("http://shop.example/api/api_april_01_14.php?task=getFaqs");
						 array = new JSONArray(res);
					} 
					 catch (JSONException e) 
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
}
