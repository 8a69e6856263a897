package com.aldetro.drasticcn.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

/**
 * The Customizer's button press colours, as in Settings.onTouch: orange text while pressed and
 * white on release. Returning false lets the click still reach onClick.
 */
public class ButtonTouchListener implements View.OnTouchListener {

	public ButtonTouchListener(Customizer customizer) {
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		Button button = (Button) view;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			button.setTextColor(0xFFFF6600);
			break;
		case MotionEvent.ACTION_UP:
			button.setTextColor(0xFFFFFFFE);
			break;
		}

		return false;
	}
}
