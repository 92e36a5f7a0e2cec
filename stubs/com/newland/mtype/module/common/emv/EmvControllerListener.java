// Stands in for the Newland ME3x card reader SDK (not available from any registry).
package com.newland.mtype.module.common.emv;

public interface EmvControllerListener {
  /** The card asks to go online: info holds the card data and the online PIN block. */
  void onRequestOnline(EmvTransController controller, EmvTransInfo info);

  void onError(EmvTransController controller, Exception e);
}
