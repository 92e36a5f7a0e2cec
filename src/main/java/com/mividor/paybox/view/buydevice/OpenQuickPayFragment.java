/*
 * Sets up quick pay by collecting a bank card number, the bank card password, and a payment
 * password entered twice. The fragment works under BuyDeviceAct or any other BaseFragmentActivity,
 * and it branches on the host type for both navigation and button color. As on the bank info page,
 * the next button stays gray and unclickable until all four fields are non-empty. Focus loss
 * checks one field, and validateInputs checks all of them before the page moves on. Creation and
 * lifecycle callbacks are written to FileLogger under logTag.
 */
package com.mividor.paybox.view.buydevice;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.apply.buydevice.BuyDeviceAct;
import com.mividor.paybox.helper.FileLogger;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.widget.ForkEditText;

/**
 * 开通快捷付 页面
 */
public class OpenQuickPayFragment extends BaseFragment implements BaseFragment.ClickActionListener, ForkEditText.OnInputListener {

    // 可能由不同的Activity使用，所以context是BaseFragmentActivity类型
    private BaseFragmentActivity activity;

    // 下一步按钮
    private Button nextButton;

    // 银行卡号码
    private ForkEditText bankAccountEdit;
    // 银行卡密码
    private ForkEditText bankPwdEdit;
    // 支付密码
    private ForkEditText payPwdEdit;
    // 支付确认密码
    private ForkEditText payPwdAgainEdit;

