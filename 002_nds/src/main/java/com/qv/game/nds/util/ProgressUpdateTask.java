/*
 * UI-thread task that sets the value of the current progress dialog; it is ignored when no
 * progress dialog exists.
 */
package com.qv.game.nds.util;

final class ProgressUpdateTask implements Runnable {
	ProgressUpdateTask(int progress) {
		this.progress = progress;

	}

	@Override
	public final void run() {
		if (null != DialogHelper.progressDialog) {
			// ProgressDialog's default maximum is 100, which matches the percent values sent by
			// RomExtractThread.
			DialogHelper.progressDialog.setProgress(progress);
		}
	}

	private final int progress;
}
