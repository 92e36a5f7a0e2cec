// Stands in for the Newland ME3x card reader SDK (not available from any registry).
package com.newland.mtype.module.common.iccard;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public interface ICCardModule {
  byte[] powerOn(ICCardSlot slot, ICCardType type);

  void powerOff(ICCardSlot slot, ICCardType type);

  byte[] call(ICCardSlot slot, ICCardType type, byte[] command, long timeout, TimeUnit unit);

  Map<ICCardSlot, ICCardSlotState> checkSlotsState();
}
