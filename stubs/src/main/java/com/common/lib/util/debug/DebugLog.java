// Stand-in for the common debug log helper, which can't be had here: writes to the Android log.
package com.common.lib.util.debug;

import android.util.Log;

public class DebugLog {
	public static void console(String message) {
		Log.d("DebugLog", message);
	}
}
