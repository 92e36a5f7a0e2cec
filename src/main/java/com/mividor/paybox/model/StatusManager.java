package com.mividor.paybox.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.loopj.android.http.RequestParams;
import com.mividor.paybox.activity.personal.DeviceManageAct;
import com.mividor.paybox.cache.CacheAccessor;
import com.mividor.paybox.common.BankInfo;
import com.mividor.paybox.common.UserInfo;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.model.device.DeviceController;
import com.mividor.paybox.model.xml.LoginParser;
import com.mividor.paybox.model.xml.PubDataParser;

import java.util.HashMap;
import java.util.List;

/**
 * The logged-in flag (isLoggedIn), the public-data and user-info fetches, and checks on them.
 */
public class StatusManager {
	private static final String TAG = "StatusManager";
	private static StatusManager instance;
	private boolean loggedIn = false;

	public static StatusManager getInstance() {
		if (instance == null) {
			instance = new StatusManager();
		}
		return instance;
	}

	/** Drops the state on logout. */
	public static void reset() {
		instance = null;
	}

	/** True while a user is logged in. */
	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public boolean isNotBlank(String text) {
		return text != null && text.trim().length() > 0;
	}

	/** c_pubData: PubDataParser caches the banks, phone prices, ads and functions. */
	public void fetchPubData(Activity activity) {
		HostHelper.requestDataWithCallback(activity, AppConstants.pubDataUrl, TAG, false, new HostHelper.DefaultCallback() {
			@Override
			public void onSuccess(String body) {
				PubDataParser.getInstance().parsePubData(body);
			}
		}, params("c_pubData"));
	}

	public void fetchUserInfo(Context context) {
		fetchUserInfo(context, new HostHelper.DefaultCallback());
	}

	/** c_userInfo: LoginParser re-caches the user under "login", then the callback gets the body. */
	public void fetchUserInfo(Context context, final HostHelper.DefaultCallback callback) {
		HostHelper.requestDataWithCallback(context, AppConstants.userInfoUrl, TAG, false, new HostHelper.DefaultCallback() {
			@Override
			public void onSuccess(String body) {
				LoginParser.getInstance().parse(body);
				callback.onSuccess(body);
			}
		}, params("c_userInfo"));
	}

	/** The pubData "mob" maker of a 3-digit phone prefix, or null if it is in no carrier's list. */
	public String getCarrier(String prefix) {
		BankInfo info = CacheAccessor.getPubDataInfo();
		if (info == null) {
			return null;
		}
		if (info.getChinaMobileList().contains(prefix)) {
			return "移动";
		}
		if (info.getChinaUnicomList().contains(prefix)) {
			return "联通";
		}
		if (info.getChinaTelecomList().contains(prefix)) {
			return "电信";
		}
		return null;
	}

	/**
	 * True, after starting DeviceManageAct, unless the logged-in user's bound readers contain the
	 * current reader's KSN.
	 */
	public boolean requireDeviceManage(Activity activity) {
		UserInfo user = CacheAccessor.getLoginInfo();
		List<String> bound = user == null ? null : user.getBoundDevices();
		if (bound != null && bound.contains(DeviceController.getInstance().getCardReader().getKsn())) {
			return false;
		}
		activity.startActivity(new Intent(activity, DeviceManageAct.class));
		return true;
	}

	private static RequestParams params(String tradeId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("tradeId", tradeId);
		return new RequestParams(map);
	}
}
