// Stands in for the Newland ME3x card reader SDK (not available from any registry).
package com.newland.mtype.module.common.pin;

import com.newland.mtype.event.AbstractProcessDeviceEvent;

public class PinInputEvent extends AbstractProcessDeviceEvent {
  private final byte[] encrypPin;

  public PinInputEvent(boolean success, boolean userCanceled, Exception exception, byte[] encrypPin) {
    super(success, userCanceled, exception);
    this.encrypPin = encrypPin;
  }

  /** The PIN block (ISO 9564 format 0) encrypted under the PIN key. */
  public byte[] getEncrypPin() {
    return encrypPin;
  }
}
