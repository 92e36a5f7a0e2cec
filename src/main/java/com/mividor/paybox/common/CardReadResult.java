/*
 * A mutable bean for one card read. Each field has one setter but is often read through several
 * getters that return the same value: encTracks through getTrack2, getEncTracks and getTrackMsg,
 * randomNumber through getRandomNumber and getDivRandom, and plaintextTrack2 through three
 * getters. Setter names do not always match the field either: setDate fills expiryDate and
 * setCardNumber fills cardNo.
 */
package com.mividor.paybox.common;

/**
 * What one card read gives. Readers fill it through the setters; screens read each field under
 * the getter names they use.
 */
public class CardReadResult {
	private String formatId;
	private String sn;
	private String encTracks;
	/**
	 * Track lengths are kept as the strings received. The class does no arithmetic on them and
	 * never checks them against the track data.
	 */
	private String track1Len;
	private String track2Len;
	private String track3Len;
	private String randomNumber;
	private String cardNo;
	private String expiryDate;
	private String holderName;
	private String cardType;
	private String plaintextTrack2;
	private String plaintextTrack3;
	private String terminalType;
	private String mac;
	private String icSerialNumber;
	private String icData;
	private String cardPwd;

	public void setFormatId(String formatId) {
		this.formatId = formatId;
	}

	public void setHolderName(String holderName) {
		this.holderName = holderName;
	}

	/**
	 * setDeviceNumber fills sn, so getSn and getDeviceSn both return it.
	 */
	public void setDeviceNumber(String sn) {
		this.sn = sn;
	}

	public String getSn() {
		return sn;
	}

	public String getDeviceSn() {
		return sn;
	}

	public void setTracks(String encTracks) {
		this.encTracks = encTracks;
	}

	/**
	 * Returns encTracks, the value set by setTracks, not plaintextTrack2; getPlaintextTrack2 gives
	 * that one.
	 */
	public String getTrack2() {
		return encTracks;
	}

	public String getEncTracks() {
		return encTracks;
	}

	public String getTrackMsg() {
		return encTracks;
	}

	public void setRandomNumber(String randomNumber) {
		this.randomNumber = randomNumber;
	}

	public String getRandomNumber() {
		return randomNumber;
	}

	public String getDivRandom() {
		return randomNumber;
	}

	/**
	 * setDate stores expiryDate, which getExpiryDate reads back.
	 */
	public void setDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setTrack1Length(String track1Len) {
		this.track1Len = track1Len;
	}

	public String getTrack1Len() {
		return track1Len;
	}

	public String getTrack1Length() {
		return track1Len;
	}

	public void setTrack2Length(String track2Len) {
		this.track2Len = track2Len;
	}

	public String getTrack2Len() {
		return track2Len;
	}

	public String getTrack2Length() {
		return track2Len;
	}

	public void setTrack3Length(String track3Len) {
		this.track3Len = track3Len;
	}

	public String getTrack3Len() {
		return track3Len;
	}

	public String getTrack3Length() {
		return track3Len;
	}

	public void setPlaintextTrack2(String plaintextTrack2) {
		this.plaintextTrack2 = plaintextTrack2;
	}

	public String getPlaintextTrack2() {
		return plaintextTrack2;
	}

	public String getPlainTrack2() {
		return plaintextTrack2;
	}

	/**
	 * getTrackData returns plaintextTrack2, whereas getTrackMsg returns encTracks, so the two
	 * similar names give different values.
	 */
	public String getTrackData() {
		return plaintextTrack2;
	}

	public void setPlaintextTrack3(String plaintextTrack3) {
		this.plaintextTrack3 = plaintextTrack3;
	}

	public String getPlaintextTrack3() {
		return plaintextTrack3;
	}

	public String getPlainTrack3() {
		return plaintextTrack3;
	}

	public void setTerminalType(String terminalType) {
		this.terminalType = terminalType;
	}

	public String getTerminalType() {
		return terminalType;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getMac() {
		return mac;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getCardType() {
		return cardType;
	}

	public void setIcSerialNumber(String icSerialNumber) {
		this.icSerialNumber = icSerialNumber;
	}

	public String getIcSerialNumber() {
		return icSerialNumber;
	}

	public void setIcData(String icData) {
		this.icData = icData;
	}

	public String getIcData() {
		return icData;
	}

	/**
	 * Fills cardNo, which getCardNo reads back.
	 */
	public void setCardNumber(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardPwd(String cardPwd) {
		this.cardPwd = cardPwd;
	}

	public String getCardPwd() {
		return cardPwd;
	}
}
