package com.aldetro.drasticcn.ui.pad;

/**
 * A touch zone from (x1, y1) up to, but not including, (x2, y2). HitCircle and HitArc extend it,
 * so PadButton.area can hold any of them.
 */
public class HitRect {
	protected int x1;
	protected int y1;
	protected int x2;
	protected int y2;

	public HitRect(int x1, int y1, int x2, int y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	public boolean contains(int x, int y) {
		return x >= x1 && x < x2 && y >= y1 && y < y2;
	}
}
