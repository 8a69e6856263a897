/*
 * Dialog listener that starts ResourceExtractThread.
 */
package com.qv.game.nds.activity;

import android.content.DialogInterface;

final class ResourceInstallListener implements DialogInterface.OnClickListener {
	final DraSticEmuActivityInject inject;

	ResourceInstallListener(DraSticEmuActivityInject inject) {
		this.inject = inject;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The which argument is ignored, so any button carrying this listener starts the
		// extraction.
		ResourceExtractThread resourceExtractThread = new ResourceExtractThread(this.inject);
		resourceExtractThread.start();
	}
}
