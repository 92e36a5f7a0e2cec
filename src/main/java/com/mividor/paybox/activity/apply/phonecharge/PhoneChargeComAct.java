/*
 * Confirms a card-paid phone top-up or other payment: it shows the order, takes a card number and
 * a PIN typed on a custom keyboard, and posts the recharge with the swiped card's data. Order
 * details come from the '='-joined string the application returns from getVersion, or from the
 * intent extras when that string is empty; onDestroy clears it again. Card data arrives through
 * messageHandler once a swipe is decoded, and it stays in fields until the request is built. With
 * an MPOS reader the request goes out as soon as decoding ends with a valid card number; otherwise
 * the confirm button sends it, and that button is enabled only while the number passes
 * checkCreditCard.
 */
package com.mividor.paybox.activity.apply.phonecharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.paypaye.paybox.R;
import com.mividor.paybox.common.CardReadResult;
import com.mividor.paybox.common.UserInfo;
import com.mividor.paybox.common.ToastUtil;
import com.mividor.paybox.data.RechargeOrder;
import com.mividor.paybox.cache.CacheAccessor;
import com.mividor.paybox.activity.SwipBaseActivity;
import com.mividor.paybox.activity.ZFTApp;
import com.mividor.paybox.activity.AppActivityStack;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.model.Events;
import com.mividor.paybox.model.HostHelper;
import com.mividor.paybox.model.StatusManager;
import com.mividor.paybox.model.device.MPOSReader;
import com.mividor.paybox.model.device.DeviceController;
import com.mividor.paybox.model.xml.OrderParser;
import com.mividor.paybox.widget.ForkEditText;
import com.mividor.paybox.widget.ForkEditText.OnInputListener;
import com.mividor.paybox.widget.dialog.LoadingDialog2;
import com.mividor.paybox.widget.KeyboardHelper;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 充话费 交易确认界面
 */
public class PhoneChargeComAct extends SwipBaseActivity implements OnFocusChangeListener, OnInputListener {

    /**
     * Holds the 'phone_capture_pay' extra; 'phone_carge' selects the top-up title and any other
     * value selects the generic pay title.
     */
    private String chargeType;
    private String amount;
    private String phone;
    private String price;
    private String cost;
    private KeyboardHelper keyboard;
    private Button confirmButton;
    private LinearLayout rootView;
    private ZFTApp app;
    private TextView phoneView;
    private TextView locationView;
    private TextView costView;
    private TextView defrayView;
    private String remark;
    private String tag = "PhoneChargeComAct";
    private String orderId;
    private Button quickButton;
    private LinearLayout quickLayout;
    /**
     * The fields from sn through terminalType are set only by the CODE_DECODE_DONE message and
     * stay null until a card has been decoded; buildRechargeParams sends them as they are.
     */
    private String sn;
    private String cardExtra;
    private String encTracks;
    private String randomNumber;
    private String expiryDt;
    private String track1Len;
    private String track2Len;
    private String track3Len;
    private String trackExtra;
    private String mac;
    private String terminalType;

    /**
     * Expects at least five '='-separated fields in the order phone, price, cost, amount, remark.
     * For 'a=b=c=d=e', phone is a, the location view shows b, the cost view shows 'c元' and the
     * reader's amount text is c. Fewer fields throw ArrayIndexOutOfBoundsException, and because
     * String.split drops trailing empty fields, an empty remark counts as missing.
     */
    private void bindChargeInfo(String chargeInfo) {
        String[] split = chargeInfo.split("=");
        phone = split[0];
        price = split[1];
        cost = split[2];
        amount = split[3];

        phoneView.setText(phone);
        locationView.setText(price);
        costView.setText(cost + "元");
        remark = split[4];
        DeviceController.getInstance().setAmountText(cost);

    }

    private void initViews() {
        rootView = (LinearLayout) findViewById(R.id.rootview);
        phoneView = (TextView) findViewById(R.id.phone_num);
        locationView = (TextView) findViewById(R.id.chr_pho_local);
        costView = (TextView) findViewById(R.id.cha_pho_tel_cost);
        defrayView = (TextView) findViewById(R.id.defray_money);

        confirmButton = (Button) findViewById(R.id.pho_comfire_charge);
        msgInput = (ForkEditText) findViewById(R.id.balance_please_card);
        passwordInput = (ForkEditText) findViewById(R.id.balance_password);
        // TYPE_NULL together with setFocusable(false) keeps the system keyboard away, while
        // focusable-in-touch-mode still lets a tap give the field focus, which onFocusChange turns
        // into the KeyboardHelper keyboard.
        passwordInput.setInputType(InputType.TYPE_NULL);
        passwordInput.setFocusable(false);
        passwordInput.setFocusableInTouchMode(true);
        msgInput.setInputListener(this);
        passwordInput.setInputListener(this);
        quickButton = (Button) findViewById(R.id.quick_btn);
        quickLayout = (LinearLayout) findViewById(R.id.quick_layout);
        deviceData = DeviceController.getInstance().cardInfo;

        keyboard = new KeyboardHelper(rootView, this);
        // The confirm button starts disabled; onInputChanged enables it once the card number
        // passes checkCreditCard.
        confirmButton.setBackgroundResource(R.drawable.shape_gray_bg);
        confirmButton.setClickable(false);
        app = (ZFTApp) getApplication();

        // A non-empty shared string takes precedence over the intent extras for the displayed
        // order; onDestroy resets it to null.
        String chargeInfo = app.getVersion();
        InputValidator stringUtil = new InputValidator();
        boolean empty = stringUtil.isEmpty(chargeInfo);
        if (empty) {
            showIntentExtras();
        } else {
            bindChargeInfo(chargeInfo);
        }
        maskPasswordInput();

        DeviceController.getInstance().getMposReader().usePrefixConsume();

    }

