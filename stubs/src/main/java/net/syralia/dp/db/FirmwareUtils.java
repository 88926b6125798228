// Stand-in for the device platform server's firmware queries (not available here): targets, versions
// and device counts taken from the firmware records of the devices of a type.
package net.syralia.dp.db;

import java.util.Set;
import java.util.TreeSet;

import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.apisrvint.DeviceFirmware;

public class FirmwareUtils
{
   public static Set getFirmwareTargets(String deviceType)
   {
      Set<Integer> targets = new TreeSet<Integer>();
      for (DeviceFirmware record : records(deviceType))
      {
         targets.add(record.getTarget());
      }
      return targets;
   }

   public static Set getFirmwareVersions(String deviceType, int target)
   {
      Set<Integer> versions = new TreeSet<Integer>();
      for (DeviceFirmware record : records(deviceType))
      {
         if (record.getTarget() == target)
         {
            versions.add(record.getVersion());
         }
      }
      return versions;
   }

   public static int getDevicesCount(String deviceType, int target, int version)
   {
      int count = 0;
      for (DeviceFirmware record : records(deviceType))
      {
         if (record.getTarget() == target && record.getVersion() == version)
         {
            count++;
         }
      }
      return count;
   }

   private static Iterable<DeviceFirmware> records(String deviceType)
   {
      return ServerInfo.getInstance().getDeviceManager().getDeviceFirmwareOfType(deviceType);
   }
}
