package net.syralia.fw.application;

import java.io.InputStream;
import java.util.Date;
import java.util.Iterator;

import net.syralia.dp.api.srvint.DeviceManager;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.apisrvint.Firmware;
import net.syralia.dp.apisrvint.FirmwareUpgrade;
import net.syralia.dp.db.ConfigDB;
import net.syralia.dp.db.FirmwareUpgradeSQLObj;
import net.syralia.util.log.Log;

/**
 * Encapsulates database access for writing newly loaded device-specific
 * firmware images and firmware upgrade rules.
 * @see FirmwareFromDatabase
 */
public class FirmwareToDatabase
{

   private ConfigDB theDb;

   public FirmwareToDatabase()
   {
      // Every write, update and delete in this class goes through this one instance.
      theDb = new ConfigDB();
   }

   /**
    * Encapsulates all of the write operations performed by the server when
    * a new image is added to the firmware library. Pass the FirmwareTarget,
    * which describes the image targets device type and thereby the location
    * to which the image is to be stored.
    *
    * @param target describes the image
    * @param uncompressedSize  image size after decompression
    * @param inputStream  the image input stream
    */
   public void addImage(FirmwareTarget target, int uncompressedSize,
                        InputStream inputStream)
   {
      DeviceManager deviceManager = ServerInfo.getInstance().getDeviceManager();

      // The device type is registered first so the firmware row below has a known type to refer
      // to.
      if (!deviceManager.isDeviceTypeDefined(target.getDeviceType()))
      {
         deviceManager.addDeviceType(target.getDeviceType());
      }

      Firmware firmware =
            new Firmware(target.getVersion(), target.getTarget(),
                         target.getDeviceType(),
                         target.getDeviceArchitecture(),
                         target.getDescription(), new Date(),
                         uncompressedSize, inputStream);

      if (theDb.firmware.add(firmware, true))
      {

         String message = "Firmware added:" +
                          "\n- version:     " + target.getVersion() +
                          "\n- target:      " + target.getTarget() +
                          "\n- device type: " + target.getDeviceType();

         Log.log(this, message, 2, 160);

         // -1 means the image starts no chain, so only the firmware row is written.
         if (target.getOldVersion() != -1)
         {
            // Versions compare as plain ints; with the packing in VersionHelper, 1.2.0
            // (0x01020000) is above 1.1.9 (0x01010900) as long as the major number stays below
            // 128.
            if (target.getVersion() > target.getOldVersion())
            {
               FirmwareUpgrade firmwareUpgrade =
                     new FirmwareUpgrade(target.getOldVersion(),
                                         target.getVersion(),
                                         target.getTarget(),
                                         target.getDeviceType(),
                                         target.getDeviceArchitecture(),
                                         target.getDescription(),
                                         target.getGroupQualifier());

               if (!theDb.firmwareUpgrade.add(firmwareUpgrade, true))
               {
                  // Takes back the firmware row just added, so a failed rule leaves no image
                  // behind; a failed delete is only logged before the throw.
                  if (!theDb.firmware.delete(firmware))
                  {
                     Log.log(this,
                             "Error deleting firmware version '" +
                             firmware.getVersion() + "' target '" +
                             firmware.getTarget() + "' from the database.",
                             4, 160);
                  }

                  message =
                        "Error adding firmware upgrade information to the database. " +
                        "Please make sure the previous version number '" +
                        target.getOldVersion() + "' exists in the database.";
                  Log.log(this, message, 4, 160);
                  throw new RuntimeException(message);
               }
               else
               {
                  message =
                        "Firmware upgrade added:\n- old version: " +
                        target.getOldVersion() + "\n- new version: " +
                        target.getVersion() + "\n- target:      " +
                        target.getTarget() + "\n- device type: " +
                        target.getDeviceType();
                  Log.log(this, message, 2,
                          160);
               }
            }
            else
            {
               // Takes back the firmware row just added, as the failed-rule path above does.
               theDb.firmware.delete(firmware);
               message =
                     "The firmware new version number (" + target.getVersion() +
                     ") can't be less than or equal to" +
                     " the previous version number (" + target.getOldVersion() +
                     ").";
               Log.log(this, message, 4, 160);
               throw new RuntimeException(message);
            }
         }

      }
      else
      {
         String message = "Error adding firmware information to the database.";
         Log.log(this, message, 4, 160);
         throw new RuntimeException(message);
      }

   }

