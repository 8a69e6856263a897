/*
 * Drives VirtualPad through a PadListener that records every callback, then checks the button
 * bitmask and packed touch it reports. The inputs are touches, programmatic presses, analog sticks
 * and triggers, under varying settings. Each test starts from setUp, which resets the static
 * DrasticSettings fields and builds a fresh pad on a 1280x800 layout, with the screen at 480,0 and
 * 640x480 in size. Touches go in as TouchEvents through ev and tap. Results are read back from the
 * fields the listener writes, and the microphone result from DraSticJNI.whitenoiseFeed.
 */
package com.aldetro.drasticcn.ui.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.CheckBox;

import com.aldetro.drasticcn.DraSticJNI;
import com.aldetro.drasticcn.config.DrasticSettings;
import com.aldetro.drasticcn.ui.Settings;
import com.aldetro.drasticcnqv.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Pad 1280x800: A at (1224,594), d-pad centre (216,584), L at (100,60); overlay: reveal/menu
// (640,780), layout (640,640), mic (640,570); screen bounds 480,0 640x480.
@RunWith(RobolectricTestRunner.class)
public class VirtualPadTest {
	/**
	 * Bit masks of the pad state as the listener receives it; TOUCH is the sign bit, so a state
	 * holding it is negative as an int, and R_ keeps clear of the imported R resource class.
	 */
	static final int A = 1 << 4, UP = 1, RIGHT = 1 << 3, LEFT = 1 << 2, L = 1 << 8, R_ = 1 << 9, TOUCH = 1 << 31;
	/**
	 * Last state and packed touch, x << 16 | y in 256x192 screen pixels, passed to
	 * onPadStateChanged; volatile so a write from whatever thread calls the listener is seen by
	 * the asserting thread after the timed waits.
	 */
	volatile int state, touch;
	int menus, swaps, saves, loads;
	/**
	 * Stays null until setFastForward is first called.
	 */
	Boolean ffwd;
	Context ctx = RuntimeEnvironment.getApplication();
	VirtualPad pad;

	@Before
	public void setUp() {
		// These settings are static and outlive a test, so each one the pad reads is reset here;
		// settingsReachThePad changes several of them.
		DrasticSettings.dpadZoneScale = 1.5f;
		DrasticSettings.buttonZoneScale = 1.2f;
		DrasticSettings.analogMode = 0;
		DrasticSettings.squareDpadZones = DrasticSettings.touchThroughButtons = DrasticSettings.hideMappedButtons = DrasticSettings.analogCursor = false;
		DrasticSettings.selectKeymap(-1);
		pad = new VirtualPad(new PadListener() {
			public void onPadStateChanged(int s, int t) { state = s; touch = t; }
			public void onOpenMenu() { menus++; }
			public void setFastForward(boolean on) { ffwd = on; }
			public void onScreenSwap() { swaps++; }
			public void onQuickSave() { saves++; }
			public void onQuickLoad() { loads++; }
		});
		initPad();
	}

	void initPad() {
		pad.init(ctx, 0, 0, 1280, 800, VirtualPad.createLayout(ctx, 1280, 800, false));
		pad.setBounds(480, 0, 640, 480, false);
	}

	/**
	 * Action codes as these tests use them: 0 puts a finger down, 1 moves it, 2 lifts it, 3
	 * cancels; the last TouchEvent argument is the finger's id.
	 */
	void ev(int action, int x, int y) {
		pad.handleTouchEvent(new TouchEvent(action, x, y, 0));
	}

	void tap(int x, int y) {
		ev(0, x, y);
		ev(2, x, y);
	}

