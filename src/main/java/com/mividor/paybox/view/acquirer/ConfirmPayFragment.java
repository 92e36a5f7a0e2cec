/*
 * Takes a card payment. initView binds the card and password fields, shows the amount from
 * ConfirmPayAct, leaves the next button gray and unclickable, registers messageHandler with the
 * activity and configures the MPOS reader. When the reader reports CODE_DECODE_DONE, the handler
 * copies the serial, track, MAC and IC data from the CardReadResult into fields. startSignature
 * bundles those fields with the amount, the card number and the password value into an Intent for
 * SignatureAct. It is reached from the next button, or straight from the handler when the reader
 * is an MPOSReader and the card number is valid.
 */
package com.mividor.paybox.view.acquirer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.AppActivityStack;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.acquirer.ConfirmPayAct;
import com.mividor.paybox.activity.acquirer.SignatureAct;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.model.StatusManager;
import com.mividor.paybox.model.device.DeviceController;
import com.mividor.paybox.model.device.MPOSReader;
import com.mividor.paybox.common.CardReadResult;
import com.mividor.paybox.common.ToastUtil;
import com.mividor.paybox.widget.BasePopupWindow;
import com.mividor.paybox.widget.ForkEditText;
import com.mividor.paybox.widget.KeyboardHelper;

/**
 * 刷卡支付界面
 */

