/*
 * Shows one news item, passed as a JSON string under the "des" extra. Its description is loaded
 * into a WebView with white body text. Short or empty descriptions switch to a text view saying no
 * news is available, and a button opens FAQs.
 */
package com.valdetro.thubstore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.evsabex.httputil.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetails extends Activity {
	WebView news_webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_datails);
		findViewById(R.id.goFaqs).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(NewsDetails.this, FAQs.class));
			}
		});
		news_webview = (WebView) findViewById(R.id.show_text);
		news_webview.setBackgroundColor(getResources().getColor(R.color.entire_bg_color));
		Bundle incoming = getIntent().getExtras();
		// Without a "des" extra, only the empty WebView and the FAQs button remain.
		if (incoming.containsKey("des")) {
			JSONObject jb;
			try {
				jb = new JSONObject(incoming.getString("des"));
				if (jb != null) {
					String data = HttpUtils.getValueFromJObj(jb, "description");
					// Descriptions of three characters or fewer count as no news: "" or "abc"
					// switch to the text view.
					if (data.length() > 3) {
						// The description is wrapped in minimal HTML with white body text. The
						// WebView background is then made transparent so the layout's color shows
						// behind it.
						String text_color_in_web = "<html><head><style type=\"text/css\">body{color: #fff;}</style></head><body>" + data + "</body></html>";
						news_webview.loadDataWithBaseURL(null, text_color_in_web, "text/html", "UTF-8", null);
						news_webview.setBackgroundColor(Color.TRANSPARENT);
					} else {
						news_webview.setVisibility(View.GONE);
						findViewById(R.id.show_textview).setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.show_textview)).setText("No NEWS Available");
					}
				}
				else 
					Toast.makeText(this, "No news Avilable " , Toast.LENGTH_LONG).show();
			
			} catch (JSONException e) {
				// A "des" value that is not a JSON object is only printed, and the WebView stays
				// as set up.
				e.printStackTrace();
			}

		}

	}
}
