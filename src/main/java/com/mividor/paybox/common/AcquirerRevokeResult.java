/*
 * A mutable receipt bean: a parser calls the setters one field at a time, and screens read back
 * the values they show. Nothing is checked or converted, so every value stays the exact string it
 * was set to.
 */
package com.mividor.paybox.common;

/**
 * A sale or revoke receipt (c_receipt, c_revokeTrade), filled by ReceiptParser.
 */
public class AcquirerRevokeResult {

	/**
	 * Each field is null until its setter runs. The class sets no defaults and does no checks, so
	 * a receipt that lacks a tag keeps null there.
	 */
	private String succeed;
	private String errCode;
	private String errMsg;
	private String merchantName;
	private String merchantNo;
	private String terminalNo;
	private String serialNo;
	private String accountNo;
	/**
	 * Several values come as a code and display-name pair (cardType/cardTypeName,
	 * transType/transTypeName, settleStatus/settleStatusName). Each half is set on its own, and
	 * nothing here keeps the two in step.
	 */
	private String cardType;
	private String cardTypeName;
	private String currencyType;
	/**
	 * Stored as text exactly as given; any number formatting or arithmetic is left to whoever
	 * calls getTransAmount.
	 */
	private String transAmount;
	private String transType;
	private String transTypeName;
	private String transStatus;
	/**
	 * The merchant and acqMerchant fee and rate pairs are kept apart, and nothing here derives one
	 * from another.
	 */
	private String merchantFee;
	private String merchantRate;
	private String acqMerchantFee;
	private String acqMerchantRate;
	private String acqSettleDate;
	private String merchantSettleDate;
	private String createTime;
	private String settleStatus;
	private String settleStatusName;
	private String settleTime;
	/**
	 * One string backs both getSignImagePath and getSignImageUrl, so the two always return the
	 * same value.
	 */
	private String signImg;
	private String transId;

	public void setSucceed(String succeed) {
		this.succeed = succeed;
	}

	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantNo(String merchantNo) {
		this.merchantNo = merchantNo;
	}

	public String getMerchantNo() {
		return merchantNo;
	}

	public void setTerminalNo(String terminalNo) {
		this.terminalNo = terminalNo;
	}

	public String getTerminalNo() {
		return terminalNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	public String getAccountNo() {
		return accountNo;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public void setCardTypeName(String cardTypeName) {
		this.cardTypeName = cardTypeName;
	}

	public void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}

	public void setTransAmount(String transAmount) {
		this.transAmount = transAmount;
	}

	public String getTransAmount() {
		return transAmount;
	}

	public void setTransType(String transType) {
		this.transType = transType;
	}

	public void setTransTypeName(String transTypeName) {
		this.transTypeName = transTypeName;
	}

	public void setTransStatus(String transStatus) {
		this.transStatus = transStatus;
	}

	public void setMerchantFee(String merchantFee) {
		this.merchantFee = merchantFee;
	}

	public void setMerchantRate(String merchantRate) {
		this.merchantRate = merchantRate;
	}

	public void setAcqMerchantFee(String acqMerchantFee) {
		this.acqMerchantFee = acqMerchantFee;
	}

	public void setAcqMerchantRate(String acqMerchantRate) {
		this.acqMerchantRate = acqMerchantRate;
	}

	public void setAcqSettleDate(String acqSettleDate) {
		this.acqSettleDate = acqSettleDate;
	}

	public void setMerchantSettleDate(String merchantSettleDate) {
		this.merchantSettleDate = merchantSettleDate;
	}

	/**
	 * Kept as the raw string received, with no date parsing, so getCreateTime returns it in
	 * whatever format it arrived.
	 */
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setSettleStatus(String settleStatus) {
		this.settleStatus = settleStatus;
	}

	public void setSettleStatusName(String settleStatusName) {
		this.settleStatusName = settleStatusName;
	}

	public void setSettleTime(String settleTime) {
		this.settleTime = settleTime;
	}

	public void setSignImg(String signImg) {
		this.signImg = signImg;
	}

	public String getSignImagePath() {
		return signImg;
	}

	public String getSignImageUrl() {
		return signImg;
	}

	public void setTransId(String transId) {
		this.transId = transId;
	}

	/**
	 * Returns the value of setTransId, or null if it was never set.
	 */
	public String getTransId() {
		return transId;
	}
}
