/*
 * Keeps static, app-wide registries of live activities and closes them in groups. activityMap
 * holds one activity per class name, found by findActivity. activityList is a second group, also
 * one per class, that flow screens join and that finishListActivities closes. finishAll closes
 * both groups. backToHome, logout and exitApp each call finishAll after stopping card-reader
 * hardware, then reset shared state or open a new screen.
 */
package com.mividor.paybox.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mividor.paybox.activity.login.LoginAct;
import com.mividor.paybox.cache.CacheHolder;
import com.mividor.paybox.model.StatusManager;
import com.mividor.paybox.model.device.DeviceController;
import com.mividor.paybox.model.device.MPOSReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 *      自定义activity栈管理类
 */
public class AppActivityStack {

	/**
	 * 存储Activity的map容器
	 */
	@SuppressLint("UseSparseArrays")
	public static Map<String, Activity> activityMap = new HashMap<String, Activity>();

	/**
	 * 存储Activity的list容器
	 */
	public static ArrayList<Activity> activityList = new ArrayList<Activity>();

	/**
	 * 查找Activity
	 * 
	 * @param name
	 *            Activity的类名
	 */
	public static Activity findActivity(String name) {
		// Scans the keys one by one and compares each with name.equals, so name must not be null
		// once the map has entries. Returns null when no activity is registered under that class
		// name.
		if (AppActivityStack.activityMap != null) {
			for (String key : activityMap.keySet()) {
				if (name.equals(key)) {
					return activityMap.get(key);
				}
			}
		}
		return null;
	}

	/**
	 * finish所有Activity
	 */
	public static void finishAll() {
		// finish only asks each activity to close. The map is then cleared so it keeps no
		// references to closing activities, and the list group is closed the same way.
		if (AppActivityStack.activityMap != null) {
			for (String key : activityMap.keySet()) {
				if (key != null) {
					activityMap.get(key).finish();
				}
			}
		}
		activityMap.clear();
		finishListActivities();
	}

	/**
	 * 注册Activity
	 * 
	 * @param activity
	 */
	public static void registerActivity(Activity activity) {
		// Drops any entry keyed by this activity's class name before the put, so the map holds at
		// most one activity per class. For example, a second FragmentHome instance replaces the
		// first without finishing it.
		for (Iterator<Map.Entry<String, Activity>> it = activityMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Activity> entry = it.next();
			String key = entry.getKey();
			if (key != null && key.equals(activity.getClass().getName())) {
				it.remove();
			}
		}
		activityMap.put(activity.getClass().getName(), activity);
	}

	public static void backToHome(Context context){
		// 返回首页前先停止设备
		if (AppActivityStack.findActivity(FragmentHome.class.getName()) != null) {
			DeviceController.getInstance().setActivity(AppActivityStack.findActivity(FragmentHome.class.getName()));
			DeviceController.getInstance().stopDevice();
		}
		finishAll();
		Intent intent = new Intent(context, FragmentHome.class);
		context.startActivity(intent);
	}

	public static void finishListActivities() {
		if (activityList != null) {
			// Null entries are skipped. The list is emptied afterward even though finish has only
			// been requested.
			for (int i = 0; i < activityList.size(); i++) {
				if (activityList.get(i) != null) {
					activityList.get(i).finish();
				}
			}
		}
		activityList.clear();
	}

	public static void registerListActivity(Activity activity) {
		// An entry is matched by exact class through getClass equality, so a subclass counts as
		// different. The match is removed without being finished, and the new activity is appended
		// at the end.
		for (int i = 0; i < activityList.size(); i++) {
			if ((activityList.get(i).getClass()).equals(activity.getClass())) {
				activityList.remove(i);
			}
		}

		activityList.add(activity);
	}

	/**
	 * Stops the MPOS reader if one exists, closes every registered activity, resets login and
	 * status state, then opens LoginAct from the given context.
	 */
	public static void logout(Context context) {
        MPOSReader readerDevice = DeviceController.getInstance().getMposReader();
        if (readerDevice !=null){
            readerDevice.stopDevice();
        }
		finishAll();
		// The logged-in flag is turned off before StatusManager.reset runs.
		StatusManager.getInstance().setLoggedIn(false);
		DeviceController.getInstance().resumeReaders();
		StatusManager.reset();
		System.gc();
		Intent intent = new Intent();
		intent.setClass(context, LoginAct.class);
		context.startActivity(intent);
	}

	public static void resetActivityList() {
		finishListActivities();
	}

	/**
	 * Same teardown as logout, but it also clears the data cache, resets StatusManager before
	 * resuming readers, and opens no new screen.
	 */
	public static void exitApp(){
        MPOSReader readerDevice = DeviceController.getInstance().getMposReader();
        if (readerDevice !=null){
            readerDevice.stopDevice();
        }
		finishAll();
		StatusManager.getInstance().setLoggedIn(false);
		CacheHolder.getInstance().getDataCache().clear();
		StatusManager.reset();
		DeviceController.getInstance().resumeReaders();
		System.gc();
	}
}
