/*
 * Supplies a gallery with one ImageView per entry of a JSON array. For each entry, getView reads
 * image_details.icon.image_path, puts the shop host in front of it, passes that URL to ImageLoader
 * for display and stores it as the view's tag. If the entry's own "url" value contains "http",
 * that value replaces the tag. A new ImageView is built on every call and convertView is ignored.
 */
package com.evsabex.adapter;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.evsabex.httputil.HttpUtils;
import com.evsabex.imageloader.ImageLoader;
import com.valdetro.thubstore.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerAdapter extends BaseAdapter {
    
	private Activity ctx;
	private ImageLoader imgload;
	JSONArray jarr;
    
    public BannerAdapter(Activity c, JSONArray jarr) {
        ctx = c;
        this.jarr=jarr;
        
        // The styled attributes are obtained and recycled at once, and no value is read from them.
        TypedArray ta = ctx.obtainStyledAttributes(R.styleable.Gallery1);
        ta.recycle();

        imgload=new ImageLoader(c);
    }

    public int getCount() {
    	return jarr.length();
    }
    public Object getItem(int position) {
    	return position;
    }
    public long getItemId(int position) {
    	return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView iv = new ImageView(ctx);
        
        try {
			
        
     JSONObject jb=jarr.getJSONObject(position);
     
     
     // An entry without image_details or icon gets a blank ImageView, and no layout params are set
     // on it here.
     if (!jb.isNull("image_details")){
     JSONObject j = jb.getJSONObject("image_details");
     if(!j.isNull("icon")){
    
    	 JSONObject j1=j.getJSONObject("icon");
    	String path= HttpUtils.getValueFromJObj(j1,"image_path");
         imgload.DisplayImage("http://www.shop.example/"+path, ctx, iv);
         iv.setTag("http://www.shop.example/"+path);
    iv.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));   
     }
     } 
     
        	String url=HttpUtils.getValueFromJObj(jb, "url");
        	if(url.contains("http"))
        	iv.setTag(url);
        	
		} catch (JSONException e) {
			
			// A JSONException, such as a position past the array's end, stops filling the view
			// early, and the partly set view is still returned.
			e.printStackTrace();
		}
        
        
        	  
        
       
        return iv;
    }
}
