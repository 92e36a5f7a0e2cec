/*
 * Lets a user change the payment password using three inputs: old, new and confirm. initView makes
 * this fragment the input listener of each ForkEditText. onInputChanged then enables the next
 * button only while all three fields hold text, and onFocusLost flags a field as soon as it loses
 * focus. On next, checkInputs validates all three and checks that new and confirm match, and only
 * then sends the request from buildPwdRequest under TAG. The success event with that tag refetches
 * user info and closes the host activity, while a toggle button switches all three fields between
 * masked and plain text.
 */
package com.mividor.paybox.view.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.personal.ForgetPayPwdAct;
import com.mividor.paybox.activity.personal.ModifyPayPwdAct;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.model.Events;
import com.mividor.paybox.model.HostHelper;
import com.mividor.paybox.model.StatusManager;
import com.mividor.paybox.widget.ForkEditText;

import java.util.HashMap;

public class ModifyPayPwdFragment extends BaseFragment implements BaseFragment.ClickActionListener, ForkEditText.OnInputListener {
    /**
     * TAG is both the request tag given to HostHelper.requestData and the filter in
     * onEventMainThread, so success events from other screens are ignored; the two uses must stay
     * equal.
     */
    private final String TAG="ModifyPayPwdFragment";

    private ModifyPayPwdAct pwdActivity;
    private Button forgetPwdButton;
    private Button nextButton,remindAccountButton;
    private ForkEditText oldPwdInput;
    private ForkEditText newPwdInput;
    private ForkEditText confirmPwdInput;
    private ImageView hintImage;
    /**
     * Holds the state of the remind_account toggle. It starts false, so the first press shows the
     * passwords as plain text.
     */
    private boolean passwordVisible = false;

    @Override
    public void initView() {
        // The host context is cast to ModifyPayPwdAct, so hosting this fragment in any other
        // activity throws ClassCastException here.
        pwdActivity = (ModifyPayPwdAct)context;

        nextButton = (Button)rootView.findViewById(R.id.next_btn);
        remindAccountButton = (Button)rootView.findViewById(R.id.remind_account);
        forgetPwdButton = (Button)rootView.findViewById(R.id.forget_pwd);
        oldPwdInput = (ForkEditText)rootView.findViewById(R.id.old_pwd);
        newPwdInput = (ForkEditText)rootView.findViewById(R.id.new_pwd);
        confirmPwdInput = (ForkEditText)rootView.findViewById(R.id.new_pwd_again);

        // All three fields get the same lock icons and report input and focus changes back to this
        // fragment, which is how onInputChanged and onFocusLost receive their calls.
        oldPwdInput.setIconResources(R.drawable.pay_lock_edit_bg, R.drawable.pay_lock_e, R.drawable.pay_lock_s);
        oldPwdInput.setInputListener(this);
        newPwdInput.setIconResources(R.drawable.pay_lock_edit_bg, R.drawable.pay_lock_e, R.drawable.pay_lock_s);
        newPwdInput.setInputListener(this);
        confirmPwdInput.setIconResources(R.drawable.pay_lock_edit_bg, R.drawable.pay_lock_e, R.drawable.pay_lock_s);
        confirmPwdInput.setInputListener(this);

        // 设置不可长按
        oldPwdInput.setLongClickable(false);
        newPwdInput.setLongClickable(false);
        confirmPwdInput.setLongClickable(false);
        addOnclickListener(nextButton);
        addOnclickListener(forgetPwdButton);
        addOnclickListener(remindAccountButton);

        setTitle(R.string.mp_modify_pay_pwd);
        setClickActionListener(this);
        // The next button starts grey and unclickable; only onInputChanged turns it on once every
        // field holds text.
        nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
        nextButton.setClickable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A fresh view is inflated on every call. With a null parent, the root's layout_*
        // attributes are not applied against container.
        rootView = inflater.inflate(R.layout.fragment_modify_pay_pwd, null);
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume lets every field show its hint again if its content is invalid.
        refreshInputs();
    }

    @Override
    public void onEventMainThread(Events.SuccessEvent event) {
        if (event.tag.equals(TAG)) {
            // Only the success of this screen's own request gets here. User info is refetched
            // first, and finish is called only from that fetch's onSuccess, so the screen stays
            // open if the fetch does not succeed.
            StatusManager.getInstance().fetchUserInfo(pwdActivity, new HostHelper.DefaultCallback() {
                @Override
                public void onSuccess(String dataStr) {
                    pwdActivity.finish();
                }
            });
        }
    }

    public void refreshInputs () {
        oldPwdInput.showHintIfInvalid();
        newPwdInput.showHintIfInvalid();
        confirmPwdInput.showHintIfInvalid();
    }

