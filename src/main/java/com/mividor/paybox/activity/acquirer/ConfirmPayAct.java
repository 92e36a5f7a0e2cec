/*
 * Reads the amount to charge from the intent and binds the confirm-payment views through the
 * inherited bindViews. Each time the screen resumes, it shows a loading dialog when the current
 * card reader is an MPOS reader.
 */
package com.mividor.paybox.activity.acquirer;

import android.os.Bundle;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.SwipBaseActivity;
import com.mividor.paybox.model.device.DeviceController;
import com.mividor.paybox.model.device.MPOSReader;
import com.mividor.paybox.widget.dialog.LoadingDialog2;

/**
 * 确认扣款界面
 */
public class ConfirmPayAct extends SwipBaseActivity {

	public double amount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read from the "money" extra, and 0 when that extra is absent.
		amount = getIntent().getDoubleExtra("money", 0);
		setContentView(R.layout.confirm_pay_layout);
		bindViews(this, -107);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so the dialog is shown again after each return to this screen
		// while an MPOS reader is active.
		if (DeviceController.getInstance().getCardReader() instanceof MPOSReader) {
			LoadingDialog2.getInstance().show(this, this);
		}
	}
}
