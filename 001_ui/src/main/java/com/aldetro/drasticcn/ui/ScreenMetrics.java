package com.aldetro.drasticcn.ui;

/**
 * The display as TextureLoader.getScreenMetrics reads it: width and height in pixels, and
 * portraitSize and landscapeSize, the display's width and height in millimetres.
 */
public class ScreenMetrics {
	public int width;
	public int height;
	public float portraitSize;
	public float landscapeSize;
}
