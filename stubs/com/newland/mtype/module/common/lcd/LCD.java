// Stands in for the Newland ME3x card reader SDK (not available from any registry).
package com.newland.mtype.module.common.lcd;

public interface LCD {
  void draw(String text);

  void drawWithinTime(String text, int seconds);

  void clearScreen();
}
