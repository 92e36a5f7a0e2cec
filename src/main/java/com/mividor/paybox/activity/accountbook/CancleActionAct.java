/*
 * Hosts a cancellation flow of six fragments in one container, starting at the page given by the
 * inherited defaultPage. The fragments pass card-read and transaction values to each other through
 * this activity's setters and getters, which store and return them without checks. A dialog
 * dismissal closes the whole list group. The back key closes only this activity, and only after a
 * fragment unlocks it.
 */
package com.mividor.paybox.activity.accountbook;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.AppActivityStack;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.SwipBaseActivity;
import com.mividor.paybox.view.accountbook.cancellation.CancleActionInstructionFragment;
import com.mividor.paybox.view.accountbook.cancellation.CancleFailFragment;
import com.mividor.paybox.view.accountbook.cancellation.CancleSuccessFragment;
import com.mividor.paybox.view.accountbook.cancellation.ConfirmCancleFragment;
import com.mividor.paybox.view.accountbook.cancellation.PwdVerifyFragment;
import com.mividor.paybox.view.acquirer.SignatureFragment;

public class CancleActionAct extends SwipBaseActivity {
    /**
     * Starts locked, so back does not finish this activity until a fragment calls
     * setBackLocked(false).
     */
    private boolean backLocked = true;
    /**
     * plaintextTrack2 and plaintextTrack3 are protected so subclasses can read them directly. The
     * rest are reached only through the public accessors.
     */
    protected String plaintextTrack2;
    protected String plaintextTrack3;
    /**
     * Each of these starts as null, and its getter returns null until some fragment calls the
     * matching setter.
     */
    private String sn;
    private String extraText4;
    private String encTracks;
    private String randomNumber;
    private String cardExpiryDate;
    private String track2Len;
    private String track1Len;
    private String track3Len;
	private String accountNo;
	private String transPwd;
	private String extraText13;
	private String cardType;
	private String icSerialNumber;
	private String icData;
	private String mac;
	private String terminalType;
	private String failMessage;

	public String getCardType() {
		return cardType;
	}

	public String getFailMessage() {
		return failMessage;
	}

	public void setPlaintextTrack2(String plaintextTrack2) {
        this.plaintextTrack2 = plaintextTrack2;
    }

    public void setPlaintextTrack3(String plaintextTrack3) {
        this.plaintextTrack3 = plaintextTrack3;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setExtraText4(String extraText4) {
        this.extraText4 = extraText4;
    }

    public void setEncTracks(String encTracks) {
        this.encTracks = encTracks;
    }

    public void setRandomNumber(String randomNumber) {
        this.randomNumber = randomNumber;
    }

    public void setCardExpiryDate(String cardExpiryDate) {
        this.cardExpiryDate = cardExpiryDate;
    }

    public void setTrack2Len(String track2Len) {
        this.track2Len = track2Len;
    }

    public void setTrack1Len(String track1Len) {
        this.track1Len = track1Len;
    }

    public void setTrack3Len(String track3Len) {
        this.track3Len = track3Len;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public void setTransPwd(String transPwd) {
        this.transPwd = transPwd;
    }
	public String getTrack1Len() {
		return track1Len;
	}
	public String getTrack3Len() {
		return track3Len;
	}
	public String getAccountNo() {
		return accountNo;
	}
	public String getTransPwd() {
		return transPwd;
	}
	public String getExtraText13() {
		return extraText13;
	}
	public String getMac() {
		return mac;
	}

	public String getTerminalType() {
		return terminalType;
	}

	public String getPlaintextTrack2() {
		return plaintextTrack2;
	}

	public String getPlaintextTrack3() {
		return plaintextTrack3;
	}
	public String getIcSerialNumber() {
		return icSerialNumber;
	}
	public String getIcData() {
		return icData;
	}
    /**
     * Controls only onKeyDown's own finish call. The super call there runs either way.
     */
    public void setBackLocked(boolean locked) {
        this.backLocked = locked;
    }

    public void setExtraText13(String extraText13) {
        this.extraText13 = extraText13;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setIcSerialNumber(String icSerialNumber) {
        this.icSerialNumber = icSerialNumber;
    }

    public void setIcData(String icData) {
        this.icData = icData;
    }

    public void setFailMessage(String failMessage) {
        this.failMessage = failMessage;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setTerminalType(String terminalType) {
        this.terminalType = terminalType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_layout);
        // Registering here puts this activity in the group that onDialogDismissCallback closes.
        AppActivityStack.registerListActivity(this);
        // The array order sets the page indices: 0 instructions, 1 password check, 2 confirm, 3
        // signature, 4 success, 5 fail. defaultPage.getIndex() must fall in 0..5; an index of 4,
        // for example, opens on the success page.
        this.fragments = new BaseFragment[]{new CancleActionInstructionFragment(), new PwdVerifyFragment(), new ConfirmCancleFragment(), new SignatureFragment(), new CancleSuccessFragment(), new CancleFailFragment()};
        BaseFragment fragment = this.fragments[defaultPage.getIndex()];
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes whatever fragment is in modify_fragment. commit is applied
        // asynchronously by the fragment manager.
        fragmentTransaction.replace(R.id.modify_fragment, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onDialogDismissCallback() {
        // Closes every activity in the list group, including this one.
        AppActivityStack.finishListActivities();
    }

    public boolean isBackLocked() {
        return this.backLocked;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeat events are ignored, so holding the key finishes the
        // activity only once. The call to super runs whether or not the key is locked.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && !this.backLocked) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    public String getSn() {
        return this.sn;
    }

    public String getExtraText4() {
        return this.extraText4;
    }

    public String getEncTracks() {
        return this.encTracks;
    }

    public String getRandomNumber() {
        return this.randomNumber;
    }

    public String getCardExpiryDate() {
        return this.cardExpiryDate;
    }

    public String getTrack2Len() {
        return this.track2Len;
    }

}
