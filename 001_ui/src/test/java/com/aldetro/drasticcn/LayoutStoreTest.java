/*
 * Checks LayoutStore and Customizer against each other. A layout saved per game or as the shared
 * default in Customizer must be read back by a newly made Customizer and by a LayoutStore. The
 * default layouts of all five types must also fit the display. Per-game layouts are keyed by the
 * static DrasticSettings.gamePath, which the first test switches between two games and clears at
 * the end.
 */
package com.aldetro.drasticcn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldetro.drasticcn.config.CtrlLayoutSet;
import com.aldetro.drasticcn.config.DrasticSettings;
import com.aldetro.drasticcn.config.LayoutRect;
import com.aldetro.drasticcn.config.ScreenLayoutConfig;
import com.aldetro.drasticcn.ui.Customizer;
import com.aldetro.drasticcn.ui.pad.VirtualPad;
import com.aldetro.drasticcnqv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutStoreTest {
	/**
	 * The Robolectric application context serves both as the Intent's context and as the context
	 * for LayoutStore.
	 */
	Context ctx = RuntimeEnvironment.getApplication();

	Customizer open(int type) {
		Intent intent = new Intent(ctx, Customizer.class).putExtra("LAYOUT", type);
		return Robolectric.buildActivity(Customizer.class, intent).setup().get();
	}

	int screenX(Customizer c) {
		// The screen image's parent is the view placed in the RelativeLayout, so its leftMargin
		// gives the screen's x.
		View top = (View) c.findViewById(R.id.layoutscreenimg).getParent();
		return ((RelativeLayout.LayoutParams) top.getLayoutParams()).leftMargin;
	}

	void click(Customizer c, int id) {
		c.findViewById(id).performClick();
	}

	@Test
	public void customizerLayoutsOutliveRestartPerGameAndShared() {
		DrasticSettings.gamePath = "/games/a.nds";
		// Type 3 is moved to the left edge and saved for game a. On reopening, the title shows the
		// for-game header and x is 0.
		Customizer c = open(3);
		click(c, R.id.btn_tool_left);
		click(c, R.id.btn_saveforgame);
		c = open(3);
		assertEquals(0, screenX(c));
		assertEquals(c.getString(R.string.str_cm_forgameheader), ((TextView) c.findViewById(R.id.custom_title)).getText().toString());
		// The screen is centred and saved as the shared default. sharedX keeps the centred x for
		// the later checks.
		click(c, R.id.btn_tool_center);
		int sharedX = screenX(c);
		click(c, R.id.btn_savedefault);
		assertTrue(DrasticSettings.hasLayout(3, false));

		// The game screen's store made anew reads the same
		LayoutStore store = new LayoutStore(ctx, 470, 320);
		// Under game a the per-game layout is used, with x 0. Under game b, which has none, the
		// shared default is used and hasLayout(3, true) is false.
		store.selectLayout(3, true);
		assertEquals(0, store.getLayoutConfig().top.x);
		DrasticSettings.gamePath = "/games/b.nds";
		store.selectLayout(3, true);
		assertEquals(sharedX, store.getLayoutConfig().top.x);
		assertFalse(DrasticSettings.hasLayout(3, true));

		DrasticSettings.gamePath = "/games/a.nds";
		c = open(3);
		// Once game a's layout is deleted, the shared one is shown at once and again after
		// reopening.
		click(c, R.id.btn_deleteforgame);
		assertEquals(sharedX, screenX(c));
		assertFalse(DrasticSettings.hasLayout(3, true));
		assertEquals(sharedX, screenX(open(3)));
		// gamePath is static, so it is cleared to keep later tests from seeing game a.
		DrasticSettings.gamePath = null;
	}

	@Test
	public void defaultsFitTheDisplayForEachType() {
		LayoutStore store = new LayoutStore(ctx, 1600, 900);
		for (int type = 0; type < 5; type++) {
			store.selectLayout(type, false);
			ScreenLayoutConfig sc = store.getLayoutConfig();
			assertEquals(type < 3, sc.dual);
			// Type 2 is laid out on the display turned upright, 900x1600. Every other type uses
			// 1600x900.
			int w = type == 2 ? 900 : 1600, h = type == 2 ? 1600 : 900;
			for (LayoutRect r : sc.dual ? new LayoutRect[]{sc.top, sc.bottom} : new LayoutRect[]{sc.top}) {
				assertTrue(r.x >= 0 && r.y >= 0 && r.x + r.width <= w && r.y + r.height <= h);
				// Type 4's single screen must span the full 1600 width. Every other rect must keep
				// a 4:3 width to height within 2 pixels; for example, a height of 900 gives a
				// width of 1200.
				assertEquals(type == 4 ? 1600 : r.height * 4 / 3, r.width, 2);
			}
			if (sc.dual)
				assertTrue(sc.top.x + sc.top.width <= sc.bottom.x || sc.top.y + sc.top.height <= sc.bottom.y);
			// The controls must match VirtualPad.createLayout's defaults for the same display,
			// portrait for type 2. Only faceButtons.x and dpad.y are compared.
			CtrlLayoutSet set = store.getLayoutSet(), expected = VirtualPad.createLayout(ctx, 1600, 900, type == 2);
			assertEquals(expected.faceButtons.x, set.faceButtons.x);
			assertEquals(expected.dpad.y, set.dpad.y);
		}
	}
}
