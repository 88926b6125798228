// Stand-in for the device platform server's display connector (not available here): the connector
// "connector_ddi" that reaches the device's display.
package net.syralia.dp.ddi;

import net.syralia.dp.api.Connector;

public class DDI implements Connector
{
   private final DeviceDI deviceDI;

   public DDI(DeviceDI deviceDI)
   {
      this.deviceDI = deviceDI;
   }

   public DeviceDI getDeviceDI()
   {
      return deviceDI;
   }

   public void cleanup()
   {
   }
}
