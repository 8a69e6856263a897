// Stand-in for the adkit banner SDK, which can't be had here. There is no ad service, so the
// container stays empty.
package com.adkit.common.core.util;

import android.app.Activity;
import android.view.ViewGroup;

public class AdBanner {
	public static void init(Activity activity, ViewGroup container) {
		Logger.log("no banner ad service");
	}
}
