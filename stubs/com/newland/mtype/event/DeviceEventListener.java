// Stands in for the Newland ME3x card reader SDK (not available from any registry).
package com.newland.mtype.event;

import android.os.Handler;

public interface DeviceEventListener<T extends DeviceEvent> {
  void onEvent(T event, Handler handler);

  Handler getUIHandler();
}
