// Stands in for the Newland ME3x card reader SDK (not available from any registry).
package com.newland.mtype.module.common.emv;

public interface EmvModule {
  EmvTransController getEmvTransController(EmvControllerListener listener);

  void setOnlinePinConfig(OnlinePinConfig config);
}
