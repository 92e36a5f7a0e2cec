/*
 * Holds values set one by one through setters, several of which are read back under other names:
 * version through getVersionInfo, welcomeUrl through getWelcomeImageUrl, bankNo through getBankId
 * and logoSrc through getImageUrl. The three carrier lists are created empty with the object and
 * returned live, with no setter. Entries can therefore only be added through the returned lists.
 */
package com.mividor.paybox.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Public data from c_pubData: the header fields and carrier prefix lists, or (one BankInfo per
 * item) a bank, phone price or ad entry.
 */
public class BankInfo {

	private String succeed;
	private String errMsg;
	private String errCode;
	/**
	 * AppInitializer.compareVersions compares this with the installed version. It must be a dotted
	 * list of integers, or that comparison throws NumberFormatException.
	 */
	private String version;
	/**
	 * AppInitializer opens this with ACTION_VIEW when the user accepts the update.
	 */
	private String downloadUrl;
	private String uploadHtmlPath;
	private String rate;
	private String maxLimit;
	private String welcomeUrl;
	private String backgroundUrl;
	private String downFlag;
	/**
	 * Shown as the message of the update dialog.
	 */
	private String verDesc;
	private String pubKey;
	/**
	 * The feature values are kept as the raw strings received; nothing here turns them into
	 * booleans.
	 */
	private String queryBalance;
	private String instantTransfer;
	private String creditCardRepay;
	private String mobileRecharge;
	private String buyTerminal;
	private String yipaifu;
	private String price;
	private String amount;
	private String maker;
	private String bankNo;
	private String bankName;
	private String logoSrc;
	private String creditType;
	private String verifyLength;
	private String verifyCode;
	private String bankCode;
	private String mobFlag;
	/**
	 * Created with the object and never replaced, so its getter never returns null. The same holds
	 * for the two lists below.
	 */
	private List<String> chinaMobileList = new ArrayList<String>();
	private List<String> chinaUnicomList = new ArrayList<String>();
	private List<String> chinaTelecomList = new ArrayList<String>();

	public void setSucceed(String succeed) {
		this.succeed = succeed;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Returns the field set by setVersion, which AppInitializer shows in the dialog title and
	 * compares.
	 */
	public String getVersionInfo() {
		return version;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setUploadHtmlPath(String uploadHtmlPath) {
		this.uploadHtmlPath = uploadHtmlPath;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public void setMaxLimit(String maxLimit) {
		this.maxLimit = maxLimit;
	}

	public void setWelcomeUrl(String welcomeUrl) {
		this.welcomeUrl = welcomeUrl;
	}

	/**
	 * Returns welcomeUrl, the value of setWelcomeUrl.
	 */
	public String getWelcomeImageUrl() {
		return welcomeUrl;
	}

	public void setBackgroundUrl(String backgroundUrl) {
		this.backgroundUrl = backgroundUrl;
	}

	public void setDownFlag(String downFlag) {
		this.downFlag = downFlag;
	}

	public void setVerDesc(String verDesc) {
		this.verDesc = verDesc;
	}

	public String getVerDesc() {
		return verDesc;
	}

	public void setPubKey(String pubKey) {
		this.pubKey = pubKey;
	}

	public String getPubKey() {
		return pubKey;
	}

	public void setQueryBalance(String queryBalance) {
		this.queryBalance = queryBalance;
	}

	public void setInstantTransfer(String instantTransfer) {
		this.instantTransfer = instantTransfer;
	}

	public void setCreditCardRepay(String creditCardRepay) {
		this.creditCardRepay = creditCardRepay;
	}

	public void setMobileRecharge(String mobileRecharge) {
		this.mobileRecharge = mobileRecharge;
	}

	public void setBuyTerminal(String buyTerminal) {
		this.buyTerminal = buyTerminal;
	}

	public void setYipaifu(String yipaifu) {
		this.yipaifu = yipaifu;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPrice() {
		return price;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getAmount() {
		return amount;
	}

	public void setMaker(String maker) {
		this.maker = maker;
	}

	public String getMaker() {
		return maker;
	}

	public void setBankNo(String bankNo) {
		this.bankNo = bankNo;
	}

	/**
	 * Returns bankNo, the value given to setBankNo.
	 */
	public String getBankId() {
		return bankNo;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankName() {
		return bankName;
	}

	public void setLogoSrc(String logoSrc) {
		this.logoSrc = logoSrc;
	}

	/**
	 * Returns logoSrc, the value of setLogoSrc.
	 */
	public String getImageUrl() {
		return logoSrc;
	}

	public void setCreditType(String creditType) {
		this.creditType = creditType;
	}

	public void setVerifyLength(String verifyLength) {
		this.verifyLength = verifyLength;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public String getBankCode() {
		return bankCode;
	}

	public void setMobFlag(String mobFlag) {
		this.mobFlag = mobFlag;
	}

	/**
	 * Returns the live list, not a copy, so anything added through it changes this object.
	 */
	public List<String> getChinaMobileList() {
		return chinaMobileList;
	}

	public List<String> getChinaUnicomList() {
		return chinaUnicomList;
	}

	public List<String> getChinaTelecomList() {
		return chinaTelecomList;
	}
}
