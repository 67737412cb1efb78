/*
 * Turns a JSONArray of category objects into list rows. getCount follows the array's length, and
 * getView inflates a fresh row for each position, sets its text from the "category" field and tags
 * the row with the object's JSON text so a click handler can rebuild the object. A row whose
 * object can't be read is logged and returned with no text or tag.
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
import com.vellevia.util.VelleviaLog;
import com.valdetro.thubstore.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A row per category with its name; the row's tag is the category's JSON text.
 */
public class CategoryListAdapter extends BaseAdapter {

	Activity act;
	JSONArray list;
	private static LayoutInflater inflater = null;

	public CategoryListAdapter(Activity _act, JSONArray list) {
		act = _act;
		inflater = (LayoutInflater) _act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
	}

	public int getCount() {
		return list.length();
	}

	/**
	 * Gives the position itself, not the JSON object; callers read the row's tag instead.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = inflater.inflate(R.layout.category_subcat_inflate, null);
		try {
			JSONObject jb = list.getJSONObject(position);
			((TextView) vi.findViewById(R.id.textView1)).setText(HttpUtils.getValueFromJObj(jb, "category"));
			vi.setTag(jb.toString());
		} catch (JSONException e) {
			VelleviaLog.addError(act, e);
		}
		return vi;
	}
}
