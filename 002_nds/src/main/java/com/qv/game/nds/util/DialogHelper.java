/*
 * Static helper that lets any thread show alert dialogs, a progress dialog and toasts by posting
 * task objects to the stored activity's UI thread. The tasks read and write its package-visible
 * fields: the activity, the current alert dialog, the progress dialog and a reused toast.
 * setActivity must be called before the other methods, since they all post through activity.
 */
package com.qv.game.nds.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

// 在UI线程中显示对话框、进度条和提示
public final class DialogHelper {

	static Activity activity;
	static Toast toast;
	public static boolean enabled;
	static AlertDialog dialog;
	static ProgressDialog progressDialog;

	public static final void cancelProgress() {
		activity.runOnUiThread(new ProgressCancelTask());
	}

	public static final void setProgress(int progress) {
		activity.runOnUiThread(new ProgressUpdateTask(progress));
	}

	public static final void setActivity(Activity activity) {
		DialogHelper.activity = activity;
	}

	public static final void showMessage(String message) {
			// An outside touch can dismiss this dialog; its OK button has a null listener, so
			// pressing it only closes the dialog.
			showDialog("提示", message, "确定", null, true);		
	}

	public static final void showProgress(String title, String message) {
		activity.runOnUiThread(new ProgressDialogTask(title, message));
	}

	public static final void showConfirm(String message, String positiveText, DialogInterface.OnClickListener buttonListener) {
		// Unlike showMessage, this dialog is not dismissed by a touch outside it.
		showDialog("提示", message, positiveText, buttonListener, false);
	}

	private static void showDialog(String title, String message, String positiveText, DialogInterface.OnClickListener buttonListener,
			boolean cancelable) {
		activity.runOnUiThread(new AlertDialogTask(title, message, positiveText, buttonListener, cancelable));
	}

	public static final void showToast(String message) {
		activity.runOnUiThread(new ToastTask(message));
	}
}
