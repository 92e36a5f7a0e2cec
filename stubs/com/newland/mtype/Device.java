// Stands in for the Newland ME3x card reader SDK (not available from any registry).
package com.newland.mtype;

import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.tlv.TLVPackage;

import java.io.InputStream;

public interface Device {
  /** The module of that type, or null when the device has none. */
  Object getStandardModule(ModuleType type);

  TLVPackage getDeviceParams(int tag);

  void setDeviceParams(TLVPackage params);

  void updateApp(InputStream in) throws Exception;

  void setBundle(DeviceConnParams params);

  Object getBundle();

  DeviceInfo getDeviceInfo();

  void reset();
}
