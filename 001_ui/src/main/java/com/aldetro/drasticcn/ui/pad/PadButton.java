package com.aldetro.drasticcn.ui.pad;

/**
 * One touch zone of a VirtualPad: mask is its buttonState bit, value its padState bits.
 */
public class PadButton {
	public HitRect area;
	public int mask;
	public int value;
	/** The pointer holding the button; -1 when none does. */
	public int pointerId = -1;
	public boolean enabled;
	public boolean hidden;

	public PadButton(VirtualPad pad) {
	}
}
