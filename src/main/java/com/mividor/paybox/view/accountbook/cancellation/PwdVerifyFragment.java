/*
 * Asks for the card password in the cancellation flow and moves the host CancleActionAct to page
 * THREEFRAGMENT when the password passes. The next button becomes clickable as soon as the field
 * is non-empty, but the six-digit check runs only on click. Input such as 12345 therefore enables
 * the button, then fails validation on click, shows the field's error state and keeps the page.
 * The header back returns to FIRSTFRAGMENT.
 */
package com.mividor.paybox.view.accountbook.cancellation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.accountbook.CancleActionAct;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.widget.ForkEditText;

/**
 * 密码验证
 */
public class PwdVerifyFragment extends BaseFragment implements BaseFragment.ClickActionListener, ForkEditText.OnInputListener {

    private Button nextButton;
    private ForkEditText cardPasswordInput;
    private CancleActionAct activity;

    /**
     * Returns true unless InputValidator.checkSixDigits rejects the text; the two string ids are
     * passed to that validator for its messages. On rejection the field is also put into its error
     * state.
     */
    private Boolean validateInput() {
        boolean result = true;
        if (!InputValidator.checkSixDigits(activity,
                cardPasswordInput.getText().toString(), R.string.input_bank_pwd, R.string.input_ok_bank_pwd)) {
            result = false;
            cardPasswordInput.showErrorState();
        }
        return result;
    }

    @Override
    public void onPreClick(View v) {
        switch (v.getId()) {
            case R.id.next_btn:
                if (validateInput()) {
                    activity.showPage(BaseFragmentActivity.PageIndex.THREEFRAGMENT);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onPostClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                activity.showPage(BaseFragmentActivity.PageIndex.FIRSTFRAGMENT);
                break;
        }
    }

    @Override
    public void initView() {
        activity = (CancleActionAct) context;
        setTitle(R.string.pv_pwd_verify);
        nextButton = (Button) rootView.findViewById(R.id.next_btn);
        cardPasswordInput = (ForkEditText) rootView.findViewById(R.id.card_pas);
        // Sets the field's three lock icons; ForkEditText decides how each one is used.
        cardPasswordInput.setIconResources(R.drawable.lock_btn_bg, R.drawable.lock_e, R.drawable.lock_s);
        cardPasswordInput.setInputListener(this);
        addOnclickListener(nextButton);
        nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
        nextButton.setClickable(false);
        setClickActionListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pwd_verify, null);
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onInputChanged(EditText view) {
        // Runs on every edit. Emptying the field grays and disables the button again.
        if (!InputValidator.isEmpty(cardPasswordInput.getText().toString())) {
            nextButton.setBackgroundResource(R.drawable.shape_bg);
            nextButton.setClickable(true);
        } else {
            nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
            nextButton.setClickable(false);
        }
    }

    @Override
    public void onFocusLost(View view, boolean hasFocus) {

    }

}
