/*
 * Runnable posted to the UI thread by AdReachabilityChecker that hides the launcher's web view.
 */
package com.qv.game.nds.activity;

import android.view.View;

/**
 * 隐藏广告视图任务
 */
final class HideAdViewTask implements Runnable {
	final AdReachabilityChecker checker;

	HideAdViewTask(AdReachabilityChecker checker) {
		this.checker = checker;
	}
	
	@Override
	public final void run() {
		this.checker.inject.webView.setVisibility(View.GONE);
	}
}
