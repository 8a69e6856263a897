package com.aldetro.drasticcn.ui;

/**
 * Which layout the Customizer is editing: none saved yet, the shared one, or the current game's.
 */
public enum LayoutMode {
	New,
	Global,
	ForGame
}
