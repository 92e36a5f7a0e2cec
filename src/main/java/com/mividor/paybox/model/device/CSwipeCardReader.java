package com.mividor.paybox.model.device;

import android.content.Context;

import com.itron.cswiper4.CSwiper;

/**
 * The audio-jack reader. Its SDK reports straight to DeviceController, whose onDevicePlugged makes
 * this the active reader.
 */
public class CSwipeCardReader extends CardReader2 {
	private final DeviceController controller;
	private CSwiper cswiper;

	public CSwipeCardReader(Context context, DeviceController controller) {
		this.controller = controller;
		cswiper = CSwiper.GetInstance(context, controller);
	}

	/** Stops a running swipe so only the box reads (DeviceGateway: chip card inserted). */
	public void restartCardReader() {
		cancel();
	}

	@Override
	public void prefetchKsn() {
		String value = cswiper.getKSN();
		ksn = value == null ? "" : value;
		controller.onKsnReceived(value == null ? "error" : value);
	}

	@Override
	public void startSwipe() {
		setState(ReaderState.STATE_READING);
		cswiper.startCSwiper();
	}

	@Override
	public void cancel() {
		setState(ReaderState.STATE_IDLE);
		cswiper.stopCSwiper();
	}

	@Override
	public void stop() {
		cancel();
	}

	@Override
	public void pause() {
		cancel();
	}

	@Override
	public void release(Context context) {
		cswiper.deleteCSwiper();
	}
}
