/*
 * Android service that launches AdActivity as a full-screen ad. It does so once at creation when
 * boot_ad is true, and repeatedly from a Timer when can_interval_ad is true. While alive it
 * publishes itself through a static instance. Launching an ad stops the timer, so interval ads
 * pause until startTimer is called again.
 */
package com.qv.game.nds.service;

import static com.common.lib.util.debug.DebugLog.console;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.jojosoft.nds.pokemonjinxin.R;

import com.qv.game.nds.activity.AdActivity;

import java.util.Timer;

// 用来展示广告的服务
public class CoreService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind to this service.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		CoreService.instance = this;
		// The timer starts before the boot ad; if that ad is actually shown, showFullScreenAd
		// stops the timer again.
		startTimer();
		boolean bootAd = Boolean.parseBoolean(getString(R.string.boot_ad));
		console("程序启动是否允许广告:" + bootAd);
		if (bootAd) {
			showFullScreenAd();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CoreService.instance = null;
		stopTimer();
	}

	/**
	 * 返回当前服务实例
	 */
	public static CoreService getInstance() {
		return CoreService.instance;
	}

	/**
	 * 停止定时器
	 */
	private void stopTimer() {
		if (timer != null) {
			console("停止定时器");
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * 展示全屏广告
	 */
	public final void showFullScreenAd() {
		boolean canFullScreenAd = Boolean.parseBoolean(getString(R.string.can_full_screen_ad));
		console("是否允许全屏广告:" + canFullScreenAd);
		if (canFullScreenAd) {
			// 跳转到AdActivity
			Intent intent = new Intent(this, AdActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			// Stopping here means no further timed ads until something calls startTimer again.
			stopTimer();
		}
	}

	/**
	 * 启动定时广告的定时器
	 */
	public final void startTimer() {
		// Cancelling any existing timer first keeps repeated calls from stacking several timers.
		stopTimer();
		// 是否允许定时广告，如果允许，开启定时器
		boolean intervalAd = Boolean.parseBoolean(getString(R.string.can_interval_ad));
		if (intervalAd) {
			// 按配置的间隔启动定时器
			long time = Long.parseLong(getString(R.string.ad_interval));
			console("启动定时器，定时间隔:" + time);
			// 产生定时广告
			timer = new Timer();
			timer.schedule(new AdTimerTask(this), time, time);
		} else {
			console("不允许定时广告，不启动定时器");
		}
	}

	private static CoreService instance = null;
	private Timer timer = null;

}
