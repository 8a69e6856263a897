package com.aldetro.drasticcn.ui;

/**
 * Where the Customizer's alignment tools move the selected screen.
 */
public enum Alignment {
	Top,
	Left,
	Center,
	Right,
	Bottom
}
