/*
 * Keeps one process-wide holder for a LoadingDialog, reached through getInstance, and owns the
 * dialog it creates. Every show path goes through open, which first dismisses any current dialog.
 * It then builds a new cancelable one over the given context and remembers that context as owner
 * for dismiss(Activity).
 */
package com.mividor.paybox.widget.dialog;

import android.app.Activity;
import android.content.Context;

import com.mividor.paybox.activity.callback.DialogDismissCallback;

/**
 * The app's one wait dialog. show() replaces the dialog on screen. A dismiss from code never calls
 * the callback given to show(Context, DialogDismissCallback): only the user's Back does.
 */
public class LoadingDialog2 {
	private static LoadingDialog2 instance;
	private LoadingDialog dialog;
	/**
	 * Compared by identity in dismiss(Activity); it keeps its old value after a dismiss, which the
	 * dialog null check makes irrelevant.
	 */
	private Context owner;

	public static synchronized LoadingDialog2 getInstance() {
		if (instance == null) {
			instance = new LoadingDialog2();
		}
		return instance;
	}

	public void show(Context context) {
		show(context, null);
	}

	public void show(Context context, DialogDismissCallback callback) {
		open(context, callback, null);
	}

	/**
	 * Shows an error text in place of the spinner; Back closes it.
	 */
	public void showDataError(Context context) {
		open(context, null, "数据获取失败，请稍后再试");
	}

	/**
	 * Hides the dialog's window; it can still be dismissed later.
	 */
	public void hide() {
		if (dialog != null) {
			dialog.hide();
		}
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			// Clearing the reference makes later hide and dismiss calls do nothing until the next
			// open.
			dialog = null;
		}
	}

	/**
	 * Dismisses the dialog only if it was shown over this activity.
	 */
	public void dismiss(Activity activity) {
		if (dialog != null && owner == activity) {
			dismiss();
		}
	}

	private void open(Context context, DialogDismissCallback callback, String message) {
		dismiss();
		// Over a finishing activity nothing is shown, and the dismiss above has already left
		// dialog null.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		owner = context;
		dialog = new LoadingDialog(context, callback, true);
		if (message != null) {
			dialog.setMessage(message);
		}
		dialog.show();
	}
}
