/*
 * Keeps process-wide session and merchant values, such as session key, merchant and terminal
 * numbers, batch and auth codes, plus a map of activities, as plain in-memory fields with getters
 * and setters. None are saved, so they last only while the process lives. onCreate runs once per
 * process before any activity. It initializes the date helper with this context, configures the
 * shared image loader and starts the file logger.
 */
package com.mividor.paybox.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.helper.DateFormatter;
import com.mividor.paybox.helper.FileLogger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ZFTApp extends Application {
	/** 商户号 */
	private String merchantId;
	/** 会话token */
	private String sessionKey;
	/** 手机号 */
	private String phoneNumber;
	private String shopCode;
	/** 卡类型 */
	private String cardType;
	/** 订单号 */
	private String orderNo;
	/** 用户id */
	private String userId;
	/**
	 * Kept apart from sessionKey; each has its own setter and getter.
	 */
	private String token;
	/** 设备名称 */
	private String deviceName;
	/** 终端号 */
	private String terminalNo;
	/** 银行名称 */
	private String bankName;
	/** 版本号 */
	private String version;
	/** 渠道号 */
	private String channel;
	/** 批次号 */
	private String batchNo;
	/** 授权码 */
	private String authCode;

	private Drawable avatar;

	public void setAvatar(Drawable avatar) {
		this.avatar = avatar;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setShopCode(String shopCode) {
		this.shopCode = shopCode;
	}

	public String getShopCode() {
		return shopCode;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getCardType() {
		return cardType;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Returns the userId stored by setUserId.
	 */
	public String getAppUserId() {
		return userId;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Drawable getAvatar() {
		return avatar;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getToken() {
		return token;
	}

	public void setTerminalNo(String terminalNo) {
		this.terminalNo = terminalNo;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getTerminalNo() {
		return terminalNo;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getBankName() {
		return bankName;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getVersion() {
		return version;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	public String getChannel() {
		return channel;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public String getBatchNo() {
		return batchNo;
	}

	/**
	 * A HashMap keyed by string keeps one activity per key and no order. Putting an existing key
	 * replaces the earlier activity. getActivityStack returns this same map, so callers share and
	 * change one instance until setActivityStack swaps it.
	 */
	Map<String, Activity> activityStack = new HashMap<String, Activity>();

	public Map<String, Activity> getActivityStack() {
		return activityStack;
	}

	public void setActivityStack(Map<String, Activity> activityStack) {
		this.activityStack = activityStack;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// DateFormatter receives the application object as its context.
		DateFormatter.init(this);
		initImageLoader(getApplicationContext());
		FileLogger.init();
	}

	/**
	 * Static, so any Context can configure the loader. Images are cached under the app's own cache
	 * directory at AppConstants.imageRelativePath. The loader uses three threads and keeps one
	 * size per image in memory. Disk files are named by the MD5 of the image URI, the newest
	 * queued request loads first, and the disk cache has no size limit.
	 */
	public static void initImageLoader(Context context) {
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, AppConstants.imageRelativePath);// 缓存的图片的存放目录
		ImageLoaderConfiguration imLoaderConfig = new ImageLoaderConfiguration.Builder(context).threadPoolSize(3).denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).diskCache(new UnlimitedDiskCache(cacheDir)).build();
		ImageLoader.getInstance().init(imLoaderConfig);
		
	
	}

	public String getAuthCode() {
		return authCode;
	}



}
