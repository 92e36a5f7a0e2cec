/*
 * A single shared instance, made on the first getInstance call, exposes six track values through
 * getters alone.
 */
package com.mividor.paybox.common;

/**
 * The credit card track data sent with trans/creditLoan.do. Nothing in the app fills it, so every
 * field stays null.
 */
public class CardTrackHolder {

	/**
	 * Null until getInstance first runs.
	 */
	private static CardTrackHolder instance;

	private String divNo;
	private String divRandom;
	private String trackMsg;
	private String track1Length;
	private String track2Length;
	private String track3Length;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static CardTrackHolder getInstance() {
		if (instance == null) {
			instance = new CardTrackHolder();
		}
		return instance;
	}

	public String getDivNo() {
		return divNo;
	}

	public String getDivRandom() {
		return divRandom;
	}

	public String getTrackMsg() {
		return trackMsg;
	}

	public String getTrack1Length() {
		return track1Length;
	}

	public String getTrack2Length() {
		return track2Length;
	}

	public String getTrack3Length() {
		return track3Length;
	}
}