    /**
     * 验证输入
     */
    private Boolean checkInputs() {
        // Every field is checked without stopping at the first failure, so all invalid fields show
        // their error state together. For example, a valid old password, "abc" as new and "abd" as
        // confirm: any field checkPassword rejects is flagged, and the mismatch check then returns
        // false.
        String oldPwd = oldPwdInput.getText().toString();
        String newPwd = newPwdInput.getText().toString();
        String confirmNewPwd = confirmPwdInput.getText().toString();
        Boolean isCorrect = true;
        if(!InputValidator.checkPassword(pwdActivity, oldPwd, true)){
            oldPwdInput.showErrorState();
            isCorrect = false;
        }
        if(!InputValidator.checkPassword(pwdActivity, newPwd, true)){
            newPwdInput.showErrorState();
            isCorrect = false;
        }
        if(!InputValidator.checkPassword(pwdActivity, confirmNewPwd, true)){
            confirmPwdInput.showErrorState();
            isCorrect = false;
        }
        // A mismatch returns false even when all three passed checkPassword, and it sets no error
        // state on a field itself.
        if (!InputValidator.checkPasswordsSame(pwdActivity, newPwd, confirmNewPwd))
            return false;
        return isCorrect;
    }

    @Override
    public void onPreClick(View view) {
        switch (view.getId()) {
            case R.id.next_btn:
                // The request is sent only after checkInputs passes. Reaching this case at all
                // needs all three fields non-empty, because the button is unclickable otherwise.
                if (checkInputs()) {
                    HostHelper.requestData(pwdActivity, AppConstants.modifyPayPwdUrl, TAG, buildPwdRequest());
                }
                break;
            case R.id.forget_pwd:

                // ForgetPayPwdAct opens on top of this activity, which is left running underneath.
                Intent intent = new Intent();
                intent.setClass(pwdActivity, ForgetPayPwdAct.class);
                startActivity(intent);

                break;
            case R.id.remind_account:
                // Each press flips the flag. The first press gives plain text and hook_s, the
                // second gives masked text and hook_n. refreshInputs then re-applies hints after
                // the transformation change.
                passwordVisible = !passwordVisible;
                if (passwordVisible)
                    showPasswords();
                else
                    maskPasswords();
                remindAccountButton.setBackgroundResource(passwordVisible ? R.drawable.hook_s : R.drawable.hook_n);
                refreshInputs();
                break;
            default:
                break;
        }
    }

    /**
     * PasswordTransformationMethod shows each character as a dot. showPasswords uses
     * HideReturnsTransformationMethod, which shows the real characters.
     */
    public void maskPasswords () {
        oldPwdInput.setTransformationMethod(PasswordTransformationMethod
                .getInstance());
        newPwdInput.setTransformationMethod(PasswordTransformationMethod
                .getInstance());
        confirmPwdInput.setTransformationMethod(PasswordTransformationMethod
                .getInstance());
    }

    public void showPasswords () {
        oldPwdInput
                .setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
        newPwdInput
                .setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
        confirmPwdInput
                .setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
    }

    @Override
    public void onFocusLost(View view, boolean hasFocus) {
        // Only the field that lost focus is checked. A valid field is left unchanged, so an error
        // state set earlier is not cleared here.
        if (view == oldPwdInput) {
            if (!InputValidator.checkPassword(pwdActivity, oldPwdInput.getText().toString(), true))
                oldPwdInput.showErrorState();
        } else if (view == newPwdInput) {
            if (!InputValidator.checkPassword(pwdActivity, newPwdInput.getText().toString(), true))
                newPwdInput.showErrorState();
        } else if (view == confirmPwdInput) {
            if (!InputValidator.checkPassword(pwdActivity, confirmPwdInput.getText().toString(), true))
                confirmPwdInput.showErrorState();
        }
    }

    @Override
    public void onInputChanged(EditText text) {
        // Any change in any field re-evaluates all three. For example, with old and new filled but
        // confirm empty, the button goes grey and unclickable.
        if (!(InputValidator.isEmpty(oldPwdInput.getText().toString())
                || InputValidator.isEmpty(newPwdInput.getText().toString())
                || InputValidator.isEmpty(confirmPwdInput.getText()
                .toString()))) {
            nextButton.setBackgroundResource(R.drawable.shape_bg);
            nextButton.setClickable(true);
        } else {
            nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
            nextButton.setClickable(false);
        }
    }

    @Override
    public void onPostClick(View view) {
        switch (view.getId()) {
            // Back shows the activity's first page instead of finishing the activity.
            case R.id.head_back:
                pwdActivity.showPage(BaseFragmentActivity.PageIndex.FIRSTFRAGMENT);
                break;
            default:
                break;
        }
    }

    public RequestParams buildPwdRequest() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("tradeId", "c_modifyPayPwd");
        param.put("old_pwd", oldPwdInput.getText().toString());
        // new_pwd is read from the confirm field. checkInputs has already required it to equal the
        // new-password field before any request is built.
        param.put("new_pwd", confirmPwdInput.getText().toString());
        return new RequestParams(param);
    }
}
