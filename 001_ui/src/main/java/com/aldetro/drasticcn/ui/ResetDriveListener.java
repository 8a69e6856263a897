package com.aldetro.drasticcn.ui;

import android.content.DialogInterface;

/**
 * OK of the Settings reset-drive dialog. Settings has already cleared the drive file when the
 * dialog shows, so OK only closes it.
 */
public class ResetDriveListener implements DialogInterface.OnClickListener {

	public ResetDriveListener(Settings settings) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
