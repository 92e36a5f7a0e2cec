// Stands in for the Newland ME3x card reader SDK (not available from any registry).
package com.newland.mtype.conn;

/** Where the box is: its Bluetooth address. */
public class DeviceConnParams {
  private final String address;

  public DeviceConnParams(String address) {
    this.address = address;
  }

  public String getAddress() {
    return address;
  }
}
