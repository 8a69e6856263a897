/*
 * UI-thread task that shows text in a single shared toast. On first use it creates the toast with
 * a custom white-on-translucent-black TextView.
 */
package com.qv.game.nds.util;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

final class ToastTask implements Runnable {

	ToastTask(String text) {
		this.text = text;
	}

	@Override
	public final void run() {
		// The toast is built once and reused, so each new message replaces the shared toast's text
		// rather than creating another Toast.
		if (null == DialogHelper.toast) {
			DialogHelper.toast = new Toast(DialogHelper.activity);
			TextView textView = new TextView(DialogHelper.activity);
			textView.setTextColor(Color.parseColor("#FFFFFF"));
			textView.setTextSize(24);
			int padding = 10;
			textView.setPadding(padding, padding, padding, padding);
			// An alpha of 200 out of 255 makes the black background mostly opaque.
			textView.setBackgroundColor(Color.argb(200, 0, 0, 0));
			DialogHelper.toast.setView(textView);
			DialogHelper.toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 100);
			DialogHelper.toast.setDuration(Toast.LENGTH_LONG);
		}
		((TextView) DialogHelper.toast.getView()).setText(text);
		DialogHelper.toast.show();
	}

	private final String text;
}