	@Test
	public void touchesPressAndReleaseButtons() {
		ev(0, 1224, 594);
		assertEquals(A, state);
		ev(2, 1224, 594);
		assertEquals(0, state);
		// 216,474 is 110 pixels straight above the d-pad centre, inside Up's zone.
		ev(0, 216, 474);
		assertEquals(UP, state);
		ev(1, 316, 484); // slides onto the Up-Right diagonal
		assertEquals(UP | RIGHT, state);
		ev(2, 316, 484);
		assertEquals(0, state);
		ev(0, 100, 60);
		assertEquals(L, state);
		// The cancel releases L even though its coordinates lie on no control.
		ev(3, 0, 0);
		assertEquals(0, state);
	}

	@Test
	public void hitZonesAreRoundWhereTheCodeSaysSo() {
		ev(0, 386, 414); // the d-pad's cut corner between Up and Right
		ev(0, 1284, 654); // in A's bounding box, outside its circle
		// Neither touch presses anything: the first is 170 right and 170 up of the d-pad centre,
		// the second 60 off A's centre on each axis, about 85 pixels away.
		assertEquals(0, state);
	}

	@Test
	public void screenTouchIsScaledTo256x192() {
		// 580,100 is 100,100 into the 640x480 screen; 100*256/640 = 40 and 100*192/480 = 40, so
		// the touch packs as 40 << 16 | 40.
		ev(0, 580, 100);
		assertEquals(TOUCH, state);
		assertEquals(40 << 16 | 40, touch);
		ev(2, 580, 100);
		assertEquals(0, state);
		assertEquals(0, touch);
		// With the last argument true the offsets trade axes: 30 is the horizontal offset 100
		// scaled by 192/640.
		pad.setBounds(480, 0, 640, 480, true);
		ev(0, 580, 100);
		assertEquals(202 << 16 | 30, touch);
	}

	@Test
	public void overlayMenu() throws Exception {
		tap(640, 780); // reveal
		ev(0, 640, 570);
		assertTrue(DraSticJNI.whitenoiseFeed);
		ev(2, 640, 570);
		assertFalse(DraSticJNI.whitenoiseFeed);
		tap(640, 640);
		assertEquals(1, DrasticSettings.getLayoutMode(ctx));
		ev(0, 1224, 594);
		assertEquals(0, state & A);
		ev(2, 1224, 594);
		tap(640, 780); // menu
		assertEquals(1, menus);
		tap(640, 780); // reveal again, then wait for it to close
		// 3500 ms lets the revealed overlay close by itself, so the next tap only reveals it and
		// no second menu opens.
		Thread.sleep(3500);
		tap(640, 780);
		assertEquals(1, menus);
	}

	@Test
	public void nothingStaysPressedOnceEveryFingerIsUp() {
		pad.setBounds(0, 0, 1280, 800, false); // the screen under every control
		ev(0, 1224, 594); // A held and moved in place
		ev(1, 1224, 594);
		assertEquals(A, state);
		ev(2, 1224, 594);
		assertEquals(0, state);
		tap(640, 780); // reveal
		ev(0, 640, 570); // mic held past the overlay's close
		assertEquals(0, state);
		pad.setMenuOpen(false);
		ev(2, 640, 570);
		assertFalse(DraSticJNI.whitenoiseFeed);
		assertEquals(0, state);
		// Finger 1 holds L while finger 0 opens the menu, which resets the pad.
		pad.handleTouchEvent(new TouchEvent(0, 100, 60, 1));
		tap(640, 780);
		// The first tap reveals and the second opens the menu; opening it resets the pad, so the L
		// held by finger 1 is released too.
		tap(640, 780);
		assertEquals(1, menus);
		assertEquals(0, state);
		DrasticSettings.touchThroughButtons = true;
		tap(640, 780); // reveal and mic reach no screen, while A passes its touch on
		tap(640, 570);
		assertEquals(0, state);
		ev(0, 1224, 594);
		assertEquals(A | TOUCH, state);
		ev(2, 1224, 594);
		assertEquals(0, state);
		ev(0, 640, 570); // a cancel releases the mic held past the overlay's close
		assertTrue(DraSticJNI.whitenoiseFeed);
		pad.setMenuOpen(false);
		ev(3, 0, 0);
		assertFalse(DraSticJNI.whitenoiseFeed);
		assertEquals(0, state);
	}

