// Stand-in for the device platform server's device firmware record (not available here): the
// version one target of a device runs, and when that was recorded.
package net.syralia.dp.apisrvint;

import java.util.Date;

public class DeviceFirmware
{
   private final int target;
   private final int version;
   private final Date targetLastUpdated;

   public DeviceFirmware(int target, int version, Date targetLastUpdated)
   {
      this.target = target;
      this.version = version;
      this.targetLastUpdated = targetLastUpdated;
   }

   public int getTarget()
   {
      return target;
   }

   public int getVersion()
   {
      return version;
   }

   public Date getTargetLastUpdated()
   {
      return targetLastUpdated;
   }
}
