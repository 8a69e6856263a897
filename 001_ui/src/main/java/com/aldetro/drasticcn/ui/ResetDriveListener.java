package com.aldetro.drasticcn.ui;

import android.content.DialogInterface;
import android.widget.Button;

import com.aldetro.drasticcn.config.DrasticSettings;
import com.aldetro.drasticcnqv.R;

/**
 * OK of the Settings reset-drive dialog: clears the drive file and disables the button, so that
 * the null check in Settings prevents a second run.
 */
public class ResetDriveListener implements DialogInterface.OnClickListener {
	private final Settings settings;

	public ResetDriveListener(Settings settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		DrasticSettings.driveFile = null;
		((Button)settings.findViewById(R.id.btn_resetdrive)).setEnabled(false);
		((Button)settings.findViewById(R.id.btn_resetdrive)).setTextColor(0xFF888888);
		dialog.dismiss();
	}
}
