/*
 * Runs DraSticEmuActivityInject, CoreService, AdActivity and DraSticWebViewClient under
 * Robolectric and checks what a user would see: the menu, started intents, dialogs, toasts and the
 * ad WebView. Setup mounts external storage. Each test then arranges the device through helpers
 * that set free blocks, register the emulator's package or save a ROM path, and launches a fresh
 * activity. Worker-thread results are waited for with await, and any service a test builds is
 * destroyed afterwards.
 */
package com.qv.game.nds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.jojosoft.nds.pokemonjinxin.R;

import com.qv.game.nds.service.CoreService;
import com.qv.game.nds.storage.StoragePaths;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	private Application app;
	/**
	 * Set only by tests that build CoreService, so stopService can destroy it.
	 */
	private CoreService service;

	@Before
	public void mountStorage() {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stopService() {
		if (service != null) {
			service.onDestroy();
		}
	}

	private void freeBlocks(int blocks) {
		// 100000 blocks in all, with the given count both free and available; 0 stops both copies,
		// 50000 leaves room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, blocks, blocks);
	}

	private DraSticEmuActivityInject launch() {
		return Robolectric.buildActivity(DraSticEmuActivityInject.class).setup().get();
	}

	private void emulatorInstalled() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.aldetro.drasticcnqv";
		// A package under this name counts as the emulator being installed, so the install prompt
		// is skipped.
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private String savedRom(Context context) throws Exception {
		File rom = new File(app.getFilesDir(), "game.nds");
		new FileOutputStream(rom).close();
		// Writes an empty ROM file and stores its path under rom in the preferences named after
		// the package, where the start button finds the game.
		app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("rom", rom.getAbsolutePath()).commit();
		return rom.getAbsolutePath();
	}

	/** Runs the UI thread's posted work until the worker thread's result shows. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls up to 200 times at 25 ms, about 5 s, idling the main looper each time so results
		// posted from a worker thread run; a result that never shows fails the final assert.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static void click(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String latestDialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void startShowsMenuFullScreenAndStartsService() {
		DraSticEmuActivityInject activity = launch();
		assertEquals("开始游戏", ((TextView) activity.findViewById(R.id.btn_start_game)).getText().toString());
		assertTrue((activity.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(CoreService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(app.getString(R.string.ad_url), shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void gameSettingsOpensHelpPage() {
		launch().findViewById(R.id.btn_game_setting).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals("file:///android_asset/help1.html", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void startGameOpensEmulatorWithRomThenAd() throws Exception {
		String rom = savedRom(app);
		service = Robolectric.buildService(CoreService.class).create().get();
		// Creating CoreService starts AdActivity for the boot ad, so that intent is dropped before
		// the click's intent is read.
		shadowOf(app).clearNextStartedActivities();
		launch().findViewById(R.id.btn_start_game).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals("com.aldetro.drasticcnqv", intent.getComponent().getPackageName());
		assertEquals("com.aldetro.drasticcn.DraSticActivity", intent.getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(rom, intent.getStringExtra("GAMEPATH"));
		// 3300 ms waits past a 3000 ms delay like AdDelayThread's before the ad activity is
		// checked.
		Thread.sleep(3300);
		assertEquals(AdActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void startGameWithoutRomToasts() {
		launch().findViewById(R.id.btn_start_game).performClick();
		assertEquals("游戏文件丢失无法启动", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void moreGamesOpensBrowser() {
		launch().findViewById(R.id.btn_more_game).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(app.getString(R.string.more_game_url), intent.getDataString());
	}

	@Test
	public void missingEmulatorIsCopiedAndInstalled() throws Exception {
		freeBlocks(50000);
		savedRom(app);
		launch();
		// With a ROM but no emulator package, launch asks to install the needed component.
		assertEquals("接下来将为您安装游戏必要组件", latestDialogText());
		click(DialogInterface.BUTTON_POSITIVE);
		File apk = new File(StoragePaths.softDir, "dcn.apk");
		// The copy runs on a worker thread, and the install intent appears once it is done.
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		assertEquals(81, apk.length());
		// The 81-byte copy's path is also kept under apkPath.
		assertEquals(apk.getAbsolutePath(), app.getSharedPreferences(app.getPackageName(), 0).getString("apkPath", null));

		emulatorInstalled();
		// Once the emulator package exists, a new launch deletes the copied apk.
		launch();
		assertFalse(apk.exists());
	}

	@Test
	public void romIsCopiedAndSaved() throws Exception {
		freeBlocks(50000);
		emulatorInstalled();
		launch();
		// With the emulator but no saved ROM, launch offers to extract the game resources.
		assertEquals("即将释放游戏资源，可能需要几分钟的时间", latestDialogText());
		click(DialogInterface.BUTTON_POSITIVE);
		await(() -> ShadowToast.getLatestToast() != null && "资源释放成功".equals(((TextView) ShadowToast.getLatestToast().getView()).getText().toString()));
		String rom = app.getSharedPreferences(app.getPackageName(), 0).getString("rom", null);
		assertEquals(new File(StoragePaths.romDir, app.getString(R.string.rom_name)).getAbsolutePath(), rom);
		// The saved path points into StoragePaths.romDir under the rom_name resource, and the
		// file's length must equal rom_size.
		assertEquals(Long.parseLong(app.getString(R.string.rom_size)), new File(rom).length());
	}

	@Test
	public void tooLittleStorageStopsBothCopies() throws Exception {
		freeBlocks(0);
		launch();
		click(DialogInterface.BUTTON_POSITIVE);
		await(() -> "存储空间不够".equals(latestDialogText()));
		// android.R.id.button1 is the positive button of the earliest shown dialog; confirming it
		// brings two more dialogs, the last again the storage message, and no ROM path is saved.
		ShadowDialog.getShownDialogs().get(0).findViewById(android.R.id.button1).performClick();
		int shown = ShadowDialog.getShownDialogs().size();
		await(() -> ShadowDialog.getShownDialogs().size() == shown + 2);
		assertEquals("存储空间不够", latestDialogText());
		assertNull(app.getSharedPreferences(app.getPackageName(), 0).getString("rom", null));
	}

	@Test
	public void backAsksBeforeExitAndShowsAd() throws Exception {
		savedRom(app);
		emulatorInstalled();
		service = Robolectric.buildService(CoreService.class).create().get();
		shadowOf(app).clearNextStartedActivities();
		DraSticEmuActivityInject activity = launch();
		activity.onBackPressed();
		// Back first starts AdActivity and asks to confirm; the positive button keeps the
		// activity, the negative one finishes it.
		assertEquals(AdActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		click(DialogInterface.BUTTON_POSITIVE);
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void serviceShowsBootAdAndPausesIntervalAdsWhileItShows() throws Exception {
		service = Robolectric.buildService(CoreService.class).create().get();
		assertEquals(AdActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// timer is private, so reflection reads it: null while the boot ad shows, set again once
		// the ad activity is destroyed.
		java.lang.reflect.Field timer = CoreService.class.getDeclaredField("timer");
		timer.setAccessible(true);
		assertNull(timer.get(service));
		ActivityController<AdActivity> ad = Robolectric.buildActivity(AdActivity.class).setup();
		// No ad service answers, so the ad closes itself, and the interval ads start again.
		assertTrue(ad.get().isFinishing());
		assertEquals("file:///android_asset/loading.html", shadowOf((WebView) ad.get().findViewById(R.id.webView)).getLastLoadedUrl());
		ad.pause().stop().destroy();
		assertTrue(timer.get(service) != null);
	}

	@Test
	public void adViewHidesWhenAdUrlIsUnreachableOrFails() throws Exception {
		// The launch's ad request reaches this server, and creating it fails if port 8080 is
		// taken; status and requests are arrays so the handler lambda can change and count them.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
		int[] status = {200};
		int[] requests = {0};
		server.createContext("/", exchange -> {
			requests[0]++;
			// A length of -1 sends headers only, with no body.
			exchange.sendResponseHeaders(status[0], -1);
			exchange.close();
		});
		server.start();
		try {
			WebView ok = (WebView) launch().findViewById(R.id.webView);
			await(() -> requests[0] == 1);
			status[0] = 404;
			// The second launch gets 404, which hides only that activity's WebView, while the
			// first stays visible.
			WebView missing = (WebView) launch().findViewById(R.id.webView);
			await(() -> missing.getVisibility() == View.GONE);
			assertEquals(View.VISIBLE, ok.getVisibility());
		} finally {
			server.stop(0);
		}
		DraSticEmuActivityInject activity = launch();
		WebView view = (WebView) activity.findViewById(R.id.webView);
		DraSticWebViewClient client = new DraSticWebViewClient(activity);
		// A link other than the ad URL opens in a new activity, and the view keeps the ad URL as
		// its last load.
		client.shouldOverrideUrlLoading(view, "http://localhost:8080/other.html");
		assertEquals("http://localhost:8080/other.html", shadowOf(app).getNextStartedActivity().getDataString());
		assertEquals(app.getString(R.string.ad_url), shadowOf(view).getLastLoadedUrl());
		view.setVisibility(View.VISIBLE);
		// -2 is WebViewClient.ERROR_HOST_LOOKUP; a load error for the ad URL hides the view.
		client.onReceivedError(view, -2, "failed", app.getString(R.string.ad_url));
		assertEquals(View.GONE, view.getVisibility());
	}
}
