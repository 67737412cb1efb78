/*
 * Lists promotions from a JSON array. Each row shows the trimmed "name" and the
 * "detailed_description" rendered from HTML into styled text, and carries the entry's JSONObject
 * as its tag. The row count follows the array's length, and a missing or null key reads as "".
 */
package com.evsabex.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsabex.imageloader.ImageLoader;
import com.vellevia.util.VelleviaLog;
import com.valdetro.thubstore.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionListAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this with the array passed in, so the empty default is used only
	 * until then.
	 */
	JSONArray list=new JSONArray();
	ImageLoader imageLoader;
	Activity act;
	private static LayoutInflater inflater=null;

	public PromotionListAdapter(Activity _act,JSONArray _list) {
		act = _act;
		inflater=(LayoutInflater)act.
		getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		list=_list;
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

		View vi = inflater.inflate(R.layout.promotion_list_inflate, null);
		try {
			JSONObject jb=list.getJSONObject(position);

			String str=getValueFromJObj(jb, "name");

			TextView text=(TextView)vi.findViewById(R.id.prod_name);
			text.setText(str);

			str=getValueFromJObj(jb, "detailed_description");

			// Html.fromHtml turns markup such as <b> into text spans, so the TextView shows
			// formatting rather than raw tags.
			Spanned desc=Html.fromHtml(str);
			// Every rendered description is logged at error level.
			Log.e("dsc","desc>>"+desc);
			text=(TextView)vi.findViewById(R.id.desc);
			text.setText(desc);

			// Marking the row not clickable and then tagging it with its entry happens only when
			// every step above succeeded.
			vi.setClickable(false);

			vi.setTag(jb);
		} catch (JSONException e) {
			VelleviaLog.addError(act, e);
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

}
