package com.aldetro.drasticcn.ui;

import android.content.DialogInterface;

/**
 * OK of the Settings Wi-Fi dialog, which only tells that wireless play is not available: OK
 * closes it.
 */
public class NogbaDialogListener implements DialogInterface.OnClickListener {

	public NogbaDialogListener(Settings settings) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
