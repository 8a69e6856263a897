package com.aldetro.drasticcn.ui.pad;

/**
 * A d-pad direction zone: its rectangle cut by the circle of radius dist around the pad centre
 * (cx, cy), so the outer corners do not count.
 */
public class HitArc extends HitRect {
	private int cx;
	private int cy;
	private int dist;

	public HitArc(int x1, int y1, int x2, int y2, int cx, int cy, int dist) {
		super(x1, y1, x2, y2);
		this.cx = cx;
		this.cy = cy;
		this.dist = dist;
	}

	@Override
	public boolean contains(int x, int y) {
		int dx = x - cx;
		int dy = y - cy;
		return super.contains(x, y) && dx * dx + dy * dy <= dist * dist;
	}
}
