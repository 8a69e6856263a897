package com.aldetro.drasticcn.ui;

/**
 * A Settings help hint: its text view, the height it had when laid out, and the help button
 * that toggles it.
 */
public class HintEntry {
	public int textId;
	public int height;
	public int buttonId;

	public HintEntry(int textId, int height, int buttonId) {
		this.textId = textId;
		this.height = height;
		this.buttonId = buttonId;
	}
}
