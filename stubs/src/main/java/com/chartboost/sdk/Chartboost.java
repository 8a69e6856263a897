// Stand-in for the Chartboost SDK, which can't be had here. There is no ad service: showing an
// interstitial answers the delegate that none could be loaded.
package com.chartboost.sdk;

import android.app.Activity;

public class Chartboost {
	private static final Chartboost instance = new Chartboost();
	private ChartboostDelegate delegate;

	/** The shared instance. */
	public static Chartboost sharedChartboost() {
		return instance;
	}

	/** Sets up the SDK for an activity with the app's id, signature and delegate. */
	public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
		this.delegate = delegate;
	}

	/** Starts the session. */
	public void startSession() {
	}

	/** Shows an interstitial. */
	public void showInterstitial() {
		if (delegate != null) {
			delegate.didFailToLoadInterstitial("Default");
		}
	}

	/** The activity started. */
	public void onStart(Activity activity) {
	}

	/** The activity stopped. */
	public void onStop(Activity activity) {
	}

	/** The activity is destroyed. */
	public void onDestroy(Activity activity) {
	}
}
