// Stands in for the Newland ME3x card reader SDK (not available from any registry).
package com.newland.me;

public class ConnUtils {
  private static final DeviceManager MANAGER = new DeviceManager();

  public static DeviceManager getDeviceManager() {
    return MANAGER;
  }
}
