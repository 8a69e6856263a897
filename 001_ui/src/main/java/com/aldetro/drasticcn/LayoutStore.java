package com.aldetro.drasticcn;

import android.content.Context;
import android.content.SharedPreferences;

import com.aldetro.drasticcn.config.CtrlLayoutSet;
import com.aldetro.drasticcn.config.DrasticSettings;
import com.aldetro.drasticcn.config.LayoutRect;
import com.aldetro.drasticcn.config.ScreenLayoutConfig;
import com.aldetro.drasticcn.ui.pad.VirtualPad;

/**
 * Screen and control layouts for the layout types 0-4 (2 portrait; 3 and 4 one screen, 4 shaped
 * like the display; the others two screens). Each type has a shared layout and one per game,
 * kept in the app's SharedPreferences; a type with neither gets the defaults.
 */
public class LayoutStore {
	private static final String PREFS = "drastic_layouts";
	/**
	 * The preferences of the last store made, so that DrasticSettings.hasLayout can answer
	 * without a Context.
	 */
	private static SharedPreferences savedPrefs;

	private Context context;
	private SharedPreferences prefs;
	private int longSide;
	private int shortSide;
	private ScreenLayoutConfig layoutConfig;
	private CtrlLayoutSet layoutSet;

	public LayoutStore(Context context, int longSide, int shortSide) {
		this.context = context;
		this.longSide = longSide;
		this.shortSide = shortSide;
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		savedPrefs = prefs;
	}

	/**
	 * The key of the shared layout of a type, or of the current game's (DrasticSettings.gamePath).
	 */
	private static String key(int type, boolean forGame) {
		return forGame ? "layout" + type + "@" + DrasticSettings.gamePath : "layout" + type;
	}

	/**
	 * Whether a shared or current-game layout of the type is saved; false before any store is made.
	 */
	public static boolean isSaved(int type, boolean forGame) {
		return savedPrefs != null && savedPrefs.contains(key(type, forGame));
	}

	public int getLongSide() {
		return longSide;
	}

	public int getShortSide() {
		return shortSide;
	}

	/**
	 * Picks the current game's layout when allowed and saved, else the shared one, else the
	 * defaults.
	 */
	public void selectLayout(int type, boolean allowGameLayout) {
		String saved = null;
		if (allowGameLayout)
			saved = prefs.getString(key(type, true), null);
		if (saved == null)
			saved = prefs.getString(key(type, false), null);
		if (saved == null) {
			resetDefaults(type);
			return;
		}

		String[] parts = saved.split(",");
		int[] v = new int[parts.length];
		for (int i = 0; i < parts.length; i++)
			v[i] = Integer.parseInt(parts[i]);
		layoutConfig = new ScreenLayoutConfig();
		layoutConfig.dual = v[0] != 0;
		readRect(v, 1, layoutConfig.top);
		readRect(v, 6, layoutConfig.bottom);
		layoutSet = new CtrlLayoutSet();
		LayoutRect[] ctrls = ctrlRects(layoutSet);
		for (int i = 0; i < ctrls.length; i++)
			readRect(v, 11 + 5 * i, ctrls[i]);
	}

	public CtrlLayoutSet getLayoutSet() {
		return layoutSet;
	}

	public ScreenLayoutConfig getLayoutConfig() {
		return layoutConfig;
	}

	public void saveScreenLayout(ScreenLayoutConfig config) {
		layoutConfig = config;
	}

	public void saveCtrlLayout(CtrlLayoutSet set) {
		layoutSet = set;
	}

	/**
	 * Writes the screens and controls handed in as the shared layout of the type, or as the
	 * current game's.
	 */
	public void saveLayout(boolean forGame, int type) {
		StringBuilder sb = new StringBuilder(layoutConfig.dual ? "1" : "0");
		writeRect(sb, layoutConfig.top);
		writeRect(sb, layoutConfig.bottom);
		for (LayoutRect r : ctrlRects(layoutSet))
			writeRect(sb, r);
		prefs.edit().putString(key(type, forGame), sb.toString()).commit();
	}

	/**
	 * Removes the current game's layout of the type.
	 */
	public void deleteLayout(int type) {
		prefs.edit().remove(key(type, true)).commit();
	}

	/**
	 * Makes the defaults the current layout: screens that fit the display, and the controls
	 * VirtualPad.createLayout gives (as the Customizer's default button asks for them).
	 */
	public void resetDefaults(int type) {
		layoutConfig = new ScreenLayoutConfig();
		LayoutRect top = layoutConfig.top;
		LayoutRect bottom = layoutConfig.bottom;
		top.visible = true;
		if (type == 2) {
			// Portrait: both screens the display's width, stacked with a gap of 92 rows at
			// native scale and centred, shrunk if the stack is taller than the display.
			layoutConfig.dual = true;
			float factor = Math.min((float) shortSide / 256.0f, (float) longSide / (192 * 2 + 92));
			top.width = bottom.width = (int) (factor * 256.0f);
			top.height = bottom.height = (int) (factor * 192.0f);
			top.x = bottom.x = (shortSide - top.width) / 2;
			top.y = (longSide - (int) (factor * (192 * 2 + 92))) / 2;
			bottom.y = top.y + (int) (factor * (192 + 92));
			bottom.visible = true;
		} else if (type == 3) {
			fitScreen(top, longSide, shortSide);
		} else if (type == 4) {
			top.width = longSide;
			top.height = shortSide;
		} else if (type == 1) {
			// Stacked with the gap, filling the height.
			layoutConfig.dual = true;
			float factor = (float) shortSide / (192 * 2 + 92);
			top.width = bottom.width = (int) (factor * 256.0f);
			top.height = bottom.height = (int) (factor * 192.0f);
			top.x = bottom.x = (longSide - top.width) / 2;
			bottom.y = (int) (factor * (192 + 92));
			bottom.visible = true;
		} else {
			// Side by side, each in half the width.
			layoutConfig.dual = true;
			fitScreen(top, longSide / 2, shortSide);
			fitScreen(bottom, longSide / 2, shortSide);
			bottom.x += longSide / 2;
		}
		layoutSet = VirtualPad.createLayout(context, longSide, shortSide, type == 2);
	}

	/**
	 * The largest 256:192 screen in a width by height area, centred in it.
	 */
	private static void fitScreen(LayoutRect r, int width, int height) {
		r.visible = true;
		r.width = Math.min(width, height * 256 / 192);
		r.height = r.width * 192 / 256;
		r.x = (width - r.width) / 2;
		r.y = (height - r.height) / 2;
	}

	private static LayoutRect[] ctrlRects(CtrlLayoutSet set) {
		return new LayoutRect[]{set.dpad, set.faceButtons, set.leftShoulder, set.rightShoulder, set.start, set.select};
	}

	private static void writeRect(StringBuilder sb, LayoutRect r) {
		sb.append(',').append(r.x).append(',').append(r.y).append(',').append(r.width).append(',').append(r.height).append(',').append(r.visible ? 1 : 0);
	}

	private static void readRect(int[] v, int at, LayoutRect r) {
		r.x = v[at];
		r.y = v[at + 1];
		r.width = v[at + 2];
		r.height = v[at + 3];
		r.visible = v[at + 4] != 0;
	}
}
