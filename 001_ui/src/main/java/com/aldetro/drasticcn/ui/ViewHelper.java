package com.aldetro.drasticcn.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The typeface of the Settings and Customizer screens. No font file is shipped, so it is the
 * platform's own sans-serif face.
 */
public class ViewHelper {

	public static Typeface getTypeface(Context context) {
		return Typeface.SANS_SERIF;
	}

	/**
	 * Sets the typeface on the view and, for a view group, on every TextView below it (buttons,
	 * check boxes, radio buttons and edit fields are TextViews too).
	 */
	public static void applyTypeface(Typeface typeface, View view) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				applyTypeface(typeface, group.getChildAt(i));
		} else if (view instanceof TextView) {
			((TextView) view).setTypeface(typeface);
		}
	}
}
