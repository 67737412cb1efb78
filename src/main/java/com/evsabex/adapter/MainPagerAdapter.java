/*
 * Feeds a ViewPager with pages whose titles come from a list of maps and whose content is built
 * from one shared JSONObject. instantiateItem picks a layout by position, lets MainPage fill it
 * from jobj and adds it to the pager. It also records the page in HomeActivity.viewarray when the
 * index fits, and destroyItem removes the page again. The page count is the list size, so the list
 * decides how many pages exist.
 */
package com.evsabex.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.astuetz.viewpagertabs.ViewPagerTabProvider;
import com.velvatix.views.MainPage;
import com.valdetro.thubstore.HomeActivity;
import com.valdetro.thubstore.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MainPagerAdapter extends PagerAdapter implements ViewPagerTabProvider {
	
	 ArrayList<HashMap<String, String>> list;
    Activity act;
	/**
	 * The inflater is static, so each new adapter replaces the one shared with any other instance.
	 */
	private static LayoutInflater inflater=null;
	JSONObject jobj;
	public MainPagerAdapter(Activity act,ArrayList<HashMap<String, String>> list,JSONObject jobj) { 

		this.act = act;
		this.list = list;
		this.jobj=jobj;
		inflater = (LayoutInflater)act. 
		getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}	



	/**
	 * Returns "" for an out-of-range position or for a map without a "title" key.
	 */
	public String getTitle(int position) {
		String title="";
		int size = list.size();
		if (position >=0 && position < size){

			HashMap<String, String> tab = list.get(position);

			if(tab.containsKey("title"))
				title=tab.get("title");
			else
				title="";

		}else{
			title="";
		}
		return  title;
	}

	

	public int getCount() {
		
		return list.size();
	}

	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public void destroyItem(View container, int position, Object view) {
		((ViewPager) container).removeView((View) view);
	}

	public Object instantiateItem(View container, int position) {
		View vi; 

		// Position 0 uses the list layout, position 1 uses the featured-deal page, and every later
		// position uses the browsing layout.
		if(position==1){
			vi = inflater.inflate(R.layout.feature_deal_detail_page, null);

		}
		else if(position==0){
			vi = inflater.inflate(R.layout.onlylist, null);

		}
		else{
			 vi = inflater.inflate(R.layout.browsing_items, null);
		}
		new MainPage().setView(jobj, position, vi);
		((ViewPager) container).addView(vi, 0);
		// Pages beyond the length of viewarray are shown but not recorded.
		if(position<HomeActivity.viewarray.length)
		HomeActivity.viewarray[position]=vi;
		return vi;

	}
}
