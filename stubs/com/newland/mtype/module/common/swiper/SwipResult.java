// Stands in for the Newland ME3x card reader SDK (not available from any registry).
package com.newland.mtype.module.common.swiper;

public class SwipResult {
  private final SwipResultType rsltType;
  private final String account;
  private final String secondTrackData;
  private final String thirdTrackData;
  private final String validDate;

  public SwipResult(SwipResultType rsltType, String account, String secondTrackData,
      String thirdTrackData, String validDate) {
    this.rsltType = rsltType;
    this.account = account;
    this.secondTrackData = secondTrackData;
    this.thirdTrackData = thirdTrackData;
    this.validDate = validDate;
  }

  public SwipResultType getRsltType() {
    return rsltType;
  }

  public String getAccount() {
    return account;
  }

  public String getSecondTrackData() {
    return secondTrackData;
  }

  public String getThirdTrackData() {
    return thirdTrackData;
  }

  /** Expiry, YYMM. */
  public String getValidDate() {
    return validDate;
  }
}
