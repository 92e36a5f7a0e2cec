// Stands in for the Newland ME3x card reader SDK (not available from any registry).
package com.newland.mtype;

public class DeviceOutofLineException extends RuntimeException {
  public DeviceOutofLineException(String message) {
    super(message);
  }
}
