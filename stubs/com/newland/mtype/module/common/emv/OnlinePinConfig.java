// Stands in for the Newland ME3x card reader SDK (not available from any registry).
package com.newland.mtype.module.common.emv;

import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;

public class OnlinePinConfig {
  private WorkingKey workingKey;
  private PinManageType pinManageType;
  private byte[] pinPadding;
  private String displayContent;
  private int timeout;
  private int inputMaxLen;
  private boolean enterEnabled;

  public void setWorkingKey(WorkingKey workingKey) {
    this.workingKey = workingKey;
  }

  public WorkingKey getWorkingKey() {
    return workingKey;
  }

  public void setPinManageType(PinManageType pinManageType) {
    this.pinManageType = pinManageType;
  }

  public void setPinPadding(byte[] pinPadding) {
    this.pinPadding = pinPadding;
  }

  public void setDisplayContent(String displayContent) {
    this.displayContent = displayContent;
  }

  public String getDisplayContent() {
    return displayContent;
  }

  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  public void setInputMaxLen(int inputMaxLen) {
    this.inputMaxLen = inputMaxLen;
  }

  public int getInputMaxLen() {
    return inputMaxLen;
  }

  public void setEnterEnabled(boolean enterEnabled) {
    this.enterEnabled = enterEnabled;
  }
}
