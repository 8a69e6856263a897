package com.aldetro.drasticcn.ui.pad;

/**
 * One pointer's touch as VirtualPad.handleTouchEvent reads it. action is 0 down, 1 move, 2 up of
 * this pointer, 3 cancel of all pointers; x and y are display pixels.
 */
public class TouchEvent {
	public int action;
	public int x;
	public int y;
	public int pointerId;

	public TouchEvent(int action, int x, int y, int pointerId) {
		this.action = action;
		this.x = x;
		this.y = y;
		this.pointerId = pointerId;
	}
}
