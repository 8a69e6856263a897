/*
 * UI-thread task that dismisses any showing progress dialog and shows a new horizontal one on
 * DialogHelper's activity. It stores the new dialog in DialogHelper.progressDialog, where the
 * update and cancel tasks find it.
 */
package com.qv.game.nds.util;

import android.app.ProgressDialog;

// 这里的进度条的显示，显示的是最后一个
final class ProgressDialogTask implements Runnable {

	ProgressDialogTask(String title, String message) {
		this.title = title;
		this.message = message;
		this.horizontal = true;
	}

	@Override
	public final void run() {
		if (null != DialogHelper.progressDialog && DialogHelper.progressDialog.isShowing()) { // 如果已经存在一个ProgressDialog
			// A previous dialog that is no longer showing is simply overwritten below without
			// being dismissed.
			DialogHelper.progressDialog.dismiss();
			DialogHelper.progressDialog = null;
		}
		DialogHelper.progressDialog = new ProgressDialog(DialogHelper.activity);
		DialogHelper.progressDialog.setTitle(title);
		DialogHelper.progressDialog.setMessage(message);
		// 防止进度条对话框在未完成情况下被取消
		DialogHelper.progressDialog.setCanceledOnTouchOutside(false);
		// 这个对话框中显示的ProgressBar是横向发展的
		if (horizontal) {
			DialogHelper.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}
		// 否则为圆形进度条
		else {
			DialogHelper.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		// Together with the outside-touch setting, this also blocks the back key, so the dialog
		// closes only from code such as ProgressCancelTask.
		DialogHelper.progressDialog.setCancelable(false);
		DialogHelper.progressDialog.show();
	}

	private final String title;
	private final String message;
	private final boolean horizontal;
}
