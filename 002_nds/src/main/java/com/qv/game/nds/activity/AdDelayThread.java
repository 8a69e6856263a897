/*
 * Waits 3000 ms on its own thread, then has the current CoreService show a full-screen ad if one
 * exists; an interrupt is printed and only shortens the wait.
 */
package com.qv.game.nds.activity;

import com.qv.game.nds.service.CoreService;

/**
 * 延迟显示广告线程
 */
final class AdDelayThread extends Thread {
	final DraSticEmuActivityInject inject;

	AdDelayThread(DraSticEmuActivityInject inject) {
		this.inject = inject;
	}

	@Override
	public final void run() {
		try {
			sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		CoreService coreService = CoreService.getInstance();
		if(null != coreService) {
			coreService.showFullScreenAd();
		}
	}
}
