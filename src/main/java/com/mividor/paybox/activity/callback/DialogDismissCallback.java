/*
 * Called when a dialog is dismissed, so its owner can react.
 */
package com.mividor.paybox.activity.callback;

public interface DialogDismissCallback {
	void onDialogDismissCallback();
}
