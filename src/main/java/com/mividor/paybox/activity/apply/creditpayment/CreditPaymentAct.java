/*
 * Collects the bank, card number, cardholder name and amount for a card payment, then passes them
 * on to CreditPaymentComAct. onCreate finds the views, loads the bank names into a popup and wires
 * the listeners. onResume restores values kept on the application object and forces the
 * card-number layout. A boolean mode decides which inputs count: bankAccountInput and the name
 * field when it is set, msgInput otherwise. The checkbox, the flip animation and the ForkEditText
 * input callback all run onInputChanged to recolor the next button, and submitPayment validates
 * again on click before looking up the bank code and starting the next screen.
 */
package com.mividor.paybox.activity.apply.creditpayment;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.paypaye.paybox.R;
import com.mividor.paybox.common.BankInfo;
import com.mividor.paybox.common.CardTrackHolder;
import com.mividor.paybox.common.ToastUtil;
import com.mividor.paybox.activity.SwipBaseActivity;
import com.mividor.paybox.activity.ZFTApp;
import com.mividor.paybox.activity.AppActivityStack;
import com.mividor.paybox.activity.more.AgreementAct;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.model.xml.PubDataParser;
import com.mividor.paybox.widget.BankPopupWindow;
import com.mividor.paybox.widget.BasePopupWindow;
import com.mividor.paybox.widget.ForkEditText;
import com.mividor.paybox.widget.FlipAnimation;
import com.mividor.paybox.widget.dialog.LoadingDialog2;

import java.util.ArrayList;
import java.util.List;

/************************************************************
 * 功能描述: 用卡交易的用卡支付界面, 包括切换刷卡/输入卡号, 选择银行, 输入金额, 勾选且查看协议
 * 
 * 
 * 
 *************************************************************/
