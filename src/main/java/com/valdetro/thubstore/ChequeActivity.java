/*
 * Collects a cheque payment. When the signature, checking account and routing number fields are
 * all non-empty after trimming, a background task adds them to the shared MyCart.pairs map along
 * with the save-order and payment flags. It posts the map and reads the reply. The saved flag, set
 * on the worker thread, then decides in onPostExecute whether the cart list is cleared and the
 * screen closed, or a retry message is shown.
 */
package com.valdetro.thubstore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evsabex.constants.DataConstant;
import com.evsabex.httputil.HttpUtils;
import com.bugsense.trace.BugSenseHandler;
import com.vellevia.util.VelleviaLog;
import com.vellevia.util.Tost;

import java.util.HashMap;

import org.json.JSONObject;

public class ChequeActivity extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(getApplicationContext(),"YOUR_BUGSENSE_API_KEY");
		setContentView(R.layout.cheque);
		Button save = (Button)findViewById(R.id.save);
		save.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				String sign = ((EditText)findViewById(R.id.sign)).getText().toString().trim();
				String accno = ((EditText)findViewById(R.id.chk_acc_no)).getText().toString().trim();
				String routno = ((EditText)findViewById(R.id.bank_r_no)).getText().toString().trim();
				// Trimming first means a field holding only spaces counts as empty, so the task
				// starts only when all three fields contain text.
				if(!sign.equals("") && !accno.equals("") && !routno.equals(""))
				{
					new SaveOrder().execute();
				}
				else
				{
					Tost.tost(getApplicationContext(), getString(R.string.enter_all_the_details_));
				}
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
	
	public class SaveOrder extends AsyncTask<Void, Void, Void>
			{
					/**
					 * The dialog is created along with the task, using the activity as its
					 * context. Each click therefore builds a new SaveOrder, which fits the rule
					 * that an AsyncTask instance can run only once.
					 */
					ProgressDialog progress = new ProgressDialog(ChequeActivity.this);
					// true once the shop answers with the saved order
					boolean saved;
				@Override 
				public void onPreExecute() 
				{
					progress.setMessage(getString(R.string.processing_payment_));
					progress.setCanceledOnTouchOutside(false);
		
					progress.show();
				}
				
				@Override 
				public void onPostExecute(Void unused) 
				{
					progress.dismiss();
					// saved stays false if the post or the JSON parse threw, so any failure ends
					// in the retry message and leaves the cart list untouched.
					if (saved)
					{
						Tost.tost(getApplicationContext(), getString(R.string.transaction_done_));
						DataConstant.cart_list.clear();
						finish();
					}
					else
					{
						Tost.tost(getApplicationContext(), getString(R.string.unable_to_process_right_now_));
					}
				}
				
				@Override 
				protected Void doInBackground(Void... params) 
				{
					 try 
					 {
						String sign = ((EditText)findViewById(R.id.sign)).getText().toString().trim();
						String accno = ((EditText)findViewById(R.id.chk_acc_no)).getText().toString().trim();
						String routno = ((EditText)findViewById(R.id.bank_r_no)).getText().toString().trim();
						
						// pairs refers to the MyCart map itself, so these puts change the same map
						// the cart already holds rather than a separate one.
						HashMap<String, String> pairs = MyCart.pairs;
						pairs.put("saveOrder", "Y");
						pairs.put("payment_id", "3");
						pairs.put("customer_signature", sign);
						pairs.put("checking_account_number", accno);
						pairs.put("bank_routing_number", routno);

			            // the bank details go over TLS
			            String res = HttpUtils.doPost(pairs, "https://shop.example/api/api_april_01_14.php");
			            Log.e("Result", res);
			            // An order counts as saved only when the reply parses as a JSON object
			            // whose order_id is present and non-null. A missing key also reads as null
			            // here.
			            saved = !new JSONObject(res).isNull("order_id");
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
