/*
 * Amount-entry screen driven by an on-screen keypad. onPreClick routes each key to inputDigit,
 * which feeds synthetic key events into two non-typable EditTexts, one for yuan and one for the
 * two-digit jiao/fen part, chosen by editingYuan. After every key, updateAmount recomputes amount,
 * enables or greys the confirm button and shows the formatted total. Confirm first requires login,
 * then checks the card reader's KSN against the bound devices in loginInfo, which onResume reloads
 * from cache. Only then does startPay hand the amount to DeviceController and open ConfirmPayAct.
 * Back and a long press on delete both clear the input.
 */
package com.mividor.paybox.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.FragmentHome;
import com.mividor.paybox.activity.acquirer.ConfirmPayAct;
import com.mividor.paybox.activity.login.LoginAct;
import com.mividor.paybox.activity.personal.DeviceManageAct;
import com.mividor.paybox.common.ToastUtil;
import com.mividor.paybox.common.UserInfo;
import com.mividor.paybox.cache.CacheAccessor;
import com.mividor.paybox.helper.DateFormatter;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.helper.MoneyFormatter;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.model.StatusManager;
import com.mividor.paybox.model.device.DeviceController;
import com.mividor.paybox.widget.BasePopupWindow;
import com.mividor.paybox.widget.DevicePopup;

public class FragmentAcquirer extends BaseFragment implements View.OnLongClickListener, BaseFragment.ClickActionListener, FragmentHome.OnBackListener, BasePopupWindow.OnPopupItemClickListener {
    private static final String TAG = "FragmentAcquirer";
    /**
     * Only the star key sets this to false; it returns to true when delete is pressed on an empty
     * fen field, or when startPay begins a payment.
     */
    private boolean editingYuan = true;//true代表编辑元，false代表编辑角分
    private EditText yuanEdit;
    private EditText fenEdit;

    private LinearLayout inputBox;
    private LinearLayout keyboardLayout;
    private LinearLayout bottomLayout;

    private ImageButton confirmPayButton;

    private Button confirmButton;
    private FragmentHome homeActivity;

    private TextView moneyBigView;
    public DevicePopup keyboard;

    private UserInfo loginInfo;
    /**
     * Total in yuan, recomputed by updateAmount after every key; startPay reads it.
     */
    private double amount;

    private DeviceController deviceController;

