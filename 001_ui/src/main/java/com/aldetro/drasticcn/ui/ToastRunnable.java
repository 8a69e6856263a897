package com.aldetro.drasticcn.ui;

import android.widget.Toast;

/**
 * Shows a short toast over the Customizer; posted to the UI thread.
 */
public class ToastRunnable implements Runnable {
	private final Customizer customizer;
	private final String text;

	public ToastRunnable(Customizer customizer, String text) {
		this.customizer = customizer;
		this.text = text;
	}

	@Override
	public void run() {
		Toast.makeText(customizer, text, Toast.LENGTH_SHORT).show();
	}
}
