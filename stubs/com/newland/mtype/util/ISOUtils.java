// Stands in for the Newland ME3x card reader SDK (not available from any registry).
package com.newland.mtype.util;

import com.newland.mtype.tlv.TLVPackage;

public class ISOUtils {
  public static TLVPackage newTlvPackage() {
    return new TLVPackage();
  }
}
