package com.aldetro.drasticcn.config;

/**
 * One screen or control of a layout: position and size in pixels, and whether it is shown.
 */
public class LayoutRect {
	public int x;
	public int y;
	public int width;
	public int height;
	public boolean visible;
}