    @SuppressWarnings("static-access")
    private void showIntentExtras() {
        Intent intent = getIntent();
        // Requires the intent to carry extras, because getExtras returns null otherwise and
        // bundle.getString would throw a NullPointerException.
        Bundle bundle = intent.getExtras();
        amount = bundle.getString("amount");
        chargeType = bundle.getString("phone_capture_pay");
        if ("phone_carge".equals(chargeType)) {
            setTitle(PhoneChargeComAct.this, R.string.phone_recharge_title);
        } else {
            setTitle(PhoneChargeComAct.this, R.string.pay);
            defrayView.setText(R.string.defray_money);
        }
        costView.setText(amount + "元");
        DeviceController.getInstance().setAmountText(amount);
    }

    private void setListeners() {

        confirmButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // This is the same check as onInputChanged but with true as its third argument;
                // the request goes out only if it passes, and encryptPinFromInput runs first.
                boolean check = InputValidator.checkCreditCard(PhoneChargeComAct.this, msgInput.getText().toString(), true);
                if (check) {
                    encryptPinFromInput();
                    sendRecharge();
                }
            }
        });

        quickLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ToastUtil.show(PhoneChargeComAct.this, "功能即将开通,敬请期待!");
            }
        });
        quickButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ToastUtil.show(PhoneChargeComAct.this, "功能即将开通,敬请期待!");
            }
        });

        passwordInput.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap on an already focused field causes no focus change, so the click listener
                // opens the keyboard as well; the first tap only takes focus and is covered by
                // onFocusChange.
                keyboard.showKeyboard(Gravity.BOTTOM, passwordInput);
            }
        });

        passwordInput.setOnFocusChangeListener(this);
    }

    @Override
    public void onFocusLost(View view, boolean hasFocus) {
        if (view == passwordInput) {
            // Runs only when the password field loses focus; a value failing checkSixDigitCode is
            // marked with the error state, but nothing is blocked.
            if (!InputValidator.checkSixDigitCode(PhoneChargeComAct.this, passwordInput.getText().toString(), true))
                passwordInput.showErrorState();
        }

    }

    @Override
    public void onInputChanged(EditText view) {
        if (InputValidator.checkCreditCard(this, msgInput.getText().toString(), false)) {
            confirmButton.setBackgroundResource(R.drawable.shape_orange_bg);
            confirmButton.setClickable(true);
        } else {
            confirmButton.setBackgroundResource(R.drawable.shape_gray_bg);
            confirmButton.setClickable(false);
        }
    }

    public void maskPasswordInput() {
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /**
     * Order fields come from the intent extras, not from the values parsed by bindChargeInfo, so a
     * missing extra is sent as null. The card fields are the ones stored by the last decode
     * message.
     */
    public RequestParams buildRechargeParams() {
        Intent intent = getIntent();
        String mobile = intent.getStringExtra("mobile");
        String price = intent.getStringExtra("price");
        String amount = intent.getStringExtra("amount");
        String maker = intent.getStringExtra("maker");
        UserInfo loginInfo = CacheAccessor.getLoginInfo();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tradeId", "c_mobileRecharge");
        params.put("mobile", mobile);
        params.put("price", price);
        params.put("amount", amount);
        params.put("maker", maker);
        // trade_type '2' marks this card-swipe path; the quick-pay screen sends '1'.
        params.put("trade_type", "2");
        params.put("card_no", msgInput.getText().toString());
        params.put("card_pwd", getCardPwd());
        params.put("sn", sn);
        // merchant_no is added only when the logged-in device SN equals the decoded sn exactly;
        // loginInfo must be cached, or this line throws a NullPointerException.
        if (loginInfo.getDeviceSn() != null && loginInfo.getDeviceSn().equals(sn)) {
            params.put("merchant_no", loginInfo.getMerchantNo());
        }
        params.put("enc_tracks", encTracks);
        params.put("random_number", randomNumber);
        params.put("expiry_dt", expiryDt);
        params.put("track1_len", track1Len);
        params.put("track2_len", track2Len);
        params.put("track3_len", track3Len);
        params.put("terminal_type", terminalType);
        params.put("mac", mac);
        // track1Data holds getPlaintextTrack2 and track2Data holds getPlaintextTrack3, as assigned
        // in messageHandler, so each key gets the matching track.
        params.put("plaintext_track2", track1Data);
        params.put("plaintext_track3", track2Data);
        return new RequestParams(params);

    }

    public void sendRecharge() {
        StatusManager statusManager = StatusManager.getInstance();
        // sn stays blank until a card has been decoded; without it the screen shows a toast and
        // closes instead of sending.
        boolean hasSn = statusManager.isNotBlank(sn);
        if (hasSn) {
            // Dismisses the loading dialog that onResume shows for MPOS readers before the request
            // starts.
            LoadingDialog2.getInstance().dismiss();
            HostHelper.requestWithCallback(this, AppConstants.mobileRechargeUrl, tag, new HostHelper.DefaultCallback() {
                @Override
                public void onError(Context context, String tag, String responseCode) {
                    // After the default error handling, AppActivityStack.finishListActivities runs
                    // on the same stack this screen joined in onCreate; onFailure does the same.
                    super.onError(context, tag, responseCode);
                    AppActivityStack.finishListActivities();
                }

                // On success a DataEvent with null data is posted, the user info is fetched again,
                // and the success screen opens with the mobile and amount parsed from the response
                // rather than from the intent.
                @Override
                public void onSuccess(String response) {
                    /** 充值成功 */
                    EventBus.getDefault().post(new Events.DataEvent(null));
                    StatusManager.getInstance().fetchUserInfo(PhoneChargeComAct.this);

                    RechargeOrder order = OrderParser.getInstance().parse(response);
                    Intent intent = new Intent(PhoneChargeComAct.this, PhoneChargeSucceedAct.class);
                    intent.putExtra("mobile", order.getMobile());
                    intent.putExtra("amount", order.getAmount());
                    startActivity(intent);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    AppActivityStack.finishListActivities();
                }
            }, buildRechargeParams());
        } else {
            ToastUtil.show(this, "未获得设备的sn号,请重新连接设备");
            finish();
        }
    }

    /**
     * Passes the four order extras and the charge type on unchanged to the quick-pay screen.
     */
    public void startQuickCharge() {
        Intent intent = getIntent();
        String mobile = intent.getStringExtra("mobile");
        String price = intent.getStringExtra("price");
        String amount = intent.getStringExtra("amount");
        String maker = intent.getStringExtra("maker");
        Intent quickIntent = new Intent(this, QuickChargeComAct.class);
        Bundle bundle = new Bundle();
        bundle.putString("mobile", mobile);
        bundle.putString("price", price);
        bundle.putString("amount", amount);
        bundle.putString("maker", maker);
        bundle.putString("phone_capture_pay", intent.getStringExtra("phone_capture_pay"));
        quickIntent.putExtras(bundle);
        startActivity(quickIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_charge_com_act);
        // Views must be bound before setListeners, because its listeners use them.
        initViews();
        setListeners();

        // messageHandler is a field initializer, so it already exists when onCreate hands it to
        // setHandler. Registration puts this screen on the AppActivityStack list that the error
        // callbacks and PhoneChargeSucceedAct act on.
        bindViews(this, -107);
        setHandler(messageHandler);
        AppActivityStack.registerListActivity(this);

    }

    /**
     * Receives reader results through setHandler; only CODE_DECODE_DONE and -103 are handled, and
     * any other code is ignored.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case DeviceController.CODE_DECODE_DONE:
                // For this code msg.obj must be a CardReadResult, or the cast throws
                // ClassCastException.
                CardReadResult cardResult = (CardReadResult) msg.obj;
                sn = cardResult.getSn();
                encTracks = cardResult.getEncTracks();
                randomNumber = cardResult.getRandomNumber();
                expiryDt = cardResult.getExpiryDate();
                track1Len = cardResult.getTrack1Len();
                track2Len = cardResult.getTrack2Len();
                track3Len = cardResult.getTrack3Len();
                terminalType = cardResult.getTerminalType();
                mac = cardResult.getMac();
                track1Data = cardResult.getPlaintextTrack2();
                track2Data = cardResult.getPlaintextTrack3();
                // The PIN step runs on every decode. Only an MPOS reader then sends automatically,
                // and only when the typed card number passes the check; with other readers the
                // confirm button sends.
                encryptPinFromInput();
                if (DeviceController.getInstance().getCardReader() instanceof MPOSReader) {
                    boolean checkCreditCard = InputValidator.checkCreditCard(PhoneChargeComAct.this, msgInput.getText().toString(), true);
                    if (checkCreditCard) {
                        sendRecharge();
                    }
                }
                break;
            case -103:
                Log.i("device", "调用网络连接");
                break;
            }
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // app is normally set in initViews, and this guard covers its absence.
        if (app == null) {
            app = (ZFTApp) getApplication();
        }
        // Resetting the shared string to null makes the next screen that reads it fall back to its
        // intent extras.
        app.setVersion(null);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // A tap that gives the password field focus opens the custom keyboard at the bottom.
        if (hasFocus) {
            keyboard.showKeyboard(Gravity.BOTTOM, passwordInput);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        DeviceController deviceController = DeviceController.getInstance();
        // For an MPOS reader a loading dialog is shown on every resume. sendRecharge
        // dismisses it.
        if (deviceController.getCardReader() instanceof MPOSReader) {
            LoadingDialog2.getInstance().show(this, this);
        }
    }

}
