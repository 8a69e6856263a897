/*
 * Drives the Customizer activity on an 800x480 mdpi landscape display, where a dp is one pixel, so
 * margins and sizes are checked directly in display pixels. Each test opens the activity for one
 * layout type through the LAYOUT extra. It finds the screen and control views added to the root by
 * the id of their image child. It then acts on them with raw touches, clicks and direct
 * onProgressChanged calls on the size bar. Results are read from each view's RelativeLayout
 * margins and sizes, from toasts and visibilities, and from new LayoutStore instances that load
 * what Customizer saved. Every test runs with gamePath set to one game and clears it afterwards.
 */
package com.aldetro.drasticcn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldetro.drasticcn.LayoutStore;
import com.aldetro.drasticcn.config.CtrlLayoutSet;
import com.aldetro.drasticcn.config.DrasticSettings;
import com.aldetro.drasticcn.config.LayoutRect;
import com.aldetro.drasticcn.config.ScreenLayoutConfig;
import com.aldetro.drasticcn.ui.pad.VirtualPad;
import com.aldetro.drasticcnqv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** An 800x480 display: screens and controls are placed in its pixels. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class CustomizerTest {
	/**
	 * open replaces this activity, so each reopened instance reads the saved layouts anew.
	 */
	private Customizer c;

	@Before
	public void game() {
		// Per-game saves and the for-game header need a game path, and this one is shared by every
		// test here.
		DrasticSettings.gamePath = "/games/a.nds";
	}

	@After
	public void noGame() {
		DrasticSettings.gamePath = null;
	}

	private void open(int type) {
		c = Robolectric.buildActivity(Customizer.class, new Intent().putExtra("LAYOUT", type)).setup().get();
	}

	private void click(int id) {
		c.findViewById(id).performClick();
	}

	private int shown(int id) {
		return c.findViewById(id).getVisibility();
	}

	private String text(int id) {
		return ((TextView)c.findViewById(id)).getText().toString();
	}

	/** The views added over the inflated layout whose first (only) child has the given id. */
	private List<View> views(int childId) {
		// The inflated layout is the content view's first child. Screens and controls are its
		// direct children.
		ViewGroup root = (ViewGroup)((ViewGroup)c.findViewById(android.R.id.content)).getChildAt(0);
		List<View> found = new ArrayList<View>();
		for (int i = 0; i < root.getChildCount(); i++) {
			View v = root.getChildAt(i);
			// A child whose own id matches also counts, as well as a group wrapping a view with
			// that id.
			if (v.getId() == childId || (v instanceof ViewGroup && ((ViewGroup)v).getChildAt(0).getId() == childId))
				found.add(v);
		}
		return found;
	}

	private static RelativeLayout.LayoutParams at(View v) {
		return (RelativeLayout.LayoutParams)v.getLayoutParams();
	}

	private static void touch(View v, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private void drag(View v, int x, int y) {
		// The finger goes down at the view's own 0,0, so the margins the tests expect after the
		// move equal the move's x and y.
		touch(v, MotionEvent.ACTION_DOWN, 0, 0);
		touch(v, MotionEvent.ACTION_MOVE, x, y);
	}

	private void resize(int progress) {
		// The listener is called directly with fromUser true, as when a user drags the bar.
		c.onProgressChanged((SeekBar)c.findViewById(R.id.sb_screensize), progress, true);
	}

	private LayoutStore store(int type, boolean forGame) {
		// A new store at the display's 800x480 reads what Customizer saved for the type, either
		// per game or shared.
		LayoutStore store = new LayoutStore(c, 800, 480);
		store.selectLayout(type, forGame);
		return store;
	}

	@Test
	public void opensEachTypeShowingTheCoresScreens() {
		for (int type = 0; type <= 4; type++) {
			open(type);
			List<View> screens = views(R.id.layoutscreenimg);
			// Types 0 to 2 show two screens and types 3 and 4 show one.
			assertEquals(type < 3 ? 2 : 1, screens.size());
			// The core stand-in's top screen is blue.
			BitmapDrawable top = (BitmapDrawable)((ViewGroup)screens.get(0)).getChildAt(0).getBackground();
			assertEquals(0xFF2040C0, top.getBitmap().getPixel(0, 0));
			// All five types add the same six control views.
			assertEquals(6, views(R.id.layoutctrlimg).size());
			// The gap tool is hidden for the single-screen types 3 and 4. Integer scaling is
			// hidden only for type 4.
			assertEquals(type >= 3 ? View.INVISIBLE : View.VISIBLE, shown(R.id.btn_tool_gap));
			assertEquals(type == 4 ? View.INVISIBLE : View.VISIBLE, shown(R.id.custom_intscale));
			// 3x is 576 high: over the 480 rows, but within type 2's limit of 3/4 of the width.
			assertEquals(type == 2 ? View.VISIBLE : View.INVISIBLE, shown(R.id.btn_tool_3x));
			// No per-game layout has been saved yet in this test, so switching between the
			// per-game and the default layout is disabled.
			assertFalse(c.findViewById(R.id.btn_swaplayout).isEnabled());
		}
	}

	@Test
	public void selectDragResizeAndToolsOnAScreen() {
		open(0);
		// Nothing selected yet: the tools and resizing ask for a screen.
		click(R.id.btn_custextra);
		// With nothing selected, btn_custextra only shows a toast, and the tools panel stays
		// hidden.
		assertEquals(c.getString(R.string.str_cm_selecttoast), ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, shown(R.id.custom_tools));

		View top = views(R.id.layoutscreenimg).get(0);
		drag(top, 50, 30);
		// Dragging also selects the screen, which is shown at 0.7 alpha.
		assertEquals(0.7f, top.getAlpha(), 0.01f);
		assertEquals(50, at(top).leftMargin);
		assertEquals(30, at(top).topMargin);

		click(R.id.btn_resizescreen);
		assertEquals(View.VISIBLE, shown(R.id.custom_zoombar));
		// The bar opens at 625 for this screen. Setting it to 500 gives 240 rows and 320 columns,
		// which keeps 4:3.
		assertEquals(625, ((SeekBar)c.findViewById(R.id.sb_screensize)).getProgress());
		resize(500);
		assertEquals(240, at(top).height);
		assertEquals(320, at(top).width);
		click(R.id.btn_resizeok);
		assertEquals(View.VISIBLE, shown(R.id.custom_bottom_bar));

		click(R.id.btn_custextra);
		assertEquals(View.VISIBLE, shown(R.id.custom_tools));
		click(R.id.btn_tool_right);
		// Right aligns the screen to 800 - 320 = 480 and bottom to 480 - 240 = 240. Centre gives
		// (800 - 320) / 2 = 240 and (480 - 240) / 2 = 120.
		assertEquals(480, at(top).leftMargin);
		click(R.id.btn_tool_bottom);
		assertEquals(240, at(top).topMargin);
		click(R.id.btn_tool_center);
		assertEquals(240, at(top).leftMargin);
		assertEquals(120, at(top).topMargin);
		click(R.id.btn_tool_left);
		click(R.id.btn_tool_top);
		assertEquals(0, at(top).leftMargin + at(top).topMargin);
		click(R.id.btn_tool_2x);
		// 2x gives 384 rows, twice 192. After it, 50h gives 239 rows, and 50w gives about 400
		// columns, half the width.
		assertEquals(384, at(top).height);
		click(R.id.btn_tool_50h);
		assertEquals(239, at(top).height);
		click(R.id.btn_tool_50w);
		assertEquals(400, at(top).width, 1);
		click(R.id.btn_tool_original);
		ScreenMetrics m = TextureLoader.getScreenMetrics(c);
		// The expected original-size height is 48 divided by landscapeSize, truncated to
		// thousandths, then scaled to 480 rows, with a tolerance of one.
		assertEquals((int)(48f / m.landscapeSize * 1000) * 480 / 1000, at(top).height, 1);
		click(R.id.btn_tool_h100);
		// h100 stretches the screen to the full 800 width, and v100 to the full 480 height.
		assertEquals(800, at(top).width);
		click(R.id.btn_tool_v100);
		assertEquals(480, at(top).height);
		click(R.id.btn_tool_gap);
		View bottom = views(R.id.layoutscreenimg).get(1);
		// With the top screen at full height, the gap tool puts the bottom screen at y 286 with
		// 193 rows.
		assertEquals(193, at(bottom).height);
		assertEquals(286, at(bottom).topMargin);
		// A double tap makes the screen full height.
		touch(top, MotionEvent.ACTION_UP, 0, 0);
		// This second up comes right after the first with the same event time, so it counts as the
		// double tap the Customizer checks with the tap time kept in the view's tag.
		touch(top, MotionEvent.ACTION_UP, 0, 0);
		assertEquals(480, at(top).height);
	}

	@Test
	public void controlsAreEditedResizedHiddenAndSaved() {
		open(0);
		// Control-edit mode changes the title and shows the control menu. Resizing still asks for
		// a selected control.
		click(R.id.btn_editctrl);
		assertEquals(c.getString(R.string.str_cm_ctrlheader), text(R.id.custom_title));
		assertEquals(View.VISIBLE, shown(R.id.custom_ctrl_menu));
		click(R.id.btn_ctrlresize);
		assertEquals(c.getString(R.string.str_cm_selectctrltoast), ShadowToast.getTextOfLatestToast());

		View dpad = views(R.id.layoutctrlimg).get(0);
		assertEquals(View.VISIBLE, dpad.getVisibility());
		// A down on the first control view selects it. Toggling hides it, so the button then
		// offers to show it again.
		touch(dpad, MotionEvent.ACTION_DOWN, 0, 0);
		click(R.id.btn_ctrlvisible);
		assertEquals(c.getString(R.string.str_cm_ctrlshow), text(R.id.btn_ctrlvisible));
		click(R.id.btn_ctrlresize);
		// A bar value of 200 makes the control 96 pixels high, and the width saved below is 96 as
		// well.
		resize(200);
		assertEquals(96, at(dpad).height);
		click(R.id.btn_resizeok);
		drag(dpad, 100, 50);
		click(R.id.btn_ctrlok);
		// After OK leaves edit mode, the hidden control is invisible and the bottom bar is back.
		assertEquals(View.INVISIBLE, dpad.getVisibility());
		assertEquals(View.VISIBLE, shown(R.id.custom_bottom_bar));

		click(R.id.btn_layoutmenu);
		click(R.id.btn_savedefault);
		// Saving as default writes the x, y, width and visible flag to the shared type-0 layout.
		LayoutRect saved = store(0, false).getLayoutSet().dpad;
		assertEquals(100, saved.x);
		assertEquals(50, saved.y);
		assertEquals(96, saved.width);
		assertFalse(saved.visible);
	}

	@Test
	public void controlDefaultsAndCancel() {
		open(0);
		click(R.id.btn_editctrl);
		View dpad = views(R.id.layoutctrlimg).get(0);
		int x = at(dpad).leftMargin;
		// After a move 10 to the right with y at 0, Default puts the control where createLayout
		// places it for 800x480 landscape.
		drag(dpad, x + 10, 0);
		click(R.id.btn_ctrldefault);
		CtrlLayoutSet defaults = VirtualPad.createLayout(c, 800, 480, false);
		assertEquals(defaults.dpad.x, at(dpad).leftMargin);
		assertEquals(defaults.dpad.y, at(dpad).topMargin);
		drag(dpad, x + 10, 0);
		// Cancel after another move restores the margin from before this edit, not the defaults,
		// and closes the menu.
		click(R.id.btn_ctrlcancel);
		assertEquals(x, at(dpad).leftMargin);
		assertEquals(View.INVISIBLE, shown(R.id.custom_ctrl_menu));
	}

	/**
	 * On a 480x800 portrait display, type 2's defaults must keep every control inside the display,
	 * and a moved control must reopen where it was put.
	 */
	@Test
	@Config(qualifiers = "w480dp-h800dp-port-mdpi")
	public void portraitType2DefaultsOnTheDisplayAndSavedWherePut() {
		open(2);
		click(R.id.btn_editctrl);
		click(R.id.btn_ctrldefault);
		for (View ctrl : views(R.id.layoutctrlimg)) {
			assertTrue(at(ctrl).leftMargin >= 0 && at(ctrl).leftMargin + at(ctrl).width <= 480);
			assertTrue(at(ctrl).topMargin >= 0 && at(ctrl).topMargin + at(ctrl).height <= 800);
		}
		View dpad = views(R.id.layoutctrlimg).get(0);
		drag(dpad, 40, 500);
		click(R.id.btn_ctrlok);
		click(R.id.btn_layoutmenu);
		click(R.id.btn_savedefault);
		open(2);
		dpad = views(R.id.layoutctrlimg).get(0);
		assertEquals(40, at(dpad).leftMargin);
		assertEquals(500, at(dpad).topMargin);
	}

	@Test
	public void savesAsDefaultThenForTheGame() {
		open(1);
		View top = views(R.id.layoutscreenimg).get(0);
		drag(top, 20, 10);
		click(R.id.btn_layoutmenu);
		assertEquals(View.VISIBLE, shown(R.id.custom_save_menu));
		// Saving as default also finishes the activity.
		click(R.id.btn_savedefault);
		assertTrue(c.isFinishing());
		assertEquals(20, store(1, false).getLayoutConfig().top.x);

		open(1);
		assertEquals(c.getString(R.string.str_cm_defaultheader), text(R.id.custom_title));
		// Only a default layout exists, so delete-for-game is disabled.
		assertFalse(c.findViewById(R.id.btn_deleteforgame).isEnabled());
		top = views(R.id.layoutscreenimg).get(0);
		assertEquals(20, at(top).leftMargin);
		drag(top, 30, 10);
		// The game gets 30, and the default keeps its 20.
		click(R.id.btn_saveforgame);
		assertTrue(DrasticSettings.hasLayout(1, true));
		assertEquals(30, store(1, true).getLayoutConfig().top.x);
		assertEquals(20, store(1, false).getLayoutConfig().top.x);
	}

	@Test
	public void swapsDeletesAndResets() {
		open(0);
		LayoutStore store = store(0, false);
		ScreenLayoutConfig config = store.getLayoutConfig();
		// Each save stores the config as changed just before it: 11 as the default, then 22 for
		// the game.
		config.top.x = 11;
		store.saveLayout(false, 0);
		config.top.x = 22;
		store.saveLayout(true, 0);

		open(0);
		View top = views(R.id.layoutscreenimg).get(0);
		assertEquals(c.getString(R.string.str_cm_forgameheader), text(R.id.custom_title));
		assertEquals(22, at(top).leftMargin);
		// Swap shows the default layout, with its header and a button to go back to editing for
		// the game. Swapping again returns to 22.
		click(R.id.btn_swaplayout);
		assertEquals(c.getString(R.string.str_cm_defaultheader), text(R.id.custom_title));
		assertEquals(c.getString(R.string.str_cm_editforgame), text(R.id.btn_swaplayout));
		assertEquals(11, at(top).leftMargin);
		click(R.id.btn_swaplayout);
		assertEquals(22, at(top).leftMargin);

		// Deleting the game's layout shows the default and disables both swap and delete.
		click(R.id.btn_deleteforgame);
		assertFalse(DrasticSettings.hasLayout(0, true));
		assertEquals(11, at(top).leftMargin);
		assertFalse(c.findViewById(R.id.btn_swaplayout).isEnabled());
		assertFalse(c.findViewById(R.id.btn_deleteforgame).isEnabled());

		click(R.id.btn_resetdefault);
		// The test resets its own store to get the expected default x. The click must also have
		// left a saved default, as hasLayout shows.
		store.resetDefaults(0);
		assertEquals(store.getLayoutConfig().top.x, at(top).leftMargin);
		assertTrue(DrasticSettings.hasLayout(0, false));
	}
}
