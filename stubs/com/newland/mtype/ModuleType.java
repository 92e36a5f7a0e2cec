// Stands in for the Newland ME3x card reader SDK (not available from any registry).
package com.newland.mtype;

public enum ModuleType {
  COMMON_PININPUT, COMMON_NCCARD, COMMON_CARDREADER, COMMON_SWIPER, COMMON_ICCARD, COMMON_LCD, COMMON_PRINTER, COMMON_EMV
}
