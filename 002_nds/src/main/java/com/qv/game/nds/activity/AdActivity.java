/*
 * Shows one full-screen interstitial ad, choosing Admob or Chartboost at random by a configured
 * percentage, over a local loading page. onCreate sets up both networks and makes the choice. The
 * two listener classes finish the activity when an ad is dismissed or Admob fails, and a failed
 * Chartboost load falls back to showAdmobAd. Because Back is ignored, those callbacks are the only
 * exit shown. On destroy the CoreService timer is started again if the service exists.
 */
package com.qv.game.nds.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import cn.jojosoft.nds.pokemonjinxin.R;

import com.adkit.common.core.util.Logger;
import com.chartboost.sdk.Chartboost;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.qv.game.nds.service.CoreService;

import java.util.Random;

/**
 * 广告Activity
 */
public class AdActivity extends Activity {
	/**
	 * One static generator is shared by every instance, so repeated launches keep drawing from the
	 * same sequence.
	 */
	private static Random random = new Random();
	/** Admob的广告组件 */
	InterstitialAd interstitialAd = null;
	/** Chartboost的广告组件 */
	private Chartboost chartboost = null;
	private WebView webView = null;

	/**
	 * Ignoring Back means the user cannot leave while the ad loads or shows.
	 */
	@Override
	public void onBackPressed() {
		// 广告显示期间屏蔽返回键
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This relies on onCreate having assigned chartboost, since the lifecycle forwards it
		// calls need the activity as argument.
		chartboost.onDestroy(this);
		CoreService coreService = CoreService.getInstance();
		if(null != coreService) {
			coreService.startTimer();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		chartboost.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		chartboost.onStop(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad);
		
		webView = (WebView)findViewById(R.id.webView);
		webView.loadUrl("file:///android_asset/loading.html");
		
		// 初始化Admob广告组件
		Logger.log("初始化Admob广告组件");
		interstitialAd = new InterstitialAd(this, getString(R.string.admob_key));
		interstitialAd.setAdListener(new AdActivityListener(this));
		
		// 初始化Chartboost广告组件
		Logger.log("初始化Chartboost广告组件");
		chartboost = Chartboost.sharedChartboost();
		chartboost.onCreate(this, getString(R.string.chartboost_id), getString(R.string.chartboost_signature), new ChartboostAdListener(this));
		chartboost.startSession();
		
		// parseInt throws if the string resource is not a plain integer. The draw is 1..100, so
		// percentage 30 picks Admob for 30 of the 100 values, 0 never does, and 100 always does.
		int percentage = Integer.parseInt(getString(R.string.admob_percentage));
		int random_int = random.nextInt(100) + 1;
		boolean showAdmob = random_int <= percentage;
		Logger.log("Admob广告百分比为:" + percentage + "% 当前随机数为:" + random_int + " 是否在Admob的百分比范围内:" + showAdmob);
		
		if(showAdmob) {
			showAdmobAd();
		} else {
			Logger.log("显示Chartboost广告");
			// If this load fails, ChartboostAdListener.didFailToLoadInterstitial calls
			// showAdmobAd, so Admob is the second try.
			chartboost.showInterstitial();
		}
	}
	
	/**
	 * 显示Admob广告
	 */
	final void showAdmobAd() {
		// 显示admob广告
		Logger.log("显示Admob广告");
		// The ad is only loaded here. AdActivityListener.onReceiveAd shows it, and
		// onFailedToReceiveAd finishes the activity.
		AdRequest adRequest = new AdRequest();
		interstitialAd.loadAd(adRequest);
	}
}
