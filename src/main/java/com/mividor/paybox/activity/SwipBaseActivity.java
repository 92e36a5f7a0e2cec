/*
 * Base screen for magnetic card reading that ties the DeviceController singleton to a set of swipe
 * views. A subclass calls bindViews with its own activity to attach the views and a mode. onStart
 * then calls resumeDeviceWatch, which redraws the screen from the controller's stored state and
 * routes later device events to deviceHandler. deviceHandler copies the decoded card fields and
 * keeps the prompt, animation, retry button and timeout text in step with the device. When
 * encryption finishes, it builds the request map and passes a message to the subclass handler. The
 * retry button starts a 30 second countdown and a new read, and onPause stops the device.
 */
package com.mividor.paybox.activity;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.newland.me.DeviceManager;
import com.paypaye.paybox.R;
import com.mividor.paybox.helper.FileLogger;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.model.security.PasswordEncryptor;
import com.mividor.paybox.model.device.CSwipeCardReader;
import com.mividor.paybox.model.device.DeviceController;
import com.mividor.paybox.model.xml.LoginParser;
import com.mividor.paybox.common.CardReadResult;
import com.mividor.paybox.widget.ForkEditText;
import com.mividor.paybox.widget.dialog.LoadingDialog;
import com.mividor.paybox.widget.dialog.LoadingDialog2;

import java.security.SecureRandom;
import java.util.HashMap;

/**
 * Subclasses supply views through bindViews and receive results through setHandler. Fields are
 * protected so subclasses can read the card data after a decode.
 */
public class SwipBaseActivity extends BaseFragmentActivity {

    private static final String TAG = "SwipBaseActivity";

    /**
     * These card fields are copied from the CardReadResult in deviceHandler's CODE_DECODE_DONE
     * case. buildRequestParams later puts them into params.
     */
    protected String track1Length;
    protected String track2Length;
    protected String track3Length;
    protected String expiryDate;

    /**
     * Set in onCreate to the same singleton that DeviceController.getInstance() returns.
     * judgeInDeviceState and encryptPinFromInput read it, so they need onCreate to have run first.
     */
    private com.mividor.paybox.model.device.DeviceController deviceController;

    /**
     * Holds the device's random value after a decode. prefixRandomToken then replaces it with a
     * four-character hex prefix followed by that value.
     */
    protected String divRandom;
    protected String trackMsg;

    protected String track1Data;
    protected String track2Data;

    /**
     * No code here assigns it, so buildRequestParams puts whatever a subclass stored, or null.
     */
    protected String transTime;
    /**
     * Written by the decode result, by setCardPwd and by encryptPinFromInput, and the last writer
     * wins.
     */
    protected String cardPwd;
    protected String cardNo;
    protected String sessionToken;
    protected String deviceSn;
    protected LoadingDialog loadingDialog;
    protected String encryptedData;
    /**
     * Set by bindViews. With -107, the default, plug events and state checks clear passwordInput.
     * With -106, bindViews drops the background and hides the bottom bar.
     */
    protected int deviceMode = -107;
    /**
     * buildRequestParams replaces this with a new map on each call, and setParams can swap in
     * another map.
     */
    protected HashMap<String, String> params;
    /**
     * The subclass handler set through setHandler. It gets CODE_DECODE_DONE with the
     * CardReadResult, and -103 with an empty string once params are built.
     */
    protected Handler handler;
    protected CardReadResult deviceData;

    protected int lastState = -1;
    protected LinearLayout bgLayout;
    protected RelativeLayout parentLayout;
    protected LinearLayout bottomLayout;
    protected ImageView logoView;
    protected ForkEditText msgInput;
    protected TextView timeoutText;
    protected ImageView cardAnimView;
    protected Button retryButton;
    protected ForkEditText passwordInput;

    protected AnimationDrawable loadingAnim;

    /**
     * Created only by the retry button. Most device events that show progress cancel it, so the
     * timeout view appears only if none of them arrives within 30 seconds.
     */
    protected CardCountDownTimer countDownTimer;

