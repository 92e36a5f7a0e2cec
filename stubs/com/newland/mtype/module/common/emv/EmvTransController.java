// Stands in for the Newland ME3x card reader SDK (not available from any registry).
package com.newland.mtype.module.common.emv;

import java.math.BigDecimal;

public interface EmvTransController {
  /** Runs the chip transaction; the outcome goes to the controller's listener. */
  void startEmv(BigDecimal amount, BigDecimal cashback, boolean forceOnline);
}
