// Stands in for the Newland ME3x card reader SDK (not available from any registry).
package com.newland.mtype.module.common.emv;

import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;

/** The online PIN settings; the stand-in box reads only the working key. */
public class OnlinePinConfig {
  private WorkingKey workingKey;

  public void setWorkingKey(WorkingKey workingKey) {
    this.workingKey = workingKey;
  }

  public WorkingKey getWorkingKey() {
    return workingKey;
  }

  public void setPinManageType(PinManageType pinManageType) {
  }

  public void setPinPadding(byte[] pinPadding) {
  }

  public void setDisplayContent(String displayContent) {
  }

  public void setTimeout(int timeout) {
  }

  public void setInputMaxLen(int inputMaxLen) {
  }

  public void setEnterEnabled(boolean enterEnabled) {
  }
}
