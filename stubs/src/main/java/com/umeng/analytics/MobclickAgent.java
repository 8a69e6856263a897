// Stand-in for Umeng's analytics SDK, which can't be had here: records nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	/** The activity paused. */
	public static void onPause(Context context) {
	}

	/** The activity resumed. */
	public static void onResume(Context context) {
	}
}