   /**
    * Points the rule for (target, oldVersion, deviceType) at the target's version, creating the
    * rule if none exists.
    */
   public void setReplacement(FirmwareTarget target)
   {

      boolean hasUpgrade = false;
      ConfigDB configDB = new ConfigDB();
      FirmwareUpgrade firmwareUpgrade = null;

      // Determine if there is already a firmware upgrade entry for the device
      // type, the target, and the version number.
      FirmwareUpgradeSQLObj firmwareUpgradeSQLObj = new FirmwareUpgradeSQLObj();
      firmwareUpgradeSQLObj.setTarget(target.getTarget());
      firmwareUpgradeSQLObj.setVersionOld(target.getOldVersion());

      // The query matches target and old version only; the device type is checked below, trimmed
      // and ignoring case, and the first match wins.
      for (Iterator iter = configDB.firmwareUpgrade.getList(
            firmwareUpgradeSQLObj).iterator(); iter.hasNext();)
      {
         firmwareUpgrade = (FirmwareUpgrade)iter.next();

         // Throws NullPointerException if the target's device type is null.
         if(target.getDeviceType().trim().equalsIgnoreCase(firmwareUpgrade.getDeviceType().trim()))
         {
            hasUpgrade = true;
            break;
         }
      }

      if (hasUpgrade)
      {
         // If found, set its new version to the new version.
         firmwareUpgrade.setVersionNew(target.getVersion());
         // The description and architecture on an existing rule are kept; only the new version and
         // group are replaced.
         firmwareUpgrade.setGroupQualifier(target.getGroupQualifier());

         // Update the entry in the db.
         if (theDb.firmwareUpgrade.update(firmwareUpgrade))
         {
            String message = "Device type " + firmwareUpgrade.getDeviceType() +
                             ", target " + firmwareUpgrade.getTarget() +
                             ", version " + firmwareUpgrade.getVersionOld() +
                             " will be upgraded to " + firmwareUpgrade.getVersionNew() + ".";
            Log.log(this, message, 2, 160);
         }
         else
         {
            String message = "Error updating firmware upgrade " +
                             "information in the database.";
            Log.log(this, message, 4, 160);
            throw new RuntimeException(message);
         }
      }
      else
      {
         // If not found, create a new entry and add it to the db.
         firmwareUpgrade = new FirmwareUpgrade(target.getOldVersion(),
                                               target.getVersion(),
                                               target.getTarget(),
                                               target.getDeviceType(),
                                               target.getDeviceArchitecture(),
                                               target.getDescription(),
                                               target.getGroupQualifier());
         if (theDb.firmwareUpgrade.add(firmwareUpgrade, true))
         {
            String message = "Device type " + firmwareUpgrade.getDeviceType() +
                             ", target " + firmwareUpgrade.getTarget() +
                             ", version " + firmwareUpgrade.getVersionOld() +
                             " will be upgraded to " + firmwareUpgrade.getVersionNew() + ".";
            Log.log(this, message, 2, 160);
         }
         else
         {
            String message = "Error adding firmware upgrade " +
                             "information to the database.";
            Log.log(this, message, 4, 160);
            throw new RuntimeException(message);
         }
      }
   }

   /**
    * Disable a rollup rule previously established.  Looks for the requested rollup
    * in the db first.  If it is not found, it does nothing.
    * @param target The FirmwareTarget object describing the requested upgrade rule.
    */
   public void setNoReplacement(FirmwareTarget target)
   {
      ConfigDB configDB = new ConfigDB();
      FirmwareUpgrade firmwareUpgrade = null;

      boolean hasUpgrade = false;

      // Determine if there is already a firmware upgrade entry for the device
      // type, the target, and the version number.
      FirmwareUpgradeSQLObj firmwareUpgradeSQLObj = new FirmwareUpgradeSQLObj();
      firmwareUpgradeSQLObj.setTarget(target.getTarget());
      firmwareUpgradeSQLObj.setVersionOld(target.getOldVersion());

      // Same lookup as setReplacement, so both resolve the same rule.
      for (Iterator iter = configDB.firmwareUpgrade.getList(
            firmwareUpgradeSQLObj).iterator(); iter.hasNext();)
      {
         firmwareUpgrade = (FirmwareUpgrade)iter.next();

         if(target.getDeviceType().trim().equalsIgnoreCase(firmwareUpgrade.getDeviceType().trim()))
         {
            hasUpgrade = true;
            break;
         }
      }

      if (hasUpgrade)
      {
         // Delete their entry in the db.
         if (theDb.firmwareUpgrade.delete(firmwareUpgrade))
         {
            String message =
                  "Device type " + firmwareUpgrade.getDeviceType() +
                  ", target " + firmwareUpgrade.getTarget() + ", version " +
                  firmwareUpgrade.getVersionOld() +
                  " will not be upgraded." + " Previously it was being upgraded to " +
                  firmwareUpgrade.getVersionNew() + ".";
            Log.log(this, message, 2, 160);
         }
         else
         {
            String message = "Error deleting firmware upgrade " +
                             "information from the database.";
            Log.log(this, message, 4, 160);
            throw new RuntimeException(message);
         }
      }
      // else it is not there, so do nothing.
   }
}
