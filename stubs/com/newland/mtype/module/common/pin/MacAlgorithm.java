// Stands in for the Newland ME3x card reader SDK (not available from any registry).
package com.newland.mtype.module.common.pin;

/** MAC_X99: 3DES CBC over the zero-padded data, last block. */
public enum MacAlgorithm {
  MAC_X99
}
