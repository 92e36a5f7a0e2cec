/*
 * Lets a logged-in user bind a card reader to their mobile number with an SMS code. On the first
 * draw of the code field it opens the device chooser. The handler registered with DeviceController
 * in onResume learns when the reader's KSN arrives and then enables the code button. Requesting a
 * code starts a countdown and sends an SMS to the cached login mobile. Next posts the mobile, code
 * and KSN to the bind endpoint, and a matching SuccessEvent refreshes user info, reloads MPOS keys
 * for an MPOSReader and closes the activity.
 */
package com.mividor.paybox.view.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.itron.cswiper4.CSwiper;
import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.callback.DrawFinishCallback;
import com.mividor.paybox.activity.login.SmsCodeSender;
import com.mividor.paybox.activity.personal.BindBoxAct;
import com.mividor.paybox.activity.personal.BluetoothManageAct;
import com.mividor.paybox.cache.CacheHolder;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.helper.FileLogger;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.model.Events.SuccessEvent;
import com.mividor.paybox.model.HostHelper;
import com.mividor.paybox.model.HostHelper.DefaultCallback;
import com.mividor.paybox.model.StatusManager;
import com.mividor.paybox.model.device.DeviceController;
import com.mividor.paybox.model.device.MPOSReader;
import com.mividor.paybox.common.ToastUtil;
import com.mividor.paybox.common.UserInfo;
import com.mividor.paybox.widget.DevicePopup;
import com.mividor.paybox.widget.ForkEditText;
import com.mividor.paybox.widget.SmsCountDownTimer;

import java.util.HashMap;

/**
 * The fragment is its own click, draw-finish, device-action and input listener. initView and
 * showPopup register it for these.
 */
