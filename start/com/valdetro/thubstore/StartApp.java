/*
 * Runs the app for a person to watch. main runs this class's one test through JUnitCore and exits
 * with 0 on success or 1 on failure. start brings up ShopServer and shows the splash, then polls
 * for the hand-over intent and builds HomeActivity from it. It then waits for the first pager
 * page's category list to fill and prints the title, the tab titles, the banner count and each
 * category name.
 */
package com.valdetro.thubstore;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.viewpagertabs.ViewPagerTabs;
import com.valdetro.shopstub.ShopServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * Starts the app: the stub shop server, then MainActivity in Robolectric (standing for Android);
 * the splash hands over to HomeActivity, and what the home screen shows is printed.
 */
@RunWith(AppRunner.class)
public class StartApp {

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		ShopServer.start();
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("Splash shown; waiting for the hand-over...");
		Intent next = null;
		// Polls up to 400 times at 20 ms, about 8 s. At round 50, about 1 s in, it touches the
		// splash in case the splash has not handed over on its own.
		for (int i = 0; i < 400 && next == null; i++) {
			Thread.sleep(20);
			if (i == 50)
				splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			next = shadowOf(splash).getNextStartedActivity();
		}
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		ViewPagerTabs tabs = (ViewPagerTabs) home.findViewById(R.id.tabs);
		ListView categories = null;
		// Polls up to 1000 times, about 20 s. Idling the main looper runs tasks posted to the main
		// thread, so the views can fill. HomeActivity.viewarray[0] holds the first page's view
		// once that view exists.
		for (int i = 0; i < 1000 && (categories == null || categories.getCount() == 0); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			if (HomeActivity.viewarray[0] != null)
				categories = (ListView) HomeActivity.viewarray[0].findViewById(R.id.listv);
		}
		System.out.println("HomeActivity: " + home.getTitle());
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < tabs.getChildCount(); i++)
			titles.append(i == 0 ? "" : " | ").append(((TextView) tabs.getChildAt(i)).getText());
		System.out.println("Tabs: " + titles);
		System.out.println("Banners: " + ((Gallery) home.findViewById(R.id.banner)).getAdapter().getCount());
		for (int i = 0; i < categories.getCount(); i++)
			System.out.println("Category: " + ((TextView) categories.getAdapter().getView(i, null, categories).findViewById(R.id.textView1)).getText());
	}
}
