// Stands in for the Newland ME3x card reader SDK (not available from any registry).
package com.newland.mtype;

public class DeviceRTException extends RuntimeException {
  private final int code;

  public DeviceRTException(int code, String message) {
    this(code, message, null);
  }

  public DeviceRTException(int code, String message, Throwable cause) {
    super(message, cause);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
