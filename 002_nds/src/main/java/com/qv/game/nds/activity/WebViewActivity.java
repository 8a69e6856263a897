/*
 * Full-screen page viewer with a banner ad. It loads the URL passed in the "url" intent extra; the
 * launcher's settings button passes a bundled help page. AdBanner.init fills the linearLayout_ad
 * container.
 */
package com.qv.game.nds.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import cn.jojosoft.nds.pokemonjinxin.R;

import com.adkit.common.core.util.AdBanner;

/**
 * 网页Activity
 */
public class WebViewActivity extends Activity {
	/** 网页 */
	private WebView webView = null;
	private ViewGroup adContainer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_web_view);
		
		// 初始化广告容器组件
		adContainer = (ViewGroup)findViewById(R.id.linearLayout_ad);
		// 获取网页对象
		webView = (WebView)findViewById(R.id.webView);
		
		Intent intent = getIntent();
		// This is the key DraSticEmuActivityInject.onClick uses when it starts this activity.
		String url = intent.getStringExtra("url");
		webView.loadUrl(url);
		AdBanner.init(this, adContainer);
	}
}
