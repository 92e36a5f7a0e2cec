/*
 * Wraps the tag map of a user answer and reads each value by tag name. Several getters are
 * aliases: getResult and getSucceed read succeed, getMessage and getErrMsg read errMsg, and
 * getMobile and getPhone read user_mobile. device_sns is read either raw through getDeviceSn or
 * split into a list by getBoundDevices, which five getters share.
 */
package com.mividor.paybox.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The user of c_login (and of the user info refresh), cached under "login"; also the token of
 * services/weiboShare.do. Each getter reads one tag.
 */
public class UserInfo {

	private Map<String, String> values;

	public UserInfo(Map<String, String> values) {
		this.values = values;
	}

	public String getResult() {
		return values.get("succeed");
	}

	public String getSucceed() {
		return values.get("succeed");
	}

	public String getMessage() {
		return values.get("errMsg");
	}

	public String getErrMsg() {
		return values.get("errMsg");
	}

	public String getUserName() {
		return values.get("user_name");
	}

	public String getMobile() {
		return values.get("user_mobile");
	}

	public String getPhone() {
		return values.get("user_mobile");
	}

	/**
	 * bound_phone is a tag separate from user_mobile.
	 */
	public String getBoundPhone() {
		return values.get("bound_phone");
	}

	public String getUserType() {
		return values.get("user_type");
	}

	public String getAccountType() {
		return values.get("account_type");
	}

	public String getMerchantNo() {
		return values.get("merchant_no");
	}

	public String getStatusFlag() {
		return values.get("status_flag");
	}

	public String getPayPwdFlag() {
		return values.get("pay_pwd_flag");
	}

	public String getPayPwdStatus() {
		return values.get("pay_pwd_status");
	}

	public String getNameAuthStatus() {
		return values.get("name_auth_status");
	}

	public String getIdCard() {
		return values.get("id_card");
	}

	public String getAvailMoney() {
		return values.get("avail_money");
	}

	public String getLimit() {
		return values.get("limit");
	}

	public String getRate() {
		return values.get("rate");
	}

	public String getCardNo() {
		return values.get("card_no");
	}

	public String getBankName() {
		return values.get("bank_name");
	}

	public String getSettleCycle() {
		return values.get("settle_cycle");
	}

	public String getToken() {
		return values.get("token");
	}

	public String getDeviceSn() {
		return values.get("device_sns");
	}

	/**
	 * The bound reader serial numbers, sent as the comma list device_sns; null when it is absent,
	 * empty when it is "".
	 */
	public List<String> getBoundDevices() {
		String sns = values.get("device_sns");
		// Example: "A1,B2" gives [A1, B2], and "A1," gives [A1], because split drops trailing
		// empty strings; spaces are kept. The split result comes from Arrays.asList, so it is
		// fixed-size and add or remove throws UnsupportedOperationException. The empty case is a
		// modifiable ArrayList.
		return sns == null ? null : sns.isEmpty() ? new ArrayList<String>() : Arrays.asList(sns.split(","));
	}

	public List<String> getBoundDeviceSns() {
		return getBoundDevices();
	}

	public List<String> getDeviceSns() {
		return getBoundDevices();
	}

	public List<String> getDeviceList() {
		return getBoundDevices();
	}

	public List<String> getBoundSns() {
		return getBoundDevices();
	}
}
