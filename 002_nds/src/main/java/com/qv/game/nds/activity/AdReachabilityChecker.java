/*
 * Runs on a background thread and sends a HEAD request to the ad page URL. For any status other
 * than 200, including the -1 that getHttpStatus returns on an I/O error, it posts HideAdViewTask
 * to the UI thread.
 */
package com.qv.game.nds.activity;

import org.apache.http.HttpStatus;

/**
 * 广告地址可达性检查线程
 */
final class AdReachabilityChecker extends Thread {
	final DraSticEmuActivityInject inject;
	private final String url;

	AdReachabilityChecker(DraSticEmuActivityInject inject, String url) {
		this.inject = inject;
		this.url = url;
	}
	
	@Override
	public final void run() {
		// 获取地址状态，不等于200表示不可达
		int status = DraSticEmuActivityInject.getHttpStatus(url);
		if(status != HttpStatus.SC_OK) {
			// View changes must happen on the UI thread, so hiding is posted there instead of done
			// here.
			inject.runOnUiThread(new HideAdViewTask(this));
		}
	}
}
