/*
 * First step of setting or changing the pay password: the user requests an SMS code and submits
 * it. initView reads the cached login UserInfo, and its pay-password flag picks the path. A flag
 * of "0" gives the set title and leads to the third page on success; any other value gives the
 * modify title and the second page. The get-code button restarts a countdown and sends the SMS.
 * Next checks the code and posts it under TAG, and the tagged success event switches the host's
 * page. onStop cancels any running countdown.
 */
package com.mividor.paybox.view.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.paypaye.paybox.R;
import com.mividor.paybox.common.UserInfo;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.login.SmsCodeSender;
import com.mividor.paybox.activity.personal.ModifyPayPwdAct;
import com.mividor.paybox.cache.CacheHolder;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.model.Events;
import com.mividor.paybox.model.HostHelper;
import com.mividor.paybox.widget.ForkEditText;
import com.mividor.paybox.widget.SmsCountDownTimer;

import java.util.HashMap;

public class ModifyPayChaptchFragment extends BaseFragment implements BaseFragment.ClickActionListener, ForkEditText.OnInputListener {

    private SmsCountDownTimer captchaTimer;
    private final String      TAG = "ModifyPayChaptchFragment";

    private ModifyPayPwdAct   payPwdAct;
    private Button            nextButton;
    private Button            getCaptchaButton;
    private TextView          tipText;
    private ForkEditText      captchaEdit;

    private UserInfo          userInfo;
    /**
     * Taken from the cached user in initView and never updated here, so it must be non-null before
     * refreshTitle or any click.
     */
    private String            payPwdFlag;

    public void refreshTitle() {
        this.captchaEdit.showHintIfInvalid();
        // Only "0" selects the set title; any other non-null flag, including an empty one, selects
        // the modify title.
        if (this.payPwdFlag.equals("0")) {
            this.setTitle(R.string.set_pay_pwd);
        } else {
            this.setTitle(R.string.mp_modify_pay_pwd);
        }
    }

    @Override
    public void onPreClick(View parent) {
        switch (parent.getId()) {
            case R.id.get_chaptch_btn:
                // Any running countdown is cancelled before a new one starts, so repeated taps
                // leave one timer driving the button.
                if (captchaTimer != null) {
                    captchaTimer.cancelTimer();
                }
                // begin the timer.
                captchaTimer = new SmsCountDownTimer(61 * 1000, 1 * 1000, payPwdAct, getCaptchaButton);
                captchaTimer.startTimer();
                if (payPwdFlag.equals("0")) {
                    // The code goes to the phone number of the cached user, not to anything typed
                    // on this screen.
                    SmsCodeSender.sendSmsCode(payPwdAct, userInfo.getPhone(), "c_regSendSms",
                            "update_trade_password", AppConstants.sendSmsUrl);
                } else {
                    SmsCodeSender.sendSmsCode(payPwdAct, userInfo.getPhone(), "c_regSendSms",
                            "update_trade_password", AppConstants.sendSmsUrl);
                }

                break;
            case R.id.next_btn:
                // The request is only sent once the typed code passes checkSixDigitCode; the
                // success event for TAG then moves to the next page.
                if (InputValidator.checkSixDigitCode(payPwdAct, captchaEdit.getText().toString(), true)) {
                    HostHelper.requestData(payPwdAct, AppConstants.quickPaySmsUrl, TAG, buildCaptchaRequest());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFocusLost(View v, boolean hasFocus) {
        // Only a blur of captchaEdit is checked; the value is read first but ignored for other
        // views.
        String captchaValue = captchaEdit.getText().toString();
        if (v == captchaEdit) {
            if (!InputValidator.checkSixDigitCode(payPwdAct, captchaValue, false)) {
                captchaEdit.showErrorState();
            }
        }
    }

    @Override
    public void onInputChanged(EditText editText) {
        String captchaValue = captchaEdit.getText().toString();
        // Next is enabled by any non-empty text; the six-digit check waits for the click.
        if (!InputValidator.isEmpty(captchaValue)) {
            this.nextButton.setBackgroundResource(R.drawable.shape_blue_bg);
            this.nextButton.setClickable(true);
        } else {
            this.nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
            this.nextButton.setClickable(false);
        }
    }

    public RequestParams buildCaptchaRequest() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tradeId", "c_toModifyPayPwd");
        params.put("check_code", captchaEdit.getText().toString());
        return new RequestParams(params);
    }

    @Override
    public void onPostClick(View parent) {
        switch (parent.getId()) {
            case R.id.head_back:
                this.payPwdAct.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void initView() {
        this.payPwdAct = (ModifyPayPwdAct) context;
        // A UserInfo must already be cached under the key login. Without it, userInfo is null and
        // the next line throws.
        this.userInfo = (UserInfo) CacheHolder.getInstance().getDataCache().get("login");
        this.payPwdFlag = userInfo.getPayPwdFlag();

        this.nextButton = (Button) this.rootView.findViewById(R.id.next_btn);
        this.getCaptchaButton = (Button) this.rootView.findViewById(R.id.get_chaptch_btn);
        this.tipText = (TextView) this.rootView.findViewById(R.id.tip_text);
        this.captchaEdit = (ForkEditText) this.rootView.findViewById(R.id.captcha);
        this.captchaEdit.setIconResources(R.drawable.phone_msg_btn_bg, R.drawable.phone_msg_e, R.drawable.phone_msg_s);
        this.captchaEdit.setInputListener(this);
        this.addOnclickListener(nextButton);
        this.addOnclickListener(getCaptchaButton);
        this.tipText.setText(String.format(payPwdAct.getString(R.string.mp_modify_pay_chaptch),
                InputValidator.maskString(userInfo.getPhone(), 4, 4)));
        this.setClickActionListener(this);
        this.nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
        this.nextButton.setClickable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_modify_pay_chaptch, null);
        super.onCreateView(inflater, container, savedInstanceState);
        return this.rootView;
    }

    @Override
    public void onEventMainThread(Events.SuccessEvent event) {
        // event.tag must be non-null. Events from other screens carry other tags and are ignored.
        if (event.tag.equals(TAG)) {
            if (payPwdFlag.equals("0")) {
                this.payPwdAct.showPage(BaseFragmentActivity.PageIndex.THREEFRAGMENT);
            } else {
                this.payPwdAct.showPage(BaseFragmentActivity.PageIndex.TWOFRAGMENT);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        this.refreshTitle();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelled when the screen stops, so no countdown keeps running in the background; the
        // next tap on get-code starts a fresh one.
        if (captchaTimer != null) {
            captchaTimer.cancelTimer();
        }
    }
}
