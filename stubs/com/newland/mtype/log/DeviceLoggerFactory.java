// Stands in for the Newland ME3x card reader SDK (not available from any registry).
package com.newland.mtype.log;

public class DeviceLoggerFactory {
  public static DeviceLogger getLogger(Class<?> cls) {
    return new DeviceLogger(cls.getSimpleName());
  }
}
