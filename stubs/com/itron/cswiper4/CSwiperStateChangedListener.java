// Stands in for the itron cswiper4 audio-jack card reader SDK (not available from any registry).
package com.itron.cswiper4;

/**
 * Reader events, in the order the stand-in CSwiper fires them. onDecodeCompleted carries: format
 * id, reader KSN, encoded tracks, track 1/2/3 lengths, random number, card number, expiry (YYMM),
 * holder name, expiry again.
 */
public interface CSwiperStateChangedListener {
  void onDevicePlugged();

  void onDeviceUnplugged();

  void onWaitingForCardSwipe();

  void onCardSwipeDetected();

  void onDecodingStart();

  void onDecodeCompleted(String formatId, String ksn, String encTracks, int track1Length,
      int track2Length, int track3Length, String randomNumber, String cardNumber, String date,
      String holderName, String expiryDate);

  void onDecodeError(DecodeResult result);

  void onTimeout();

  void onInterrupted();

  void onNoDeviceDetected();
}
