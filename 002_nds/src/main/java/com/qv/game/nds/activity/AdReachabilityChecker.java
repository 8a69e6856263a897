package com.qv.game.nds.activity;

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
		if(status != 200) {
			inject.runOnUiThread(new HideAdViewTask(this));
		}
	}
}
