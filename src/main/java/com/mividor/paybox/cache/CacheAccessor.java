/*
 * Static typed reads from the shared DataCache under fixed string keys. Each stored value is cast,
 * so a value of another type under one of these keys throws ClassCastException.
 */
package com.mividor.paybox.cache;

import android.app.Activity;

import com.mividor.paybox.common.BankInfo;
import com.mividor.paybox.common.UserInfo;
import com.mividor.paybox.model.StatusManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 统一的cache存取类
 */
public class CacheAccessor {

	public static BankInfo getPubDataInfo() {
		return (BankInfo) CacheHolder.getInstance().getDataCache().get("pubDataInfo");
	}

	/**
	 * When nothing is cached, it starts fetchPubData and still returns null, so callers must
	 * handle null and read again later.
	 */
	public static BankInfo getPubDataInfoOrLoad(Activity activity) {
		BankInfo info = (BankInfo) CacheHolder.getInstance().getDataCache().get("pubDataInfo");
		if (info == null) {
			StatusManager.getInstance().fetchPubData(activity);
		}
		return info;
	}

	public static UserInfo getLoginInfo() {
		return (UserInfo) CacheHolder.getInstance().getDataCache().get("login");
	}
	
	public static ArrayList<String> getAvailableList() {
		// Raw cast with no element type check.
		return (ArrayList)CacheHolder.getInstance().getDataCache().get("pubAvaiableListInfo");
	}
	
	public static List<BankInfo> getBankList(){
		return (List)CacheHolder.getInstance().getDataCache().get("pubBankListInfo");
	}
	
}
