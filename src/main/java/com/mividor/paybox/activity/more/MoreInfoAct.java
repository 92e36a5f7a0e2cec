/*
 * Hosts a four-page fragment flow in the modify_fragment container, starting at the inherited
 * defaultPage and recording it as currentPage. The back key returns to the first page from any
 * other page, and finishes the activity from the first page.
 */
package com.mividor.paybox.activity.more;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.view.more.HelpFragment;
import com.mividor.paybox.view.more.MoreInfoFragment;
import com.mividor.paybox.view.more.QRFragment;
import com.mividor.paybox.view.more.UpdateFragment;

/**
 * 更多信息
 * 
 */
public class MoreInfoAct extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_layout);
		// 预传入当前页面之后的其他页面
		fragments = new BaseFragment[] { new MoreInfoFragment(), new HelpFragment(), new QRFragment(),
				new UpdateFragment() };
		// Array position is the page index, so reordering the array changes which fragment each
		// PageIndex shows.
		BaseFragment baseFragment = fragments[defaultPage.getIndex()];
		currentPage = defaultPage;
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.modify_fragment, baseFragment);
		transaction.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (this.currentPage != PageIndex.FIRSTFRAGMENT) {
				this.showPage(PageIndex.FIRSTFRAGMENT);
				// After switching to the first page, this method reports the back key as not
				// consumed.
				return false;
			} else {
				this.finish();
			}
		}
		// Every other key, and the finish case, is reported as handled.
		return true;
	}
}