public class ConfirmPayFragment extends BaseFragment implements View.OnFocusChangeListener
        , BaseFragment.ClickActionListener,
        BasePopupWindow.OnPopupItemClickListener, ForkEditText.OnInputListener {


    /**
     * Bound to the same view id as cardInput, so both names refer to one widget.
     */
    private TextView cardPromptView;
    private TextView moneyView;   //刷卡金额
    private EditText passwordEdit;   //刷卡密码
    private Button nextButton;   //下一步按钮
    private ConfirmPayAct activity;    //当前activity

    private KeyboardHelper keyboardHelper;


    protected ForkEditText passwordInput;  //密码输入框

    protected ForkEditText cardInput;   //卡号输入框

    /**
     * Set only when a CODE_DECODE_DONE message arrives; startSignature will not proceed while it
     * is blank.
     */
    private String serialNumber;  // 序列号

    /**
     * This and the card fields below stay null until a decode result arrives, and are passed on to
     * SignatureAct unchanged.
     */
    private String track2;

    private String randomNumber; // 随机数

    private String expiryDate; // 有效期

    protected String plaintextTrack2; // 二磁道明文

    protected String plaintextTrack3; // 三磁道明文

    private String track2Length; // 二磁道长度

    private String track1Length; // 一磁道长度

    private String track3Length; // 三磁道长度

    private String mac; // MAC

    private String terminalType; // 终端类型

    private String cardType; // 卡类型

    private String icSerialNumber; // ic卡序列号

    private String icData; // IC卡数据

    @Override
    public void onPreClick(View v) {
        // Both branches are reached only through BaseFragment's pre-click dispatch, which initView
        // wires with addOnclickListener and setClickActionListener.
        switch (v.getId()) {
            case R.id.balance_password:  //密码栏
                keyboardHelper.showKeyboard(Gravity.BOTTOM, passwordEdit);
                break;
            case R.id.next_btn:  // 下一步按钮

                // The card number is checked again here with the flag true, whereas onInputChanged
                // uses false.
                if (InputValidator.checkCreditCard(activity, cardInput.getText().toString(), true)) {
                    startSignature();
                }
                break;
            default:
                break;
        }

    }

    /**
     * 进入验证界面
     */
    private void startSignature() {
        // With no serial number yet, a toast asks the user to reconnect the device and the
        // activity finishes instead of opening SignatureAct.
        if (!StatusManager.getInstance().isNotBlank(serialNumber)) {
            ToastUtil.showToast(activity, "未获得设备的sn号,请重新连接设备");
            activity.finish();

        } else {
            Intent toSignature = new Intent(activity, SignatureAct.class);
            Bundle b = new Bundle();
            b.putString("sn", serialNumber);
            // transAmount and money below both carry the same displayed amount text.
            b.putString("transAmount", moneyView.getText().toString());
            b.putString("account_no", cardInput.getText().toString());
            // transPwd holds whatever setPassRSA returns for the password field, not the raw text.
            b.putString("transPwd", setPassRSA(passwordInput));
            b.putString("track2", track2);
            b.putString("plaintext_track2", plaintextTrack2);
            b.putString("plaintext_track3", plaintextTrack3);
            b.putString("random_number", randomNumber);
            b.putString("expiry_dt", expiryDate);
            b.putString("track1_len", track1Length);
            b.putString("track2_len", track2Length);
            b.putString("track3_len", track3Length);
            b.putString("terminal_type", terminalType);
            b.putString("mac", mac);
            b.putString("money", moneyView.getText().toString());
            b.putString("cardType", cardType);
            b.putString("ICSN", icSerialNumber);
            b.putString("ICData", icData);
            toSignature.putExtras(b);
            startActivity(toSignature);
        }
    }

    @Override
    public void onFocusLost(View v, boolean hasFocus) {

    }


    /**
     * Runs for edits in either input but only checks the card number: a valid number makes next
     * orange and clickable, anything else makes it gray and unclickable.
     */
    @Override
    public void onInputChanged(EditText text) {

        if (InputValidator.checkCreditCard(activity, cardInput.getText().toString(), false)) {
            nextButton.setClickable(true);
            nextButton.setBackgroundResource(R.drawable.shape_orange_bg);
        } else {
            nextButton.setClickable(false);
            nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
        }

    }


    /**
     * 显示密码
     */
    public void showPassword() {
        passwordEdit
                .setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
    }

    /**
     * 隐藏密码
     */
    public void hidePassword() {
        passwordEdit.setTransformationMethod(PasswordTransformationMethod
                .getInstance());
    }



    @Override
    public void onPostClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:  // 返回按钮
                activity.finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void initView() {

        // 保存当前Activity的变量和引用
        activity = (ConfirmPayAct) context;

        AppActivityStack.registerListActivity(activity);

        // 注册MesessageHandler
        activity.setHandler(messageHandler);

        cardPromptView = (TextView) rootView.findViewById(R.id.balance_please_card);
        // passwordEdit and passwordInput are found by the same id, so they are one widget seen as
        // EditText and as ForkEditText.
        passwordEdit = (EditText) rootView.findViewById(R.id.balance_password);   //密码栏
        passwordEdit.setOnFocusChangeListener(this);
        nextButton = (Button) rootView.findViewById(R.id.next_btn);
        moneyView = (TextView) rootView.findViewById(R.id.money);

        // TYPE_NULL keeps the system soft keyboard from opening; password entry goes through
        // KeyboardHelper instead.
        passwordEdit.setInputType(InputType.TYPE_NULL);
        cardInput = (ForkEditText) rootView.findViewById(R.id.balance_please_card);
        cardInput.setInputType(InputType.TYPE_NULL);
        passwordInput = (ForkEditText) rootView.findViewById(R.id.balance_password);
        passwordInput.setFocusable(false);
        // When the password field gains focus, onFocusChange opens the custom keyboard.
        passwordInput.setFocusableInTouchMode(true);

        cardInput.setInputListener(this);
        passwordInput.setInputListener(this);



        // 设置顶部标题
        setTitle(R.string.confirm_pay);

        moneyView.setText(String.valueOf(activity.amount));

        addOnclickListener(passwordEdit);
        addOnclickListener(nextButton);

        // Created after the views are found because it is built from rootView; onPreClick and
        // onFocusChange both rely on it.
        keyboardHelper = new KeyboardHelper(rootView, activity);
        setClickActionListener(this);

        // The button starts disabled and only onInputChanged enables it, once a valid card number
        // is present.
        nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
        nextButton.setClickable(false);



        // The password starts masked; showPassword switches the field to plain text.
        hidePassword();
        // Both reader calls act on the reader DeviceController holds at view setup, before any
        // card is read.
        DeviceController.getInstance().getMposReader().usePinPromptDefault();
        DeviceController.getInstance().getMposReader().usePrefixConsume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_confirm_pay, null);
        super.onCreateView(inflater, container, savedInstanceState);

        return rootView;
    }


    /**
     * Gaining focus opens the keyboard at the bottom for passwordEdit; losing focus does nothing.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            keyboardHelper.showKeyboard(Gravity.BOTTOM, passwordEdit);
        }

    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPopupitemClick(View v) {


    }

    /**
     * Message -103 is only logged. CODE_DECODE_DONE must carry a CardReadResult in msg.obj. Every other
     * code is ignored.
     */
    Handler messageHandler = new Handler() {
        // Created without a Looper argument, so it is bound to the thread that builds the fragment
        // and handles messages there.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -103:
                    Log.i("device", "调用网络连接");
                    break;
                case DeviceController.CODE_DECODE_DONE:
                    CardReadResult crr = (CardReadResult) msg.obj;
                    serialNumber = crr.getSn();

                    track2 = crr.getTrack2();

                    randomNumber = crr.getRandomNumber();

                    expiryDate = crr.getExpiryDate();

                    plaintextTrack2 = crr.getPlaintextTrack2();

                    plaintextTrack3 = crr.getPlaintextTrack3();

                    track1Length = crr.getTrack1Len();

                    track2Length = crr.getTrack2Len();

                    track3Length = crr.getTrack3Len();

                    terminalType = crr.getTerminalType();

                    mac = crr.getMac();

                    // 获取卡类型
                    cardType = crr.getCardType();

                    // 获取IC卡的序列号
                    icSerialNumber = crr.getIcSerialNumber();

                    // 获取IC卡的数据
                    icData = crr.getIcData();

                    // Only an MPOSReader moves on automatically; with other readers the data is
                    // stored and the user presses next.
                    if (DeviceController.getInstance().getCardReader() instanceof MPOSReader) {
                        // mpos
                        // 刷卡结束调用
                        if (InputValidator.checkCreditCard(activity, cardInput.getText().toString(), true)) {
                            startSignature();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };


}
