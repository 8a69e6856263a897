/*
 * Runnable, posted to the UI thread by DialogHelper, that builds an AlertDialog on DialogHelper's
 * activity with the given title, message and button. It stores the dialog in DialogHelper.dialog
 * and then shows it.
 */
package com.qv.game.nds.util;

import android.app.AlertDialog;
import android.content.DialogInterface;

// 给主线程写的Dialog
final class AlertDialogTask implements Runnable {

	AlertDialogTask(String title, String message, String positiveText, DialogInterface.OnClickListener buttonListener,
			boolean cancelable) {
		this.title = title;
		this.message = message;
		this.positiveText = positiveText;
		this.buttonListener = buttonListener;
		this.neutralText = null;
		this.neutralListener = null;
		this.negativeText = null;
		this.cancelable = cancelable;
	}

	@Override
	public final void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(DialogHelper.activity);
		builder.setTitle(title);
		builder.setMessage(message);
		// A null positiveText, or one that is blank after trimming, adds no positive button.
		if (!StringUtils.isEmpty(positiveText)) {
			builder.setPositiveButton(positiveText, buttonListener);
		}
		if (!StringUtils.isEmpty(neutralText)) {
			builder.setNeutralButton(neutralText, neutralListener);
		}
		if (!StringUtils.isEmpty(negativeText)) {
			builder.setNegativeButton(negativeText, neutralListener);
		}
		DialogHelper.dialog = builder.create();
		// cancelable only controls taps outside the dialog; the back key keeps the builder's
		// default behaviour.
		DialogHelper.dialog.setCanceledOnTouchOutside(cancelable);
		DialogHelper.dialog.show();
	}

	private final String title;
	private final String message;
	private final DialogInterface.OnClickListener buttonListener;
	private final String neutralText;
	private final DialogInterface.OnClickListener neutralListener;
	private final String positiveText;
	private final String negativeText;
	private final boolean cancelable;  //能否在对话框以外点击触摸取消
}
