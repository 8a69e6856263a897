/*
 * Drives DraSticActivity under Robolectric on a 640x360 dp landscape hdpi display and checks that
 * touches, keys and controller motion reach the static DraSticJNI fields, and that the activity
 * opens its dialogs and starts other activities. Before each test the activity is started from a
 * VIEW intent carrying GAMEPATH. The renderer callbacks are then called by hand in order: created,
 * sized, then one frame, with the content view's first child taken as the surface. Tests find
 * control rects through a separate LayoutStore built at the surface's size. The teardown resets
 * the static keymap and haptic settings that tests change.
 */
package com.aldetro.drasticcn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.HapticFeedbackConstants;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.aldetro.drasticcn.config.DrasticSettings;
import com.aldetro.drasticcn.config.LayoutRect;
import com.aldetro.drasticcn.ui.Customizer;
import com.aldetro.drasticcn.ui.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-hdpi")
public class DraSticActivityTest {
	private DraSticActivity activity;
	private View surface;
	private int width;
	private int height;

	/** Started as the launcher does, then the GPU's part: surface up, one frame. */
	@Before
	public void start() {
		Intent intent = new Intent(Intent.ACTION_VIEW).setClassName("com.aldetro.drasticcnqv", "com.aldetro.drasticcn.DraSticActivity")
				.putExtra("GAMEPATH", "/sdcard/game.nds");
		activity = Robolectric.buildActivity(DraSticActivity.class, intent).setup().get();
		surface = ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
		// The surface's laid-out size is passed to onSurfaceChanged, and the tests build their
		// LayoutStores with it.
		width = surface.getWidth();
		height = surface.getHeight();
		// The GL objects passed are null, and the three callbacks follow the order a GLSurfaceView
		// uses: created, sized, then a frame.
		activity.onSurfaceCreated(null, null);
		activity.onSurfaceChanged(null, width, height);
		activity.onDrawFrame(null);
	}

	@After
	public void unmapKeys() {
		// DrasticSettings is static, so without this the keymap choice and haptic flag set by one
		// test would carry into the next test in the same run.
		DrasticSettings.selectKeymap(-1);
		DrasticSettings.haptic = false;
	}

	private void touch(int action, float x, float y) {
		// Down and event times and metaState are all 0. Going through the activity's
		// dispatchTouchEvent sends the event down its view tree as a real touch would.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private void key(int keyCode) {
		// A down and then an up make one full press of the key.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/** A game controller's hat and stick. */
	private void joystick(float hatX, float stickX) {
		// One pointer with its hat-X and X axes set. SOURCE_JOYSTICK makes it arrive as generic
		// motion rather than as a touch. The remaining obtain arguments are zeros, with x and y
		// precision 1.
		MotionEvent.PointerProperties[] pointer = { new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords() };
		coords[0].setAxisValue(MotionEvent.AXIS_HAT_X, hatX);
		coords[0].setAxisValue(MotionEvent.AXIS_X, stickX);
		activity.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, pointer, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_JOYSTICK, 0));
	}

	@Test
	public void gameTouchAndKeyReachTheCore() {
		// The GAMEPATH extra reaches the core's field unchanged.
		assertEquals("/sdcard/game.nds", DraSticJNI.gamePath);
		LayoutStore store = new LayoutStore(activity, width, height);
		// Layout 0 is selected with forGame true. Touching the centre of its right shoulder rect
		// must set bit 9 while held and clear it on release.
		store.selectLayout(0, true);
		LayoutRect r = store.getLayoutSet().rightShoulder;
		touch(MotionEvent.ACTION_DOWN, r.x + r.width / 2, r.y + r.height / 2);
		assertEquals(1 << 9, DraSticJNI.padState);
		touch(MotionEvent.ACTION_UP, r.x + r.width / 2, r.y + r.height / 2);
		assertEquals(0, DraSticJNI.padState);

		// Slot 3 of buttonMappings is mapped to BUTTON_A, so the key's down alone sets bit 4. No
		// up is sent, so the bit is still set when checked.
		DrasticSettings.buttonMappings[3] = KeyEvent.KEYCODE_BUTTON_A;
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
		assertEquals(1 << 4, DraSticJNI.padState);
	}

	@Test
	public void settingsAndSwapReachTheGameScreen() {
		LayoutStore store = new LayoutStore(activity, width, height);
		store.selectLayout(0, true);
		LayoutRect r = store.getLayoutSet().rightShoulder;
		DrasticSettings.haptic = true;
		touch(MotionEvent.ACTION_DOWN, r.x + r.width / 2, r.y + r.height / 2);
		touch(MotionEvent.ACTION_UP, r.x + r.width / 2, r.y + r.height / 2);
		// With haptic on, a pad press makes the surface perform VIRTUAL_KEY feedback, read back
		// through its shadow.
		assertEquals(HapticFeedbackConstants.VIRTUAL_KEY, shadowOf(surface).lastHapticFeedbackPerformed());

		key(KeyEvent.KEYCODE_MENU);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// With the stick's cursor off the stick touches nothing; the hat still moves the d-pad.
		joystick(1, 0.5f);
		// A hat X of 1 sets bit 3. Centring both axes clears it again.
		assertEquals(1 << 3, DraSticJNI.padState);
		joystick(0, 0);
		assertEquals(0, DraSticJNI.padState);

		// Swapped, the bottom screen is shown in the top rect, and touches there reach it.
		DrasticSettings.buttonMappings[16] = KeyEvent.KEYCODE_BUTTON_Y;
		// With slot 16 mapped to BUTTON_Y, this press swaps the screens, as isSwapped reports.
		key(KeyEvent.KEYCODE_BUTTON_Y);
		assertTrue(DrasticSettings.isSwapped(activity));
		LayoutRect top = store.getLayoutConfig().top;
		touch(MotionEvent.ACTION_DOWN, top.x + top.width / 2, top.y + top.height / 2);
		// A touch at the centre of the top rect sets only bit 31, the bit PadListener describes as
		// set while the touch screen is pressed.
		assertEquals(1 << 31, DraSticJNI.padState);
	}

	@Test
	public void padMenuStartsSettingsAndCustomizers() {
		// The first tap at the bottom centre shows the overlay, the second hits its menu button.
		for (int i = 0; i < 2; i++) {
			// Each pass is a full tap two pixels above the bottom edge, at the horizontal centre.
			touch(MotionEvent.ACTION_DOWN, width / 2, height - 2);
			touch(MotionEvent.ACTION_UP, width / 2, height - 2);
		}
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(menu.isShowing());
		ShadowActivity started = shadowOf(activity);
		// Item 0 starts Settings. Items 1 to 5 each start Customizer with LAYOUT set to the item
		// index minus one, which covers types 0 to 4.
		shadowOf(menu).clickOnItem(0);
		// getNextStartedActivity takes intents off the shadow's queue one by one, so each check
		// reads the intent the click just before it produced.
		assertEquals(Settings.class.getName(), started.getNextStartedActivity().getComponent().getClassName());
		for (int type = 0; type < 5; type++) {
			shadowOf(menu).clickOnItem(type + 1);
			Intent intent = started.getNextStartedActivity();
			assertEquals(Customizer.class.getName(), intent.getComponent().getClassName());
			assertEquals(type, intent.getIntExtra("LAYOUT", -1));
		}
	}
}
