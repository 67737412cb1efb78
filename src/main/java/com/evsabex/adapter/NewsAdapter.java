/*
 * Shows a JSON array of news items as a list, one inflated row per entry, with the entry's "news"
 * value as the row text. Each row is tagged with its entry's JSONObject, so a click handler can
 * read the whole item back from the view. The row count follows the array's length.
 */
package com.evsabex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsabex.httputil.HttpUtils;
import com.evsabex.imageloader.ImageLoader;
import com.vellevia.util.VelleviaLog;
import com.valdetro.thubstore.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsAdapter extends BaseAdapter{

	Activity act;
	JSONArray list;
	ImageLoader imageLoader;
	private static LayoutInflater inflater=null;


	public NewsAdapter(Activity _act,JSONArray list) {
		act = _act;
		inflater=(LayoutInflater)_act.
		getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list=list;
		imageLoader=new ImageLoader(_act);

	}

	@Override
	public int getCount() {
		return list.length();
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call. If an error occurs, the row is still returned,
		// but it may have no text and no tag.
		View vi = inflater.inflate(R.layout.neww_lis_item, null);
		JSONObject jb = null;
		try {

			jb=list.getJSONObject(position);

			TextView text=(TextView)vi.findViewById(R.id.news_list);
			text.setText(HttpUtils.getValueFromJObj(jb, "news"));
			// The tag is set only after the text has been filled without an exception.
			vi.setTag(jb);


		} catch (JSONException e) {
			VelleviaLog.addError(act.getApplicationContext(), e);
		}catch (Exception e) {
			VelleviaLog.addError(act.getApplicationContext(), e);
		}

		return vi;

	}



}
