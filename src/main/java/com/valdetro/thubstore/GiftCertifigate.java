/*
 * Collects a gift certificate order from a form, validates it and posts it to a shop API as a
 * placeOrder request, then stores the returned certificate in the shared cart list. On start,
 * ValidAmount fetches the allowed minimum and maximum amount into fields that the email submit
 * button checks against. Either submit button runs Gift, whose background step calls
 * addGiftToCart. addGiftToCart fills the static jb with the form values, calls getCartID to wrap
 * the cart products and jb into one order, and sends it. A reply carrying a certificate sets
 * output and finishes the activity, and Gift.onPostExecute then shows output or a fallback
 * message.
 */
package com.valdetro.thubstore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.evsabex.constants.Country;
import com.evsabex.constants.DataConstant;
import com.evsabex.httputil.HttpUtils;
import com.vellevia.util.Tost;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftCertifigate extends Activity{

	/**
	 * Holds the gift certificate fields; addGiftToCart fills it and getCartID reads it within the
	 * same request. Being static, its keys stay set across calls and across activity instances.
	 */
	public static JSONObject jb = new JSONObject();
	EditText to,from,amount,gift,message,email,post_phone,post_address,post_city,
	post_state,post_zip;
	/**
	 * Replaced by DataConstant.cart_list each time getCartID runs, so it points at the shared cart
	 * list itself.
	 */
	ArrayList<HashMap<String, JSONObject>> list =new ArrayList<HashMap<String,JSONObject>>();
	Spinner post_country;
	RelativeLayout postallayout,emaillayout;
	RadioButton sendvia_post,sendvia_email;
	/**
	 * output stays null until a reply yields a gift certificate; country holds the mapped value of
	 * the spinner choice; user_id is the stored login key or an empty string.
	 */
	String output,country="",user_id="";
	SharedPreferences login_perfs;
	/**
	 * Both stay 0 until ValidAmount parses the server's limits, so until then only an amount of 0
	 * passes the range check.
	 */
	int min_amount=0,max_amount=0;
	/**
	 * Reused across getCartID calls; each call overwrites its product and gift keys.
	 */
	JSONObject order=new JSONObject();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_certifigate);
		
		login_perfs = getSharedPreferences("login", MODE_PRIVATE);
		// An empty string when no login key has been saved; it is sent as user_id in the order.
		user_id = login_perfs.getString("login_key", "");
		
		// Starts fetching the amount limits while its progress dialog covers the form.
		new ValidAmount().execute();
		
		
		to = (EditText)findViewById(R.id.EditTo);
		from = (EditText)findViewById(R.id.EditFrom);
		amount = (EditText)findViewById(R.id.Editamount);
		gift = (EditText)findViewById(R.id.Editgift);
		message = (EditText)findViewById(R.id.EditMsg);
		email = (EditText)findViewById(R.id.edit);
		post_phone = (EditText)findViewById(R.id.Editphone);
		post_address = (EditText)findViewById(R.id.Editaddress);
		post_city = (EditText)findViewById(R.id.Editcity);
		post_state = (EditText)findViewById(R.id.stateedit);
		post_zip = (EditText)findViewById(R.id.EditZip);
		
		
		final Spinner con = (Spinner) findViewById(R.id.CountrySoinner);
        ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, Country.country);
        con.setAdapter(aa);

        con.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3)
            {
                // The spinner shows display names from Country.country; map_country turns the
                // chosen name into the value sent as the postal country.
                country = con.getSelectedItem().toString().trim();
                country = Country.map_country.get(country);
                Log.e("CONUTRY", country);
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
		
        postallayout = (RelativeLayout)findViewById(R.id.postalLayout);
		emaillayout = (RelativeLayout)findViewById(R.id.emaillayout);
		
		sendvia_post = (RadioButton)findViewById(R.id.Postal);
		sendvia_post.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The two radio buttons swap which of the postal and email layouts is visible;
				// addGiftToCart later reads sendvia_email to decide which fields go into the
				// payload.
				postallayout.setVisibility(View.VISIBLE);
				emaillayout.setVisibility(View.GONE);
				
			}
		});
		
		sendvia_email = (RadioButton)findViewById(R.id.email);
		sendvia_email.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				emaillayout.setVisibility(View.VISIBLE);
				postallayout.setVisibility(View.GONE);
				
			}
		});
		
		Button add_email_gift = (Button)findViewById(R.id.addtocart1);
		add_email_gift.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Empty text leaves amou at 0; otherwise the trimmed text is parsed as a whole
				// number, so a value like 75 is later sent as 75.00.
				int amou =0;
				if(!(amount.getText().toString().trim()).equalsIgnoreCase("")){
					amou =Integer.parseInt(amount.getText().toString().trim());
				
				}
				// Checks run in order and only the first failing one shows a toast: recipient,
				// amount present, amount within min_amount to max_amount, sender, email. For
				// example, with limits 50 and 1500, an amount of 40 stops at the range check.
				if(to.getText().toString().contentEquals("")){
					Tost.tost(GiftCertifigate.this, "Please enter the to address");
					
				}
				else if(amount.getText().toString().contentEquals("")){
					Tost.tost(GiftCertifigate.this, "Please enter the to amount");
				}
				else if((amou < min_amount) || (amou > max_amount)){
					Tost.tost(GiftCertifigate.this, "Please enter the gift amount 50 to 1500");	
				}
				else if(from.getText().toString().contentEquals("")){
					Tost.tost(GiftCertifigate.this, "Please enter the to from address");
				}
				else if(email.getText().toString().contentEquals("")){
					Tost.tost(GiftCertifigate.this, "Please enter your email ID");
				}
				else{
					new Gift().execute();	
				}
				
			}
		});
		
		Button add_postal_gift = (Button)findViewById(R.id.addtocart);
		add_postal_gift.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Only phone, address, city and state are required here before the same Gift task
				// runs; the email layout's checks are not repeated.
				if(post_phone.getText().toString().contentEquals("")){
					Tost.tost(GiftCertifigate.this, "Please enter the Phone Number");
				}
				else if(post_address.getText().toString().contentEquals("")){
					Tost.tost(GiftCertifigate.this, "Please enter the address");
				}
				else if(post_city.getText().toString().contentEquals("")){
					Tost.tost(GiftCertifigate.this, "Please enter the city");
				}
				else if(post_state.getText().toString().contentEquals("")){
					Tost.tost(GiftCertifigate.this, "Please enter the state");
				}
				else{
					new Gift().execute();
				}
				
			}
		});
		
	}
	
	// Builds the order payload: the cart's products plus the static gift certificate data
	private JSONArray getCartID() throws JSONException {
		// The result is a one-element array holding order. order has a product array built from
		// cart entries with a cart_value object and a gift array holding the static jb.
		JSONArray retArr = new JSONArray();
		JSONArray cardadd = new JSONArray();
		JSONArray card_gift = new JSONArray();
		JSONArray gift =  new JSONArray();
		list = DataConstant.cart_list;
		
		if (list != null && list.size() > 0) {
			for (int g = 0; g < list.size(); g++) {
				JSONObject jb = list.get(g).get("cart_value");
				if (jb!=null) {
					// each product gets its own entry and options
					JSONObject card = new JSONObject();
					JSONArray option_arr = new JSONArray();
					card.put("id", getValueFromJObj(jb, "product_id"));
					card.put("qty", getValueFromJObj(jb, "quantity_count"));
					// product_option is itself a JSON string that is parsed and wrapped in a
					// one-element array under product_options.
					JSONObject options = new JSONObject(getValueFromJObj(jb, "product_option"));
					card.put("product_options", option_arr.put(options));
					cardadd.put(card);
					
				}
				HashMap<String, JSONObject> map = list.get(g);
				// Cart entries added by addGiftToCart carry cart_value_gift instead of cart_value,
				// so they add nothing to the product array.
				if(map.containsKey("cart_value_gift")){
					gift.put(map.get("cart_value_gift"));
					if(gift.length()>0){
						gift.getJSONObject(0);
					}
					
				}
				
			}

		}
		
		order.put("product", cardadd);
		card_gift.put(GiftCertifigate.jb);
		order.put("gift", card_gift);
		
		retArr.put(order);
		Log.e("ARR",""+retArr);
		return retArr;
	}
	private String getValueFromJObj(JSONObject jb, String key)throws JSONException {
		// Returns the trimmed string value, or an empty string when the key is absent or JSON
		// null; for {"quantity_count":" 2 "} it returns "2".
		String returnstring = "";
		if (jb.isNull(key) == false) {
			returnstring = jb.getString(key).trim();
		}
		return returnstring;

	}
	private void addGiftToCart() throws UnsupportedEncodingException {
		try{
			// Free-text fields are percent-encoded as UTF-8 before going into the JSON, and the
			// whole form is encoded again by UrlEncodedFormEntity below; phone, zip, email and
			// country go in as typed or mapped.
			jb.put("recipient", URLEncoder.encode(to.getText().toString().trim(),"UTF-8"));
			jb.put("sender", URLEncoder.encode(from.getText().toString().trim(),"UTF-8"));
			// Whole-number text gets a fixed suffix, so 75 becomes 75.00.
			jb.put("amount", amount.getText().toString().trim()+".00");
			jb.put("message", URLEncoder.encode(message.getText().toString().trim(),"UTF-8"));
			// E marks email delivery; otherwise P is set and the postal address fields are added.
			if(sendvia_email.isChecked()){
				jb.put("send_via", "E");
			}
			else{
				jb.put("send_via", "P");
				jb.put("phone", post_phone.getText().toString().trim());
				jb.put("address", URLEncoder.encode(post_address.getText().toString().trim(),"UTF-8"));
				jb.put("city",URLEncoder.encode(post_city.getText().toString().trim(), "UTF-8"));
				jb.put("state", URLEncoder.encode(post_state.getText().toString().trim(),"UTF-8"));
				jb.put("country", country);
				jb.put("zipcode", post_zip.getText().toString().trim());
			}
			jb.put("email", email.getText().toString().trim());
			jb.put("template", "default.tpl");
			Log.e("GIFTJSON",""+jb);
			
			
			
		}catch (JSONException e) {
			e.printStackTrace();
		}

		HttpClient httpclient = new DefaultHttpClient();
		// the buyer's details go over TLS
		HttpPost httppost = new HttpPost("https://shop.example/api/api_april_01_14.php");

		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("task", "placeOrder"));
			nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
			
			
			// getCartID is called here, after jb is filled, so the gift certificate data in
			// cardData reflects the current form.
			nameValuePairs.add(new BasicNameValuePair("cardData", "" + getCartID()));
			nameValuePairs.add(new BasicNameValuePair("shipping_id", "1"));
			nameValuePairs.add(new BasicNameValuePair("payment_id", "12"));
			
			// send_via goes into the form only for email delivery; postal orders carry it just
			// inside cardData.
			if(sendvia_email.isChecked()){
				nameValuePairs.add(new BasicNameValuePair("send_via", "E"));
			}
			
			Log.e("NAMEVALUEPAIR", ""+nameValuePairs);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			InputStream is = httpclient.execute(httppost).getEntity().getContent();

			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
			StringBuilder sb = new StringBuilder();
			// The whole body is read line by line into one string before being parsed as JSON.
			String line = reader.readLine();
			sb.append(line + "\n");
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();

			String result = sb.toString();
			Log.e("result", "result--" + result);

			JSONObject json_data = new JSONObject(result);
			// gift_certificates is an object keyed by certificate; the loop keeps the value of the
			// last key it visits, and a missing key throws into the catch below, leaving output
			// null.
			JSONObject gift = json_data.getJSONObject("gift_certificates");
			if(!gift.equals("")){
				JSONObject jsonobj = null;
				for (Iterator<String> keys2 = gift.keys(); keys2.hasNext();) {
		               String key2 = keys2.next();
		               jsonobj = gift.getJSONObject(key2);

		           }
				HashMap<String, JSONObject> map = new HashMap<String, JSONObject>();
				map.put("cart_value_gift", jsonobj);
				// Adding to DataConstant.cart_list makes the new certificate part of the cart that
				// later getCartID calls read.
				DataConstant.cart_list.add(map);
				// shown by Gift.onPostExecute, on the UI thread
				output = "Successfully added the gift";
				finish();
				
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Shutting down the connection manager releases the client on both the success and
			// failure paths.
			httpclient.getConnectionManager().shutdown();
		}

	}

	/**
	 * Wraps addGiftToCart in a background thread with a progress dialog; its String result is
	 * unused, as feedback goes through the output field.
	 */
	class Gift extends AsyncTask<String, Void, String> {

		private ProgressDialog pDialoge;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialoge = new ProgressDialog(GiftCertifigate.this);
			pDialoge.setMessage("Loading ...");
			pDialoge.setCanceledOnTouchOutside(false);
			pDialoge.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Any exception here is only printed, so the toast in onPostExecute is the user's
				// only sign of failure.
				addGiftToCart();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			pDialoge.dismiss();
			// addGiftToCart sets output and finishes once the gift is in the cart; else the
			// form stays for another try
			Tost.tost(GiftCertifigate.this, output != null ? output
					: getString(R.string.unable_to_process_right_now_));

		}
	}
	
	/**
	 * Fetches the gift form limits once at start and stores them in min_amount and max_amount for
	 * the email button's range check.
	 */
	class ValidAmount extends AsyncTask<String, Void, String>{

		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd=new ProgressDialog(GiftCertifigate.this);
			pd.setMessage("Loading..");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			return HttpUtils.doGet("http://shop.example/api/api_april_01_14.php?task=giftFormFieldsValidation");
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// The reply must be a JSON object whose min_amount and max_amount parse as
				// integers; on any failure the limits keep their earlier values.
				JSONObject jb = new JSONObject(result);
				min_amount = Integer.parseInt(HttpUtils.getValueFromJObj(jb, "min_amount"));
				max_amount = Integer.parseInt(HttpUtils.getValueFromJObj(jb, "max_amount"));
				
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// Dismissing in finally clears the dialog even when the reply can't be parsed.
				pd.dismiss();
			}
		}
	}
}