public class CreditPaymentAct extends SwipBaseActivity implements View.OnFocusChangeListener,
		BasePopupWindow.OnAnchorTouchListener, BasePopupWindow.OnPopupItemClickListener,
		ForkEditText.OnInputListener, FlipAnimation.FlipListener {

	private String creditAccount = "";// 选择的借记卡卡号
	/**
	 * Filled from moneyInput on click, but submitPayment reads moneyInput again for the
	 * CreditAmount extra rather than using this field.
	 */
	private String creditAmount;// 借记金额
	private Button nextStepButton, protocolButton;// 下一步, 协议按钮
	private ImageView switchImage, bankSpinnerImage, remindImage;// 切换刷卡/输入,
																	// 弹出/隐藏银行下拉框,
																	// 协议勾选
	private ForkEditText bankAccountInput, cardUserNameInput, moneyInput, bankEdit;// 银行卡号,
																					// 持卡人姓名,
																					// 刷卡金额,
																					// 输入银行
	private BankPopupWindow bankPopup;
	private android.widget.ArrayAdapter<String> bankAdapter;
	private BankPopupWindow.BankPopupAdapter bankPopupAdapter;
	/**
	 * Index into bankList of the chosen bank, or -1 when none is matched. A value of -1 makes
	 * submitPayment take the text typed in bankEdit instead of a bankNames entry.
	 */
	private int selectedBankIndex = -1;// 记录银行pop中选择的银行
	private boolean bankListReady = false;
	private CardTrackHolder bankHolder;
	/**
	 * loadBankNames fills bankNames and, when it succeeds, returns that same list object as
	 * bankList. An index chosen in bankList can therefore be read from bankNames.
	 */
	private List<String> bankList, bankNames = new ArrayList<String>();// 银行名称列表
	private RelativeLayout cardLayout;
	/**
	 * When true, bankAccountInput and cardLayout are shown. When false, parentLayout is shown and
	 * the card number is read from msgInput.
	 */
	private Boolean isCardInputMode = true; // 当前是否刷卡模式
	private ZFTApp app;
	private InputValidator stringUtils = new InputValidator();
	/**
	 * agreed mirrors the checkbox and is needed both to enable the next button and to submit.
	 * bankPopupShowing records whether the bank popup is open, so a tap on bankEdit can toggle it.
	 */
	private boolean agreed = false, bankPopupShowing = false;

	@Override
	protected void onDestroy() {
		Log.i("TTT", "onPause");
		super.onDestroy();
		// app is fetched again if it is still null, so the clearing below can run.
		if (app == null) {
			app = (ZFTApp) getApplication();
		}
		// Clears the session key, phone number, device name and terminal number that
		// prefillCardAndAmount reads, so a later instance does not prefill them; the user id is
		// cleared too.
		app.setUserId(null);
		app.setSessionKey(null);
		app.setPhoneNumber(null);
		app.setDeviceName(null);
		app.setTerminalNo(null);

	}

	/***
	 * 初始化UI
	 */
	private void initViews() {
		nextStepButton = (Button) findViewById(R.id.credit_next_step);
		protocolButton = (Button) findViewById(R.id.protocol_text);
		bankSpinnerImage = (ImageView) findViewById(R.id.bank_sp);
		bankAccountInput = (ForkEditText) findViewById(R.id.bank_receaccount);
		cardUserNameInput = (ForkEditText) findViewById(R.id.card_user_name);
		moneyInput = (ForkEditText) findViewById(R.id.credit_payment_edtxt_money);
		bankEdit = (ForkEditText) findViewById(R.id.bank_edit);
		// TYPE_NULL keeps the system keyboard hidden when this field is tapped; the click listener
		// in setListeners opens the popup instead.
		bankEdit.setInputType(InputType.TYPE_NULL);
		remindImage = (ImageView) findViewById(R.id.remind_account);
		bankEdit.setIconResources(R.drawable.location_money_edit_bg, R.drawable.location_meney_e,
				R.drawable.location_meney_s);
		// Each ForkEditText reports its changes back to this activity, which reacts in
		// onInputChanged.
		bankEdit.setInputListener(this);
		bankAccountInput.setIconResources(R.drawable.bank_card_edit_bg, R.drawable.bank_card_e, R.drawable.bank_card_s);
		bankAccountInput.setInputListener(this);
		cardUserNameInput.setIconResources(R.drawable.user_edit_bg, R.drawable.user_e, R.drawable.user_s);
		cardUserNameInput.setInputListener(this);
		moneyInput.setIconResources(R.drawable.money_edit_bg, R.drawable.money_e, R.drawable.money_s);
		moneyInput.setInputListener(this);
		switchImage = (ImageView) findViewById(R.id.credit_payment_on_off);
		msgInput = (ForkEditText) findViewById(R.id.balance_please_card);
		msgInput.setInputListener(this);
		cardLayout = (RelativeLayout) findViewById(R.id.again_bank_receaccount_layout);
		// The checkbox image follows agreed, which is false for a new instance.
		remindImage.setBackgroundResource(agreed ? R.drawable.hook_s : R.drawable.hook_n);
		// The next button starts gray; onInputChanged recolors it once the needed fields are
		// filled.
		nextStepButton.setBackgroundResource(R.drawable.shape_gray_bg);
		nextStepButton.setClickable(false);
		// Loads the bank names and builds the popup. If the list is not available yet, bankPopup
		// stays null and tapping bankEdit does nothing.
		initBankPopup();
	}

	/***
	 * 把保存的卡号和金额显示到界面
	 */
	private void prefillCardAndAmount() {
		int i;
		String account = app.getSessionKey();
		String amount = app.getPhoneNumber();
		String versionUdate = app.getDeviceName();
		String bankName = app.getTerminalNo();
		// Any one non-empty stored value is enough. The screen then switches to card-number mode,
		// and both the card number and amount fields are overwritten with the stored values, even
		// where a stored value is empty.
		if (!InputValidator.isEmpty(account) || !InputValidator.isEmpty(amount) || !InputValidator.isEmpty(versionUdate)
				|| !InputValidator.isEmpty(bankName)) {
			isCardInputMode = true;
			bankAccountInput.setVisibility(View.VISIBLE);
			bankAccountInput.setText(account);// 卡号
			moneyInput.setText(amount);// 金额
			for (i = 0; bankList != null && i < bankList.size(); i++) {
				if (bankList.get(i).equals(bankName)) {
					break;
				}
			}
		}
	}

	/**
	 * Fills the card-number mode fields from one '|'-separated record held on the application
	 * object. The record needs at least nine fields, because indexes 1, 7 and 8 are read; fewer
	 * fields throw ArrayIndexOutOfBoundsException. For f0|f1|...|f8, f1 goes into both card
	 * inputs, f7 into the bank text and f8 into the cardholder name.
	 */
	private void prefillFromRecord() {
		int i;
		String record = app.getAppUserId();
		new InputValidator();
		if (!InputValidator.isEmpty(record)) {
			isCardInputMode = true;
			bankAccountInput.setVisibility(View.VISIBLE);
			bankAccountInput.setText(record);
			// split takes a regex, so the pipe is escaped; an unescaped '|' would split between
			// every character.
			String[] fields = record.split("\\|");
			String account = fields[1];
			bankAccountInput.setText(account);
			msgInput.setText(account);
			cardAnimView.setVisibility(View.GONE);
			retryButton.setVisibility(View.VISIBLE);
			String bank = fields[7];
			bankEdit.setText(bank);
			cardUserNameInput.setText(fields[8]);
			// The index is reset first, so a bank name missing from bankList leaves -1 and
			// submitPayment falls back to bankEdit's text.
			selectedBankIndex = -1;
			for (i = 0; bankList != null && i < bankList.size(); i++) {
				if (bank.equals(bankList.get(i))) {
					selectedBankIndex = i;
					break;
				}
			}
			app.setUserId(null);
		}
	}

	/***
	 * 获取银行名称列表
	 * 
	 * 
	 * @return
	 */
	private List<String> loadBankNames() {
		// Returns null after showing the loading dialog when the parser singleton or its bank list
		// is missing. Otherwise it appends each BankInfo name to bankNames and returns that same
		// list.
		if (PubDataParser.getInstance() == null) {
			LoadingDialog2.getInstance().show(CreditPaymentAct.this);
		} else if (PubDataParser.getInstance().getBankList() != null) {
			int i;
			int size = PubDataParser.getInstance().getBankList().size();
			for (i = 0; i < size; i++) {
				bankNames.add(PubDataParser.getInstance().getBankList().get(i).getBankName());
			}
			return bankNames;
		} else {
			LoadingDialog2.getInstance().show(CreditPaymentAct.this);
		}
		return null;
	}

	/**
	 * 初始化银行下拉框
	 */
	private void initBankPopup() {
		// 银行列表
		bankList = loadBankNames();
		// On null the loading dialog is shown again, bankPopup and bankPopupAdapter stay null, and
		// bankListReady stays false.
		if (bankList == null) {
			LoadingDialog2.getInstance().show(CreditPaymentAct.this);
		} else {
			bankPopupAdapter = new BankPopupWindow.BankPopupAdapter(this, bankList, true);
			bankPopup = new BankPopupWindow(this, this);
			bankPopup.setAdapter(bankPopupAdapter);
			// Anchor touches arrive in onAnchorTouch, which keeps bankPopupShowing in step with
			// the popup.
			bankPopup.setOnAnchorTouchListener(this);
			bankListReady = true;
		}
	}

	/**
	 * 响应事件
	 */
	private void setListeners() {
		nextStepButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				creditAmount = moneyInput.getText().toString();
				// The card number comes from the input of the current mode: bankAccountInput when
				// isCardInputMode is true, msgInput otherwise.
				creditAccount = (isCardInputMode ? bankAccountInput : msgInput).getText().toString();
				submitPayment();
			}
		});
		protocolButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent serviceStart = new Intent(CreditPaymentAct.this, AgreementAct.class);
				// AgreementAct receives the agreement path under the urlK extra.
				serviceStart.putExtra("urlK", "server/agreement/serviceAgreement.do");
				startActivity(serviceStart);
			}
		});
		remindImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				agreed = !agreed;
				remindImage.setBackgroundResource(agreed ? R.drawable.hook_s : R.drawable.hook_n);
				// Toggling the checkbox re-runs the enable check; null is passed because no text
				// field changed.
				onInputChanged(null);
			}
		});
		bankEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag, not the popup itself, decides whether a tap opens or closes it;
				// onAnchorTouch updates the flag.
				if (bankPopupShowing) {
					if (bankPopup != null) {
						bankPopupShowing = false;
						bankPopup.dismiss();
					}
				} else {
					if (bankPopup != null) {
						bankPopupShowing = true;
						bankPopup.setSelection(selectedBankIndex);
						bankPopup.showBelow(v, bankSpinnerImage);
					}
				}
			}
		});
		switchImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The rotation centre is the image centre. A 96×48 px image gives (48.0, 24.0),
				// and float division keeps odd sizes exact, so a width of 97 px gives 48.5.
				final float centerX = switchImage.getWidth() / 2.0f;
				final float centerY = switchImage.getHeight() / 2.0f;
				FlipAnimation rotation = new FlipAnimation(centerX, centerY, true);
				// The mode flips before the animation starts, so onFlipProgress lays out the new
				// mode once it passes halfway.
				isCardInputMode = !isCardInputMode;
				if (rotation != null) {
					rotation.setFlipListener(CreditPaymentAct.this);
					// setFillAfter keeps the final frame of the rotation instead of snapping back
					// to the start.
					rotation.setFillAfter(true);
					switchImage.startAnimation(rotation);
				}
			}
		});
	}

	/**
	 * 提交前的表单验证,符合后才可提交
	 */
	private void submitPayment() {
		// Each failing check clears ok instead of returning early, so every invalid field shows
		// its error at once.
		boolean ok = true;
		if (InputValidator.isEmpty(bankEdit.getText().toString())) {
			bankEdit.showErrorIconRes();
			ok = false;
		}
		// Only the inputs of the current mode are checked: card number and name when the flag is
		// set, msgInput otherwise. A msgInput failure marks no error state here.
		if (isCardInputMode) {
			if (!InputValidator.checkCardDigits(this, bankAccountInput.getText().toString())) {
				bankAccountInput.showErrorState();
				ok = false;
			}
			if (!InputValidator.checkChineseName(this, cardUserNameInput.getText().toString(), false)) {
				cardUserNameInput.showErrorState();
				ok = false;
			}
		} else {
			if (!InputValidator.checkCreditCard(this, msgInput.getText().toString(), false)) {
				ok = false;
			}
		}
		if (!InputValidator.checkMoney(this, moneyInput.getText().toString())) {
			moneyInput.showErrorState();
			ok = false;
		}
		// Valid input without agreement only shows the select_read toast, and nothing is started.
		if (ok) {
			if (agreed) {
				prepareSubmit();
				Intent intent = new Intent(this, CreditPaymentComAct.class);
				Bundle bundle = new Bundle();
				bundle.putString("CreditAccount", creditAccount);
				bundle.putString("CreditAmount", moneyInput.getText().toString());
				// Bank data is needed to look up the bank code. Without the parser or its list,
				// only the loading dialog is shown and CreditPaymentComAct is not started.
				if (PubDataParser.getInstance() == null) {
					LoadingDialog2.getInstance().show(CreditPaymentAct.this);
				} else {
					if (PubDataParser.getInstance().getBankList() != null) {
						List<BankInfo> info = PubDataParser.getInstance().getBankList();
						int size = info.size();
						String bankCode = "";
						String bankname = "";
						// The bank name comes from bankNames at the chosen index, or from
						// bankEdit's text when no index was matched (-1).
						if (selectedBankIndex == -1) {
							bankname = bankEdit.getText().toString();
						} else {
							bankname = bankNames.get(selectedBankIndex);
						}
						// Linear search by name. Choosing index 2 takes bankNames[2], and the
						// first BankInfo with that name supplies its code. With no match, bankCode
						// stays empty and is still sent as CreditbankCode.
						for (int i = 0; i < size; i++) {
							if (bankname.equals(info.get(i).getBankName())) {
								bankCode = info.get(i).getBankCode();
								break;
							}
						}
						bundle.putString("CreditbankCode", bankCode);
						if (selectedBankIndex == -1) {
							bundle.putString("Creditbank", bankEdit.getText().toString());
						} else {
							bundle.putString("Creditbank", bankNames.get(selectedBankIndex));
						}
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						LoadingDialog2.getInstance().show(CreditPaymentAct.this);
					}
				}
			} else {
				ToastUtil.showToast(CreditPaymentAct.this, getString(R.string.select_read));
			}
		}
	}

	private void prepareSubmit() {
		new InputValidator();
	}

	/**
	 * 界面切换动画
	 */
	@Override
	public void onFlipProgress(float progress) {
		// Only the second half of the flip changes the layout: at progress 0.3 nothing happens,
		// and at 0.6 the views for the current mode are shown. Each callback above 0.5 applies the
		// same visibility again, and onInputChanged then re-checks the next button for the mode
		// now shown.
		if (progress > 0.5f) {
			if (isCardInputMode) {
				switchImage.setBackgroundResource(R.drawable.switch_brush);
				parentLayout.setVisibility(View.GONE);
				bankAccountInput.setVisibility(View.VISIBLE);
				cardLayout.setVisibility(View.VISIBLE);
			} else {
				switchImage.setBackgroundResource(R.drawable.switch_keyboard);
				bankAccountInput.setVisibility(View.GONE);
				parentLayout.setVisibility(View.VISIBLE);
			}
			onInputChanged(null);
		}
	}

	/**
	 * 对输入内容进行检测
	 */
	@Override
	public void onFocusLost(View v, boolean hasFocus) {
		// Checks only the field that lost focus and marks its error, without touching the next
		// button. Fields not listed here, such as msgInput, fall to the default case.
		switch (v.getId()) {
		case R.id.bank_edit:
			if (InputValidator.isEmpty(bankEdit.getText().toString())) {
				bankEdit.showErrorIconRes();
			}
			break;
		case R.id.bank_receaccount:
			if (!InputValidator.checkCardDigits(this, bankAccountInput.getText().toString())) {
				bankAccountInput.showErrorState();
			}
			break;
		case R.id.card_user_name:
			if (!InputValidator.checkChineseName(this, cardUserNameInput.getText().toString(), false)) {
				cardUserNameInput.showErrorState();
			}
			break;
		case R.id.credit_payment_edtxt_money:
			if (!InputValidator.checkMoney(this, moneyInput.getText().toString())) {
				moneyInput.showErrorState();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}

	/**
	 * 输入处理
	 */
	@Override
	public void onInputChanged(EditText editText) {
		// The two modes need different fields. With isCardInputMode set, bank, card number, name
		// and amount must be non-empty. Otherwise bank and amount must be non-empty and msgInput
		// must pass checkCreditCard. agreed is needed in both modes, and submitPayment still
		// validates formats on click.
		if (isCardInputMode) {
			if (!InputValidator.isEmpty(bankEdit.getText().toString())
					&& !InputValidator.isEmpty(bankAccountInput.getText().toString())
					&& !InputValidator.isEmpty(cardUserNameInput.getText().toString())
					&& !InputValidator.isEmpty(moneyInput.getText().toString()) && agreed) {
				nextStepButton.setBackgroundResource(R.drawable.shape_bg);
				nextStepButton.setClickable(true);
			} else {
				nextStepButton.setBackgroundResource(R.drawable.shape_gray_bg);
				nextStepButton.setClickable(false);
			}
		} else {
			if (!InputValidator.isEmpty(bankEdit.getText().toString())
					&& InputValidator.checkCreditCard(this, msgInput.getText().toString(), false)
					&& !InputValidator.isEmpty(moneyInput.getText().toString()) && agreed) {
				nextStepButton.setBackgroundResource(R.drawable.shape_bg);
				nextStepButton.setClickable(true);
			} else {
				nextStepButton.setBackgroundResource(R.drawable.shape_gray_bg);
				nextStepButton.setClickable(false);
			}
		}
	}

	/**
	 * 下拉popwindow隐藏显示
	 */
	@Override
	public void onAnchorTouch(boolean down) {
		// Copies the state reported by the popup into bankPopupShowing, so the next tap on
		// bankEdit toggles correctly.
		bankPopupShowing = down;
	}

	/**
	 * 对输入内容进行提示
	 */
	public void showInvalidHints() {
		// Each field decides for itself whether to show a hint. This is called at the end of
		// onResume, after prefilling.
		bankAccountInput.showHintIfInvalid();
		cardUserNameInput.showHintIfInvalid();
		moneyInput.showHintIfInvalid();
		bankEdit.showHintIfInvalid();
	}

	/**
	 * 加载界面和启动初始化
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credit_payment_act);
		setHistory(this, R.string.credit_payment_title);
		bindViews(this, -106);// 传递参数
		AppActivityStack.registerListActivity(this);
		// app is set here, before onResume runs, and both prefill methods depend on it.
		app = (ZFTApp) getApplication();
		// initViews must run before setListeners, which attaches listeners to the views it finds.
		initViews();
		setListeners();
	}

	@Override
	public void onPopupitemClick(View v) {// 点击银行下拉框事件
		bankPopup.dismiss();
		// The clicked row's tag holds its Integer index into bankList; bankEdit changes only when
		// that index is within the list.
		selectedBankIndex = ((Integer) v.getTag()).intValue();
		if (bankList.size() > 0 && selectedBankIndex < bankList.size()) {
			bankEdit.setText(bankList.get(selectedBankIndex));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs before the layout reset and before prefillCardAndAmount, so stored card number and
		// amount values overwrite what it put into those fields.
		prefillFromRecord();
		// The card-number layout, and its mode, is shown on every resume, whatever mode was active
		// before.
		isCardInputMode = true;
		// The views are set to match card-number mode directly, without running the flip
		// animation.
		switchImage.setBackgroundResource(R.drawable.switch_brush);
		parentLayout.setVisibility(View.GONE);
		bankAccountInput.setVisibility(View.VISIBLE);
		cardLayout.setVisibility(View.VISIBLE);
		prefillCardAndAmount();
		// Hints run last, so they reflect the prefilled values.
		showInvalidHints();
	}

}
