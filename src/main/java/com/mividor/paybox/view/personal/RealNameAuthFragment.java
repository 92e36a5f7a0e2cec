/*
 * Collects a real name and an ID number and sends them for an identity check. onInputChanged
 * enables the next button only while both fields hold text, and onFocusLost flags a field when it
 * loses focus. On click, validateInputs checks both fields, then the c_verifyIdentity request from
 * buildAuthRequest is sent under TAG. The success event with that tag refetches user info and
 * closes RealNameAuthAct. onResume re-applies field hints, and onStop cancels countDownTimer when
 * it is set.
 */
package com.mividor.paybox.view.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.personal.RealNameAuthAct;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.model.Events;
import com.mividor.paybox.model.HostHelper;
import com.mividor.paybox.model.StatusManager;
import com.mividor.paybox.widget.ForkEditText;
import com.mividor.paybox.widget.SmsCountDownTimer;

import java.util.HashMap;

public class RealNameAuthFragment extends BaseFragment implements BaseFragment.ClickActionListener, ForkEditText.OnInputListener {
    /**
     * TAG is the request tag and the success-event filter at the same time, so both must keep this
     * exact value.
     */
    private final String TAG = "DebitCardFragment";
    private Button bindCardNextButton;
    private ForkEditText cardUserNameInput;
    private ForkEditText userIdInput;
    private RealNameAuthAct realNameAuthAct;
    private SmsCountDownTimer countDownTimer;

    @Override
    public void initView() {
        // The host must be RealNameAuthAct, or this cast throws ClassCastException.
        realNameAuthAct = (RealNameAuthAct) context;
        bindCardNextButton = (Button) rootView.findViewById(R.id.bind_card_next);
        cardUserNameInput = (ForkEditText) rootView.findViewById(R.id.card_user_name);
        userIdInput = (ForkEditText) rootView.findViewById(R.id.user_id_num);
        cardUserNameInput.setIconResources(R.drawable.user_edit_bg, R.drawable.user_e, R.drawable.user_s);
        cardUserNameInput.setInputListener(this);
        userIdInput.setIconResources(R.drawable.id_num_edit_bg, R.drawable.id_num_e,
                R.drawable.id_num_s);
        userIdInput.setInputListener(this);
        setTitle(R.string.name_auth);

        addOnclickListener(bindCardNextButton);
        setClickActionListener(this);
        // The button starts grey and unclickable until onInputChanged sees both fields filled.
        bindCardNextButton.setBackgroundResource(R.drawable.shape_gray_bg);
        bindCardNextButton.setClickable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_real_name_auth, null);
        super.onCreateView(inflater, container, savedInstanceState);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // clearInputs only calls showHintIfInvalid on both fields; it does not set their text
        // here.
        clearInputs();
    }

    @Override
    public void onEventMainThread(Events.SuccessEvent event) {
        if (event.tag.equals(TAG)) {
            // finish is called only from the refetch's onSuccess, so the screen stays open until
            // user info has been fetched again.
            StatusManager.getInstance().fetchUserInfo(realNameAuthAct, new HostHelper.DefaultCallback() {
                @Override
                public void onSuccess(String dataStr) {
                    realNameAuthAct.finish();
                }


            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Guarded by a null check, because the timer is cancelled only if it was created.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public void clearInputs() {
        cardUserNameInput.showHintIfInvalid();
        userIdInput.showHintIfInvalid();
    }

    /**
     * 验证输入
     */
    private Boolean validateInputs() {
        // Both fields are checked without stopping early, so each invalid field shows its error
        // state. For example, a valid name with a bad ID flags only the ID field and returns
        // false.
        String userIdNum = userIdInput.getText().toString();
        String userName = cardUserNameInput.getText().toString();
        Boolean isCorrect = true;
        if (!InputValidator.checkChineseName(realNameAuthAct, userName, true)) {
            cardUserNameInput.showErrorState();
            isCorrect = false;
        }
        // checkIdNumber takes no third argument, unlike checkChineseName.
        if (!InputValidator.checkIdNumber(realNameAuthAct, userIdNum)) {
            isCorrect = false;
            userIdInput.showErrorState();
        }
        return isCorrect;
    }

    @Override
    public void onPreClick(View view) {
        switch (view.getId()) {
            case R.id.bind_card_next:
                // Nothing is sent unless both fields pass validateInputs.
                if (validateInputs()) {
                    HostHelper.requestData(realNameAuthAct,
                            AppConstants.verifyIdentityUrl, TAG, buildAuthRequest());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFocusLost(View view, boolean hasFocus) {
        if (view == userIdInput) {
            String id = userIdInput.getText().toString();
            if (!InputValidator.checkIdNumber(realNameAuthAct, id))
                userIdInput.showErrorState();
        } else if (view == cardUserNameInput) {
            // On focus loss the name check passes false, while validateInputs passes true.
            if (!InputValidator.checkChineseName(realNameAuthAct, cardUserNameInput.getText().toString(), false))
                cardUserNameInput.showErrorState();
        }
    }

    @Override
    public void onInputChanged(EditText text) {
        // If either field is empty, the button goes grey and unclickable; both must hold text to
        // enable it.
        if (!(InputValidator.isEmpty(cardUserNameInput.getText().toString()) || InputValidator
                .isEmpty(userIdInput.getText().toString()))) {
            bindCardNextButton.setBackgroundResource(R.drawable.shape_bg);
            bindCardNextButton.setClickable(true);
        } else {
            bindCardNextButton.setBackgroundResource(R.drawable.shape_gray_bg);
            bindCardNextButton.setClickable(false);
        }
    }

    public RequestParams buildAuthRequest() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("tradeId", "c_verifyIdentity");
        // Both values are sent exactly as typed, with no trimming in this method.
        param.put("user_real_name", cardUserNameInput.getText().toString());
        param.put("user_id_card", userIdInput.getText().toString());
        return new RequestParams(param);
    }

    @Override
    public void onPostClick(View view) {
        switch (view.getId()) {
            case R.id.head_back:
                // Back closes RealNameAuthAct.
                realNameAuthAct.finish();
                break;
            default:
                break;
        }
    }

}
