package net.syralia.fw.application;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.syralia.dp.apisrvint.Firmware;
import net.syralia.dp.apisrvint.FirmwareUpgrade;
import net.syralia.dp.db.ConfigDB;
import net.syralia.dp.db.FirmwareSQLObj;
import net.syralia.dp.db.FirmwareUpgradeSQLObj;

//==============================================
/**
 *
 * This class is responsible for obtaining replacement firmware images from the database.
 */

public class FirmwareFromDatabase implements FirmwareSource
   {
   //-----------------------------------------------
   /**
    *
    * Returns an array of bytes containing the raw image
    * of the replacement for the supplied target.
    *
    * @param target target for which to obtain replacement image
    * @return an array of bytes containing the raw image
    *         of the replacement for the supplied target
    * @exception ImageUnavailableException if the image could not be retrieved
    */

   public byte[] getImageFor(FirmwareTarget target) throws ImageUnavailableException
      {
      byte[] bytes = null;
      ConfigDB config = new ConfigDB();

      //  create an object representing required firmware image 
      FirmwareSQLObj obj = new FirmwareSQLObj();
      obj.setVersion(target.getVersion());
      obj.setTarget(target.getTarget());
      obj.setDeviceType(target.getDeviceType());
      obj.setDeviceArchitecture(target.getDeviceArchitecture());

      // retrieve the actual image
      config.keepConnection(true);
      // The lookup matches device type, architecture, target and the replacement version set
      // earlier on the target.
      Firmware fw = (Firmware)config.firmware.get(obj);
      if (fw != null)
         {
         // The buffer is sized from the stored image size and read until full; a stream that ends
         // early throws EOFException.
         bytes = new byte[fw.getImageSize()];
         try
            {
            new DataInputStream(fw.getImageFile()).readFully(bytes);
            return bytes;
            }
         catch (java.io.IOException e)
            {
            throw new ImageUnavailableException("Error reading firmware image: " + e.getMessage() +
               "\n target: " + target.toString());
            }
         finally
            {
            config.close();
            }
         }
      config.close();
      throw new ImageUnavailableException("Firmware object for target: " + target.toString() +
         "\n not found in database");
      }
   //-----------------------------------------------
   /**
    *
    * Returns a boolean signifying whether a replacement
    * image is available for the one specified by the
    * supplied target.
    *
    * If a replacement image is found, the supplied target
    * object's version information is updated with the replacement version information.
    *
    * @param target target for which to test existence of replacement
    * @return <code>true</code> if a replacement version for the supplied
    *         target was found,
    *         <code>false</code> otherwise.
    */

   public boolean hasReplacementFor(FirmwareTarget target)
      {
      int version = getReplacementVersionFor(target);
      target.setVersion(version);
      // A version of 0 means no replacement; the target's version is overwritten with 0 in that
      // case too.
      return version != 0;
      }
   //-----------------------------------------------
   /**
    *
    * Returns the version of the replacement firmware-image for the
    * supplied target.
    *
    * @param target target for which to obtain replacement image version
    * @return the version of the replacement firmware-image for the
    *         supplied target
    */

   public int getReplacementVersionFor(FirmwareTarget target)
      {
      ConfigDB config = new ConfigDB();
      FirmwareUpgradeSQLObj obj = new FirmwareUpgradeSQLObj();
      
      // set field-search-key
      obj.setVersionOld(target.getOldVersion());
      // The search key is old version plus target; device type is matched afterwards in memory.
      obj.setTarget(target.getTarget());
      
      ArrayList upgradeList = config.firmwareUpgrade.getList(obj);
      boolean found = false;

      // iterate over list to find matching device-type
      FirmwareUpgrade fw = null;
      for (Iterator iter = upgradeList.iterator(); iter.hasNext(); )
         {
         fw = (FirmwareUpgrade)iter.next();
         // Device types are compared trimmed and case-insensitively; a null type on either side
         // throws NullPointerException.
         if (target.getDeviceType().trim().equalsIgnoreCase(fw.getDeviceType().trim()))
            {
            found = true;
            // The first matching upgrade record wins if several match.
            break;
            }
         }

      if (found)
         {
         // set group qualifier on supplied target object
         target.setGroupQualifier(fw.getGroupQualifier());
         
         // return newVersion field of object
         return fw.getVersionNew();
         }
      else
         {
         // 0 is the "no replacement" marker relied on by hasReplacementFor.
         return 0;
         }
      }
   //-----------------------------------------------
   /**
    *
    * Returns a <code>Set</code> of integers representing
    * firmware-targets found in the database matching the
    * supplied deviceType.
    *
    * @param deviceType deviceType for which to obtain target list
    * @return a <code>Set</code> representing firmware-targets found
    *         in the database matching the supplied deviceType.
    */

   public Set getTargets(String deviceType)
      {
      ConfigDB config = new ConfigDB();
      FirmwareSQLObj obj = new FirmwareSQLObj();
      obj.setDeviceType(deviceType);

      List list = config.firmware.getList(obj);
      // A set removes duplicate targets from records of different versions.
      Set set = new HashSet();
      for (Iterator iter = list.iterator(); iter.hasNext(); )
         {
         Firmware fw = (Firmware)iter.next();
         set.add(new Integer(fw.getTarget()));
         }
      return set;
      }
   //-----------------------------------------------
   /**
    *
    * Returns a <code>Set</code> of integers representing
    * firmware-versions found in the database matching the
    * supplied deviceType and target.
    *
    * @param deviceType the deviceType for which to obtain firmware versions
    * @return a <code>Set</code> representing firmware-versions found
    *         in the database matching the supplied deviceType.
    */

   public Set getVersions(String deviceType, int target)
      {
      ConfigDB config = new ConfigDB();
      FirmwareSQLObj obj = new FirmwareSQLObj();
      obj.setDeviceType(deviceType);
      obj.setTarget(target);

      List list = config.firmware.getList(obj);
      // A set removes duplicate versions.
      Set set = new HashSet();
      for (Iterator iter = list.iterator(); iter.hasNext(); )
         {
         Firmware fw = (Firmware)iter.next();
         set.add(new Integer(fw.getVersion()));
         }
      return set;
      }
   //-----------------------------------------------
   /**
    *
    * Returns the date installed from firmware, matching target specifications in
    * supplied arguments.
    *
    * @param deviceType the device-type for which to obtain the installation date
    * @param target the target for which to obtain the installation date
    * @param version the version for which to obtain the installation date
    * @return the date installed from firmware, matching target specifications in
    *         supplied arguments
    */

   public Date getDateInstalled(String deviceType, int target, int version)
      {
      ConfigDB config = new ConfigDB();
      FirmwareSQLObj obj = new FirmwareSQLObj();
      obj.setDeviceType(deviceType);
      obj.setTarget(target);
      obj.setVersion(version);

      Firmware fw = (Firmware)config.firmware.get(obj);
      // null means no record for this device type, target and version.
      if (fw == null)
         return null;
      else
         return fw.getDateInstalled();
      }
   //-----------------------------------------------
   /**
    *
    * Returns a <code>String</code> describing
    * the firmware-image corresponding to the supplied target.
    *
    * @param target the target for which to obtain description
    * @return a <code>String</code> describing
    *         the firmware-image corresponding to the supplied target
    */

   public String getDescriptionFor(FirmwareTarget target)
      {
      return getDescription(target.getDeviceType(), target.getTarget(), target.getVersion());
      }
   //-----------------------------------------------
   /**
    *
    * Returns a <code>String</code> describing
    * the firmware-image corresponding specified by deviceType, target and version.
    *
    * @param deviceType the deviceType for which to obtain the description
    * @param target the target for which to obtain the description
    * @param version the version for which to obtain the description
    * @return a <code>String</code> describing
    *         the firmware-image corresponding specified by deviceType, target and version
    */

   public String getDescription(String deviceType, int target, int version)
      {
      ConfigDB config = new ConfigDB();
      FirmwareSQLObj obj = new FirmwareSQLObj();
      obj.setDeviceType(deviceType);
      obj.setTarget(target);
      obj.setVersion(version);

      Firmware fw = (Firmware)config.firmware.get(obj);
      if (fw == null)
         return null;
      else
         return fw.getDescription();
      }
   //-----------------------------------------------
   /**
    *
    * Deletes all references in the database to the specified firmware image.
    *
    * @param deviceType the deviceType of the firmware image to delete
    * @param target the target of the firmware image to delete
    * @param version the version of the firmware image to delete
    */

  public void deleteImage(String deviceType, int target, int version)
      {
      ConfigDB config = new ConfigDB();

      // delete upgrade records
      FirmwareUpgradeSQLObj obj = new FirmwareUpgradeSQLObj();
      obj.setDeviceType(deviceType);
      obj.setTarget(target);
      // Fetches every upgrade record for this type and target, then filters by version in memory.
      ArrayList upgradeList = config.firmwareUpgrade.getList(obj);

      for (Iterator iter = upgradeList.iterator(); iter.hasNext(); )
         {
         FirmwareUpgrade fw = (FirmwareUpgrade)iter.next();
         // Removes upgrades both to and from the deleted version, so no upgrade path is left
         // pointing at it.
         if (fw.getVersionNew() == version || fw.getVersionOld() == version)
            {
            // The shared search object is reused with each matching old version as the delete key.
            obj.setVersionOld(fw.getVersionOld());
            config.firmwareUpgrade.delete(obj);
            }
         }

    // delete firmware record
      FirmwareSQLObj objFW = new FirmwareSQLObj();
      objFW.setDeviceType(deviceType);
      objFW.setTarget(target);
      objFW.setVersion(version);

      // The image record is removed after its upgrade records.
      config.firmware.delete(objFW);
      }
   }
//==============================================