public class BindBoxFragment extends BaseFragment implements
        BaseFragment.ClickActionListener, DrawFinishCallback,
        DeviceController.ActionCallback, ForkEditText.OnInputListener {
    public CSwiper cswiper;
    /**
     * eventTag holds the same text as logTag, and logTag is the tag passed to
     * HostHelper.requestData for the bind request. onEventMainThread ignores a SuccessEvent whose
     * tag differs from it.
     */
    private final String logTag = "BindBoxFragment";
    private final String eventTag = "BindBoxFragment";
    /**
     * Set by showPopup and null until the chooser has been shown, which is why it is null-checked
     * before dismiss.
     */
    public DevicePopup popup;
    private ForkEditText captchaInput;
    private Button nextButton;
    private BindBoxAct activity;
    private SmsCountDownTimer captchaTimer;
    private Button captchaButton;
    private UserInfo loginSession;
    /**
     * Reset to empty on every resume. It is read only by the KSN log line in the handler.
     */
    private String ksn = "";
    /**
     * Guards onDrawFinish so the chooser opens on the first draw only, not on every later redraw
     * of the code field.
     */
    private boolean hasDrawn = false;
    /**
     * The DeviceController singleton. The KSN is read fresh from its card reader at each check and
     * is not cached here.
     */
    private DeviceController reader;
    private boolean loginPage;

    /**
     * The SMS-code button is clickable only while the reader reports a non-empty KSN.
     */
    private void updateCaptchaButton() {
        if (InputValidator.isEmpty(reader.getCardReader().getKsn())) {
            captchaButton.setBackgroundResource(R.drawable.shape_gray_bg);
            captchaButton.setClickable(false);
        } else {
            captchaButton.setBackgroundResource(R.drawable.shape_light_orange);
            captchaButton.setClickable(true);
        }
    }

    /**
     * Runs the six-digit check with its flag set to true, where onFocusLost passes false, and
     * marks the field on failure. It returns false only when that check fails.
     */
    private Boolean validateCaptcha() {
        boolean validate = true;
        if (!InputValidator.checkSixDigitCode(activity,
                captchaInput.getText().toString(), true)) {
            validate = false;
            captchaInput.showErrorState();
        }
        return validate;
    }

    @Override
    public void onAction() {

    }

    @Override
    public void onPreClick(View view) {
        switch (view.getId()) {

            case R.id.get_chaptch_btn:
                // Any running countdown is cancelled first, so two timers never drive the same
                // button.
                if (captchaTimer != null) {
                    captchaTimer.cancelTimer();
                }
                // 61000 ms in total with 1000 ms ticks, which gives about 61 one-second steps
                // before the button is released.
                captchaTimer = new SmsCountDownTimer(61000, 1000, activity,
                        captchaButton);
                captchaTimer.startTimer();
                // With no KSN yet the device chooser is opened, but the SMS below is still sent in
                // the same click.
                if (InputValidator.isEmpty(reader.getCardReader().getKsn())) {
                    showPopup();
                }
                SmsCodeSender.sendSmsCode(activity, loginSession.getMobile(),
                        "c_regSendSms", "reader_bind_mobile", AppConstants.sendSmsUrl);
                break;
            case R.id.next_btn:
                // A KSN is required here because buildTradeRequest sends it as the sn parameter.
                if (InputValidator.isEmpty(reader.getCardReader().getKsn())) {
                    ToastUtil.show(activity, activity.getString(R.string.please_connect_device));
                } else {
                    if (validateCaptcha()) {
                        // The request is tagged with logTag, and onEventMainThread picks up the
                        // success event that carries this tag.
                        HostHelper.requestData(activity, AppConstants.cardReaderBindMobileUrl, logTag, buildTradeRequest());
                    }
                }
                break;

            // btn_ubind and btn_default_pay belong to the device chooser popup, which showPopup
            // created with this fragment as its listener.
            case R.id.btn_ubind:
                if (popup != null)
                    popup.dismiss();
                startActivity(new Intent(context, BluetoothManageAct.class));
                break;
            case R.id.btn_default_pay:
                if (popup != null)
                    popup.dismiss();
                reader.restartCardReader();
                break;
        }
    }

    @Override
    public void onFocusLost(View view, boolean isFousLost) {
        if (view == captchaInput) {
            if (!InputValidator.checkSixDigitCode(activity,
                    captchaInput.getText().toString(), false)) {
                captchaInput.showErrorState();
            }
        }
    }

    /**
     * Next is enabled as soon as the code field holds any text. The six-digit rule is checked only
     * when Next is pressed.
     */
    @Override
    public void onInputChanged(EditText editText) {
        if (!InputValidator.isEmpty(captchaInput.getText().toString())) {
            nextButton.setBackgroundResource(R.drawable.shape_blue_bg);
            nextButton.setClickable(true);
        } else {
            nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
            nextButton.setClickable(false);
        }
    }

    public void resetCaptcha() {
        captchaInput.showHintIfInvalid();
    }

    @Override
    public void onPostClick(View view) {
        switch (view.getId()) {
            case R.id.head_back:
                activity.finish();
                break;
        }
    }

    /**
     * Reads the field and reader state at call time. sn is the live KSN, which onPreClick has
     * already checked is non-empty.
     */
    public RequestParams buildTradeRequest() {
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("tradeId", "c_cardReaderBindMobile");
        params.put("mobile", loginSession.getMobile());
        params.put("check_code", captchaInput.getText().toString());
        params.put("sn", reader.getCardReader().getKsn());
        // 1 绑定
        params.put("bind_flag", "1");
        return new RequestParams(params);
    }

    public void showPopup() {
        // This fragment is passed for both listener parameters of showDeviceChooser, and the ids
        // of the popup's buttons are handled in onPreClick.
        popup = reader.showDeviceChooser(activity, rootView, this, this);
    }

    @Override
    public void initView() {
        // The host must be a BindBoxAct and a login must be cached under "login". Otherwise the
        // cast here, or the later getMobile calls, fail.
        activity = (BindBoxAct) context;
        reader = DeviceController.getInstance();
        loginSession = (UserInfo) CacheHolder.getInstance().getDataCache()
                .get("login");
        loginPage = activity.getIntent().getBooleanExtra("login_page", false);
        nextButton = (Button) rootView.findViewById(R.id.next_btn);
        captchaInput = (ForkEditText) rootView.findViewById(R.id.captcha);
        captchaInput.setIconResources(R.drawable.phone_msg_btn_bg, R.drawable.phone_msg_e, R.drawable.phone_msg_s);
        captchaInput.setInputListener(this);
        captchaInput.setDrawFinishListener(this);
        captchaButton = (Button) rootView.findViewById(R.id.get_chaptch_btn);
        addOnclickListener(nextButton);
        setTitle(R.string.phone_bind_box);
        addOnclickListener(captchaButton);
        setClickActionListener(this);
        // Next starts gray and unclickable until onInputChanged sees text in the code field.
        nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
        nextButton.setClickable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bind_box, null);
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onDrawFinish(View view) {
        // The flag is set before showing the popup, so the popup opens once per fragment instance.
        if (!hasDrawn) {
            hasDrawn = true;
            showPopup();
        }
    }

    @Override
    public void onEventMainThread(SuccessEvent event) {
        // Only events that carry this fragment's tag are handled.
        if (event.tag.equals(eventTag)) {
            // The key loading and the finish run only from onSuccess, after the user info has been
            // fetched again.
            StatusManager.getInstance().fetchUserInfo(activity,
                    new DefaultCallback() {

                        @Override
                        public void onSuccess(String body) {
                            // Keys are loaded only for an MPOSReader. Other reader types just
                            // close the page.
                            if (reader.getCardReader() instanceof MPOSReader) {
                                reader.getMposReader().loadKeys(
                                        true);
                            }
                            activity.finish();
                        }
                    });
        }
    }

    /**
     * Registered on the shared DeviceController in onResume, so reader status codes arrive here.
     */
    protected Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DeviceController.CODE_KSN_DONE:
                    // The KSN is now available, so the code button is checked again and can become
                    // clickable.
                    updateCaptchaButton();
                    FileLogger.logWithTag(logTag, "handleMessage 得到设备信息ksn=" + ksn);
                    break;
                case DeviceController.CODE_NO_DEVICE:
                    // The controller found no reader, so the user is prompted to insert one.
                    ToastUtil.show(activity,
                            getString(R.string.device_please_in));
                    break;
            }
        }

        ;
    };

    @Override
    public void onPause() {
        super.onPause();
        FileLogger.logWithTag(logTag, "onpause");
        handler.removeMessages(-16);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume the button is checked against the reader's current KSN, and this handler
        // is registered again with the shared controller.
        ksn = "";
        updateCaptchaButton();
        DeviceController.getInstance().setHandler(handler);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The countdown is stopped when the page leaves view, so it no longer updates the button.
        if (captchaTimer != null) {
            captchaTimer.cancelTimer();
        }
    }
}