	@Test
	public void setButtonPressedSetsBitsAndActions() {
		pad.setButtonPressed(3, true);
		assertEquals(A, state);
		pad.setButtonPressed(3, false);
		pad.setButtonPressed(22, true);
		assertEquals(UP | RIGHT, state);
		pad.setButtonPressed(22, false);
		assertEquals(0, state);
		// Indices 16 to 20 fire one action each; releasing 17 turns ffwd off, so 17 is
		// fast-forward.
		for (int i = 16; i <= 20; i++)
			pad.setButtonPressed(i, true);
		assertEquals("11111", "" + swaps + saves + loads + menus + (ffwd ? 1 : 0));
		pad.setButtonPressed(17, false);
		assertFalse(ffwd);
	}

	@Test
	public void stickMovesTheTouchInBothModes() throws Exception {
		DrasticSettings.analogCursor = true;
		pad.onAnalogMove(0, 0, 1, 0);
		assertEquals(TOUCH, state);
		assertEquals(128 << 16 | 96, touch);
		pad.updateAnalog();
		assertEquals(129 << 16 | 96, touch);
		pad.onAnalogMove(0, 0, 0, 0);
		for (int i = 0; i < 10; i++)
			pad.updateAnalog();
		assertEquals(0, state);
		assertEquals(0, touch);

		DrasticSettings.analogMode = 1;
		// In mode 1, -0.6 on the first pair presses LEFT, and the second pair 0.5,-0.5 places the
		// touch at 160,64, 32 pixels right of and above the centre 128,96.
		pad.onAnalogMove(-0.6f, 0, 0.5f, -0.5f);
		assertEquals(TOUCH | LEFT, state);
		assertEquals(160 << 16 | 64, touch);
		pad.onAnalogMove(0, 0, 0, 0);
		// Releasing both sticks clears state and touch within 400 ms with no updateAnalog call.
		Thread.sleep(400);
		assertEquals(0, state);
		assertEquals(0, touch);
	}

	@Test
	public void analogShouldersPressPastHalf() {
		// 0.6 presses L but 0.5 leaves R up, so a trigger must be strictly past half; the next
		// call releases L at 0.5.
		pad.updateShoulderButtons(0.6f, 0.5f);
		assertEquals(L, state);
		pad.updateShoulderButtons(0.5f, 0.7f);
		assertEquals(R_, state);
	}

	@Test
	public void settingsReachThePad() {
		Settings s = Robolectric.buildActivity(Settings.class).setup().get();
		s.findViewById(R.id.cb_nodiagonals).performClick();
		s.findViewById(R.id.cb_touchthrough).performClick();
		s.findViewById(R.id.rb_keymap_0).performClick();
		DrasticSettings.buttonMappings[3] = 29;
		s.findViewById(R.id.cb_disablemapped).performClick();
		assertTrue(((CheckBox) s.findViewById(R.id.cb_disablemapped)).isChecked());
		initPad();
		ev(0, 316, 484); // a diagonal presses nothing with square zones
		ev(0, 1224, 594); // A is mapped, so hidden
		assertEquals(0, state);
		DrasticSettings.hideMappedButtons = false;
		initPad();
		pad.setBounds(0, 0, 1280, 800, false);
		ev(0, 1224, 594); // the touch on A also reaches the screen
		assertEquals(A | TOUCH, state);
		// Keymap -1 clears A's mapping, and selecting 0 again restores the 29 written while keymap
		// 0 was selected.
		DrasticSettings.selectKeymap(-1);
		assertEquals(-1, DrasticSettings.buttonMappings[3]);
		DrasticSettings.selectKeymap(0);
		assertEquals(29, DrasticSettings.buttonMappings[3]);
	}
}
