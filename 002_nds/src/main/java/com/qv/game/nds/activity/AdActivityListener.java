/*
 * Admob callbacks for AdActivity. The ad is shown as soon as it is received, and the activity
 * finishes when the ad is closed or fails to load.
 */
package com.qv.game.nds.activity;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest.ErrorCode;

/**
 * Admob广告监听器
 */
final class AdActivityListener implements AdListener {
	final AdActivity activity;

	AdActivityListener(AdActivity adActivity) {
		activity = adActivity;
	}

	@Override
	public final void onDismissScreen(Ad ad) {
		activity.finish();
	}

	@Override
	public final void onFailedToReceiveAd(Ad ad, ErrorCode error) {
		activity.finish();
	}

	@Override
	public final void onLeaveApplication(Ad ad) {
	}

	@Override
	public final void onPresentScreen(Ad ad) {
	}

	@Override
	public final void onReceiveAd(Ad ad) {
		// 展示广告
		activity.interstitialAd.show();
	}
}
