/*
 * Takes an order note between the cart and payment selection. It reads the cost, discount,
 * shipping and tax passed in, and posts the URL-encoded note in the shared MyCart.pairs map. It
 * then forwards the same four values to PaymentSelectActivity and closes. The forwarding happens
 * in onPostExecute whatever the post returned, so a failed save still moves on to payment.
 */
package com.valdetro.thubstore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evsabex.httputil.HttpUtils;
import com.bugsense.trace.BugSenseHandler;
import com.vellevia.util.VelleviaLog;

import java.net.URLEncoder;
import java.util.HashMap;

public class CommentActivity extends Activity
{
	/**
	 * These defaults apply when the caller's extras omit a key. If cost is missing, total stays
	 * null and is forwarded as null.
	 */
	String total = null;
	double shipping = 0; 
	double tax = 0;
	double discount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(getApplicationContext(),"YOUR_BUGSENSE_API_KEY");
		setContentView(R.layout.comment);
		// The starting intent must carry an extras bundle, because getExtras returns null when
		// there are none and containsKey is called on the result directly.
		Bundle incomming = getIntent().getExtras();
		if(incomming.containsKey("cost"))
		{
			total = incomming.getString("cost");
		}
		if(incomming.containsKey("discount"))
		{
			discount = incomming.getDouble("discount");
		}
		if(incomming.containsKey("shipping"))
		{
			shipping = incomming.getDouble("shipping");
		}
		if(incomming.containsKey("tax_subtotal"))
		{
			tax = incomming.getDouble("tax_subtotal");
		}
		Button save = (Button)findViewById(R.id.save);
		save.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				new SaveComment().execute();
			}
		});
		
	}
	
	  @Override
		protected void onDestroy()
		{
			super.onDestroy();
			BugSenseHandler.closeSession(this);
			System.gc();
		}
	  
	  
		public class SaveComment extends AsyncTask<Void, Void, Void>
			{
					ProgressDialog progress = new ProgressDialog(CommentActivity.this);
				@Override 
				public void onPreExecute() 
				{
					progress.setMessage(getString(R.string.saving_comment_));
					progress.setCanceledOnTouchOutside(false);
		
					progress.show();
				}
				
				@Override 
				public void onPostExecute(Void unused) 
				{
					progress.dismiss();
					// The keys match those read in onCreate, so the values pass through unchanged
					// to the next screen.
					Intent payment = new Intent(getApplicationContext(), PaymentSelectActivity.class);
					Bundle bb = new Bundle();
					bb.putString("cost", total);
					bb.putDouble("shipping", shipping);
					bb.putDouble("tax_subtotal", tax);
					bb.putDouble("discount", discount);
					payment.putExtras(bb);
					startActivity(payment);
					finish();
				}
				
				@Override 
				protected Void doInBackground(Void... params) 
				{
					 try 
					 {
						String comment = ((EditText)findViewById(R.id.comment_txt)).getText().toString().trim();
						
						HashMap<String, String> pairs = MyCart.pairs;
						// The note is encoded before it goes into the map. For example, a space
						// becomes + and an ampersand becomes %26.
						pairs.put("cnote", URLEncoder.encode(comment,"UTF-8"));
						 
			            String res = HttpUtils.doPost(pairs, "http://shop.example/api/api_april_01_14.php");
			            
			            Log.e("Result", "RES ==> "+res);
					} 
					 catch (Exception e) 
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
