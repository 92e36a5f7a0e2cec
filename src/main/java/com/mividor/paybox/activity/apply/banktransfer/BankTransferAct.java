/*
 * An Android screen that collects a bank transfer: the bank (picked from a popup built from the
 * PubDataParser bank list), the receiver account, the receiver name, the amount and a remark, and
 * then starts BankTransferComAct with them as extras. onCreate finds the views, builds the popup
 * and wires the click listeners. onResume resets the account entry to card mode, prefills fields
 * from values held on ZFTApp, and may show a one-time guide overlay. Field callbacks and a flip
 * switch recompute whether the next button is enabled. selectedBankIndex is shared by the popup
 * pick, the record prefill and the next-step handler.
 */
package com.mividor.paybox.activity.apply.banktransfer;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.SwipBaseActivity;
import com.mividor.paybox.activity.ZFTApp;
import com.mividor.paybox.activity.AppActivityStack;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.helper.PrefsStore;
import com.mividor.paybox.model.StatusManager;
import com.mividor.paybox.model.xml.PubDataParser;
import com.mividor.paybox.common.BankInfo;
import com.mividor.paybox.widget.BankPopupWindow;
import com.mividor.paybox.widget.BasePopupWindow;
import com.mividor.paybox.widget.FlipAnimation;
import com.mividor.paybox.widget.ForkEditText;
import com.mividor.paybox.widget.dialog.LoadingDialog2;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the popup anchor and row-click callbacks, the field input and focus callbacks, and
 * flip progress. Each is implemented below and works on the fields declared here.
 */
