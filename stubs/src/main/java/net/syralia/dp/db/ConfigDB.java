// Stand-in for the device platform server's configuration database (not available here): the tables
// firmware and firmwareUpgrade, kept in memory and shared by every ConfigDB of the process.
package net.syralia.dp.db;

import java.util.HashMap;
import java.util.Map;

import net.syralia.dp.apisrvint.Firmware;
import net.syralia.dp.apisrvint.FirmwareUpgrade;

public class ConfigDB
{
   private static final Table FIRMWARE = new Table("deviceType", "deviceArchitecture", "target", "version")
   {
      protected Map<String, Object> columns(Object row)
      {
         Firmware firmware = (Firmware)row;
         Map<String, Object> columns = new HashMap<String, Object>();
         columns.put("deviceType", firmware.getDeviceType());
         columns.put("deviceArchitecture", firmware.getDeviceArchitecture());
         columns.put("target", firmware.getTarget());
         columns.put("version", firmware.getVersion());
         return columns;
      }
   };

   private static final Table FIRMWARE_UPGRADE = new Table("deviceType", "target", "versionOld")
   {
      protected Map<String, Object> columns(Object row)
      {
         FirmwareUpgrade upgrade = (FirmwareUpgrade)row;
         Map<String, Object> columns = new HashMap<String, Object>();
         columns.put("deviceType", upgrade.getDeviceType());
         columns.put("target", upgrade.getTarget());
         columns.put("versionOld", upgrade.getVersionOld());
         columns.put("versionNew", upgrade.getVersionNew());
         return columns;
      }

      /** A rule's old version must be stored as firmware of the same device type and target. */
      protected boolean accepts(Object row)
      {
         FirmwareUpgrade upgrade = (FirmwareUpgrade)row;
         FirmwareSQLObj old = new FirmwareSQLObj();
         old.setDeviceType(upgrade.getDeviceType());
         old.setTarget(upgrade.getTarget());
         old.setVersion(upgrade.getVersionOld());
         return FIRMWARE.get(old) != null;
      }
   };

   public final Table firmware = FIRMWARE;
   public final Table firmwareUpgrade = FIRMWARE_UPGRADE;

   public void keepConnection(boolean keep)
   {
   }

   public void close()
   {
   }
}
