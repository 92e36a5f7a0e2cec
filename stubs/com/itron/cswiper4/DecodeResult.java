// Stands in for the itron cswiper4 audio-jack card reader SDK (not available from any registry).
package com.itron.cswiper4;

/**
 * Why a swipe could not be decoded.
 */
public enum DecodeResult {
  DECODE_SWIPE_FAIL
}
