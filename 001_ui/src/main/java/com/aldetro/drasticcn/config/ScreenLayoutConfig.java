package com.aldetro.drasticcn.config;

/**
 * Where the two console screens sit on the display. Single-screen layouts have dual false and
 * use top only.
 */
public class ScreenLayoutConfig {
	public LayoutRect top = new LayoutRect();
	public LayoutRect bottom = new LayoutRect();
	public boolean dual;
}
