/*
 * Checks start-up: a touch on the splash (MainActivity) starts HomeActivity and finishes the
 * splash. HomeActivity, built from that intent, then fills its six tabs, three banners and six
 * pager pages.
 */
package com.valdetro.thubstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.Gallery;
import android.widget.TextView;

import com.astuetz.viewpagertabs.ViewPagerTabs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppRunner.class)
public class LaunchTest extends AppTest {

	@Test
	public void splashTouchedOpensHomeWithShopData() {
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A single ACTION_DOWN at 0,0 stands for a tap on the splash.
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Intent next = waitFor(() -> shadowOf(splash).getNextStartedActivity());
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		// Tabs are added only when the data arrives, so the lambda yields the strip only once it
		// holds 6 children.
		ViewPagerTabs tabs = waitFor(() -> {
			ViewPagerTabs strip = (ViewPagerTabs) home.findViewById(R.id.tabs);
			return strip.getChildCount() == 6 ? strip : null;
		});
		assertEquals("หมวดหมู่", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals(3, waitFor(() -> ((Gallery) home.findViewById(R.id.banner)).getAdapter()).getCount());
		assertEquals(6, ((ViewPager) home.findViewById(R.id.pager)).getAdapter().getCount());
	}
}
