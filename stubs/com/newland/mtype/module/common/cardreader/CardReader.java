// Stands in for the Newland ME3x card reader SDK (not available from any registry).
package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;

import java.util.concurrent.TimeUnit;

public interface CardReader {
  /** Waits for a card; returns the reader that took it, or null when cancelled. */
  ModuleType[] openCardReader(String msg, ModuleType[] types, long timeout, TimeUnit unit);

  void openCardReader(String msg, ModuleType[] types, long timeout, TimeUnit unit,
      DeviceEventListener<OpenCardReaderEvent> listener);

  void closeCardReader();

  void cancelCardRead();
}
