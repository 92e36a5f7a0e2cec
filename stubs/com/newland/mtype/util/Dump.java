// Stands in for the Newland ME3x card reader SDK (not available from any registry).
package com.newland.mtype.util;

public class Dump {
  /** Upper-case hex, two digits a byte; null gives "null". */
  public static String getHexDump(byte[] data) {
    if (data == null) {
      return "null";
    }
    StringBuilder sb = new StringBuilder();
    for (byte b : data) {
      sb.append(String.format("%02X", b));
    }
    return sb.toString();
  }
}
