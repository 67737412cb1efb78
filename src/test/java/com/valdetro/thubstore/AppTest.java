package com.valdetro.thubstore;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.AdapterView;

import com.evsabex.constants.DataConstant;
import com.valdetro.shopstub.ShopServer;

import java.util.function.Supplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Runs the app against the stub shop server, as the start command does. */
public abstract class AppTest {
	protected static ShopServer shop;

	@BeforeClass
	public static void startShop() throws Exception {
		shop = ShopServer.start();
	}

	/** A fresh start of the app: empty cart, no totals, the shop up. */
	@Before
	public void emptyCart() {
		shop.down = false;
		DataConstant.cart_list.clear();
		MyCart.total = null;
	}

	/** Starts the app as a person does: the splash, touched, opens the home screen; it fills the country list. */
	protected static HomeActivity startApp() {
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		return Robolectric.buildActivity(HomeActivity.class, waitFor(() -> shadowOf(splash).getNextStartedActivity())).setup().get();
	}

	/** Taps the row at position, as a person does. */
	protected static void click(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Logs user 1 in, as AdminLogin stores it. */
	protected static void logIn() {
		RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("login_key", "1").commit();
	}

	/** Lets the main looper run until what gives a value other than null or false. */
	protected static <T> T waitFor(Supplier<T> what) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = what.get();
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
