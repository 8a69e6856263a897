package com.aldetro.drasticcn.ui;

/**
 * Per-view state the Customizer keeps in a screen's or control's tag: the control's stored
 * visibility, where the finger went down inside the view, the view's size at that moment, and
 * the time of the last tap for double-tap detection.
 */
public class ViewTag {
	public boolean visible;
	public float touchX;
	public float touchY;
	public int viewWidth;
	public int viewHeight;
	public long lastTapTime;

	public ViewTag(Customizer customizer, boolean visible) {
		this.visible = visible;
	}
}
