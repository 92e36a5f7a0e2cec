/*
 * Form for changing the login password: the old password, plus a new one entered twice. Typing
 * re-evaluates the next button through onInputChanged, which only checks that all three fields are
 * non-empty; leaving a field checks that field's format through onFocusLost. Pressing next runs
 * validateInputs and, on success, posts the old and new passwords with HostHelper under this
 * fragment's TAG. The matching success event ends the login session and sends the user to
 * LoginAct. The remind icon toggles whether all three fields show their text.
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
import com.mividor.paybox.activity.login.LoginAct;
import com.mividor.paybox.activity.personal.ForgetLoginPwdAct;
import com.mividor.paybox.activity.personal.ModifyLoginPwdAct;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.model.Events;
import com.mividor.paybox.model.HostHelper;
import com.mividor.paybox.model.StatusManager;
import com.mividor.paybox.widget.ForkEditText;

import java.util.HashMap;

public class ModifyLoginPwdFragment extends BaseFragment implements BaseFragment.ClickActionListener, ForkEditText.OnInputListener {

    private ModifyLoginPwdAct   modifyAct;
    /**
     * Sent with the request and compared in onEventMainThread, so only the result of this screen's
     * request acts here.
     */
    private final String        TAG = "ModifyLoginPwdFragment";

    private ImageView           remindIcon;
    private Button              nextButton;
    private Button              forgetPwdButton;
    private ForkEditText        oldPwdEdit;
    private ForkEditText        newPwdEdit;
    private ForkEditText        newPwdAgainEdit;

    /**
     * Tracks the remind icon state; false means the fields are masked.
     */
    private boolean             passwordVisible = false;

    /**
     * Each field is checked without stopping early, so every bad field gets its error state in one
     * pass. If both new entries fail the format check but match each other, they are marked and
     * false comes from allValid. If all three pass but the new entries differ, false comes from
     * the final return.
     */
    private Boolean validateInputs() {
        String oldPwd = oldPwdEdit.getText().toString();
        String pwd = newPwdEdit.getText().toString();
        String pwdAgain = newPwdAgainEdit.getText().toString();
        Boolean allValid = true;
        if (!InputValidator.checkPasswordFormat(modifyAct, oldPwd, true)) {
            oldPwdEdit.showErrorState();
            allValid = false;
        }
        if (!InputValidator.checkPasswordFormat(modifyAct, pwd, true)) {
            newPwdEdit.showErrorState();
            allValid = false;
        }
        if (!InputValidator.checkPasswordFormat(modifyAct, pwdAgain, true)) {
            newPwdAgainEdit.showErrorState();
            allValid = false;
        }
        if (InputValidator.checkPasswordsSame(modifyAct, pwd, pwdAgain)) {
            return allValid;
        }
        return false;
    }

    /**
     * Asks each field to show its hint when its content is invalid. Runs on resume and after the
     * visibility toggle.
     */
    public void clearInputs() {
        oldPwdEdit.showHintIfInvalid();
        newPwdEdit.showHintIfInvalid();
        newPwdAgainEdit.showHintIfInvalid();
    }

    @Override
    public void onPreClick(View parent) {
        switch (parent.getId()) {
            case R.id.remind_account:
                // Flipping the flag first and then choosing the method keeps fields and icon in
                // step: hook_s while text shows, hook_n while masked.
                this.passwordVisible = !this.passwordVisible;
                if (this.passwordVisible) {
                    this.showPasswords();
                } else {
                    this.hidePasswords();
                }
                this.remindIcon.setBackgroundResource(this.passwordVisible ? R.drawable.hook_s : R.drawable.hook_n);
                this.clearInputs();
                break;
            case R.id.next_btn:
                if (this.validateInputs()) {
                    this.modifyAct.setCompleteText(getString(R.string.mp_complete_phone));
                    // setCompleteText is called before the request is sent. The request carries
                    // TAG, so its success event is recognised in onEventMainThread.
                    HostHelper.requestData(this.modifyAct, AppConstants.modifyLoginPwdUrl, TAG, this.buildModifyRequest());
                }
                break;
            case R.id.forget_pwd:
                Intent intent = new Intent();
                // The extra login_page=forget_pwd is the only data passed to ForgetLoginPwdAct.
                intent.putExtra("login_page", "forget_pwd");
                intent.setClass(this.modifyAct, ForgetLoginPwdAct.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFocusLost(View v, boolean hasFocus) {
        // Only the field that lost focus is checked, and only its own format; the match between
        // the two new entries is left to validateInputs.
        String pwd = "";
        if(v == oldPwdEdit){
            pwd = oldPwdEdit.getText().toString();
            if(!InputValidator.checkPasswordFormat(modifyAct, pwd, false)){
                oldPwdEdit.showErrorState();
            }
        }else if(v == newPwdEdit){
            pwd = newPwdEdit.getText().toString();
            if(!InputValidator.checkPasswordFormat(modifyAct, pwd, false)){
                newPwdEdit.showErrorState();
            }
        }else if (v == newPwdAgainEdit) {
            pwd = newPwdAgainEdit.getText().toString();
            if (!InputValidator.checkPasswordFormat(modifyAct, pwd, false)) {
                newPwdAgainEdit.showErrorState();
            }
        }
    }

    @Override
    public void onInputChanged(EditText editText) {
        // Every edit in any field re-reads all three, so clearing one field greys next again even
        // if the other two are filled.
        String oldPwd = oldPwdEdit.getText().toString();
        String pwd = newPwdEdit.getText().toString();
        String pwdAgain = newPwdAgainEdit.getText().toString();        
        if(!InputValidator.isEmpty(oldPwd) && !InputValidator.isEmpty(pwd) &&
                !InputValidator.isEmpty(pwdAgain)){
            this.nextButton.setBackgroundResource(R.drawable.shape_blue_bg);
            this.nextButton.setClickable(true);
        }else{
            this.nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
            this.nextButton.setClickable(false);
        }
    }
    
    public void hidePasswords() {
        // PasswordTransformationMethod masks each character; used when passwordVisible turns
        // false.
        oldPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        newPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        newPwdAgainEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    public void onPostClick(View parent) {
        switch (parent.getId()) {
            case R.id.head_back:
                this.modifyAct.finish();
                break;
            default:
                break;
        }
    }

    public void showPasswords() {
        // HideReturnsTransformationMethod leaves characters as typed, so the passwords become
        // readable.
        oldPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        newPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        newPwdAgainEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    }

    /**
     * new_pwd comes from the repeat field. On the next path, validateInputs has already required
     * it to equal the first new entry.
     */
    public RequestParams buildModifyRequest() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tradeId", "c_modifyLoginPwd");
        params.put("old_pwd", this.oldPwdEdit.getText().toString());
        params.put("new_pwd", this.newPwdAgainEdit.getText().toString());
        return new RequestParams(params);
    }

    @Override
    public void initView() {
        this.modifyAct = (ModifyLoginPwdAct) context;
        this.nextButton = (Button) this.rootView.findViewById(R.id.next_btn);
        this.forgetPwdButton = (Button) this.rootView.findViewById(R.id.forget_pwd);
        this.oldPwdEdit = (ForkEditText) this.rootView.findViewById(R.id.old_pwd);
        this.newPwdEdit = (ForkEditText) this.rootView.findViewById(R.id.new_pwd);
        this.newPwdAgainEdit = (ForkEditText) this.rootView.findViewById(R.id.new_pwd_again);
        this.oldPwdEdit.setIconResources(R.drawable.lock_btn_bg, R.drawable.lock_e, R.drawable.lock_s);
        this.oldPwdEdit.setInputListener(this);
        this.newPwdEdit.setIconResources(R.drawable.lock_btn_bg, R.drawable.lock_e, R.drawable.lock_s);
        this.newPwdEdit.setInputListener(this);
        this.newPwdAgainEdit.setIconResources(R.drawable.lock_btn_bg, R.drawable.lock_e, R.drawable.lock_s);
        this.newPwdAgainEdit.setInputListener(this);
        // With long click off, a long press does not open the text selection and copy menu on
        // these password fields.
        this.oldPwdEdit.setLongClickable(false);
        this.newPwdAgainEdit.setLongClickable(false);
        this.newPwdEdit.setLongClickable(false);
        this.remindIcon = (ImageView) this.rootView.findViewById(R.id.remind_account);
        this.addOnclickListener(this.remindIcon);
        this.addOnclickListener(this.nextButton);
        this.addOnclickListener(this.forgetPwdButton);
        this.setTitle(R.string.mo_login_pwd);
        this.setClickActionListener(this);
        this.nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
        // Next starts grey and unclickable; onInputChanged enables it once all three fields hold
        // text.
        this.nextButton.setClickable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_modify_login_pwd, null);
        super.onCreateView(inflater, container, savedInstanceState);
        return this.rootView;
    }

    /**
     * Success events from every screen arrive here, so only one tagged with this TAG is handled.
     * It clears the logged-in state, opens LoginAct and finishes this activity.
     */
    @Override
    public void onEventMainThread(Events.SuccessEvent event) {
        if (TAG.equals(event.tag)) {
            // The logged-in flag is cleared before LoginAct starts, and finish then removes this
            // screen from the back stack.
            StatusManager.getInstance().setLoggedIn(false);
            modifyAct.startActivity(new Intent(modifyAct, LoginAct.class));
            this.modifyAct.finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.clearInputs();
    }
}
