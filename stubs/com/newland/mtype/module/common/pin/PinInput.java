// Stands in for the Newland ME3x card reader SDK (not available from any registry).
package com.newland.mtype.module.common.pin;

import com.newland.mtype.event.DeviceEventListener;

import java.util.concurrent.TimeUnit;

public interface PinInput {
  void startStandardPinInput(WorkingKey key, PinManageType type, AccountInputType inputType,
      String account, int tries, byte[] padding, boolean shuffle, String tips, int timeout,
      TimeUnit unit, DeviceEventListener<PinInputEvent> listener);

  PinInputEvent startStandardPinInput(WorkingKey key, PinManageType type,
      AccountInputType inputType, String account, int tries, byte[] padding, boolean shuffle,
      String tips, int timeout, TimeUnit unit);

  void cancelPinInput();

  /** Stores the main key; returns its check value. */
  byte[] loadMainKey(KekUsingType kek, int index, byte[] key);

  /** Decrypts the key under main key mainIndex, stores it at index; returns its check value. */
  byte[] loadWorkingKey(WorkingKeyType type, int mainIndex, int index, byte[] encKey);

  byte[] calcMac(MacAlgorithm algorithm, WorkingKey key, byte[] data);

  byte[] encrypt(WorkingKey key, EncryptType type, byte[] data, byte[] iv);

  byte[] decrypt(WorkingKey key, EncryptType type, byte[] data, byte[] iv);
}
