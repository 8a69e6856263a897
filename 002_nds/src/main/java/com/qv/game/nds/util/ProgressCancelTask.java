/*
 * UI-thread task that cancels the current progress dialog, or does nothing if none has been
 * created.
 */
package com.qv.game.nds.util;

final class ProgressCancelTask implements Runnable {

	@Override
	public final void run() {
		if (null != DialogHelper.progressDialog) {
			DialogHelper.progressDialog.cancel();
		}
	}
}
