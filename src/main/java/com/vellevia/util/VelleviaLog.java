/*
 * Wraps Android logging behind AppLocalStorage's logging switch. Info, warning and error messages
 * all go to `Log.e`, tagged with the context's simple class name, and errors are also sent to
 * BugSense. Any exception raised while logging is printed, not thrown.
 */
package com.vellevia.util;

import android.content.Context;
import android.util.Log;

import com.bugsense.trace.BugSenseHandler;
import com.zaldaro.app.AppLocalStorage;

public class VelleviaLog {

	public static void addInfo(Context con, String msg) {
		try {
			if (AppLocalStorage.getLoggingStatus()) {
				Log.e(con.getClass().getSimpleName(), msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void addError(Context con, Exception msg) {
		try {
			if (AppLocalStorage.getLoggingStatus()) {
				Log.e(con.getClass().getSimpleName(), msg.toString());
				BugSenseHandler.sendException(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void addWarning(Context con, String msg) {
		try {
			if (AppLocalStorage.getLoggingStatus()) {
				Log.e(con.getClass().getSimpleName(), msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