    /**
     * Tag for every FileLogger line this fragment writes, from onCreateView and the lifecycle
     * overrides.
     */
    private String logTag = "OpenQuickPayFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_quick_pay, null);
        super.onCreateView(inflater, container, savedInstanceState);
        // Logged after super.onCreateView returns, so the entry follows whatever the base class
        // does there.
        FileLogger.logWithTag(this.logTag, "call onCreateView");
        return rootView;
    }

    @Override
    public void initView() {
        // Cast to the base activity type rather than BuyDeviceAct so that other hosts work; later
        // code branches on instanceof BuyDeviceAct.
        activity = (BaseFragmentActivity) context;

        nextButton = (Button) rootView.findViewById(R.id.next_btn);

        bankAccountEdit = (ForkEditText) rootView.findViewById(R.id.bank_account);
        bankPwdEdit = (ForkEditText) rootView.findViewById(R.id.bank_pwd);
        payPwdEdit = (ForkEditText) rootView.findViewById(R.id.pay_pwd);
        payPwdAgainEdit = (ForkEditText) rootView.findViewById(R.id.pay_pwd_again);

        bankAccountEdit.setIconResources(R.drawable.bank_card_edit_bg, R.drawable.bank_card_e, R.drawable.bank_card_s);
        bankAccountEdit.setInputListener(this);

        bankPwdEdit.setIconResources(R.drawable.circle_lock_edit_bg, R.drawable.circle_lock_e, R.drawable.circle_lock_s);
        bankPwdEdit.setInputListener(this);

        payPwdEdit.setIconResources(R.drawable.pay_lock_edit_bg, R.drawable.pay_lock_e, R.drawable.pay_lock_s);
        payPwdEdit.setInputListener(this);

        payPwdAgainEdit.setIconResources(R.drawable.pay_lock_edit_bg, R.drawable.pay_lock_e, R.drawable.pay_lock_s);
        payPwdAgainEdit.setInputListener(this);

        setTitle(R.string.open_quick_pay);

        addOnclickListener(nextButton);

        setClickActionListener(this);

        // Starts disabled; onInputChanged enables it once all four fields hold text.
        nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
        nextButton.setClickable(false);
    }

    @Override
    public void onPreClick(View v) {
        switch (v.getId()) {
            case R.id.next_btn:
                if (validateInputs()) {
                    // A BuyDeviceAct host moves on to its NINEFRAGMENT page, while any other host
                    // is simply finished.
                    if (activity instanceof BuyDeviceAct) {
                        activity.showPage(BaseFragmentActivity.PageIndex.NINEFRAGMENT);
                    } else {
                        activity.finish();
                    }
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
                activity.finish();
                break;
            default:
                break;
        }
    }

    // 验证所有的输入框
    private Boolean validateInputs() {
        boolean flag = true;
        if (!InputValidator.checkCardDigits(activity,
                bankAccountEdit.getText().toString())) {
            bankAccountEdit.showErrorState();
            flag = false;
        }
        // checkSixDigits gets the field text and two string resource ids. The bank password uses
        // its own pair, while both payment password fields share set_pay_pwd_again and
        // input_ok_pay_pwd.
        if (!InputValidator.checkSixDigits(activity, bankPwdEdit.getText().toString(), R.string.input_bank_pwd, R.string.input_ok_bank_pwd)) {
            bankPwdEdit.showErrorState();
            flag = false;
        }

        if (!InputValidator.checkSixDigits(activity, payPwdEdit.getText().toString(), R.string.set_pay_pwd_again, R.string.input_ok_pay_pwd)) {
            payPwdEdit.showErrorState();
            flag = false;
        }

        if (!InputValidator.checkSixDigits(activity, payPwdAgainEdit.getText().toString(), R.string.set_pay_pwd_again, R.string.input_ok_pay_pwd)) {
            payPwdAgainEdit.showErrorState();
            flag = false;
        }

        // The match check runs even if earlier checks failed. A mismatch only clears the flag and
        // puts neither field into showErrorState.
        if (!InputValidator.checkPasswordsSame(activity, payPwdEdit.getText().toString(), payPwdAgainEdit.getText().toString())) {
            flag = false;
        }
        return flag;
    }

    // 当焦点失去时候，判断输入框，并显示错误信息
    @Override
    public void onFocusLost(View v, boolean hasFocus) {
        // Checks only the field that lost focus. The match between the two payment passwords is
        // left to validateInputs, so a mismatch only shows up on a next click.
        if (v == bankAccountEdit) {
            if (!InputValidator.checkCardDigits(activity,
                    bankAccountEdit.getText().toString()))
                bankAccountEdit.showErrorState();
        } else if (v == bankPwdEdit) {
            if (!InputValidator.checkSixDigits(activity, bankPwdEdit.getText().toString(), R.string.input_bank_pwd, R.string.input_ok_bank_pwd))
                bankPwdEdit.showErrorState();
        } else if (v == payPwdEdit) {
            if (!InputValidator.checkSixDigits(activity, payPwdEdit.getText().toString(), R.string.set_pay_pwd_again, R.string.input_ok_pay_pwd))
                payPwdEdit.showErrorState();
        } else if (v == payPwdAgainEdit) {
            if (!InputValidator.checkSixDigits(activity, payPwdAgainEdit.getText().toString(), R.string.set_pay_pwd_again, R.string.input_ok_pay_pwd))
                payPwdAgainEdit.showErrorState();
        }
    }

    @Override
    public void onInputChanged(EditText input) {
        // Any empty field disables the button, whichever field changed. For example, with the card
        // number and both payment passwords filled but the bank password empty, the button stays
        // gray.
        if (InputValidator.isEmpty(bankAccountEdit.getText().toString())
                || InputValidator.isEmpty(bankPwdEdit.getText().toString())
                || InputValidator.isEmpty(payPwdEdit.getText().toString())
                || InputValidator.isEmpty(payPwdAgainEdit.getText().toString())) {

            nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
            nextButton.setClickable(false);
        } else {
            // The enabled color depends on the host: shape_bg in the buy-device flow,
            // shape_orange_bg under any other BaseFragmentActivity.
            if (activity instanceof BuyDeviceAct) {
                nextButton.setBackgroundResource(R.drawable.shape_bg);
            } else {
                nextButton.setBackgroundResource(R.drawable.shape_orange_bg);
            }
            nextButton.setClickable(true);
        }
    }

    /**
     * The lifecycle overrides from here down only call super and log their own name, giving a
     * trace of this fragment's lifecycle; they change no state.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        FileLogger.logWithTag(this.logTag, "call onAttach");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FileLogger.logWithTag(this.logTag, "call onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        FileLogger.logWithTag(this.logTag, "call onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        FileLogger.logWithTag(this.logTag, "call onStop");
    }

    @Override
    public void onPause() {
        super.onPause();
        FileLogger.logWithTag(this.logTag, "call onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        FileLogger.logWithTag(this.logTag, "call onResume");
    }
}
