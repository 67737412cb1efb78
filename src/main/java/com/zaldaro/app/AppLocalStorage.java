/*
 * Application subclass that holds process-wide static values: a fixed logging flag read by
 * VelleviaLog, API address parts, the screen to open after login, and a screen width and height
 * that read 0 until set.
 */
package com.zaldaro.app;

import android.app.Application;
import android.os.Bundle;

public class AppLocalStorage extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

	}

	private static final boolean log_enable = true;
	public static final String BASE_URL = "http://www.alpha-shop.example/";
	public static final String API_NAME = "api_oct30.php";
	public static final String API_PATH = "api/";
	public static final String SITE_PATH = "";

	/**
	 * AdminLogin reads these after a successful login, opening the class with the bundle as
	 * extras; nothing shown clears them afterwards.
	 */
	public static Bundle navigate_class_bundle;
	public static Class navigate_class_name;

	public static boolean getLoggingStatus() {
		return log_enable;
	}

	private static int width;

	public static void setWidth(int width) {
		AppLocalStorage.width = width;
	}

	public static int getWidth() {
		return width;
	}

	private static int height;

	public static void setHeight(int height) {
		AppLocalStorage.height = height;
	}

	public static int getHeight() {
		return height;
	}

}
