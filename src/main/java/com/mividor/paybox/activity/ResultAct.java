/*
 * Hosts ResultFragment as its only page. onCreate fills the inherited fragments array, sets the
 * layout and puts the entry at defaultPage's index into the modify_fragment container.
 */
package com.mividor.paybox.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.paypaye.paybox.R;
import com.mividor.paybox.view.apply.ResultFragment;

public class ResultAct extends BaseFragmentActivity {
	private String TAG = "ResultAct";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragments = new BaseFragment[] { //
		new ResultFragment(), //
		};
		setContentView(R.layout.result_layout);
		// fragments holds a single entry, so defaultPage.getIndex() must be 0 here.
		BaseFragment initialFragment = fragments[defaultPage.getIndex()];
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// replace removes any fragment already in the container, so after recreation the container
		// holds only the new ResultFragment.
		transaction.replace(R.id.modify_fragment,initialFragment);
		transaction.commit();
	}
}
