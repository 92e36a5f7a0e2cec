/*
 * Hosts the signature step of acquiring: three fragments in one container, starting at the
 * inherited defaultPage. It keeps the captured signature data for fragments to set and read, and
 * joins AppActivityStack's list group. The back key is consumed while locked, and once unlocked it
 * closes the whole group rather than this screen alone.
 */
package com.mividor.paybox.activity.acquirer;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.AppActivityStack;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.view.acquirer.AcquirerFailFragment;
import com.mividor.paybox.view.acquirer.AcquirerFrameLayout;
import com.mividor.paybox.view.acquirer.SignatureFragment;
import com.mividor.paybox.view.acquirer.SingleSignFragment;

/**
 * 收单签名Acitvity
 */
public class SignatureAct extends BaseFragmentActivity {

	AcquirerFrameLayout frameLayout;
	private String signatureData;
	private String logTag = "SignatureAct";

	/**
	 * Starts locked, so back is consumed until a fragment calls setBackLocked(false).
	 */
	private boolean backLocked = true;

	private void setupViews(){}

    public void setSignatureData(String signatureData) {
        this.signatureData = signatureData;
    }
	public void setBackLocked(boolean locked) {
		this.backLocked = locked;
	}

	public boolean isBackLocked() {

		return this.backLocked;
	}

    /**
     * 获取签名数据
     */
    public String getSignatureData() {
        return this.signatureData;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Page indices follow this order: 0 signature, 1 single sign, 2 fail.
		// defaultPage.getIndex() must fall in 0..2.
		this.fragments = new BaseFragment[] { new SignatureFragment(), new SingleSignFragment(), new AcquirerFailFragment() };

		setContentView(R.layout.signature_layout);
		setupViews();
		// Registering puts this screen in the group that both dismissal and unlocked back close.
		AppActivityStack.registerListActivity(this);
		BaseFragment fragment = fragments[defaultPage.getIndex()];
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.modify_fragment, fragment);
		fragmentTransaction.commit();
	}

	@Override
	public void onDialogDismissCallback() {
		// Closes every activity in the list group, this one included.
		AppActivityStack.finishListActivities();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When unlocked, back closes every activity in the list, not just this one. Repeat events
		// are ignored. While locked the key is used up here, so it closes nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK && backLocked)
			return true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && !backLocked)
			AppActivityStack.finishListActivities();
		return super.onKeyDown(keyCode, event);
	}

}
