// Stands in for the Newland ME3x card reader SDK (not available from any registry).
package com.newland.mtype.module.common.pin;

public enum PinManageType {
  MKSK
}
