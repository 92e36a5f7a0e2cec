/*
 * Runs the quick-payment opening flow of four fragments in modify_fragment. It holds the card
 * details entered along the way: bank name and code, card number and type, CVV, expiry date, bound
 * phone number, ID number, holder name and branch, plus the submit button. Every accessor is a
 * plain get or set with no checks. onCreate sets none of these fields, so each one except tag
 * stays null until it is set.
 */
package com.mividor.paybox.activity.personal;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Button;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.view.personal.quickpay.CreditCardFragment;
import com.mividor.paybox.view.personal.quickpay.DebitCardFragment;
import com.mividor.paybox.view.personal.quickpay.SelectBankFragment;
import com.mividor.paybox.view.personal.quickpay.SetPayPwdFragment;

/**
 * 开通快捷支付
 * 
 */
public class OpenQuickAct extends BaseFragmentActivity {

	/**
	 * The card fields below are Strings, including the number, CVV and expiry date, so no format
	 * is enforced here.
	 */
	private String bankName; // 银行名
	private String bankCode; // 银行代码
	private String cardNumber; // 卡号
	private String cardType; // 卡类型
	/**
	 * The field name is upper case, so its accessors are setCVV and getCVV.
	 */
	private String CVV; // 信用卡CVV2码
	private String expiryDate; // 信用卡有效期
	private String cardPhoneNumber; // 信用卡绑定手机号
	private String idNumber; // 身份证号
	private String holderName; // 持卡人姓名
	private String bankBranch; // 所属支行
	/**
	 * Kept exactly as set and not looked up from the layout, so getConfirmButton returns null
	 * until setConfirmButton runs.
	 */
	private Button confirmButton; // 提交按钮
	/**
	 * Starts as the class name and can be replaced through setTag; nothing in this class reads it.
	 */
	private String tag = "OpenQuickAct";

	public void setConfirmButton(Button confirmButton) {
		this.confirmButton = confirmButton;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public Button getConfirmButton() {
		return confirmButton;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public String getTag() {
		return tag;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getBankName() {
		return bankName;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getBankCode() {
		return bankCode;
	}

	public void setCVV(String CVV) {
		this.CVV = CVV;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardPhoneNumber(String cardPhoneNumber) {
		this.cardPhoneNumber = cardPhoneNumber;
	}

	public String getCVV() {
		return CVV;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setHolderName(String holderName) {
		this.holderName = holderName;
	}

	public String getCardPhoneNumber() {
		return cardPhoneNumber;
	}

	public void setBankBranch(String bankBranch) {
		this.bankBranch = bankBranch;
	}

	public String getIdNumber() {
		return idNumber;
	}

	public String getHolderName() {
		return holderName;
	}

	public String getBankBranch() {
		return bankBranch;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_layout);
		// Array order sets the page indexes: SelectBankFragment 0, DebitCardFragment 1,
		// CreditCardFragment 2, SetPayPwdFragment 3. The inherited defaultPage picks the one
		// committed first.
		fragments = new BaseFragment[] { new SelectBankFragment(), new DebitCardFragment(), new CreditCardFragment(),
				new SetPayPwdFragment() };
		BaseFragment baseFragment = fragments[defaultPage.getIndex()];
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.modify_fragment, baseFragment);
		transaction.commit();
	}

}
