// Stands in for the Newland ME3x card reader SDK (not available from any registry).
package com.newland.mtype;

public class DeviceInfo {
  private final String ksn;

  public DeviceInfo(String ksn) {
    this.ksn = ksn;
  }

  public String getKSN() {
    return ksn;
  }
}
