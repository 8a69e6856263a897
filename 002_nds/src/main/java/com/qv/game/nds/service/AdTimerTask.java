/*
 * Timer task whose every run logs a message and asks the owning CoreService to show the
 * full-screen ad.
 */
package com.qv.game.nds.service;

import static com.common.lib.util.debug.DebugLog.console;

import java.util.TimerTask;

final class AdTimerTask extends TimerTask {

	AdTimerTask(CoreService instance) {
		this.instance = instance;
	}

	@Override
	public final void run() {
		console("时间到，准备全屏广告");
		instance.showFullScreenAd();
	}

	// 服务实例
	private final CoreService instance;
}
