/*
 * Drives one button from an Android CountDownTimer. startTimer disables it and starts counting,
 * and each tick writes the whole seconds left. onFinish restores the text saved at construction
 * and enables the button again.
 */
package com.mividor.paybox.widget;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Counts down on the "get code" button: the button is disabled and shows the seconds left, then
 * gets its text back and is enabled again when the time is up or the timer is cancelled.
 */
public class SmsCountDownTimer extends CountDownTimer {
	private Activity activity;
	private Button button;
	private CharSequence buttonText;

	public SmsCountDownTimer(long millisInFuture, long countDownInterval, Activity activity,
			Button button) {
		super(millisInFuture, countDownInterval);
		this.activity = activity;
		this.button = button;
		// Saved here, before any tick has replaced the text, so onFinish can always restore it.
		this.buttonText = button.getText();
	}

	public void startTimer() {
		button.setEnabled(false);
		start();
	}

	public void cancelTimer() {
		cancel();
		// CountDownTimer.cancel() does not run onFinish, so it is called by hand to reset the
		// button at once.
		onFinish();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Once the activity is finishing, ticks stop and the button is left as it is.
		if (activity.isFinishing()) {
			cancel();
			return;
		}
		// Integer division drops the remainder: 59990 ms left shows "59秒后重新获取".
		button.setText(millisUntilFinished / 1000 + "秒后重新获取");
	}

	@Override
	public void onFinish() {
		button.setText(buttonText);
		button.setEnabled(true);
	}
}
