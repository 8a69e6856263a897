package com.aldetro.drasticcn.ui;

import android.app.AlertDialog;

/**
 * Shows a Settings message (a warning or a restart request) in a dialog with OK; posted to the
 * UI thread.
 */
public class MessageTask implements Runnable {
	private final Settings settings;
	private final String message;

	public MessageTask(Settings settings, String message) {
		this.settings = settings;
		this.message = message;
	}

	@Override
	public void run() {
		new AlertDialog.Builder(settings).setMessage(message).setCancelable(true)
				.setPositiveButton("OK", null).create().show();
	}
}