    /**
     * The fen field holds at most two digits: jiao, then fen. Trace after star: 5 on an empty
     * field types 5 then 0, giving "50" (0.50). Then 3 removes the trailing digit and types 3,
     * giving "53". Delete on "53" leaves "5" and re-pads it to "50". Delete on "50" clears the
     * field.
     */
    private void inputDigit(int keyCode) {
        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        if (editingYuan) {//默认情况，编辑元
            // Ignoring 0 on an empty yuan field keeps the keypad from producing a leading zero;
            // delete still passes through.
            if (InputValidator.isEmpty(yuanEdit.getText().toString()) && keyCode == KeyEvent.KEYCODE_0) {//元为空时忽略输入0
            } else {
                yuanEdit.onKeyDown(keyCode, keyEvent);
            }
        } else {//编辑角分
            // Only a digit reaches this branch from the keypad: delete on an empty fen field
            // switches editingYuan back to true in onPreClick first.
            if (InputValidator.isEmpty(fenEdit.getText().toString())) {//首次输入角时，补0分
                fenEdit.onKeyDown(keyCode, keyEvent);
                KeyEvent zeroEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0);
                fenEdit.onKeyDown(KeyEvent.KEYCODE_0, zeroEvent);
            } else {

                // The second digit is overwritten rather than appended, so the field never grows
                // beyond two characters.
                if (keyCode != KeyEvent.KEYCODE_DEL && fenEdit.getText().toString().length() > 1) {//默认清除第二个分
                    KeyEvent delEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                    fenEdit.onKeyDown(KeyEvent.KEYCODE_DEL, delEvent);
                }

                // Only keypad digits are in the field here, so parseInt sees a two-digit number; a
                // whole-jiao value such as "30" is cleared entirely on delete.
                if (fenEdit.getText().toString().length() == 2 && Integer.parseInt(fenEdit.getText().toString()) % 10 == 0 && keyCode == KeyEvent.KEYCODE_DEL) {//输入为整数角时，按删除键清空
                    fenEdit.setText("");
                } else {
                    fenEdit.onKeyDown(keyCode, keyEvent);
                    if (keyCode == KeyEvent.KEYCODE_DEL && fenEdit.getText().toString().length() == 1) {//删除后只剩角时，补0分
                        KeyEvent zeroEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0);
                        fenEdit.onKeyDown(KeyEvent.KEYCODE_0, zeroEvent);
                    }
                }

            }
        }
        updateAmount();
    }

    /**
     * Returns false when the reader reports no KSN or the KSN is not among the bound devices,
     * showing a toast each time. In the empty-KSN case, the toast appears only if
     * needDeviceBinding returns true, and that call also opens DeviceManageAct.
     */
    private Boolean isDeviceReady() {
        Boolean result;
        if (InputValidator.isEmpty(deviceController.getCardReader().getKsn())) {
            result = false;
            if (needDeviceBinding()) {
                ToastUtil.show(homeActivity, "未检测到设备号");
            }
        } else {
            if (loginInfo.getBoundDevices() == null) {
                ToastUtil.show(homeActivity, "未检测到绑定的设备，请绑定");
                result = false;
            } else if (loginInfo.getBoundDevices() != null && !loginInfo.getBoundDevices().contains(deviceController.getCardReader().getKsn())) {
                ToastUtil.show(homeActivity, "该设备未绑定");
                result = false;

            } else {
                result = true;
            }
        }
        return result;
    }


    /**
     * 根据输入框内容，更新金额
     */
    private void updateAmount() {
        // Empty fields count as 0 and fen is divided by 100: yuan "12" with fen "05" gives 12 +
        // 5/100 = 12.05.
        amount = (InputValidator.isEmpty(yuanEdit.getText().toString()) ? 0 :
                Double.parseDouble(yuanEdit.getText().toString())
        ) + (InputValidator.isEmpty(fenEdit.getText().toString()) ? 0 : Double.parseDouble
                (fenEdit.getText().toString())) / 100;
        // The confirm button is clickable only for a positive amount, so a zero total cannot start
        // a payment from the button.
        if (amount > 0) {
            confirmPayButton.setImageResource(R.drawable.brush_orange);
            confirmPayButton.setBackgroundResource(R.drawable.confirm_btn_bg);
            confirmPayButton.setClickable(true);
        } else {
            confirmPayButton.setImageResource(R.drawable.brush_gray);
            confirmPayButton.setBackgroundResource(R.drawable.keyboard_normal);
            confirmPayButton.setClickable(false);
        }

        moneyBigView.setText(MoneyFormatter.format(amount));

    }

    @Override
    public void onBack() {
        clearInput();
    }


    @Override
    public void onPreClick(View v) {
        // Each keypad button id maps to a key code for inputDigit; star and delete also change
        // editingYuan first.
        switch (v.getId()) {
            case R.id.one:
                inputDigit(KeyEvent.KEYCODE_1);
                break;
            case R.id.two:
                inputDigit(KeyEvent.KEYCODE_2);
                break;
            case R.id.three:
                inputDigit(KeyEvent.KEYCODE_3);
                break;
            case R.id.four:
                inputDigit(KeyEvent.KEYCODE_4);
                break;
            case R.id.five:
                inputDigit(KeyEvent.KEYCODE_5);
                break;
            case R.id.six:
                inputDigit(KeyEvent.KEYCODE_6);
                break;
            case R.id.seven:
                inputDigit(KeyEvent.KEYCODE_7);
                break;
            case R.id.eight:
                inputDigit(KeyEvent.KEYCODE_8);
                break;
            case R.id.nine:
                inputDigit(KeyEvent.KEYCODE_9);
                break;
            case R.id.star:
                // Star only switches modes; pressing it again has no further effect.
                editingYuan = false;
                break;//点击*，开始编辑角分
            case R.id.zero:
                inputDigit(KeyEvent.KEYCODE_0);
                break;
            case R.id.delete:
                // With the fen field empty, delete falls back to yuan editing, so successive
                // deletes remove fen digits first and then yuan digits.
                if (InputValidator.isEmpty(fenEdit.getText().toString())) {
                    editingYuan = true;
                }
                inputDigit(KeyEvent.KEYCODE_DEL);
                break;
            case R.id.confirm_pay_btn:
                // If isLoggedIn() is false, the login screen opens and no payment starts.
                if (!StatusManager.getInstance().isLoggedIn()) {
                    Intent intent = new Intent(homeActivity, LoginAct.class);
                    intent.putExtra("LoginK", "home");
                    homeActivity.startActivity(intent);
                    return;
                }
                // When needDeviceBinding returns true it has already opened DeviceManageAct, so
                // this branch has nothing left to do.
                if (needDeviceBinding()) {
                    //                         绑定设备
                } else {
                    startPay();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPostClick(View v) {

    }

    /**
     * 按键之后，发起交易前检查
     */


    public void startPay() {

        // Short-circuit order means the device checks and their toasts run only when the amount is
        // positive.
        if (amount > 0 && isDeviceReady()) {

            editingYuan = true;//每次发起完交易之后清空，都是重新开始
            Intent intent = new Intent();
            // The amount is passed both as the "money" extra and to the shared DeviceController.
            intent.putExtra("money", amount);
            deviceController.setAmount(amount);
            intent.setClass(homeActivity, ConfirmPayAct.class);
            startActivity(intent);
            // Runs after the confirm screen is launched, resetting the fields, the big amount text
            // and the button state for the next sale.
            clearInput();
        }
    }

    /**
     * Returns true when loginInfo is missing, no devices are bound, or the reader's KSN is not
     * among them. Each true result also starts DeviceManageAct as a side effect.
     */
    public boolean needDeviceBinding() {
        boolean flag = true;
        if (loginInfo == null) {
            flag = true;
        } else if (loginInfo.getBoundDevices() == null) {
            flag = true;
        } else if (loginInfo.getBoundDevices() != null && !loginInfo.getBoundDevices().contains(deviceController.getCardReader().getKsn())) {
            flag = true;
        } else {
            flag = false;
        }
        if (flag) {
            Intent intent = new Intent(context, DeviceManageAct.class);
            context.startActivity(intent);
            return true;
        } else {
            return false;
        }

    }

    /**
     * 重设金额
     */

    public void clearInput() {
        // Clears only the text; editingYuan keeps its current value.
        yuanEdit.setText("");
        fenEdit.setText("");
        updateAmount();
    }

    @Override
    public void initView() {
        // The host must be a FragmentHome; registering as its back listener makes back clear the
        // input.
        super.initView();
        homeActivity = (FragmentHome) context;
        homeActivity.showPage(FragmentHome.TabPage.FRAGMENTACQUIRER);
        homeActivity.setBackListener(this);
        confirmPayButton = (ImageButton) rootView.findViewById(R.id.confirm_pay_btn);
        inputBox = (LinearLayout) rootView.findViewById(R.id.input_box);
        keyboardLayout = (LinearLayout) rootView.findViewById(R.id.keyboard_layout);
        confirmPayButton.setImageResource(R.drawable.brush_gray);
        yuanEdit = (EditText) rootView.findViewById(R.id.yuan_edit);
        fenEdit = (EditText) rootView.findViewById(R.id.fen_edit);
        moneyBigView = (TextView) rootView.findViewById(R.id.money_big);
        // TYPE_NULL keeps the soft keyboard from opening, so these fields change only through the
        // onKeyDown calls from the keypad.
        yuanEdit.setInputType(InputType.TYPE_NULL);
        fenEdit.setInputType(InputType.TYPE_NULL);
        addOnclickListener(rootView.findViewById(R.id.one));
        addOnclickListener(rootView.findViewById(R.id.two));
        addOnclickListener(rootView.findViewById(R.id.three));
        addOnclickListener(rootView.findViewById(R.id.four));
        addOnclickListener(rootView.findViewById(R.id.five));
        addOnclickListener(rootView.findViewById(R.id.six));
        addOnclickListener(rootView.findViewById(R.id.seven));
        addOnclickListener(rootView.findViewById(R.id.eight));
        addOnclickListener(rootView.findViewById(R.id.nine));
        addOnclickListener(rootView.findViewById(R.id.zero));
        addOnclickListener(rootView.findViewById(R.id.star));
        addOnclickListener(rootView.findViewById(R.id.delete));
        addOnclickListener(confirmPayButton);
        // A long press on delete clears the whole amount through onLongClick.
        rootView.findViewById(R.id.delete).setOnLongClickListener(this);


        // deviceController must be set before any confirm click reaches isDeviceReady or startPay.
        // The final updateAmount sets the initial grey button and zero display.
        deviceController = DeviceController.getInstance();
        setClickActionListener(this);
        updateAmount();
    }

    /**
     * h is the screen height minus 110 dp. The input box gets h/6, the keypad 2h/3 − 40 px and the
     * confirm button h/6 + 40 px, so the ±40 cancel out. Example: h = 1200 gives 200 + 760 + 240 =
     * 1200.
     */
    public void adjustLayoutHeights() {
        int h = DateFormatter.getScreenHeight() - DateFormatter.dpToPx(110);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) inputBox.getLayoutParams();
        layoutParams.height = (int) (h * (1.0 / 6));
        inputBox.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams keyboardParams = (LinearLayout.LayoutParams) keyboardLayout.getLayoutParams();
        keyboardParams.height = (int) (h * (2.0 / 3)) - 40;
        keyboardLayout.setLayoutParams(keyboardParams);
        ((LinearLayout.LayoutParams) confirmPayButton.getLayoutParams()).height = (int) (h * (1.0 / 6)) + 40;
        confirmPayButton.setLayoutParams(confirmPayButton.getLayoutParams());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is reused across view re-creations, which keeps the typed amount. It is
        // detached from its old parent first because a view can have only one parent, and that
        // parent is cast to FrameLayout.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_acquirer, null);
        } else {
            if (rootView.getParent() != null) {
                ((FrameLayout) rootView.getParent()).removeView(rootView);
            }
        }
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long click unconsumed, so the regular delete click can still
        // fire on release; it then acts on the already empty fields.
        clearInput();
        return false;
    }

    @Override
    public void onPopupitemClick(View view) {

    }


    @Override
    public void onResume() {
        super.onResume();
        // Login info is reloaded on every resume; loginInfo stays null until the first onResume.
        loginInfo = CacheAccessor.getLoginInfo();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


}
