package com.aldetro.drasticcn.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.aldetro.drasticcn.LayoutStore;

import java.util.Arrays;

/**
 * The emulator's settings as static fields. Settings writes them and the game screen and
 * VirtualPad read them, in memory and at once. The methods that take a Context keep their value
 * in the app's SharedPreferences.
 */
public class DrasticSettings {
	private static final String PREFS = "drastic_settings";

	public static int fsValue = 50;
	/** Opacity of the on-screen controls, 0.0 to 1.0. */
	public static float ctrlAlpha = 0.75f;
	/** Size of the d-pad's touch zones, 1.0 to 2.0. */
	public static float dpadZoneScale = 1.5f;
	/** Size of the face buttons' touch zones, 1.0 to 2.0. */
	public static float buttonZoneScale = 1.2f;
	/** 0 auto, 1 none, 2 manual. */
	public static int fullscreenMode = 0;
	/** Index of the fast-forward speed: 50%, 150%, 200%, 300%, 400%. */
	public static int fastForward = 2;
	/** 0 none, 1 linear, 2 s2x. */
	public static int filterMode = 1;
	/** How many filters there are beside none; 1 or less hides s2x. */
	public static int filterCount = 2;
	public static boolean threaded = false;
	public static boolean sound = true;
	public static boolean mic = false;
	/** 0 low, 1 medium, 2 high. */
	public static int soundLevel = 1;

	/** The selected keymap slot 0-2, or -1 for none. */
	public static int keymapIndex = -1;
	/** The name of each keymap slot; null while unnamed. */
	public static String[] keymapNames = new String[3];
	private static int[][] keymaps = {newMapping(), newMapping(), newMapping()};
	/**
	 * The selected slot's mapping: index is a VirtualPad button or action 0-24, value an Android
	 * key code, -1 unmapped.
	 */
	public static int[] buttonMappings = newMapping();

	public static boolean hideMappedButtons = false;
	public static boolean keepStartSelectVisible = false;
	public static boolean touchThroughButtons = false;
	public static boolean deviceButton = false;
	public static boolean menuButton = true;
	public static boolean haptic = false;
	public static boolean squareDpadZones = false;
	public static boolean analogTriggers = false;
	public static boolean analogCursor = false;
	/** 0 moves a cursor (fps), 1 places the touch where the stick points. */
	public static int analogMode = 0;

	public static boolean showFps = false;
	public static boolean autoSave = true;
	public static boolean autoResume = false;
	public static boolean overwrite = false;
	public static boolean loadConfirm = true;
	public static boolean cheats = false;
	public static boolean autoDrive = false;
	/** The drive file in use; null when there is none. */
	public static String driveFile = null;
	/** 0 Japanese, 1 English, 2 French, 3 German, 4 Italian, 5 Spanish. */
	public static int language = 1;
	public static boolean backupInSave = true;
	public static boolean caching = false;
	public static boolean ignoreCardLimit = false;
	public static String nickname = "Player";
	public static int bdayFirst = 1;
	public static int bdaySecond = 1;
	public static int colorIndex = 0;

	/** The file path of the game the emulator was opened with; null when none. */
	public static String gamePath = null;

	private static int[] newMapping() {
		int[] mapping = new int[25];
		Arrays.fill(mapping, -1);
		return mapping;
	}

	/**
	 * -1 selects no keymap (every button unmapped); 0-2 makes buttonMappings that slot's own
	 * array, so writes to it change the slot.
	 */
	public static void selectKeymap(int index) {
		keymapIndex = index;
		buttonMappings = index == -1 ? newMapping() : keymaps[index];
	}

	public static String getKeymapName(int index) {
		return keymapNames[index];
	}

	/**
	 * Names the selected slot; with no slot selected the name is dropped.
	 */
	public static void setKeymapName(String name) {
		if (keymapIndex != -1)
			keymapNames[keymapIndex] = name;
	}

	/**
	 * Whether LayoutStore has saved a layout of this type, shared or for the current game.
	 */
	public static boolean hasLayout(int type, boolean forGame) {
		return LayoutStore.isSaved(type, forGame);
	}

	public static boolean isSwapped(Context context) {
		return prefs(context).getBoolean("swapped", false);
	}

	public static void setSwapped(Context context, boolean swapped) {
		prefs(context).edit().putBoolean("swapped", swapped).apply();
	}

	/**
	 * The pad's layout mode 0-2: 0 all controls, 1 game buttons hidden, 2 no screen touches.
	 */
	public static int getLayoutMode(Context context) {
		return prefs(context).getInt("layoutMode", 0);
	}

	/**
	 * Stores the mode and returns what was stored; a mode outside 0-2 is stored as 0.
	 */
	public static int setLayoutMode(Context context, int mode) {
		if (mode < 0 || mode > 2)
			mode = 0;
		prefs(context).edit().putInt("layoutMode", mode).apply();
		return mode;
	}

	public static int nextLayoutMode(int mode) {
		return (mode + 1) % 3;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