public class BankTransferAct extends SwipBaseActivity implements BasePopupWindow.OnAnchorTouchListener,
        BasePopupWindow.OnPopupItemClickListener, ForkEditText.OnInputListener, FlipAnimation.FlipListener {

    /**
     * Set in onCreate and read for the prefill values in onResume. onDestroy re-fetches it if it
     * is still null before clearing those values.
     */
    private ZFTApp app;

    /**
     * 下一步按钮
     */
    private Button nextStepButton;

    /**
     * 展开下说列表的按钮
     */
    private ImageView bankArrowIcon;

    private ForkEditText bankEdit;
    private ForkEditText receiveAccountEdit;
    private ForkEditText receiveNameEdit;
    private ForkEditText priceEdit;
    private ForkEditText remarkEdit;

    private TextView headerText;

    /**
     * 收取费用
     */
    private String fee;

    /**
     * Filled by loadBankNames in bank-list order and returned as bankNames, so both fields point
     * to the same list. Popup row indexes in selectedBankIndex index into it. It is appended on
     * each call, and only onCreate calls it.
     */
    private List<String> bankNameList = new ArrayList<String>();

    /**
     * 选择的银行索引
     */
    private int selectedBankIndex = -1;

    /**
     * 标识popupwin是否为初始化状态
     */
    private boolean popupShown = false;

    /**
     * 存储银行名称列表
     */
    private List<String> bankNames;

    private ArrayAdapter<String> bankAdapter;

    private BankPopupWindow bankPopup;
    private BankPopupWindow.BankPopupAdapter bankPopupAdapter;
    private boolean popupVisible = false;

    private InputValidator validator = new InputValidator();
    private RelativeLayout againAccountLayout;
    private ImageView creditSwitch;
    private RelativeLayout rootView;
    /**
     * Boxed flag that chooses between two paths. True uses receiveAccountEdit with
     * checkCardDigits; false uses msgInput with checkCreditCard. The credit switch toggles it and
     * onResume sets it back to true.
     */
    private Boolean isCardInputMode = true; // 卡号输入模式
    private RelativeLayout guideLayout;

    /**
     * 从公共数据中取出银行名称列表
     */
    private List<String> loadBankNames() {
        // With no parser instance it shows the data error and returns null. A non-null but empty
        // bank list returns the empty list, not null.
        if (null == PubDataParser.getInstance()) {
            LoadingDialog2.getInstance().showDataError(this);
        } else {
            if (null != PubDataParser.getInstance().getBankList()) {
                int len = PubDataParser.getInstance().getBankList().size();
                for (int i = 0; i < len; i++) {
                    // Names are appended in bank-list order, so position i here matches position i
                    // in getBankList().
                    bankNameList.add(PubDataParser.getInstance().getBankList().get(i).getBankName());
                }
                return bankNameList;
            } else {
                LoadingDialog2.getInstance().showDataError(this);
            }
        }
        return null;
    }

    /**
     * 初始化银行选择弹窗
     */
    private void initBankPopup() {

        // A null result leaves bankPopup and its adapter unset, so the bank field click handler
        // does nothing.
        bankNames = loadBankNames();
        if (null == bankNames) {
            LoadingDialog2.getInstance().showDataError(this);
        } else {
            bankPopupAdapter = new BankPopupWindow.BankPopupAdapter(this, bankNames, false);
            bankPopup = new BankPopupWindow(this, this);
            bankPopup.setAdapter(bankPopupAdapter);
            bankPopup.setOnAnchorTouchListener(this);
            popupShown = true;
        }
    }

    /**
     * 初始化按钮
     */
    private void initViews() {
        rootView = (RelativeLayout) findViewById(R.id.rootview);
        nextStepButton = (Button) findViewById(R.id.bank_next_step);
        bankArrowIcon = (ImageView) findViewById(R.id.bank_sp);

        bankEdit = (ForkEditText) findViewById(R.id.bank_edit);
        // TYPE_NULL keeps the soft keyboard away. The bank name is set only by a popup pick or by
        // prefillFromRecord.
        bankEdit.setInputType(InputType.TYPE_NULL);
        receiveAccountEdit = (ForkEditText) findViewById(R.id.bank_receaccount);
        receiveNameEdit = (ForkEditText) findViewById(R.id.bank_rece_name);
        priceEdit = (ForkEditText) findViewById(R.id.bank_rec_price);
        remarkEdit = (ForkEditText) findViewById(R.id.bank_rec_useing);

        bankEdit.setIconResources(R.drawable.location_money_edit_bg,
                R.drawable.location_meney_e, R.drawable.location_meney_s);
        bankEdit.setInputListener(this);
        receiveAccountEdit.setIconResources(R.drawable.bank_card_edit_bg,
                R.drawable.bank_card_e, R.drawable.bank_card_s);
        receiveAccountEdit.setInputListener(this);
        receiveNameEdit.setIconResources(R.drawable.user_edit_bg,
                R.drawable.user_e, R.drawable.user_s);
        receiveNameEdit.setInputListener(this);
        priceEdit.setIconResources(R.drawable.money_edit_bg,
                R.drawable.money_e, R.drawable.money_s);
        priceEdit.setInputListener(this);
        remarkEdit.setIconResources(R.drawable.remark_edit_bg,
                R.drawable.remark_e, R.drawable.remark_s);
        remarkEdit.setInputListener(this);

        // Second account field, used when isCardInputMode is false. parentLayout is the view that
        // onFlipProgress and onResume show or hide for it.
        msgInput = (ForkEditText) findViewById(R.id.balance_please_card);

        msgInput.setInputListener(this);
        // The next button starts grey and unclickable. onInputChanged enables it once the required
        // fields are filled.
        nextStepButton.setBackgroundResource(R.drawable.shape_gray_bg);
        nextStepButton.setClickable(false);

        creditSwitch = (ImageView) findViewById(R.id.credit_payment_on_off);
        againAccountLayout = (RelativeLayout) findViewById(R.id.again_bank_receaccount_layout);
        guideLayout = (RelativeLayout) findViewById(R.id.guide_transfer_layout);
        // Must run in onCreate, before onResume, because prefillReceiver and prefillFromRecord
        // read bankNames.size().
        initBankPopup();
    }

    /**
     * 填充收款账户和收款人
     */
    private void prefillReceiver() {
        String orderNo = app.getOrderNo();
        String receivePhoneNum = app.getPhoneNumber();
        String cardType = app.getCardType();

        // Nothing is prefilled only when all three app values are empty. If any one is set, both
        // fields are written: cardType into the account field and the phone number into the name
        // field.
        if (InputValidator.isEmpty(orderNo) && InputValidator.isEmpty(receivePhoneNum)
                && InputValidator.isEmpty(cardType)) {

        } else {
            receiveAccountEdit.setText(cardType);
            receiveNameEdit.setText(receivePhoneNum);
            int size = bankNames == null ? 0 : bankNames.size();
            for (int i = 0; i < size; i++) {
                if (!bankNames.get(i).equals(orderNo)) {
                } else {
                    break;
                }
            }
        }
    }

    /**
     * 从缓存的转账信息填充输入框
     */
    private void prefillFromRecord() {
        String record = app.getAppUserId();
        if (InputValidator.isEmpty(record)) {

        } else {
            // userId holds a '|'-separated record: index 1 is the bank name, 2 the receiver name
            // and 3 the account. For example, "a|BankX|Name|1234" gives bank "BankX", name "Name"
            // and account "1234". At least four fields are needed, or fields[3] throws.
            String[] fields = record.split("\\|");
            bankEdit.setText(fields[1]);
            msgInput.setText(fields[3]);
            // A prefilled record hides cardAnimView and shows retryButton in place of it.
            cardAnimView.setVisibility(View.GONE);
            retryButton.setVisibility(View.VISIBLE);
            receiveAccountEdit.setText(fields[3]);
            receiveNameEdit.setText(fields[2]);
            int size = bankNames == null ? 0 : bankNames.size();
            String bankName = fields[1];
            // Reset so that a bank name not found in bankNames leaves the index at -1. The next
            // step then sends the bankEdit text as BANK_NAME. For example, "BankX" at position 2
            // of bankNames sets the index to 2.
            selectedBankIndex = -1;
            for (int i = 0; i < size; i++) {
                if (!bankName.equals(bankNames.get(i))) {
                } else {
                    selectedBankIndex = i;
                    break;
                }
            }
            // Clearing userId means the record is applied once; a later onResume finds it empty
            // and skips this branch.
            app.setUserId(null);
        }
    }

    /**
     * 设置点击事件
     */
    private void setListeners() {
        bankEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popupVisible makes each tap toggle the popup. onAnchorTouch also writes it, so
                // the next tap acts on the state the popup reported.
                if (popupVisible) {
                    if (null != bankPopup) {
                        popupVisible = false;
                        bankPopup.dismiss();
                    }
                } else {
                    if (null != bankPopup) {
                        popupVisible = true;
                        // Passes -1 when no row has been picked yet, for example after a record
                        // whose bank was not in the list.
                        bankPopup.setSelection(selectedBankIndex);
                        bankPopup.showBelow(v, bankArrowIcon);
                    }
                }
            }
        });
        nextStepButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // validateInputs checks every field before returning, so all bad fields are marked
                // at once. isBankDataReady then shows the data error if the parser data is absent.
                if (validateInputs()) {
                    if (isBankDataReady()) {
                        Intent intent = new Intent(BankTransferAct.this,
                                BankTransferComAct.class);

                        // 1、传递银行参数
                        if (selectedBankIndex == -1) {
                            // With no popup index, the name is whatever bankEdit holds, such as a
                            // prefilled bank name that matched no list entry.
                            intent.putExtra("BANK_NAME", bankEdit.getText()
                                    .toString());
                        } else {
                            intent.putExtra("BANK_NAME",
                                    bankNameList.get(selectedBankIndex));
                        }
                        if (null == PubDataParser.getInstance()) {
                            LoadingDialog2.getInstance().showDataError(BankTransferAct.this);
                            // Returning here means no activity is started.
                            return;
                        } else {
                            if (null != PubDataParser.getInstance()
                                    .getBankList()) {
                                List<BankInfo> list = PubDataParser.getInstance()
                                        .getBankList();
                                int size = list.size();
                                String name = selectedBankIndex == -1 ? bankEdit
                                        .getText().toString()
                                        : bankNameList.get(selectedBankIndex);
                                // BANK_ID is found by comparing names against the parser's bank
                                // list. For example, a name equal to entry 4's bank name sends
                                // entry 4's id, and a name with no match sends "".
                                int i;
                                String bankId = "";
                                for (i = 0; i < size; i++) {
                                    if (name.equals(list.get(i).getBankName())) {
                                        bankId = list.get(i).getBankId();
                                        break;
                                    }
                                }
                                intent.putExtra("BANK_ID", bankId);
                            } else {
                                LoadingDialog2.getInstance().showDataError(BankTransferAct.this);
                                return;
                            }
                        }
                        // 转账银行卡号
                        intent.putExtra("REC_ACCOUNT", (isCardInputMode ? receiveAccountEdit
                                : msgInput).getText().toString());
                        // 2、传递转账人信息
                        intent.putExtra("REC_USENAME", receiveNameEdit.getText()
                                .toString());

                        // 3、传递转账金额
                        intent.putExtra("TRANSFER_MONEY", priceEdit.getText()
                                .toString());
                        // 4、传递用 途
                        InputValidator stringUtil = new InputValidator();// 判断
                        // A remark that isEmpty treats as blank is sent as an empty string; any
                        // other remark is sent as typed.
                        if (InputValidator.isEmpty(remarkEdit.getText().toString())) {
                            intent.putExtra("REMARK", "");
                        } else {
                            intent.putExtra("REMARK", remarkEdit.getText()
                                    .toString());
                        }
                        // 5、传递转账费用
                        intent.putExtra("FEE", fee);
                        // Starts the confirmation screen with the bank, account, name, amount,
                        // remark and fee extras set above.
                        startActivity(intent);
                    }
                }
            }
        });
        creditSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flip pivots on the centre of the switch icon. For example, a 48 by 32 icon
                // pivots at (24, 16).
                final float centerX = creditSwitch.getWidth() / 2.0f;
                final float centerY = creditSwitch.getHeight() / 2.0f;
                FlipAnimation flipAnimation = new FlipAnimation(centerX,
                        centerY, true);
                // The mode is toggled before the animation starts, so onFlipProgress already sees
                // the new mode when it swaps the fields.
                isCardInputMode = !isCardInputMode;

                if (flipAnimation != null) {
                    flipAnimation.setFlipListener(BankTransferAct.this);

                    // Set persistence to not switch back
                    flipAnimation.setFillAfter(true);
                    creditSwitch.startAnimation(flipAnimation);
                }

            }
        });
    }

    /**
     * 校验输入参数
     */
    private boolean validateInputs() {
        // hasError collects the results so that later checks still run and mark their fields after
        // an earlier failure.
        boolean hasError = false;

        // 校验银行名称
        if (InputValidator.isEmpty(bankEdit.getText().toString())) {
            bankEdit.showErrorIconRes();
            hasError = true;
        }
        // 校验收款卡号
        if (isCardInputMode) {
            if (!InputValidator.checkCardDigits(this, receiveAccountEdit
                    .getText().toString())) {
                receiveAccountEdit.showErrorState();
                hasError = true;
            }
        } else {
            // In this mode a failed check sets hasError but marks no field state.
            if (!InputValidator.checkCreditCard(this, msgInput.getText()
                    .toString(), false)) {
                hasError = true;
            }
        }
        // 校验收款人
        if (!InputValidator.checkChineseName(this, receiveNameEdit.getText()
                .toString(), true)) {
            receiveNameEdit.showErrorIconRes();
            hasError = true;
        }
        // 校验转账金额
        if (!InputValidator.checkNotBlank(this, priceEdit.getText().toString())) {
            priceEdit.showErrorState();
            hasError = true;
        }

        // Returns true only if every check above passed.
        if (hasError) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns true only when the parser instance and its data info are both non-null. Otherwise it
     * shows the data error and returns false; a null instance reaches the final return false.
     */
    private boolean isBankDataReady() {
        if (null == PubDataParser.getInstance()) {
            LoadingDialog2.getInstance().showDataError(this);
        } else {
            if (null != PubDataParser.getInstance().getDataInfo()) {
                PubDataParser.getInstance().getDataInfo();
                String ableTransMoney = priceEdit.getText().toString();// 用户填写的转账金额
                return true;
            } else {
                LoadingDialog2.getInstance().showDataError(this);
                return false;
            }
        }
        return false;
    }

    private void onEmptyHook() {
    }

    @Override
    public void onFlipProgress(float interpolatedRatio) {
        // The switch icon and the visible account field change only after the flip passes its
        // midpoint, a ratio above 0.5.
        if (interpolatedRatio > 0.5f) {
            if (isCardInputMode) {
                creditSwitch.setBackgroundResource(R.drawable.switch_brush);
                parentLayout.setVisibility(View.GONE);
                receiveAccountEdit.setVisibility(View.VISIBLE);
                // Card mode also shows the second account row. The other branch does not touch
                // that row's visibility.
                againAccountLayout.setVisibility(View.VISIBLE);

            } else {
                creditSwitch.setBackgroundResource(R.drawable.switch_keyboard);
                receiveAccountEdit.setVisibility(View.GONE);
                parentLayout.setVisibility(View.VISIBLE);
            }

            // Recomputes the next-button state for the new mode; onInputChanged does not read its
            // argument, so null is passed.
            onInputChanged(null);
        }

    }

    @Override
    public void onFocusLost(View view, boolean hasFocus) {
        // Runs a single-field check when a field loses focus. The name check passes false here and
        // true in validateInputs. Remark, msgInput and other views reach the default branch and
        // are not checked.
        switch (view.getId()) {
            case R.id.bank_edit:
                if (InputValidator.isEmpty(bankEdit.getText().toString())) {
                    bankEdit.showErrorIconRes();
                }
                break;
            case R.id.bank_receaccount:
                if (!InputValidator.checkCardDigits(this, receiveAccountEdit
                        .getText().toString()))
                    receiveAccountEdit.showErrorState();
                break;
            case R.id.bank_rece_name:
                if (!InputValidator.checkChineseName(this, receiveNameEdit
                        .getText().toString(), false))
                    receiveNameEdit.showErrorState();
                break;
            case R.id.bank_rec_price:
                if (!InputValidator.checkNotBlank(this, priceEdit.getText()
                        .toString()))
                    priceEdit.showErrorState();
                break;
            default:
                break;

        }
    }

    @Override
    public void onInputChanged(EditText editText) {
        // Card mode needs only a non-empty account to enable the button. The other mode needs
        // msgInput to pass checkCreditCard, so the button stays grey until that card number is
        // valid.
        if (isCardInputMode) {
            if (!InputValidator.isEmpty(bankEdit.getText().toString())
                    && !InputValidator.isEmpty(receiveNameEdit.getText()
                    .toString())
                    && !InputValidator.isEmpty(priceEdit.getText().toString())
                    && !InputValidator.isEmpty(receiveAccountEdit.getText()
                    .toString())) {
                nextStepButton.setBackgroundResource(R.drawable.shape_bg);
                nextStepButton.setClickable(true);
            } else {
                nextStepButton.setBackgroundResource(R.drawable.shape_gray_bg);
                nextStepButton.setClickable(false);
            }
        } else {
            if (!InputValidator.isEmpty(bankEdit.getText().toString())
                    && !InputValidator.isEmpty(receiveNameEdit.getText()
                    .toString())
                    && !InputValidator.isEmpty(priceEdit.getText().toString())
                    && InputValidator.checkCreditCard(this, msgInput.getText()
                    .toString(), false)) {
                nextStepButton.setBackgroundResource(R.drawable.shape_bg);
                nextStepButton.setClickable(true);
            } else {
                nextStepButton.setBackgroundResource(R.drawable.shape_gray_bg);
                nextStepButton.setClickable(false);
            }
        }

    }

    @Override
    public void onAnchorTouch(boolean flag) {
        // Lets the popup report its visible state so the bank field's toggle stays in step after
        // the popup closes by itself.
        popupVisible = flag;
    }

    /**
     * Called at the end of onResume, after the prefills, so the hints reflect the filled values.
     */
    public void showInvalidHints() {
        bankEdit.showHintIfInvalid();
        receiveAccountEdit.showHintIfInvalid();
        receiveNameEdit.showHintIfInvalid();
        priceEdit.showHintIfInvalid();
        remarkEdit.showHintIfInvalid();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bank_trandsfer_act);
        setHistory(this, R.string.instant_transfer);
        // Called after setContentView, since the views it binds must already exist in the inflated
        // layout.
        bindViews(this, -106);

        app = (ZFTApp) getApplication();
        // Registers this activity with AppActivityStack before the views are set up.
        AppActivityStack.registerListActivity(this);
        /*
         * 设置按钮
		 */
        initViews();
        // Must follow initViews, because the listeners are attached to views that initViews finds.
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Re-fetches the application object in case onCreate did not assign it before the activity
        // was destroyed.
        if (app == null) {
            app = (ZFTApp) getApplication();
        }

        // Clears the shared values read by prefillReceiver and prefillFromRecord, so a later
        // visit does not prefill stale data.
        app.setUserId(null);
        app.setOrderNo(null);
        app.setCardType(null);
        app.setShopCode(null);

    }

    @Override
    public void onPopupitemClick(View v) {
        bankPopup.dismiss();
        // The row view's tag carries its Integer position. The index is stored before the range
        // check, so an index at or beyond the list size is kept, but bankEdit is left unchanged.
        selectedBankIndex = (Integer) v.getTag();
        if (bankNames.size() > 0) {
            if (selectedBankIndex < bankNames.size()) {
                bankEdit.setText(bankNames.get(selectedBankIndex));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume shows the card-entry layout and mode: the brush icon, receiveAccountEdit and
        // the second account row.
        isCardInputMode = true;
        creditSwitch.setBackgroundResource(R.drawable.switch_brush);
        parentLayout.setVisibility(View.GONE);
        receiveAccountEdit.setVisibility(View.VISIBLE);
        againAccountLayout.setVisibility(View.VISIBLE);
        prefillReceiver();
        // Runs after prefillReceiver, so a cached userId record overrides the account and name
        // set there.
        prefillFromRecord();
        // The guide overlay is shown only while logged in and only until it has been tapped once.
        // The tap stores "guide_transfer" as true in prefs.
        if (StatusManager.getInstance().isLoggedIn()){
            // Reads the "guide_transfer" flag from the "paybox_file_name" prefs. The tap handler
            // below writes the same flag to true.
            if (!PrefsStore.getInstance().getBoolean("paybox_file_name",this,"guide_transfer")){
                guideLayout.setVisibility(View.VISIBLE);
                guideLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guideLayout.setVisibility(View.GONE);
                        PrefsStore.getInstance().putBoolean("paybox_file_name",BankTransferAct.this,"guide_transfer",true);
                    }
                });
            }
        }
        // Shows hints for the fields after the prefill, so prefilled values are checked as well as
        // empty ones.
        showInvalidHints();
    }

}
