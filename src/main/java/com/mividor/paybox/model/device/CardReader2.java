package com.mividor.paybox.model.device;

import android.content.Context;

import com.newland.me.DeviceManager;

/**
 * The active card reader (DeviceController.getCardReader()): the audio-jack CSwipeCardReader or
 * the Bluetooth MPOSReader. Results go to the DeviceController given to the subclass.
 */
public abstract class CardReader2 {
	protected String ksn = "";
	protected ReaderState state = ReaderState.STATE_IDLE;

	public enum ReaderState {
		STATE_IDLE, STATE_READING
	}

	/** Gets the reader's KSN as answered by onKsn. */
	public interface KsnCallback {
		void onKsn(String ksn);
	}

	public void init(Context context, KsnCallback callback) {
		prefetchKsn();
		if (callback != null) {
			callback.onKsn(getKsn());
		}
	}

	/** Reads the KSN from the reader and reports it to DeviceController.onKsnReceived. */
	public abstract void prefetchKsn();

	public abstract void startSwipe();

	public abstract void cancel();

	public abstract void stop();

	public abstract void pause();

	public abstract void release(Context context);

	/** Null while not connected; the audio reader has no connection state. */
	public DeviceManager.DeviceConnState getConnState() {
		return null;
	}

	public void reset() {
		cancel();
		setState(ReaderState.STATE_IDLE);
	}

	public String getKsn() {
		return ksn;
	}

	public String getSn() {
		return ksn;
	}

	public void clearKsn() {
		ksn = "";
	}

	public void setState(ReaderState state) {
		this.state = state;
	}
}
