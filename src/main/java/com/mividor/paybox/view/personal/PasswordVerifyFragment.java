/*
 * Shows a single password field that must pass a server check before ModifyReceiBankAct moves to
 * its second page. onInputChanged enables the next button while the field holds text, and
 * onFocusLost flags a bad format. On next, validatePassword checks the format, then onPreClick
 * sends a login request built from the cached account's mobile and the typed text, tagged with
 * TAG. onEventMainThread matches that tag to switch pages. A second button opens the forgotten
 * login password flow, and back finishes the whole activity.
 */
package com.mividor.paybox.view.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.personal.ForgetLoginPwdAct;
import com.mividor.paybox.activity.personal.ModifyReceiBankAct;
import com.mividor.paybox.cache.CacheAccessor;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.model.Events;
import com.mividor.paybox.model.HostHelper;
import com.mividor.paybox.widget.ForkEditText;

import java.util.HashMap;

/**
 * First page of ModifyReceiBankAct. pwdInput takes the login password, which the server checks
 * against the account before the second page shows.
 */
public class PasswordVerifyFragment extends BaseFragment implements
        BaseFragment.ClickActionListener, ForkEditText.OnInputListener {

    private ModifyReceiBankAct pwdActivity;
    private Button nextButton, bankNotifyButton;
    private ForkEditText pwdInput;
    /**
     * The same TAG is used for the request and for filtering success events, so both uses must
     * stay equal.
     */
    private final String TAG = "PasswordVerifyFragment";

    /**
     * Passes true as the third argument to checkPasswordFormat, whereas onFocusLost passes false.
     * On failure it marks the field and returns false, which stops the request.
     */
    private Boolean validatePassword() {
        Boolean isCorrect = true;
        String pwdStr = pwdInput.getText().toString();
        if(!InputValidator.checkPasswordFormat(pwdActivity, pwdStr, true)){
            isCorrect = false;
            pwdInput.showErrorState();
        }
        return isCorrect;
    }

    @Override
    public void initView() {
        // The host must be ModifyReceiBankAct, or this cast throws ClassCastException.
        pwdActivity = (ModifyReceiBankAct) context;
        nextButton = (Button) rootView.findViewById(R.id.pwd_verify_next);
        bankNotifyButton = (Button) rootView.findViewById(R.id.bank_notify);
        pwdInput = (ForkEditText) rootView.findViewById(R.id.phone_num);
        pwdInput.setIconResources(R.drawable.phone_btn_bg, R.drawable.phone_e, R.drawable.phone_s);
        pwdInput.setInputListener(this);
        setTitle(R.string.pv_pwd_verify);
        addOnclickListener(bankNotifyButton);
        addOnclickListener(nextButton);
        setClickActionListener(this);
        // The button starts grey and unclickable; onInputChanged is what enables it.
        nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
        nextButton.setClickable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_password_verify, null);
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onPreClick(View view) {
        switch (view.getId()) {
            case R.id.pwd_verify_next:
                if (validatePassword()) {
                    // The password is checked as a login of this account; its success event shows
                    // the second page.
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("tradeId", "c_login");
                    // The user name comes from the cached login, not from input, so getLoginInfo
                    // must return a non-null value here or this line throws. Only the password is
                    // typed by the user.
                    params.put("user_name", CacheAccessor.getLoginInfo().getMobile());
                    params.put("login_pwd", pwdInput.getText().toString());
                    HostHelper.requestData(pwdActivity, AppConstants.loginUrl, TAG, new RequestParams(params));
                }
                break;
            case R.id.bank_notify:
                Intent loginIntent = new Intent();
                // ForgetLoginPwdAct is opened with the extra login_page set to forget_pwd.
                loginIntent.putExtra("login_page", "forget_pwd");
                loginIntent.setClass(pwdActivity, ForgetLoginPwdAct.class);
                startActivity(loginIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFocusLost(View view, boolean hasFocus) {
        if (view == pwdInput) {
            if (!InputValidator.checkPasswordFormat(pwdActivity, pwdInput
                    .getText().toString(), false))
                pwdInput.showErrorState();
        }
    }

    @Override
    public void onInputChanged(EditText text) {
        // A single character is enough to enable next; format is checked only on focus loss and on
        // click.
        if (!InputValidator.isEmpty(pwdInput.getText().toString())) {
            nextButton.setBackgroundResource(R.drawable.shape_bg);
            nextButton.setClickable(true);
        } else {
            nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
            nextButton.setClickable(false);
        }
    }

    @Override
    public void onEventMainThread(Events.SuccessEvent event) {
        // Calling equals on the constant means a success event with a null tag is skipped instead
        // of throwing.
        if (TAG.equals(event.tag)) {
            pwdActivity.showPage(BaseFragmentActivity.PageIndex.TWOFRAGMENT);
        }
    }

    @Override
    public void onPostClick(View view) {
        switch (view.getId()) {
            case R.id.head_back:
                // This is the first page, so back closes the whole activity rather than switching
                // pages.
                pwdActivity.finish();
                break;
            default:
                break;
        }
    }
}
