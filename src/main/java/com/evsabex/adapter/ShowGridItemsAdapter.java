/*
 * Fills a product grid from a JSON array of products. Each cell shows the name, the price, a
 * thumbnail loaded through ImageLoader, and a badge image chosen from the "label" value. When
 * list_discount is non-empty, the list price is also shown, struck through. The cell is tagged
 * with its product JSONObject, and the name view with the product name. Any exception stops
 * filling the cell, and the cell is still returned.
 */
package com.evsabex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsabex.httputil.HttpUtils;
import com.evsabex.imageloader.ImageLoader;
import com.vellevia.util.VelleviaLog;
import com.valdetro.thubstore.R;

import java.util.Currency;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowGridItemsAdapter extends BaseAdapter {

	Activity act;
	JSONArray list;
	ImageLoader imageLoader;
	/**
	 * The inflater is static and is reassigned by each constructor.
	 */
	private static LayoutInflater inflater=null;
	String symbol = "";
	



public ShowGridItemsAdapter(Activity _act,JSONArray list) {
		act = _act;
		inflater=(LayoutInflater)_act.
		getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list=list;
		imageLoader=new ImageLoader(_act);
		// Currency.getInstance throws for a locale whose country is not supported; symbol then
		// stays "".
		try {
			// The currency symbol is worked out from the device locale, and an error here is only
			// logged.
			Locale locale = act.getResources().getConfiguration().locale;
			Currency currency = Currency.getInstance(locale);
			symbol = currency.getSymbol();
		} catch (Exception e) {
			VelleviaLog.addError(act, e);
		}
	
	}

	public int getCount() {
    return list.length();
}

public Object getItem(int position) {
    return position;
}

public long getItemId(int position) {
    return position;
}


public View getView(int position, View convertView, ViewGroup parent) {
	
	View vi = inflater.inflate(R.layout.browsing_items_inflate, null);
	    
	
	try{
	
	JSONObject jb=list.getJSONObject(position);
	
	TextView text=(TextView)vi.findViewById(R.id.name);
	text.setText(getValueFromJObj(jb, "product"));
	// Every product name is logged at error level.
	Log.e("NAme","PRoName -- >"+getValueFromJObj(jb, "product"));
	text.setTag(getValueFromJObj(jb, "product"));
	
	
	// A non-empty list_discount switches on the struck-through old price. Both branches set the
	// current price the same way.
	if(!HttpUtils.getValueFromJObj(jb, "list_discount").equals("")){
		
		vi.findViewById(R.id.old_price).setVisibility(View.VISIBLE);
		((TextView)vi.findViewById(R.id.old_price)).setText(priceConvert(HttpUtils.getValueFromJObj(jb, "list_price")));
		((TextView)vi.findViewById(R.id.old_price))
		.setPaintFlags(((TextView)vi.findViewById(R.id.old_price)).getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
		
		   text=(TextView)vi.findViewById(R.id.price);
		  	
		    text.setText(priceConvert(getValueFromJObj(jb, "price")));
	}
	else{
		text=(TextView)vi.findViewById(R.id.price);
    
    text.setText(priceConvert(getValueFromJObj(jb, "price")));
	}
    

	ImageView showImage=(ImageView)vi.findViewById(R.id.prod_image);
    
    
    
   // Spaces become %20. A missing main_pair or detailed object throws, so the badge and the cell
   // tag are skipped.
   String image_url="http://www.shop.example/"+getValueFromJObj(jb.getJSONObject("main_pair").getJSONObject("detailed"), "thumbnail_image_path").replaceAll(" ", "%20");
    showImage.setTag(image_url);
    imageLoader.DisplayImage(image_url, act, showImage);
    
    // The label is stored as the badge view's tag, and the comparisons below read it back from
    // that tag.
    final String tag=HttpUtils.getValueFromJObj(jb, "label");
   
    vi.findViewById(R.id.prod_tage).setTag(tag);
    
    
    
    // Matching trims the label and ignores case, so " SOLD-OUT " still picks the sold badge.
    if(vi.findViewById(R.id.prod_tage).getTag().toString().trim().equalsIgnoreCase("lables-new")){
    	
    	((ImageView)vi.findViewById(R.id.prod_tage)).setImageResource(R.drawable.neww);
    }
    else if(vi.findViewById(R.id.prod_tage).getTag().toString().trim().equalsIgnoreCase("sold-out")){
    	
    	((ImageView)vi.findViewById(R.id.prod_tage)).setImageResource(R.drawable.sold);
    	
    }
    else if(vi.findViewById(R.id.prod_tage).getTag().toString().trim().equalsIgnoreCase("lables-sale")){
    	
    	((ImageView)vi.findViewById(R.id.prod_tage)).setImageResource(R.drawable.sale);
    }
    else if(vi.findViewById(R.id.prod_tage).getTag().toString().trim().equalsIgnoreCase("lables-freeshipping")){
    	
    	((ImageView)vi.findViewById(R.id.prod_tage)).setImageResource(R.drawable.free);
    }
    
    
    else{
    	
    	// Any other label, including an empty one, hides the badge.
    	vi.findViewById(R.id.prod_tage).setVisibility(View.GONE);
    }
   
    
    
	 // The cell is tagged only when every step above succeeded.
	 vi.setTag(jb);
	}
	catch (JSONException e) {
		VelleviaLog.addError(act.getApplicationContext(), e);
	}catch (Exception e) {
		VelleviaLog.addError(act.getApplicationContext(), e);
	}
   return vi;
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
 * Truncates without rounding, and a price below 1 becomes "N/A". Examples: "99.999" gives "99.99",
 * "1250.5" stays "1250.5", "0.75" gives "N/A", and a price without a dot is returned as is.
 */
private String priceConvert(String price){

	if(price.contains(".")){
		String str[]=price.split("\\.");			
		if(str.length>=2){
		if(str[0].trim().equals("0")){
			return "N/A";
		}
		if(str[1].length()>1){
			str[1]=str[1].substring(0,2);
		}
		price=str[0]+"."+str[1];
		
		}
	}
	return price;
}





}
