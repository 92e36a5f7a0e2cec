/*
 * Shows a fixed result page titled with the no_box string, where the only handled action is the
 * header back button, which finishes the host. initView casts context to ResultAct, so the
 * fragment must be hosted there.
 */
package com.mividor.paybox.view.apply;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.ResultAct;

public class ResultFragment extends BaseFragment implements BaseFragment.ClickActionListener{
	private BaseFragmentActivity activity;
	
	public ResultFragment() {
	}

	@Override
	public void onPreClick(View v) {
		switch(v.getId()) {
		
		}
	}

	@Override
	public void onPostClick(View v) {
		switch(v.getId()) {
		case R.id.head_back://返回
			activity.finish();
			break;
		}
	}

	@Override
	public void initView() {
		// Throws if the host is not a ResultAct.
		activity = (ResultAct)context;
		this.setTitle(R.string.no_box);
		this.setClickActionListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_result,null);
		super.onCreateView(inflater, parent, savedInstanceState);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
}
