/*
 * Shows the failed-payment screen inside CaptureResultAct, titled pay_fail with the back button
 * hidden. The next button is registered for clicks, but the switch in onPreClick has no cases. A
 * head_back click, which finishes the host in onPostClick, is the only click this fragment acts
 * on.
 */
package com.mividor.paybox.view.qrcode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.apply.qrcode.CaptureResultAct;

/**
 * 加载二维码错误
 */

public class ErrorRQFragment extends BaseFragment implements BaseFragment.ClickActionListener {
	private CaptureResultAct resultActivity;
	private Button nextButton;

	@Override
	public void onPreClick(View view) {
		switch (view.getId()) {
		
		}
		
	}

	@Override
	public void onPostClick(View view) {
		switch (view.getId()) {
		case R.id.head_back:
			resultActivity.finish();
			break;
		}
		
	}

	@Override
	public void initView() {
		// Requires a CaptureResultAct host; the cast throws under any other activity.
		resultActivity = (CaptureResultAct) context;
		nextButton = (Button) (rootView.findViewById(R.id.next_btn));
		
		setTitle(R.string.pay_fail);
		setBackBtnGone();
		addOnclickListener(nextButton);
		setClickActionListener(this);
		
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_rq_error_result, null);
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

}
