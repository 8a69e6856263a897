/*
 * Dialog button listener that, whichever button is pressed, calls exit on the activity it was
 * built with.
 */
package com.qv.game.nds.activity;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {

	DialogClickListener(DraSticEmuActivityInject activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.exit();
	}

	final DraSticEmuActivityInject activity;
}
