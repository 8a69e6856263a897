// Stand-in for AdMob's legacy SDK (com.google.ads), which can't be had here. There is no ad service:
// every load answers the listener that no ad is available.
package com.google.ads;

import android.app.Activity;

public class InterstitialAd implements Ad {
	private AdListener listener;

	public InterstitialAd(Activity activity, String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		if (listener != null) {
			listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
		}
	}

	/** Shows a loaded ad; none ever loads here. */
	public void show() {
	}
}
