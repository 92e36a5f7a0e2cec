// Stands in for the Newland ME3x card reader SDK (not available from any registry).
package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.ModuleType;
import com.newland.mtype.event.AbstractProcessDeviceEvent;

public class OpenCardReaderEvent extends AbstractProcessDeviceEvent {
  private final ModuleType[] opened;

  public OpenCardReaderEvent(boolean success, boolean userCanceled, Exception exception,
      ModuleType[] opened) {
    super(success, userCanceled, exception);
    this.opened = opened;
  }

  public ModuleType[] getOpenedCardReaders() {
    return opened;
  }
}
