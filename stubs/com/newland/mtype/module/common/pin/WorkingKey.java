// Stands in for the Newland ME3x card reader SDK (not available from any registry).
package com.newland.mtype.module.common.pin;

/** A key slot on the device. */
public class WorkingKey {
  private final int index;

  public WorkingKey(int index) {
    this.index = index;
  }

  public int getIndex() {
    return index;
  }
}
