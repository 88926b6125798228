// Stand-in for the device platform server's database (not available here): a query on the firmware table.
package net.syralia.dp.db;

public class FirmwareSQLObj extends SQLObj
{
   public void setVersion(int version)
   {
      set("version", version);
   }

   public void setTarget(int target)
   {
      set("target", target);
   }

   public void setDeviceType(String deviceType)
   {
      set("deviceType", deviceType);
   }

   public void setDeviceArchitecture(String deviceArchitecture)
   {
      set("deviceArchitecture", deviceArchitecture);
   }
}
