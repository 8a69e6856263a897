// Stand-in for the adkit SDK's log helper, which can't be had here: writes to the Android log.
package com.adkit.common.core.util;

import android.util.Log;

public class Logger {
	public static void log(String message) {
		Log.i("adkit", message);
	}
}
