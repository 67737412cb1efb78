package com.vellevia.util;

import android.content.Context;
import android.widget.Toast;

public class Tost {

	/* COMMON PROCEDURES */
		
	
	public static void tost(Context con, String str) {
		int time_length = 1;
		int str_len = str.length();
		
		try {
			if (str_len > 7)
				time_length = str_len / 7;
			// Time duration modified based on string length - more the string
			// length more the time duration is

			Toast.makeText(con, str, time_length > 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			VelleviaLog.addError(con, e);
		}
	}
}
