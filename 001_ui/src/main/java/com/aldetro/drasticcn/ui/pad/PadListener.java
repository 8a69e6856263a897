package com.aldetro.drasticcn.ui.pad;

/**
 * What a VirtualPad tells the game screen.
 */
public interface PadListener {
	/**
	 * padState holds the console's button bits, bit 31 set while the touch screen is pressed;
	 * padTouch packs the touch position in the 256x192 screen as x << 16 | y.
	 */
	void onPadStateChanged(int padState, int padTouch);

	void onOpenMenu();

	void setFastForward(boolean on);

	void onScreenSwap();

	void onQuickSave();

	void onQuickLoad();
}
