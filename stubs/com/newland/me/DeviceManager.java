// Stands in for the Newland ME3x card reader SDK (not available from any registry).
package com.newland.me;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceOutofLineException;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;

/**
 * Connects to the box at the Bluetooth address in the init params. connect() needs Bluetooth on
 * and a valid address; it then opens the stand-in box (StandInBox) for that address.
 */
public class DeviceManager {
  public enum DeviceConnState {
    CONNECTED
  }

  private DeviceConnParams params;
  private DeviceEventListener<ConnectionCloseEvent> closeListener;
  private volatile StandInBox device;

  public synchronized void init(Context context, String driver, DeviceConnParams params,
      DeviceEventListener<ConnectionCloseEvent> closeListener) {
    this.params = params;
    this.closeListener = closeListener;
  }

  public synchronized void connect() throws Exception {
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    if (params == null || adapter == null || !adapter.isEnabled()
        || !BluetoothAdapter.checkBluetoothAddress(params.getAddress())) {
      throw new DeviceOutofLineException("无法连接设备!");
    }
    if (device != null && !device.getAddress().equals(params.getAddress())) {
      disconnect();
    }
    if (device == null) {
      device = new StandInBox(params.getAddress());
    }
  }

  /** Closes the connection and tells the close listener given to init. */
  public synchronized void disconnect() {
    if (device == null) {
      return;
    }
    device.cancelCardRead();
    device = null;
    if (closeListener != null) {
      closeListener.onEvent(new ConnectionCloseEvent(), null);
    }
  }

  public synchronized void destroy() {
    disconnect();
    params = null;
    closeListener = null;
  }

  public Device getDevice() {
    return device;
  }

  /** CONNECTED, or null while no box is connected. */
  public DeviceConnState getDeviceConnState() {
    return device != null ? DeviceConnState.CONNECTED : null;
  }

  public int getDriverMajorVersion() {
    return 1;
  }

  public int getDriverMinorVersion() {
    return 0;
  }
}
