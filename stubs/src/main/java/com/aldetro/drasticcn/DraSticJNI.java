// Stand-in for the emulator's native core, which can't be had here. There is no emulation: it keeps
// what it is handed in public fields so runs and tests can read it back, and gives two plain
// pictures as the screens.
package com.aldetro.drasticcn;

import android.os.Build;

public class DraSticJNI {
	public static boolean whitenoiseFeed;
	public static String gamePath;
	public static int padState;
	public static int padTouch;
	public static boolean fastForward;
	public static int quickSaves;
	public static int quickLoads;

	/** Feeds white noise to the microphone while on. */
	public static void setWhitenoiseFeed(boolean on) {
		whitenoiseFeed = on;
	}

	/**
	 * Fills the two 256x192 ARGB frames: top solid blue with a light band across the middle,
	 * bottom solid green with a dark grid.
	 */
	public static void getScreenBuffers(int[] top, int[] bottom) {
		for (int i = 0; i < 256 * 192; i++) {
			int x = i % 256, y = i / 256;
			top[i] = y >= 80 && y < 112 ? 0xFFB0C8FF : 0xFF2040C0;
			bottom[i] = x % 32 == 0 || y % 32 == 0 ? 0xFF106010 : 0xFF30B040;
		}
	}

	/** One line of system information. */
	public static String getInfoString() {
		return "Core stand-in (no emulation), Android " + Build.VERSION.RELEASE + " " + System.getProperty("os.arch") + "; game: " + gamePath;
	}

	/** Opens the game at path. */
	public static void loadGame(String path) {
		gamePath = path;
	}

	/** The pad's buttons (padState) and touch position (padTouch, x << 16 | y). */
	public static void setPadState(int state, int touch) {
		padState = state;
		padTouch = touch;
	}

	public static void setFastForward(boolean on) {
		fastForward = on;
	}

	public static void quickSave() {
		quickSaves++;
	}

	public static void quickLoad() {
		quickLoads++;
	}
}
