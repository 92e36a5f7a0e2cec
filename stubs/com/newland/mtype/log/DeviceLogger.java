// Stands in for the Newland ME3x card reader SDK (not available from any registry).
package com.newland.mtype.log;

import android.util.Log;

public class DeviceLogger {
  private final String tag;

  DeviceLogger(String tag) {
    this.tag = tag;
  }

  public void info(String msg) {
    Log.i(tag, msg);
  }

  public void warn(String msg) {
    Log.w(tag, msg);
  }
}
