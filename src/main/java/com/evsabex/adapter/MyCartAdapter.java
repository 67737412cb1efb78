/*
 * Renders the cart held in DataConstant.cart_list, one row per entry, as either a product row or a
 * gift certificate row. On every call getView turns the shared list into its string form, parses
 * that into a JSONArray and reads the entry at the position. A "cart_value" entry gives a product
 * row with price, image, name and plus/minus quantity buttons, and a "cart_value_gift" entry gives
 * sender, recipient and amount. The buttons write the changed quantity back into cart_list at the
 * same index and switch the total panels on MyCart.view. The row count comes from the passed
 * array, not from cart_list.
 */
package com.evsabex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsabex.constants.DataConstant;
import com.evsabex.httputil.HttpUtils;
import com.evsabex.imageloader.ImageLoader;
import com.vellevia.util.VelleviaLog;
import com.valdetro.thubstore.MyCart;
import com.valdetro.thubstore.R;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCartAdapter extends BaseAdapter{

	Activity myCart;

	/**
	 * The constructor replaces this with a reference to the shared cart_list, not a copy, so edits
	 * made here and edits made elsewhere see each other.
	 */
	ArrayList<HashMap<String, JSONObject>> list=new ArrayList<HashMap<String, JSONObject>>();
	ImageLoader imageLoader;
	private static LayoutInflater inflater=null;
	String symbol;
	/**
	 * Only the length of this array is used, as the row count.
	 */
	JSONArray jarray;


	public MyCartAdapter(Activity _myCart, JSONArray jarray) {
		myCart = _myCart;
		list=DataConstant.cart_list;
		inflater=(LayoutInflater)myCart.
		getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader=new ImageLoader(myCart);
		this.jarray=jarray;

		// Currency.getInstance throws if the locale's country is not a supported one; symbol
		// then stays null.
		try {
			Locale locale = myCart.getResources().getConfiguration().locale;
			Currency currency = Currency.getInstance(locale);
			symbol = currency.getSymbol();
		} catch (Exception e) {
			VelleviaLog.addError(myCart, e);
		}



	}

	public int getCount() {
		return jarray.length();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}


	public View getView(final int position, View convertView, ViewGroup parent) {

		View vi=null;
		JSONArray jar = null;
		JSONObject row=null;
		try {
			// If the string form of the list fails to parse, jar and row stay null and no row view
			// is built.
			jar =new JSONArray(list.toString());
			row=jar.getJSONObject(position);
		} catch (JSONException e1) {

			e1.printStackTrace();
		}



		// An entry that has neither "cart_value" nor "cart_value_gift" leaves vi null.
		if(row!=null){
			if(!row.isNull("cart_value")){
				vi = inflater.inflate(R.layout.my_cart_inflate, null);
				try {

					// The product is parsed again from its string value, so json is a separate
					// object. The click handlers must therefore write it back into cart_list for a
					// change to last.
					final JSONObject json=new JSONObject(HttpUtils.getValueFromJObj(row, "cart_value")); 

					TextView text=(TextView)vi.findViewById(R.id.textView1);

					// The price text is the truncated price followed by the "only" string
					// resource, with no currency symbol.
					text.setText(priceConvert(getValueFromJObj(json, "price"))+myCart.getString(R.string.only));
					text.setSelected(true);

					ImageView showImage=(ImageView)vi.findViewById(R.id.imageView1);


					// Spaces in the path become %20. A missing main_pair or detailed object throws
					// here, which skips the rest of the row, including the button handlers.
					String image_url="http://www.shop.example/"+getValueFromJObj(json.getJSONObject("main_pair").getJSONObject("detailed"), "thumbnail_image_path").replaceAll(" ", "%20");
					showImage.setTag(image_url);
					imageLoader.DisplayImage(image_url, myCart, showImage);

					final TextView product_name_=(TextView)vi.findViewById(R.id.prod_name);
					product_name_.setText(getValueFromJObj(json, "product"));
					product_name_.setTag(getValueFromJObj(json, "product"));
					product_name_.setSelected(true);

					final TextView quantity=(TextView)vi.findViewById(R.id.editText1);
					// The starting count is set as both tag and text. Later clicks change only the
					// text, so the tag keeps the starting value.
					quantity.setTag(getValueFromJObj(json, "quantity_count"));
					quantity.setText(""+quantity.getTag().toString());

					ImageView iv=(ImageView)vi.findViewById(R.id.inc);

					iv.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								// The current count is read from the displayed text; text that is
								// not a number throws, the error is logged and nothing changes.
								// Example: "2" becomes "3" in both the view and json.
								int temp=Integer.parseInt(quantity.getText().toString().trim());
								temp++;
								quantity.setText(""+temp);
								json.put("quantity_count", ""+temp);
								HashMap<String, JSONObject> prod_map=new HashMap<String, JSONObject>();

								prod_map.put("cart_value", json);
								// Removing and then adding at the same index replaces the entry
								// without shifting the others. The position is the one captured
								// when the row was built.
								DataConstant.cart_list.remove(position);
								DataConstant.cart_list.add(position, prod_map);
								// Any quantity change hides the shipping-total panel and shows the
								// update-total panel.
								MyCart.view.findViewById(R.id.shiping_tot).setVisibility(View.GONE);
								MyCart.view.findViewById(R.id.update_tot).setVisibility(View.VISIBLE);
							} catch (Exception e) {
								VelleviaLog.addError(myCart, e);
							}

						}
					});

					ImageView dec=(ImageView)vi.findViewById(R.id.dec);
					dec.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								// The count never goes below 1, because a click at "1" does
								// nothing. Example: "3" becomes "2".
								if(!quantity.getText().toString().trim().equals("1")){
									int temp=Integer.parseInt(quantity.getText().toString().trim());
									temp--;
									quantity.setText(""+temp);
									json.put("quantity_count", ""+temp);
									HashMap<String, JSONObject> prod_map=new HashMap<String, JSONObject>();

									prod_map.put("cart_value", json);
									DataConstant.cart_list.remove(position);
									DataConstant.cart_list.add(position, prod_map);
									MyCart.view.findViewById(R.id.shiping_tot).setVisibility(View.GONE);
									MyCart.view.findViewById(R.id.update_tot).setVisibility(View.VISIBLE);
								}

							} catch (Exception e) {
								VelleviaLog.addError(myCart, e);
							}

						}
					});



				} catch (JSONException e) {
					VelleviaLog.addError(myCart.getApplicationContext(), e);
				}catch (Exception e) {
					VelleviaLog.addError(myCart.getApplicationContext(), e);
				}

			}
			// The gift check also runs after a product row. An entry with both keys ends up as the
			// gift row, because the newly inflated view replaces vi.
			if(jar!=null){
				try {
					JSONObject jsobj =jar.getJSONObject(position);
					JSONObject json;
					if(!jsobj.isNull("cart_value_gift")){
						json=new JSONObject(HttpUtils.getValueFromJObj(jsobj, "cart_value_gift")); 
						vi = inflater.inflate(R.layout.gift_certificate_inflate, null);
						try {
							String send=HttpUtils.getValueFromJObj(json, "sender");
							String recepient=HttpUtils.getValueFromJObj(json, "recipient");
							String amount=HttpUtils.getValueFromJObj(json, "amount");
							TextView text=(TextView)vi.findViewById(R.id.prod_name);
							// The labels are fixed English text, and the amount gets a literal
							// "THB" suffix.
							text.setText("Sender      "+send);

							text=(TextView)vi.findViewById(R.id.textView2);
							text.setText("Receipent   "+recepient);

							text=(TextView)vi.findViewById(R.id.textView1);
							text.setText("Amount      "+amount+"THB");
						} catch (JSONException e) {

							e.printStackTrace();
						}

					}


				} catch (Exception e) {
				}
			}
		}
		return vi;
	}


	/**
	 * Scans the whole cart and returns the last product whose product_id equals id, or an empty
	 * JSONObject when none matches.
	 */
	private JSONObject getProduct(String id) throws JSONException{
		JSONObject jb=new JSONObject();

		for (HashMap<String, JSONObject> hashMap : DataConstant.cart_list) {
			JSONObject dup=		hashMap.get("cart_value");
			if(HttpUtils.getValueFromJObj(dup, "product_id").equals(id)){
				jb=dup;
			}
		}
		return jb;
	}

	/**
	 * Returns the trimmed string, or "" when the key is missing or its value is null.
	 */
	private String getValueFromJObj( JSONObject jb,String key) throws JSONException{
		String returnstring="";

		if(!jb.isNull(key)){
			returnstring=jb.getString(key).trim();
		}

		return returnstring;

	}


	/**
	 * Cuts the fraction to at most two digits and returns "N/A" when the integer part is 0.
	 * Examples: "12.3456" gives "12.34", "0.50" gives "N/A", and "15" is returned unchanged. "5."
	 * splits into one piece, so it is also returned unchanged.
	 */
	private String priceConvert(String price){

		if(price.contains(".")){
			String str[]=price.split("\\.");			
			if(str.length>=2){

				if(str[0].trim().equals("0")){

					return "N/A";
				}
				else{
					if(str[1].length()>1){
						str[1]=str[1].substring(0,2);
					}
					price=str[0]+"."+str[1];
				}
			}

		}
		return price;
	}

}
