/*
 * Chartboost callbacks for AdActivity. Most callbacks only log. Every should* query returns true,
 * so requests and displays are always allowed, including in the first session. Dismissing an
 * interstitial finishes the activity, and a failed interstitial load hands over to Admob through
 * activity.showAdmobAd. Closing or clicking an interstitial only logs, so finish depends on the
 * dismiss callback.
 */
package com.qv.game.nds.activity;

import com.adkit.common.core.util.Logger;
import com.chartboost.sdk.ChartboostDelegate;

/**
 * Chartboost广告监听器
 */
final class ChartboostAdListener implements ChartboostDelegate {
	final AdActivity activity;

	ChartboostAdListener(AdActivity adActivity) {
		activity = adActivity;
	}

	@Override
	public final void didCacheInterstitial(String location) {
		Logger.log("Chartboost didCacheInterstitial " + location);
	}

	@Override
	public final void didCacheMoreApps() {
		Logger.log("Chartboost didCacheMoreApps ");
	}

	@Override
	public final void didClickInterstitial(String location) {
		Logger.log("Chartboost didClickInterstitial " + location);
	}

	@Override
	public final void didClickMoreApps() {
		Logger.log("Chartboost didClickMoreApps ");
	}

	@Override
	public final void didCloseInterstitial(String location) {
		Logger.log("Chartboost didCloseInterstitial " + location);
	}

	@Override
	public final void didCloseMoreApps() {
		Logger.log("Chartboost didCloseMoreApps ");
	}

	@Override
	public final void didDismissInterstitial(String location) {
		Logger.log("Chartboost didDismissInterstitial " + location);
		// This is the normal way out after a Chartboost ad, because AdActivity ignores Back.
		activity.finish();
	}

	@Override
	public final void didDismissMoreApps() {
		Logger.log("Chartboost didDismissMoreApps ");
	}

	@Override
	public final void didFailToLoadInterstitial(String location) {
		Logger.log("加载Chartboost广告失败 准备加载admob广告" + location);
		// Chartboost广告加载失败时展示Admob广告
		activity.showAdmobAd();
	}

	@Override
	public final void didFailToLoadMoreApps() {
		Logger.log("Chartboost didFailToLoadMoreApps ");
	}

	@Override
	public final void didFailToLoadUrl(String url) {
		Logger.log("Chartboost didFailToLoadUrl " + url);
	}

	@Override
	public final void didShowInterstitial(String location) {
		Logger.log("Chartboost didShowInterstitial " + location);
	}

	@Override
	public final void didShowMoreApps() {
		Logger.log("Chartboost didShowMoreApps ");
	}

	/**
	 * Returning false here would block the interstitial, and AdActivity would then have no
	 * callback that finishes it.
	 */
	@Override
	public final boolean shouldDisplayInterstitial(String location) {
		Logger.log("Chartboost shouldDisplayInterstitial " + location);
		return true;
	}

	@Override
	public final boolean shouldDisplayLoadingViewForMoreApps() {
		Logger.log("Chartboost shouldDisplayLoadingViewForMoreApps ");
		return true;
	}

	@Override
	public final boolean shouldDisplayMoreApps() {
		Logger.log("Chartboost shouldDisplayMoreApps ");
		return true;
	}

	@Override
	public final boolean shouldRequestInterstitial(String location) {
		Logger.log("Chartboost shouldRequestInterstitial " + location);
		return true;
	}

	@Override
	public final boolean shouldRequestInterstitialsInFirstSession() {
		Logger.log("Chartboost shouldRequestInterstitialsInFirstSession ");
		return true;
	}

	@Override
	public final boolean shouldRequestMoreApps() {
		Logger.log("Chartboost shouldRequestMoreApps ");
		return true;
	}
}
