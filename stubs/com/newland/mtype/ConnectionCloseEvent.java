// Stands in for the Newland ME3x card reader SDK (not available from any registry).
package com.newland.mtype;

import com.newland.mtype.event.DeviceEvent;

public class ConnectionCloseEvent implements DeviceEvent {
}
