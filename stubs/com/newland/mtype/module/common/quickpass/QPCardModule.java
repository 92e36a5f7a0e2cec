// Stands in for the Newland ME3x card reader SDK (not available from any registry).
package com.newland.mtype.module.common.quickpass;

import java.util.concurrent.TimeUnit;

public interface QPCardModule {
  QPResult powerOn(QPCardType type, int balanceType);

  void loadKey(QPKeyMode mode, int index);

  void storeKey(QPKeyMode mode, int index, byte[] key);

  void authenticateByLoadedKey(QPKeyMode mode, byte[] uid, int block);

  void authenticateByExtendKey(QPKeyMode mode, byte[] uid, int block, byte[] key);

  byte[] call(byte[] apdu, long timeout, TimeUnit unit);

  void writeDataBlock(int block, byte[] data);

  byte[] readDataBlock(int block);

  void powerOff(int closeType);

  void incrementOperation(int block, byte[] data);

  void decrementOperation(int block, byte[] data);
}
