// Stand-in for the device platform server's device manager (not available here): devices, their
// types and their firmware records, kept in memory.
package net.syralia.dp.api.srvint;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.syralia.dp.apicomp.DeviceMember;
import net.syralia.dp.apisrvint.DeviceFirmware;

public class DeviceManager
{
   private final Set<String> deviceTypes = new HashSet<String>();
   private final Map<String, String[]> devices = new HashMap<String, String[]>();
   private final Map<String, Map<Integer, DeviceFirmware>> firmware =
      new HashMap<String, Map<Integer, DeviceFirmware>>();

   public synchronized boolean isDeviceTypeDefined(String deviceType)
   {
      return deviceTypes.contains(deviceType);
   }

   public synchronized void addDeviceType(String deviceType)
   {
      deviceTypes.add(deviceType);
   }

   /** Called by the host when a device first connects. */
   public synchronized void addDevice(DeviceMember device, String deviceType, String architecture)
   {
      addDeviceType(deviceType);
      devices.put(device.getDeviceId(), new String[] {deviceType, architecture});
   }

   public synchronized String getType(DeviceMember device)
   {
      return info(device)[0];
   }

   public synchronized String getArchitecture(DeviceMember device)
   {
      return info(device)[1];
   }

   private String[] info(DeviceMember device)
   {
      String[] info = devices.get(device.getDeviceId());
      if (info == null)
      {
         throw new IllegalArgumentException("Unknown device " + device.getDeviceId());
      }
      return info;
   }

   public synchronized int getNumberOfDevicesUsingType(String deviceType)
   {
      int count = 0;
      for (String[] info : devices.values())
      {
         if (info[0].equals(deviceType))
         {
            count++;
         }
      }
      return count;
   }

   public synchronized DeviceFirmware getDeviceFirmware(DeviceMember device, int target)
   {
      Map<Integer, DeviceFirmware> records = firmware.get(device.getDeviceId());
      return records == null ? null : records.get(target);
   }

   /** Records the version a device's target runs, with the time of the change. */
   public synchronized void setDeviceFirmware(DeviceMember device, int target, int version)
   {
      Map<Integer, DeviceFirmware> records = firmware.get(device.getDeviceId());
      if (records == null)
      {
         records = new TreeMap<Integer, DeviceFirmware>();
         firmware.put(device.getDeviceId(), records);
      }
      records.put(target, new DeviceFirmware(target, version, new Date()));
   }

   /** The firmware records of every device of the type; read by FirmwareUtils. */
   public synchronized List<DeviceFirmware> getDeviceFirmwareOfType(String deviceType)
   {
      List<DeviceFirmware> list = new ArrayList<DeviceFirmware>();
      for (Map.Entry<String, Map<Integer, DeviceFirmware>> entry : firmware.entrySet())
      {
         String[] info = devices.get(entry.getKey());
         if (info != null && info[0].equals(deviceType))
         {
            list.addAll(entry.getValue().values());
         }
      }
      return list;
   }
}