    /**
     * The Handler is created with the activity on the UI thread, so device callbacks from reader
     * threads update views there. Until bindViews has set msgInput, every message is dropped,
     * including the -105 animation start.
     */
    protected Handler deviceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (null == msgInput) {
                return;
            }
            switch (msg.what) {
                //磁道信息处理完成
                case DeviceController.CODE_DECODE_DONE: {
                    Log.i("handle device", "得到磁道信息");
                    FileLogger.logWithTag(TAG, "handleMessage,ON_DECODE_COMPLETED");
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // A decode replaces every card field with the new result. The screen then
                    // shows the card number with the password carried in the result.
                    deviceData = (CardReadResult) msg.obj;
                    deviceSn = deviceData.getDeviceSn();
                    FileLogger.logWithTag(TAG, "handleMessage,sn=" + deviceData.getDeviceSn());
                    divRandom = deviceData.getDivRandom();
                    trackMsg = deviceData.getTrackMsg();
                    track1Data = deviceData.getTrackData();
                    track2Data = deviceData.getTrackData();
                    track1Length = deviceData.getTrack1Length();
                    track2Length = deviceData.getTrack2Length();
                    track3Length = deviceData.getTrack3Length();
                    expiryDate = deviceData.getExpiryDate();
                    cardNo = deviceData.getCardNo();
                    cardPwd = deviceData.getCardPwd();
                    showHintWithPassword(cardNo, cardPwd);
                    // The result is forwarded only when a subclass handler has been set.
                    if (handler != null)
                        handler.sendMessage(handler.obtainMessage(
                                DeviceController.CODE_DECODE_DONE, deviceData));
                    break;
                }
                //得到设备信息
                case DeviceController.CODE_KSN_DONE: {
                    Log.i("handle device", "得到设备信息");
                    FileLogger.logWithTag(TAG, "handleMessage,ON_GET_KSN_COMPLETED");
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // msg.obj must be a non-null String. An empty one means no serial came back,
                    // so the reader is reported bad and no swipe starts. Otherwise swiping starts
                    // at once with this handler.
                    if (msg.obj.equals("")) {
                        showHint(R.string.device_bad);
                    } else {
                        DeviceController.getInstance().startCardSwipe(deviceHandler,
                                SwipBaseActivity.this);
                    }
                    break;
                }
                case DeviceController.CODE_INTERRUPTED: {
                    FileLogger.logWithTag(TAG, "handleMessage,ON_INTERRUPTED:");
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // This case does not cancel the countdown, so a running timer can still end on
                    // the timeout view.
                    showError((String) msg.obj);
                    break;
                }
                case DeviceController.CODE_ERROR: {
                    FileLogger.logWithTag(TAG, "handleMessage,ON_ERROR=" + msg.toString());
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Unlike CODE_INTERRUPTED, an empty message leaves the current display unchanged.
                    if (!InputValidator.isEmpty((String) msg.obj)) {
                        showError((String) msg.obj);
                    }
                    break;
                }
                case DeviceController.CODE_DECODE_ERROR: {
                    FileLogger.logWithTag(TAG, "handleMessage,ON_DECODE_ERROR");
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    showError((String) msg.obj);
                    // After the error is shown, a new read starts on its own thread so the user
                    // can swipe again without pressing retry. The countdown stays cancelled.
                    restartDeviceRead();
                    break;
                }
                case DeviceController.CODE_WAITING_CARD_SWIPE: {
                    Log.i("handle device", "刷卡=" + getClass().toString());
                    FileLogger.logWithTag(TAG, "handleMessage,ON_WAITING_FOR_CARD_SWIPE");
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Cancelling above means the 30 second retry timer stops once the device is
                    // ready for a card.
                    showPrompt("请刷卡");
                    break;
                }
                case DeviceController.CODE_DETECT_DEVICE: {
                    FileLogger.logWithTag(TAG, "handleMessage,ON_WAIT_FOR_DEVICE");
                    // This case keeps the countdown running and shows the text sent by the
                    // controller.
                    showPrompt((String) msg.obj);
                    break;
                }
                case DeviceController.CODE_DEVICE_PLUGGED: {
                    FileLogger.logWithTag(TAG, "handleMessage,ON_DEVICE_PLUGGED");
                    Log.i("handle device", "设备插入");
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // In the default mode, plugging the device in clears any typed password.
                    if (deviceMode == -107) {
                        passwordInput.setText("");
                    }
                    showPrompt("正在处理...");
                    break;
                }
                case DeviceController.CODE_DEVICE_UNPLUGGED: {
                    FileLogger.logWithTag(TAG, "handleMessage,ON_DEVICE_UNPLUGGED");
                    Log.i("handle device", "设备拔出");
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (deviceMode == -107) {
                        passwordInput.setText("");
                    }
                    showPromptRes(R.string.device_please_in);
                    break;
                }
                case DeviceController.CODE_NO_DEVICE: {
                    Log.i("handle device", "未检测到设备或是通讯失败");
                    FileLogger.logWithTag(TAG, "handleMessage,ON_NO_DEVICE_DETECTED");
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    showHint(R.string.device_exception);
                    break;
                }
                case DeviceController.CODE_ENCRYPT_DONE: {
                    // The encrypted text is kept before params are built. buildRequestParams needs
                    // deviceData from an earlier decode, and handler is used here without a check,
                    // so setHandler must have been called.
                    encryptedData = (String) msg.obj;
                    FileLogger.logWithTag(TAG, "handleMessage,ON_ABSTRACT_ENCRYPT");
                    buildRequestParams();
                    handler.sendMessage(handler.obtainMessage(
                            -103, ""));
                    break;
                }
                case DeviceController.CODE_TIMEOUT:
                    FileLogger.logWithTag(TAG, "judgeInDeviceState,TIME_OUT");
                    showTimeoutView();
                    break;
                case -105:
                    // -105 comes only from AnimStartTask. Handling it here starts the
                    // AnimationDrawable on the UI thread.
                    loadingAnim.start();
                    cardAnimView.invalidate();
                    break;
            }

        }
    };

    /**
     * Each byte becomes two uppercase hex characters, high nibble first. A nibble of 0 to 9
     * reaches append as an int and prints as one decimal digit, and 10 to 15 index the letter
     * table. For example, 0x2B gives high 2 as "2" and low 11 as table[1] 'B', so the result is
     * "2B". The buffer is sized at two characters per byte.
     */
    private String bytesToHex(byte[] bytes) {
        StringBuffer hex = new StringBuffer(bytes.length * 2);
        char[] table = {'A', 'B', 'C', 'D', 'E', 'F'};
        for (int i = 0; i < bytes.length; i++) {
            if (((bytes[i] & 0xF0) >> 4) <= 9) {
                hex.append((byte) ((bytes[i] & 0xF0) >> 4));
            } else {
                hex.append(table[((bytes[i] & 0xF0) >> 4) - 10]);
            }
            if ((bytes[i] & 0x0F) <= 9) {
                hex.append(bytes[i] & 0x0F);
            } else {
                hex.append(table[(bytes[i] & 0x0F) - 10]);
            }
        }
        return hex.toString();
    }

    /**
     * The four display helpers differ only in which views they show. showHint and
     * showHintWithPassword show the message and the retry button and hide the animation.
     * showPrompt and showPromptRes show the message and the animation and hide retry. All four
     * hide the timeout text.
     */
    private void showHint(int prompt) {
        msgInput.setText(prompt);
        msgInput.setVisibility(View.VISIBLE);
        cardAnimView.setVisibility(View.GONE);
        timeoutText.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
    }

    /**
     * This overwrites the password field with pwd, and showError passes an empty string so that
     * every error clears it.
     */
    private void showHintWithPassword(String prompt, String pwd) {
        msgInput.setText(prompt);
        passwordInput.setText(pwd);
        msgInput.setVisibility(View.VISIBLE);
        cardAnimView.setVisibility(View.GONE);
        timeoutText.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
    }

    private void showPromptRes(int id) {
        msgInput.setText(id);
        msgInput.setVisibility(View.VISIBLE);
        cardAnimView.setVisibility(View.VISIBLE);
        timeoutText.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
    }

    private void showPrompt(String prompt) {
        msgInput.setText(prompt);
        msgInput.setVisibility(View.VISIBLE);
        cardAnimView.setVisibility(View.VISIBLE);
        timeoutText.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
    }

    private void showError(String prompt) {
        showHintWithPassword(prompt, "");
    }

    /**
     * Redraws the screen from the controller's last stored state each time the activity starts.
     * Some states also start a new swipe. A state matching no branch leaves the views unchanged.
     */
    private void judgeInDeviceState() {
        //如果没有界面，就不需要操作设备
        if (null == msgInput) {
            return;
        }
        // The plug status is checked apart from the state code read next. A plugged reader is
        // restarted before that state is fetched.
        if (DeviceController.getInstance().getStatus() == DeviceController.PlugStatus.STATUS_PLUGGED) {
            DeviceController.getInstance().restartCardReader();
        }
        int state = DeviceController.getInstance().getState();
        FileLogger.logWithTag(TAG, "judgeInDeviceState,state=" + state);
        if (state == DeviceController.CODE_DEVICE_UNPLUGGED) {
            FileLogger.logWithTag(TAG, "judgeInDeviceState.ON_DEVICE_UNPLUGGED");
            if (deviceMode == -107) {
                passwordInput.setText("");
            }
            showPromptRes(R.string.device_please_in);
            // 假如设备已经连接，直接启动刷卡
            if (deviceController.getCardReader().getConnState() == DeviceManager.DeviceConnState.CONNECTED) {
                DeviceController.getInstance().startCardSwipe(deviceHandler,
                        SwipBaseActivity.this);
            }
        } else if (state == DeviceController.CODE_DETECT_DEVICE
                || state == DeviceController.CODE_READ_DEVICE_INFO) {
            if (state == DeviceController.CODE_READ_DEVICE_INFO) {
                FileLogger.logWithTag(TAG, "judgeInDeviceState,ON_GET_DEVICEINFO");
            } else {
                FileLogger.logWithTag(TAG, "judgeInDeviceState,ON_WAIT_FOR_DEVICE");
            }
            if (deviceMode == -107) {
                passwordInput.setText("");
            }
            showPrompt("请插入设备");
        } else if (state == DeviceController.CODE_NO_DEVICE) {
            FileLogger.logWithTag(TAG, "judgeInDeviceState,ON_NO_DEVICE_DETECTED");
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            showHint(R.string.device_exception);
        } else if (state == DeviceController.CODE_KSN_FAILED) {
            showHint(R.string.device_bad);

        } else if (state == DeviceController.CODE_WAITING_CARD_SWIPE) {
            FileLogger.logWithTag(TAG, "judgeInDeviceState,ON_WAITING_FOR_CARD_SWIPE");
            showPrompt("请刷卡");
        } else if (state == DeviceController.CODE_KSN_DONE
                || state == DeviceController.CODE_DECODE_DONE || state == DeviceController.CODE_ENCRYPT_DONE) {

            // A finished serial read, decode or encryption is not shown again. Instead a fresh
            // swipe starts, so each visit asks for a new card.
            DeviceController.getInstance().startCardSwipe(deviceHandler,
                    SwipBaseActivity.this);
        } else if (state == DeviceController.CODE_ERROR) {
            FileLogger.logWithTag(TAG, "judgeInDeviceState,ON_ERROR");
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            showHintWithPassword("读设备错误", "");

        } else if (state == DeviceController.CODE_INTERRUPTED) {
            FileLogger.logWithTag(TAG, "judgeInDeviceState,ON_INTERRUPTED");
            showHintWithPassword("操作中断", "");
            // The interrupt message stays on screen while a new swipe is started.
            DeviceController.getInstance().startCardSwipe(deviceHandler,
                    SwipBaseActivity.this);
        } else if (state == DeviceController.CODE_DECODE_ERROR) {
            // Unlike the handler's CODE_DECODE_ERROR case, this branch does not restart the read.
            FileLogger.logWithTag(TAG, "judgeInDeviceState,ON_DECODE_ERROR");
            showHintWithPassword("解码错误", "");
        } else if (state == DeviceController.CODE_TIMEOUT) {
            FileLogger.logWithTag(TAG, "judgeInDeviceState,TIME_OUT");
            showTimeoutView();
        }
    }

    /**
     * Runs startCardSwipe off the UI thread. The retry button and startReadDeviceTask each start
     * it on a new thread.
     */
    class ReadDeviceTask implements Runnable {
        @Override
        public void run() {
            DeviceController.getInstance().startCardSwipe(deviceHandler,
                    SwipBaseActivity.this);
        }
    }

    /**
     * Built by the retry button with 30000 ms total and 1000 ms ticks. onFinish stores
     * CODE_TIMEOUT, shows the timeout view and asks PostHelper to cancel the network requests tied
     * to this activity.
     */
    class CardCountDownTimer extends CountDownTimer {

        public CardCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            FileLogger.logWithTag(TAG, "TimeCount.onFinish,操作超时  结束");
            // Storing CODE_TIMEOUT makes the next judgeInDeviceState show the timeout view again.
            DeviceController.getInstance().setState(DeviceController.CODE_TIMEOUT);
            msgInput.setVisibility(View.GONE);
            timeoutText.setVisibility(View.VISIBLE);
            cardAnimView.setVisibility(View.GONE);
            retryButton.setVisibility(View.VISIBLE);
            com.c.net.action.PostHelper.cancelRequests(SwipBaseActivity.this, true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            //剩余2秒时提前关闭设备
            if (millisUntilFinished / 1000 == 2) {
                FileLogger.logWithTag(TAG, "TimeCount.onTick,操作超时  提前关闭设备");
                DeviceController.getInstance().stopDevice();
            }
        }
    }

    /**
     * Makes the same view changes as the timer's onFinish but leaves the stored state alone. It is
     * used when a CODE_TIMEOUT is received or found on start.
     */
    private void showTimeoutView() {
        timeoutText.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);
        cardAnimView.setVisibility(View.GONE);
        msgInput.setVisibility(View.GONE);
    }

    /**
     * Called from onPause. It cancels the countdown so it cannot fire while the screen is hidden,
     * logs waiting states, and then stops the device whatever the state.
     */
    private void judgeOutDeviceState() {
        // 取消定时器
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        int state = DeviceController.getInstance().getState();
        if (state == DeviceController.CODE_READ_DEVICE_INFO
                || state == DeviceController.CODE_DETECT_DEVICE
                || state == DeviceController.CODE_WAITING_CARD_SWIPE) {
            Log.i("device", "judgeOutDeviceState 1");
            if (state == DeviceController.CODE_READ_DEVICE_INFO) {
                FileLogger.logWithTag(TAG, "judgeOutDeviceState,ON_GET_DEVICEINFO");
            } else if (state == DeviceController.CODE_DETECT_DEVICE) {
                FileLogger.logWithTag(TAG, "judgeOutDeviceState,ON_WAIT_FOR_DEVICE");
            } else {
                FileLogger.logWithTag(TAG, "judgeOutDeviceState,ON_WAITING_FOR_CARD_SWIPE");
            }
        }
        DeviceController.getInstance().stopDevice();
        FileLogger.logWithTag(TAG, "judgeOutDeviceState");
    }

    private void setupRetryButton() {
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old timer is cancelled before a new one is made, so only one countdown runs
                // at a time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CardCountDownTimer(
                        30000, 1000);
                countDownTimer.start();
                new Thread(new ReadDeviceTask())
                        .start();
                passwordInput.setText("");
                showPrompt("正在处理...");
            }
        });
    }

    /**
     * startReadDeviceTask only starts ReadDeviceTask on a new thread.
     */
    private void restartDeviceRead() {
        // Used after a decode error so a new swipe can begin.
        startReadDeviceTask();
    }

    /**
     * Two bytes come from a SecureRandom long, low byte first: low bits 0x1A2B give {0x2B, 0x1A},
     * which becomes "2B1A". The random number of the card read follows it, once.
     */
    private void prefixRandomToken() {
        SecureRandom rand = new SecureRandom();
        byte[] randomBytes = new byte[2];
        long randomLong = Math.abs(rand.nextLong());
        for (int i = 0; i < randomBytes.length; i++) {
            randomBytes[i] = (byte) (randomLong >> (i * 8));
        }
        if (LoginParser.getInstance() != null) {
            LoginParser.getInstance().reset();
        }
        // deviceData must be non-null, so a decode must come first. The suffix is read from
        // deviceData rather than the divRandom field, so it is the device's value and not an
        // earlier prefixed one.
        divRandom = bytesToHex(randomBytes) + deviceData.getDivRandom();
    }

    /**
     * Must be called after act has set a layout that holds these ids. Mode -106 removes the
     * background and hides the bottom bar. The card animation is started through a -105 message
     * posted from a new thread, so it begins on the UI thread after deviceHandler can accept it.
     */
    public void bindViews(Activity act, int mode) {
        this.deviceMode = mode;
        bgLayout = (LinearLayout) act.findViewById(R.id.swip_llayout_bg9);
        parentLayout = (RelativeLayout) act.findViewById(R.id.swip_rlayout_parent);
        bottomLayout = (LinearLayout) act.findViewById(R.id.swip_llayout_bottom);
        msgInput = (ForkEditText) act.findViewById(R.id.balance_please_card);
        timeoutText = (TextView) act.findViewById(R.id.balance_timeout);
        cardAnimView = (ImageView) act.findViewById(R.id.balance_card_anim);
        cardAnimView.setBackgroundResource(R.anim.swiping_loading);
        retryButton = (Button) act.findViewById(R.id.balance_retry_img);
        passwordInput = (ForkEditText) act.findViewById(R.id.balance_password);
        if (mode == -106) {
            bgLayout.setBackgroundDrawable(null);
            bottomLayout.setVisibility(View.GONE);
        }
        // The cast holds because the background was just set to the animation resource.
        loadingAnim = (AnimationDrawable) cardAnimView.getBackground();
        new Thread(new AnimStartTask()).start();
        setupRetryButton();
    }


    private class AnimStartTask implements Runnable {

        @Override
        public void run() {
            deviceHandler.sendEmptyMessage(-105);
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setCardPwd(String pwd) {
        cardPwd = pwd;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public void startReadDeviceTask() {

        // Each call starts a new thread, and nothing stops two reads from overlapping.
        new Thread(new ReadDeviceTask()).start();

    }

    public void buildRequestParams() {
        // prefixRandomToken runs before any put, so Div_random holds the fresh prefix. Card fields
        // that were never set go in as null, which HashMap allows. The last three keys are fixed
        // client values.
        params = new HashMap<String, String>();
        prefixRandomToken();
        params.put("divNo", deviceSn);
        params.put("Div_random", divRandom);
        params.put("trackMsg", trackMsg);
        params.put("cardPwd", cardPwd);
        params.put("cardNo", cardNo);
        params.put("transTime", transTime); // time to trade
        params.put("track1Length", track1Length);
        params.put("track2Length", track2Length);
        params.put("track3Length", track3Length);
        params.put("expiryDate", expiryDate);
        params.put("mbsc_phoneOS", "0");
        params.put("mbsc_clientVersion", "1.2.1");
        params.put("mbsc_channel", "mpos");
    }

    /**
     * 加密密码框中输入的密码
     */
    protected void encryptPinFromInput() {
        // Encryption is switched on only when the current reader is a CSwipeCardReader, and the
        // flag is set before encrypt runs. The result overwrites cardPwd.
        if (deviceController.getCardReader() instanceof CSwipeCardReader) {
            PasswordEncryptor.setEnabled(true);
        } else {
            PasswordEncryptor.setEnabled(false);
        }
        cardPwd = PasswordEncryptor.encrypt(this.passwordInput
                .getText().toString());
    }


    public HashMap<String, String> getBaseParams() {
        return params;
    }

    public void resumeDeviceWatch() {
        // The screen is redrawn from the stored state before the controller's events are routed to
        // deviceHandler.
        judgeInDeviceState();
        DeviceController.getInstance().setHandler(deviceHandler);
    }

    public String getCardPwd() {
        return cardPwd;
    }

    private void noOp() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before judgeInDeviceState and encryptPinFromInput, which dereference this
        // field.
        deviceController = DeviceController.getInstance();
    }

    @Override
    protected void onPause() {
        Log.i("mHandler", " onPause=" + deviceHandler);
        super.onPause();
        // The device is stopped whenever the screen leaves the foreground, and the shared
        // LoadingDialog2 spinner is closed.
        judgeOutDeviceState();
        LoadingDialog2.getInstance().dismiss();//返回时取消滚动dialog
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        InputValidator stringUtil = new InputValidator();
        //切换到后台再回到页面的时候，清空密码框
        if (deviceMode == -107 && (null != passwordInput) && !stringUtil.isEmpty(passwordInput.getText().toString())) {
            passwordInput.setText("");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the visible state, so the device state is checked again each
        // time.
        resumeDeviceWatch();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


}
