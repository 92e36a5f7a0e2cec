/*
 * Lays out a spinner and a message row in code inside a no-title Dialog. setMessage turns it into
 * a text-only box, and close ends it from code.
 */
package com.mividor.paybox.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mividor.paybox.activity.callback.DialogDismissCallback;

/**
 * A wait dialog: a spinner and a line of text. The callback is told only when the user cancels
 * the dialog (Back); dismiss() or close() from code never calls it.
 */
public class LoadingDialog extends Dialog {
	private ProgressBar progressBar;
	private TextView messageView;

	public LoadingDialog(Context context, final DialogDismissCallback callback, boolean cancelable) {
		super(context);
		// Must come before setContentView: a Dialog rejects window feature requests once its
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16 dp in pixels, for example 48 px at density 3, used around the row and between the
		// spinner and the text.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		progressBar = new ProgressBar(context);
		layout.addView(progressBar);
		messageView = new TextView(context);
		messageView.setPadding(pad, 0, 0, 0);
		messageView.setText("加载中...");
		layout.addView(messageView);
		setContentView(layout);
		setCancelable(cancelable);
		// Outside taps never cancel, even when cancelable is true, so only Back can reach the
		// cancel listener.
		setCanceledOnTouchOutside(false);
		if (callback != null) {
			// With no callback no listener is set, and a cancel just closes the dialog.
			setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					callback.onDialogDismissCallback();
				}
			});
		}
	}

	/**
	 * Shows the text instead of the spinner, for an error.
	 */
	public void setMessage(String message) {
		progressBar.setVisibility(View.GONE);
		messageView.setText(message);
	}

	/**
	 * Closes the dialog from code; the result is not used and the callback is not called.
	 */
	public void close(Object result) {
		dismiss();
	}
}
