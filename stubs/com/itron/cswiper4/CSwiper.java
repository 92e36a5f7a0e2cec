// Stands in for the itron cswiper4 audio-jack card reader SDK (not available from any registry).
package com.itron.cswiper4;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.security.SecureRandom;

/**
 * The audio-jack reader. It counts as present while a headset with a microphone is plugged
 * (ACTION_HEADSET_PLUG). Its KSN is the system property "stub.reader.ksn"; the card it reads is
 * the system property "stub.reader.card": "track2" or "track2|track3", track 2 being
 * "PAN=YYMM...". A swipe waits up to 30 s for that property; events run on the main looper.
 */
public class CSwiper {
  static final long SWIPE_TIMEOUT_MS = 30000;
  static final long POLL_MS = 500;

  private final Context context;
  private final CSwiperStateChangedListener listener;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private boolean present;
  private volatile Runnable swipe;

  private final BroadcastReceiver plugReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context c, Intent intent) {
      boolean now = intent.getIntExtra("state", 0) == 1 && intent.getIntExtra("microphone", 0) == 1;
      if (now == present) {
        return;
      }
      present = now;
      if (now) {
        listener.onDevicePlugged();
      } else {
        stopCSwiper();
        listener.onDeviceUnplugged();
      }
    }
  };

  private CSwiper(Context context, CSwiperStateChangedListener listener) {
    this.context = context.getApplicationContext();
    this.listener = listener;
    this.context.registerReceiver(plugReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
  }

  public static CSwiper GetInstance(Context context, CSwiperStateChangedListener listener) {
    return new CSwiper(context, listener);
  }

  /** The reader's KSN, or null when no reader is plugged. */
  public String getKSN() {
    return present ? System.getProperty("stub.reader.ksn") : null;
  }

  public void startCSwiper() {
    if (swipe != null) {
      handler.removeCallbacks(swipe);
    }
    if (!present) {
      handler.post(new Runnable() {
        public void run() {
          listener.onNoDeviceDetected();
        }
      });
      return;
    }
    final long deadline = SystemClock.uptimeMillis() + SWIPE_TIMEOUT_MS;
    handler.post(new Runnable() {
      public void run() {
        listener.onWaitingForCardSwipe();
      }
    });
    swipe = new Runnable() {
      public void run() {
        String card = System.getProperty("stub.reader.card");
        if (card != null) {
          swipe = null;
          read(card);
        } else if (SystemClock.uptimeMillis() >= deadline) {
          swipe = null;
          listener.onTimeout();
        } else {
          handler.postDelayed(this, POLL_MS);
        }
      }
    };
    handler.postDelayed(swipe, POLL_MS);
  }

  /** Ends a swipe in progress, which reports onInterrupted. */
  public void stopCSwiper() {
    if (swipe != null) {
      handler.removeCallbacks(swipe);
      swipe = null;
      listener.onInterrupted();
    }
  }

  public void deleteCSwiper() {
    stopCSwiper();
    context.unregisterReceiver(plugReceiver);
  }

  private void read(String card) {
    listener.onCardSwipeDetected();
    listener.onDecodingStart();
    String[] tracks = card.split("\\|", -1);
    String track2 = tracks[0];
    String track3 = tracks.length > 1 ? tracks[1] : "";
    int sep = track2.indexOf('=');
    if (sep < 12 || sep > 19 || track2.length() < sep + 5 || !track2.matches("\\d+=\\d+")) {
      listener.onDecodeError(DecodeResult.DECODE_SWIPE_FAIL);
      return;
    }
    byte[] random = new byte[8];
    new SecureRandom().nextBytes(random);
    String expiry = track2.substring(sep + 1, sep + 5);
    listener.onDecodeCompleted(track3.isEmpty() ? "2" : "23", getKSN(), hex((track2 + track3).getBytes()),
        0, track2.length(), track3.length(), hex(random), track2.substring(0, sep), expiry, "", expiry);
  }

  private static String hex(byte[] data) {
    StringBuilder sb = new StringBuilder();
    for (byte b : data) {
      sb.append(String.format("%02X", b));
    }
    return sb.toString();
  }
}
