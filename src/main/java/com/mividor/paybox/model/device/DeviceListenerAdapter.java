/*
 * Gives every listener callback an empty body, so a subclass such as DeviceController overrides
 * only the events it handles, and any event it leaves alone is silently dropped. Besides the swipe
 * and decode callbacks it adds hooks for device info, KSN, CRC, encrypt results, and read start
 * and stop.
 */
package com.mividor.paybox.model.device;

import com.itron.cswiper4.CSwiperStateChangedListener;
import com.itron.cswiper4.DecodeResult;
import com.mividor.paybox.common.CardReadResult;

public class DeviceListenerAdapter implements CSwiperStateChangedListener {


	/**
	 * 等待刷卡
	 */
	public void onWaitingForCardSwipe() {
	}

	/**
	 * 检测到支持设备
	 */
	public void onDeviceDetected(String ksn) {
	}

	/**
	 * 等待支持设备连接
	 */
	public void onWaitingForDevice() {
	}

	/**
	 * 设备已插入
	 */
	public void onDevicePlugged() {
	}

	/**
	 * 设备被拔出
	 */
	public void onDeviceUnplugged() {
	}

	/**
	 * 检测到刷卡
	 */
	public void onCardSwipeDetected() {
	}

	public void onEncryptStart() {
	}

	/**
	 * 设备解码完成
	 */
	public void onDecodeCompleted(String formatId, String ksn, String encTracks, int track1Length, int track2Length, int track3Length, String randomNumber, String cardNumber, String date, String holderName, String expiryDate) {
	}

	/**
	 * 设备解码错误
	 */
	public void onDecodeError(DecodeResult result) {
	}

	/**
	 * 刷卡操作超时
	 */
	public void onTimeout() {
	}

	/**
	 * 设备工作异常
	 */
	public void onError(int errorCode, String errorMessage) {
	}

	/**
	 * 未检测到设备
	 */
	public void onNoDeviceDetected() {
	}

	/**
	 * 设别刷卡中断
	 */
	public void onInterrupted() {
	}

	/**
	 * 解码开始
	 */
	public void onDecodingStart() {
	}

    /**
     * DeviceController overrides this and the KSN, encrypt and read start/stop hooks below to post
     * to its Handler; its onCrcReceived only dismisses a dialog, and onDetectStart and
     * onEncryptStart stay empty there.
     */
    public void onDeviceInfoReceived(CardReadResult result) {
    }

    public void onCardReadStop() {
    }

    public void onKsnReceived(String ksn) {
    }

    public void onCrcReceived(String crcKsn) {
    }



    public void onEncryptResult(String ksn) {
    }

    public void onCardReadStart() {
    }

    public void onDetectStart() {
    }
	
	

}
