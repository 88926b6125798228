// Stand-in for the device platform server's protocol API (not available here): what the host calls
// on a facility.
package net.syralia.edp.server;

import net.syralia.protocol.common.DeviceIdentifier;

public interface Facility
{
   void setDeviceID(DeviceIdentifier deviceID);
}
