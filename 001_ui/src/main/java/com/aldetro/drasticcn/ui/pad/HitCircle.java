package com.aldetro.drasticcn.ui.pad;

/**
 * A round touch zone; the rectangle it extends is its bounding box.
 */
public class HitCircle extends HitRect {
	private int cx;
	private int cy;
	private int radius;

	public HitCircle(int cx, int cy, int radius) {
		super(cx - radius, cy - radius, cx + radius, cy + radius);
		this.cx = cx;
		this.cy = cy;
		this.radius = radius;
	}

	/**
	 * True within radius of the centre, the edge included.
	 */
	@Override
	public boolean contains(int x, int y) {
		int dx = x - cx;
		int dy = y - cy;
		return dx * dx + dy * dy <= radius * radius;
	}
}
