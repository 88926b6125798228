// Stand-in for the device platform server's database (not available here): a query on the upgrade
// rule table.
package net.syralia.dp.db;

public class FirmwareUpgradeSQLObj extends SQLObj
{
   public void setVersionOld(int versionOld)
   {
      set("versionOld", versionOld);
   }

   public void setTarget(int target)
   {
      set("target", target);
   }

   public void setDeviceType(String deviceType)
   {
      set("deviceType", deviceType);
   }
}
