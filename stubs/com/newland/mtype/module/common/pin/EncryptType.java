// Stands in for the Newland ME3x card reader SDK (not available from any registry).
package com.newland.mtype.module.common.pin;

/** ECB: 3DES ECB over the zero-padded data. */
public enum EncryptType {
  ECB
}
