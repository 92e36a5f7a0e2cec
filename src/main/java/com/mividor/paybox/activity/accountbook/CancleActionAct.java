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
     * Starts locked. The back key only finishes this activity after setBackLocked(false).
     */
    private boolean backLocked = true;
    /**
     * extraText1 and extraText2 are protected so subclasses can read them directly. The rest are
     * reached only through the public accessors.
     */
    protected String extraText1;
    protected String extraText2;
    private String extraText3;
    private String extraText4;
    private String extraText5;
    private String extraText6;
    private String extraText7;
    private String extraText8;
    private String extraText9;
    private String extraText10;
	private String extraText11;
	private String extraText12;
	private String extraText13;
	private String extraText16;
	private String extraText17;
	private String extraText18;
	private String extraText14;
	private String extraText15;
	/**
	 * The activity itself never reads these fields. They stay null until a setter is called.
	 */
	private String extraText19;

	public String getExtraText16() {
		return extraText16;
	}

	public String getExtraText19() {
		return extraText19;
	}

	public void setExtraText1(String extraText1) {
        this.extraText1 = extraText1;
    }

    public void setExtraText2(String extraText2) {
        this.extraText2 = extraText2;
    }

    public void setExtraText3(String extraText3) {
        this.extraText3 = extraText3;
    }

    public void setExtraText4(String extraText4) {
        this.extraText4 = extraText4;
    }

    public void setExtraText5(String extraText5) {
        this.extraText5 = extraText5;
    }

    public void setExtraText6(String extraText6) {
        this.extraText6 = extraText6;
    }

    public void setExtraText7(String extraText7) {
        this.extraText7 = extraText7;
    }

    public void setExtraText8(String extraText8) {
        this.extraText8 = extraText8;
    }

    public void setExtraText9(String extraText) {
        this.extraText9 = extraText;
    }

    public void setExtraText10(String extraText) {
        this.extraText10 = extraText;
    }

    public void setExtraText11(String extraText11) {
        this.extraText11 = extraText11;
    }

    public void setExtraText12(String extraText12) {
        this.extraText12 = extraText12;
    }
	public String getExtraText9() {
		return extraText9;
	}
	public String getExtraText10() {
		return extraText10;
	}
	public String getExtraText11() {
		return extraText11;
	}
	public String getExtraText12() {
		return extraText12;
	}
	public String getExtraText13() {
		return extraText13;
	}
	public String getExtraText14() {
		return extraText14;
	}

	public String getExtraText15() {
		return extraText15;
	}

	public String getExtraText1() {
		return extraText1;
	}

	public String getExtraText2() {
		return extraText2;
	}
	public String getExtraText17() {
		return extraText17;
	}
	public String getExtraText18() {
		return extraText18;
	}
    public void setBackLocked(boolean locked) {
        this.backLocked = locked;
    }

    public void setExtraText13(String extraText13) {
        this.extraText13 = extraText13;
    }

    public void setExtraText16(String extraText16) {
        this.extraText16 = extraText16;
    }

    public void setExtraText17(String extraText17) {
        this.extraText17 = extraText17;
    }

    public void setExtraText18(String extraText18) {
        this.extraText18 = extraText18;
    }

    public void setExtraText19(String extraText19) {
        this.extraText19 = extraText19;
    }

    public void setExtraText14(String extraText14) {
        this.extraText14 = extraText14;
    }

    public void setExtraText15(String extraText15) {
        this.extraText15 = extraText15;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_layout);
        AppActivityStack.registerListActivity(this);
        // Order matters because defaultPage.getIndex() picks from this array. Index 0 is the
        // instruction page, 1 password verify, 2 confirm, 3 signature, 4 success and 5 fail.
        this.fragments = new BaseFragment[]{new CancleActionInstructionFragment(), new PwdVerifyFragment(), new ConfirmCancleFragment(), new SignatureFragment(), new CancleSuccessFragment(), new CancleFailFragment()};
        BaseFragment fragment = this.fragments[defaultPage.getIndex()];
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.modify_fragment, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onDialogDismissCallback() {
        // Finishes every activity in the list, including this one, since it registered in
        // onCreate.
        AppActivityStack.finishListActivities();
    }

    public boolean isBackLocked() {
        return this.backLocked;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is the back key code. Repeat events are ignored, so holding the key finishes the
        // activity only once. The call to super runs whether or not the key is locked.
        if (keyCode == 4 && event.getRepeatCount() == 0 && !this.backLocked) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    public String getExtraText3() {
        return this.extraText3;
    }

    public String getExtraText4() {
        return this.extraText4;
    }

    public String getExtraText5() {
        return this.extraText5;
    }

    public String getExtraText6() {
        return this.extraText6;
    }

    public String getExtraText7() {
        return this.extraText7;
    }

    public String getExtraText8() {
        return this.extraText8;
    }

}
