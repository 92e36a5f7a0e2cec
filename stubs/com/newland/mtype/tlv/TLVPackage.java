// Stands in for the Newland ME3x card reader SDK (not available from any registry).
package com.newland.mtype.tlv;

import java.util.LinkedHashMap;
import java.util.Map;

/** Tag to value entries. */
public class TLVPackage {
  private final Map<Integer, byte[]> values = new LinkedHashMap<Integer, byte[]>();

  public void append(int tag, byte[] value) {
    values.put(tag, value);
  }

  public byte[] getValue(int tag) {
    return values.get(tag);
  }

  public Map<Integer, byte[]> getValues() {
    return values;
  }
}
