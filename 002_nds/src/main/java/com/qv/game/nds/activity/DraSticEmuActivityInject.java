/*
 * Launcher screen with three buttons, a banner and a web ad page. onCreate registers the activity
 * with DialogHelper, starts CoreService and checks whether the emulator package is installed. If
 * it is missing, a confirm dialog leads through ResourceInstallListener to ResourceExtractThread,
 * which copies and installs the bundled APK; if present, any leftover APK is deleted. A missing or
 * absent ROM path in prefs leads to RomExtractListener. The web view loads ad_url while
 * AdReachabilityChecker hides it on a non-200 status. Back can trigger a full-screen ad before the
 * exit confirmation.
 */
package com.qv.game.nds.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import cn.jojosoft.nds.pokemonjinxin.R;

import com.adkit.common.core.util.AdBanner;
import com.adkit.common.core.util.Logger;
import com.qv.game.nds.service.CoreService;
import com.qv.game.nds.storage.StoragePaths;
import com.qv.game.nds.util.DialogHelper;
import com.qv.game.nds.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 注入的DraSticEmu启动Activity
 */
public class DraSticEmuActivityInject extends Activity implements View.OnClickListener {
	private Button gameSettingButton = null;
	private Button startGameButton = null;
	private Button moreGameButton = null;
	private ViewGroup adContainer = null;
	/**
	 * Package-private so HideAdViewTask can reach it through AdReachabilityChecker.inject.
	 */
	WebView webView = null;

	@Override
	public void onBackPressed() {
		// 退出时显示全屏广告
		CoreService coreService = CoreService.getInstance();
		// The flag comes from a string resource. parseBoolean yields true only for "true",
		// ignoring case, so any other value disables the exit ad.
		boolean isExitAd = Boolean.parseBoolean(getString(R.string.exit_ad));
		if(null != coreService && isExitAd) {
			coreService.showFullScreenAd();
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The button labelled 确定 is the negative one and carries DialogClickListener. The positive
		// button labelled 取消 has no listener and only closes the dialog.
		builder.setTitle("注意").setMessage("确定退出" + getString(R.string.app_name) +  "吗?").setPositiveButton("取消", null).setNegativeButton("确定", new DialogClickListener(this)).show();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_game_setting:
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("url", "file:///android_asset/help1.html");
				startActivity(intent);
				break;
				
			case R.id.btn_start_game:
				Intent intent2 = new Intent();
		        // This launches a component of the separately installed emulator package checked
		        // in onCreate. The intent is sent only after the ROM check below.
		        intent2.setComponent(new ComponentName("com.aldetro.drasticcnqv", "com.aldetro.drasticcn.DraSticActivity"));  
	        	// 读取ROM路径
	            String romPath = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("rom", null);
	            // A null preference becomes File(""), which does not exist, so a missing ROM path
	            // reaches the toast branch instead of throwing.
	            File romFile = new File(romPath == null ? "" : romPath);
	            if(romFile.exists()) {
	                intent2.putExtra("GAMEPATH", romFile.getAbsolutePath());
	                intent2.setAction(Intent.ACTION_VIEW);  
	                startActivity(intent2);
	                // 延迟三秒后显示广告
	            	boolean isStartGameAd = Boolean.parseBoolean(getString(R.string.start_game_ad));
	            	// The ad thread starts only after the emulator activity has been launched.
	            	if(isStartGameAd) {
	            		AdDelayThread adDelayThread = new AdDelayThread(this);
		            	adDelayThread.start();
	            	}
	            } else {
	            	Toast.makeText(this, "游戏文件丢失无法启动", Toast.LENGTH_LONG).show();
	            }		
				break;
				
			case R.id.btn_more_game:
				// 查看更多游戏
				Intent intent3 = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.more_game_url)));
				startActivity(intent3);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the showConfirm calls below and cleared in onDestroy, so DialogHelper
		// dialogs use this activity as long as it lives.
		DialogHelper.setActivity(this);
		// 全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		
		// 启动服务
		Intent intent = new Intent(this, CoreService.class);
		// The service is started here so that CoreService.getInstance, used by onBackPressed and
		// AdActivity, can return it.
		startService(intent);

		gameSettingButton = (Button) findViewById(R.id.btn_game_setting);
		startGameButton = (Button) findViewById(R.id.btn_start_game);
		moreGameButton = (Button)findViewById(R.id.btn_more_game);
		adContainer = (ViewGroup) findViewById(R.id.linearLayout_ad);
		webView = (WebView)findViewById(R.id.webView);

		// 设置监听器
		gameSettingButton.setOnClickListener(this);
		startGameButton.setOnClickListener(this);
		moreGameButton.setOnClickListener(this);

		// 初始化广告
		AdBanner.init(this, adContainer);

		// 检查DraStic是否已安装
		try {
			// This throws NameNotFoundException when the emulator is not installed. That exception
			// is the trigger for the install prompt.
			getPackageManager().getPackageInfo("com.aldetro.drasticcnqv", 0);
			Logger.log("Drastic 已安装");
			String apkPath = StoragePaths.softDir + "/dcn.apk";
			File apkFile = new File(apkPath);
			if(apkFile.exists()) {
				// Once the package is installed, the APK copied by ResourceExtractThread into
				// StoragePaths.softDir is no longer needed.
				apkFile.delete();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			DialogHelper.showConfirm("接下来将为您安装游戏必要组件", "确定", new ResourceInstallListener(this));
		}

		// 读取ROM路径
		SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		String romPath = prefs.getString("rom", null);
		// Both an empty preference and a stored path whose file has since disappeared lead to
		// extraction.
		if(StringUtils.isEmpty(romPath) || !new File(romPath).exists()) {
			DialogHelper.showConfirm("即将释放游戏资源，可能需要几分钟的时间", "确定",  new RomExtractListener(this));
		}
		
		// 初始化WebView
		String adUrl = getString(R.string.ad_url);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new DraSticWebViewClient(this));
		// 加载网页
		webView.loadUrl(adUrl);
		// 启动地址可达性检查线程
		new AdReachabilityChecker(this,adUrl).start(); 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogHelper.setActivity(null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	/**
	 * 得到指定URL的HTTP响应状态码
	 * @param url   指定的URL 
	 * @return 指定URL的HTTP响应状态码，-1表示抛出异常
	 */
	static int getHttpStatus(String url) {
		// -1 is returned when execute throws an IOException. Only IOException is caught here.
		int statusCode = -1;
		try {
			HttpHead httpRequest = new HttpHead(url);
			HttpClient httpClient = new DefaultHttpClient();
			// This is a blocking network call and must not run on the UI thread;
			// AdReachabilityChecker calls it from its own thread.
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			statusCode = httpResponse.getStatusLine().getStatusCode();
		} catch (IOException e) {
		}
		return statusCode;
	}

	/**
	 * 退出启动器
	 */
	final void exit() {
		finish();
	}

	/**
	 * This static entry point starts RomExtractThread for the given activity.
	 */
	static void startGameResourceThread(DraSticEmuActivityInject inject) {
		new RomExtractThread(inject).start();
	}
}
