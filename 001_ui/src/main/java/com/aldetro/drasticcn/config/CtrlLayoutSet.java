package com.aldetro.drasticcn.config;

/**
 * The six on-screen controls of a layout. faceButtons.x/y is the centre of the cluster; the
 * others hold their top-left corner.
 */
public class CtrlLayoutSet {
	public LayoutRect dpad = new LayoutRect();
	public LayoutRect faceButtons = new LayoutRect();
	public LayoutRect leftShoulder = new LayoutRect();
	public LayoutRect rightShoulder = new LayoutRect();
	public LayoutRect start = new LayoutRect();
	public LayoutRect select = new LayoutRect();
}
