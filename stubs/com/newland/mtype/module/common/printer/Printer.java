// Stands in for the Newland ME3x card reader SDK (not available from any registry).
package com.newland.mtype.module.common.printer;

import android.graphics.Bitmap;

import java.util.concurrent.TimeUnit;

public interface Printer {
  void init();

  void print(String text, long timeout, TimeUnit unit);

  void print(int align, Bitmap bitmap, long timeout, TimeUnit unit);

  PrinterStatus getStatus();
}
