/*
 * Shows the successful-payment screen inside RQResultAct, titled pay_ok with the back button
 * hidden. Pressing next clears the app's activity stack through AppActivityStack.finishAll and
 * then opens FragmentHome. A head_back click only finishes the host.
 */
package com.mividor.paybox.view.qrcode;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.AppActivityStack;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.FragmentHome;
import com.mividor.paybox.activity.apply.qrcode.RQResultAct;

/**
 * 加载二维码成功
 */

public class OkRQFragment extends BaseFragment implements BaseFragment.ClickActionListener {
	private RQResultAct resultActivity;
	private Button nextButton;

	@Override
	public void onPreClick(View view) {
		switch (view.getId()) {
		case R.id.next_btn:
			// The start is issued through the fragment right after finishAll, so FragmentHome is
			// launched only after the clearing call has run.
			AppActivityStack.finishAll();
			startActivity(new Intent(resultActivity, FragmentHome.class));
			break;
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
		// The host must be RQResultAct, unlike the other result fragments in this package, which
		// cast to CaptureResultAct.
		resultActivity = (RQResultAct) context;
		nextButton = (Button) (rootView.findViewById(R.id.next_btn));
		
		setTitle(R.string.pay_ok);
		setBackBtnGone();
		addOnclickListener(nextButton);
		setClickActionListener(this);
		
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_rq_ok_result, null);
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

}
