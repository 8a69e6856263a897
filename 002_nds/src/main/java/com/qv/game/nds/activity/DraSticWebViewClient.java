/*
 * Keeps the launcher's web view on the ad_url page. Any other URL the page navigates to is opened
 * by an external ACTION_VIEW handler, and the web view is hidden when loading fails.
 */
package com.qv.game.nds.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jojosoft.nds.pokemonjinxin.R;

/**
 * DraStic模拟器WebViewClient
 */
final class DraSticWebViewClient extends WebViewClient {
	final DraSticEmuActivityInject inject;

	DraSticWebViewClient(DraSticEmuActivityInject inject) {
		this.inject = inject;
	}

	/**
	 * 网页加载失败时隐藏网页
	 */
	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		view.stopLoading();
		view.setVisibility(View.GONE);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// This is an exact string comparison, so ad_url with a different query or trailing slash
		// counts as an outside link.
		if(!inject.getString(R.string.ad_url).equals(url)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			inject.startActivity(intent);
			// After the link is handed off, reloading ad_url puts the page back to its start.
			view.loadUrl(inject.getString(R.string.ad_url));
			// Returning true stops the WebView from loading the outside URL itself.
			return true;
		}
		return false;
	}
}
