// Stands in for the Newland ME3x card reader SDK (not available from any registry).
package com.newland.mtype.module.common.emv;

public class EmvTransInfo {
  private final String cardNo;
  private final String track2EqvData;
  private final String cardSequenceNumber;
  private final String cardExpirationDate;
  private final byte[] onlinePin;
  private final byte[] iccData;

  public EmvTransInfo(String cardNo, String track2EqvData, String cardSequenceNumber,
      String cardExpirationDate, byte[] onlinePin, byte[] iccData) {
    this.cardNo = cardNo;
    this.track2EqvData = track2EqvData;
    this.cardSequenceNumber = cardSequenceNumber;
    this.cardExpirationDate = cardExpirationDate;
    this.onlinePin = onlinePin;
    this.iccData = iccData;
  }

  public String getCardNo() {
    return cardNo;
  }

  public String getTrack_2_eqv_data() {
    return track2EqvData;
  }

  public String getCardSequenceNumber() {
    return cardSequenceNumber;
  }

  /** YYMM. */
  public String getCardExpirationDate() {
    return cardExpirationDate;
  }

  public byte[] getOnlinePin() {
    return onlinePin;
  }

  /** Field 55: the chip data as TLV. */
  public byte[] getIccData() {
    return iccData;
  }
}
