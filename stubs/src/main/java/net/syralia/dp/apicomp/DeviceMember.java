// Stand-in for the device platform server's API (not available here): names one device.
package net.syralia.dp.apicomp;

public class DeviceMember
{
   private final String deviceId;

   public DeviceMember(String deviceId)
   {
      this.deviceId = deviceId;
   }

   public String getDeviceId()
   {
      return deviceId;
   }
}
