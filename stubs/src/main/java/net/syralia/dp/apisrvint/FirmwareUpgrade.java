// Stand-in for the device platform server's upgrade rule row (not available here): devices of a
// type whose target runs the old version get the new one.
package net.syralia.dp.apisrvint;

public class FirmwareUpgrade
{
   private final int versionOld;
   private int versionNew;
   private final int target;
   private final String deviceType;
   private final String deviceArchitecture;
   private final String description;
   private String groupQualifier;

   public FirmwareUpgrade(int versionOld, int versionNew, int target, String deviceType,
                          String deviceArchitecture, String description, String groupQualifier)
   {
      this.versionOld = versionOld;
      this.versionNew = versionNew;
      this.target = target;
      this.deviceType = deviceType;
      this.deviceArchitecture = deviceArchitecture;
      this.description = description;
      this.groupQualifier = groupQualifier;
   }

   public int getVersionOld()
   {
      return versionOld;
   }

   public int getVersionNew()
   {
      return versionNew;
   }

   public void setVersionNew(int versionNew)
   {
      this.versionNew = versionNew;
   }

   public int getTarget()
   {
      return target;
   }

   public String getDeviceType()
   {
      return deviceType;
   }

   public String getGroupQualifier()
   {
      return groupQualifier;
   }

   public void setGroupQualifier(String groupQualifier)
   {
      this.groupQualifier = groupQualifier;
   }
}
