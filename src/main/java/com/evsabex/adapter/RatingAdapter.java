/*
 * Displays review entries from a JSON array, one row each with a date, reviewer name, message and
 * star rating. The timestamp is formatted as MM/dd/yyyy, and rating_value is parsed as a float for
 * the RatingBar. Fields filled before an error stay on the row, and the finally block always tags
 * the row with its entry.
 */
package com.evsabex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evsabex.httputil.HttpUtils;
import com.valdetro.thubstore.R;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RatingAdapter extends BaseAdapter {

	Activity act;
	JSONArray jarray;
	private static LayoutInflater inflater=null;
	public RatingAdapter(Activity _act, JSONArray jarray) {

		this.jarray=jarray;
		act=_act;
		inflater=(LayoutInflater)act.
		getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return jarray.length();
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

		View vi = inflater.inflate(R.layout.rating, null);
		JSONObject jb = null;
		try {

			jb=jarray.getJSONObject(position);
			// A rating may be fractional; a non-numeric "timestamp" or "rating_value" leaves the
			// rest of the row unset.
			long Time=Long.parseLong(HttpUtils.getValueFromJObj(jb, "timestamp"));
			String dateString=getDate(Time);
			// The name and the message are URL-encoded here and decoded again just before they are
			// displayed.
			String urlencode_name=URLEncoder.encode(HttpUtils.getValueFromJObj(jb, "name"));
			String urlencode_msg=URLEncoder.encode(HttpUtils.getValueFromJObj(jb, "message"));

			((TextView)vi.findViewById(R.id.title)).setText(dateString);
			((TextView)vi.findViewById(R.id.nickname)).setText("Review by "+URLDecoder.decode(urlencode_name));
			((TextView)vi.findViewById(R.id.desc)).setText(URLDecoder.decode(urlencode_msg));
			((RatingBar)vi.findViewById(R.id.ratingBar)).setRating(Float.parseFloat(HttpUtils.getValueFromJObj(jb, "rating_value")));
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}
		finally{
			// This runs even when parsing failed. The tag is the row's entry, or null if
			// getJSONObject itself threw.
			vi.setTag(jb);
		}

		return vi;
	}



	// Timestamp is in seconds.
	private String getDate(long timeStamp){


		DateFormat sdf = null;
		Date netDate=null;
		try {
			sdf = new SimpleDateFormat("MM/dd/yyyy");
			// Multiplying by 1000 turns seconds into the milliseconds that Date expects, and
			// because timeStamp is a long the product does not overflow for realistic values.
			netDate = (new Date(timeStamp*1000));
		} catch (Exception e) {
			e.printStackTrace();

		}
		// The format uses the device's default time zone, so the same timestamp can show a
		// different day on different devices.
		return sdf.format(netDate);

	}




}
