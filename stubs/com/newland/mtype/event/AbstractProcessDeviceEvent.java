// Stands in for the Newland ME3x card reader SDK (not available from any registry).
package com.newland.mtype.event;

/**
 * Outcome of a device process: success, cancelled by the user on the device, or failed with an
 * exception.
 */
public abstract class AbstractProcessDeviceEvent implements DeviceEvent {
  private final boolean success;
  private final boolean userCanceled;
  private final Exception exception;

  protected AbstractProcessDeviceEvent(boolean success, boolean userCanceled, Exception exception) {
    this.success = success;
    this.userCanceled = userCanceled;
    this.exception = exception;
  }

  public boolean isSuccess() {
    return success;
  }

  public boolean isUserCanceled() {
    return userCanceled;
  }

  public Exception getException() {
    return exception;
  }
}
