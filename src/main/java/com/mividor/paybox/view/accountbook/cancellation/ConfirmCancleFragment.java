/*
 * Collects the card and password for a cancellation and moves the host CancleActionAct to page
 * FOURFRAGMENT. On resume it calls usePrefixRevoke on the MPOS reader and binds the device views.
 * For an MPOSReader it also shows a loading dialog with this fragment as its dismiss callback.
 * When a decode result arrives through the handler registered in initView, the card data is copied
 * into the activity and resultReceived is set. If the dialog is dismissed before that, the flow
 * returns to FIRSTFRAGMENT and the device stops. Both the next button and the auto-advance store
 * the password and card number before switching pages.
 */
package com.mividor.paybox.view.accountbook.cancellation;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.accountbook.CancleActionAct;
import com.mividor.paybox.activity.callback.DialogDismissCallback;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.model.device.DeviceController;
import com.mividor.paybox.model.device.MPOSReader;
import com.mividor.paybox.common.CardReadResult;
import com.mividor.paybox.widget.ForkEditText;
import com.mividor.paybox.widget.KeyboardHelper;
import com.mividor.paybox.widget.dialog.LoadingDialog2;

/**
 * @Description: 确认撤销
 */
public class ConfirmCancleFragment extends BaseFragment implements View.OnFocusChangeListener,
        BaseFragment.ClickActionListener, DialogDismissCallback, ForkEditText.OnInputListener {


    protected ForkEditText cardNumberInput;
    protected ForkEditText balancePasswordInput;
    private EditText passwordEdit;
    private Button nextButton;
    private CancleActionAct activity;
    private KeyboardHelper keyboard;
    private DeviceController deviceManager;
    private TextView moneyView;
    /**
     * Cleared on each resume and set when a decode result arrives. onDialogDismissCallback uses it
     * to tell a finished read from an abandoned wait.
     */
    private boolean resultReceived = false;

    /**
     * Created with the fragment. initView passes it to the activity through setHandler, which is
     * how the reader result reaches this page.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // For CODE_DECODE_DONE, msg.obj must be a CardReadResult; any other object throws
                // ClassCastException here.
                case DeviceController.CODE_DECODE_DONE:
                    CardReadResult cardResult=(CardReadResult)msg.obj;
                    // Every field of the result is copied into the activity before any check, so
                    // the activity holds the card data even when the page does not advance.
                    activity.setSn(cardResult.getSn());
                    activity.setEncTracks(cardResult.getEncTracks());
                    activity.setRandomNumber(cardResult.getRandomNumber());
                    activity.setCardExpiryDate(cardResult.getExpiryDate());
                    activity.setTrack1Len(cardResult.getTrack1Len());
                    activity.setTrack2Len(cardResult.getTrack2Len());
                    activity.setTrack3Len(cardResult.getTrack3Len());
                    activity.setTerminalType(cardResult.getTerminalType());
                    activity.setMac(cardResult.getMac());
                    activity.setPlaintextTrack2(cardResult.getPlaintextTrack2());
                    activity.setPlaintextTrack3(cardResult.getPlaintextTrack3());
                    activity.setIcSerialNumber(cardResult.getIcSerialNumber());
                    activity.setIcData(cardResult.getIcData());
                    activity.setCardType(cardResult.getCardType());
                    resultReceived = true;
                    // Auto-advance happens only for an MPOSReader, and only when the card number
                    // passes the strict check and the reader number (sn) is set. The steps
                    // mirror the next button. Password and card number are set before showPage so
                    // page four can read them.
                    if (DeviceController.getInstance().getCardReader() instanceof MPOSReader) {
                        if (InputValidator.checkCreditCard(activity, cardNumberInput.getText().toString(), true)) {
                            if(activity.getSn()!=null) {
                                activity.setTransPwd(setPassRSA(balancePasswordInput));
                                activity.setAccountNo(cardNumberInput.getText().toString());
                                activity.showPage(BaseFragmentActivity.PageIndex.FOURFRAGMENT);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onPreClick(View v) {
        switch (v.getId()) {
            // balance_password is the id behind both passwordEdit and balancePasswordInput, so
            // tapping the password field opens the custom keyboard bound to passwordEdit.
            case R.id.balance_password:
                keyboard.showKeyboard(Gravity.BOTTOM, passwordEdit);
                break;
            case R.id.next_btn:
                // At click time the check runs with true as its last argument, while
                // onInputChanged uses false during typing. If the reader number is still null, the
                // click does nothing and the page stays.
                if (InputValidator.checkCreditCard(activity, cardNumberInput.getText().toString(), true)) {
                    if(activity.getSn()!=null) {
                        activity.setTransPwd(setPassRSA(balancePasswordInput));
                        activity.setAccountNo(cardNumberInput.getText().toString());
                        activity.showPage(BaseFragmentActivity.PageIndex.FOURFRAGMENT);
                    }
                }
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

        activity.setHandler(handler);

        setTitle(R.string.confirm_cancle);
        nextButton = (Button) rootView.findViewById(R.id.next_btn);

        passwordEdit = (EditText) rootView.findViewById(R.id.balance_password);
        // TYPE_NULL stops the system soft keyboard from editing these fields. The password is
        // typed through KeyboardHelper instead.
        passwordEdit.setInputType(InputType.TYPE_NULL);
        cardNumberInput = (ForkEditText) rootView.findViewById(R.id.balance_please_card);
        cardNumberInput.setInputType(InputType.TYPE_NULL);
        balancePasswordInput = (ForkEditText) rootView.findViewById(R.id.balance_password);
        moneyView = (TextView) rootView.findViewById(R.id.money);

        // setFocusableInTouchMode(true) also makes the view focusable again, so the field takes
        // focus on touch and that focus triggers onFocusChange.
        balancePasswordInput.setFocusable(false);
        balancePasswordInput.setFocusableInTouchMode(true);

        cardNumberInput.setInputListener(this);
        balancePasswordInput.setInputListener(this);
        balancePasswordInput.setOnFocusChangeListener(this);

        deviceManager = DeviceController.getInstance();
        // The amount comes from the trans_amount intent extra. It goes to the device controller
        // and to the label, with 元 appended for display.
        deviceManager.setAmountText(activity.getIntent().getStringExtra("trans_amount"));
        moneyView.setText(activity.getIntent().getStringExtra("trans_amount") + "元");
        keyboard = new KeyboardHelper(rootView, activity);
        addOnclickListener(passwordEdit);
        addOnclickListener(nextButton);
        setClickActionListener(this);

        // Next starts disabled. onInputChanged enables it once the card number passes the check
        // that uses false as its last argument.
        nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
        nextButton.setClickable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_confirm_cancle, null);
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            keyboard.showKeyboard(Gravity.BOTTOM, passwordEdit);
        }
    }

    @Override
    public void onDialogDismissCallback() {
        // Runs when the loading dialog shown in onResume is dismissed. If no card was decoded by
        // then, the flow goes back to the first page and the reader stops.
        if (!resultReceived) {
            activity.showPage(BaseFragmentActivity.PageIndex.FIRSTFRAGMENT);
            DeviceController.getInstance().stopDevice();
        }
    }

    @Override
    public void onInputChanged(EditText view) {
        // Runs on changes to either input, but only the card number decides the button's state.
        if (InputValidator.checkCreditCard(activity, cardNumberInput.getText().toString(), false)) {
            nextButton.setClickable(true);
            nextButton.setBackgroundResource(R.drawable.shape_red_bg);
        } else {
            nextButton.setClickable(false);
            nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
        }
    }

    @Override
    public void onFocusLost(View view, boolean hasFocus) {

    }

    @Override
    public void onPause() {
        // Hides the loading dialog so it does not stay on screen over another page.
        LoadingDialog2.getInstance().hide();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Reset before the dialog is shown, so a result from an earlier visit does not block the
        // return to the first page.
        resultReceived = false;
        deviceManager.getMposReader().usePrefixRevoke();
        activity.bindViews(activity, -107);
        activity.resumeDeviceWatch();
        if(activity.getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Only an MPOSReader gets the waiting dialog. Other readers get no dismiss callback and
        // are never advanced by the handler.
        if (DeviceController.getInstance().getCardReader() instanceof MPOSReader)
            LoadingDialog2.getInstance().show(context, this);
        super.onResume();
    }
}
