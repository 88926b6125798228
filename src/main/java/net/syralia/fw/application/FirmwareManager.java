package net.syralia.fw.application;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.syralia.dp.api.Application;
import net.syralia.dp.api.Session;
import net.syralia.dp.api.srvint.DeviceManager;
import net.syralia.dp.apicomp.DeviceMember;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.apisrvint.DeviceFirmware;

//==============================================
/**
 *
 * This class is responsible for coordinating the firmware-update
 * process for a digital device.
 */

public class FirmwareManager implements Application
   {

   public final static String NAME = "FirmwareManager";

   private static boolean DEBUG = "true".equals(System.getProperty("firmware.loader.debug"));
   /**
    * Default backoff in minutes: 1440 = 24 × 60.
    */
   private static final String BACKOFF_ONE_DAY = "1440"; // minutes
   
   private FirmwareSource source;
   private DecisionStrategy decider;
   /**
    * Maps device id to the millisecond time at which the backoff ends; guarded by this manager's
    * lock, as sessions set and check backoffs concurrently.
    */
   private HashMap<String, Long> updateBackoff;
   
   
   //-----------------------------------------------
   /**
    *
    * Default constructor; initializes objects required to provide 
    * upgrade decisions.
    */

   public FirmwareManager()
      {
      super();
      // The decider must be built before the source so both are ready before the first needsUpdate
      // call.
      createDecider();
      createSource();
      updateBackoff = new HashMap<String, Long>();
      }
   //-----------------------------------------------
   /**
    *
    * Returns the FirmwareLoader object associated
    * with the supplied session.
    *
    * @param session the session object for which to obtain
    *        a FirmwareLoader object.
    * @return the FirmwareLoader object associated
    *         with the supplied session.
    */

   public FirmwareLoader getLoader(Session session)
      {
      // One loader is cached per session, so its target list and listeners last as long as the
      // session.
      FirmwareLoader fl = (FirmwareLoader)session.getProperty(FirmwareLoader.FWL_NAME);
      if (fl == null)
         {
         fl = new FirmwareLoader(session);
         session.setProperty(FirmwareLoader.FWL_NAME, fl);
         }
      return fl;
      }
   //-----------------------------------------------
   /** 
    *
    * Prints the supplied string to standard out, if
    * DEBUG mode is enabled.
    *
    * @param str string to print
    */

   private void debug(String str)
      {
      if (DEBUG)
         {
         System.out.println(str);
         }
      }
   //-----------------------------------------------
   /**
    *
    * Returns a boolean signifying whether the supplied
    * session/device needs to perform a firmware update.
    *
    * @param session the session object for which to test for 
    *        firmware-update
    * @return a boolean signifying whether the supplied
    *        session/device needs to perform a firmware update
    */

   public boolean needsUpdate(Session session)
      throws ImageUnavailableException
      {
      boolean beginUpdate = false;
   
      FirmwareLoader fwl = getLoader(session);
      List targets = fwl.getTargets();
      debug("Target list to check for update size: " + targets.size());
   
      for (Iterator iter = targets.iterator(); iter.hasNext(); )
         {
         FirmwareTarget target = (FirmwareTarget)iter.next();
         debug("Checking target: " + target);
         // The decision rules update the target's version and group qualifier as a side effect
         // before the image is fetched.
         if (needsUpdate(target))
            {
            beginUpdate = true;
            debug("Set needs update.");
            
            // save target info
            target.setNeedsUpdate(true);
            target.setDescription(getDescription(target));
            // Throws ImageUnavailableException if the replacement image is missing, which stops
            // the check of the remaining targets.
            target.setImage(getImage(target));
            }
         else
            {
            debug("Update not required.");
            // Targets that need no update have their reported version written back to the device
            // record.
            syncVersionInfo(target, session);
            }
         }
      return beginUpdate;
      }
   //-----------------------------------------------
   /**
    *
    * Returns a list of available firmware versions for
    * the supplied deviceType/target.
    *
    * @param deviceType the deviceType for which to obtain
    *        a list of available firmware versions.
    * @param target the target for which to obtain
    *        a list of available firmware versions.
    * @return list of available firmware versions for
    *         the supplied deviceType/target.
    */

   public List getVersions(String deviceType, int target)
      {
      List list = new ArrayList();
      try
         {
         FirmwareFromDatabase source = new FirmwareFromDatabase();
         Set set = source.getVersions(deviceType, target);
         list.addAll(set);
         }
      catch (Exception e)
         {
         }
      // Any failure gives an empty list rather than an exception.
      return list;
      }
   //-----------------------------------------------
   /**
    *
    * Returns a list of available firmware targets for
    * the supplied deviceId.
    *
    * @param deviceId the deviceId for which to obtain
    *        a list of available firmware targets.
    * @return list of available firmware targets for
    *         the supplied deviceId.
    */

   public List getTargetList(String deviceId)
      {
      List list = new ArrayList();
      try
         {
         DeviceMember devMem = new DeviceMember(deviceId);
         FirmwareFromDatabase source = new FirmwareFromDatabase();
         Set set = source.getTargets(getDM().getType(devMem));
         list = new ArrayList(set);
         }
      catch (Exception e)
         {
         }
      return list;
      }
   //-----------------------------------------------
   /**
    *
    * Returns the firmware version for specified by deviceId
    * and target.
    *
    * @param deviceId Identifier of the device for which to get target version.
    * @param target The target for which to get version number
    * @return the firmware version for specified by deviceId and target.
    */

   public int getTargetVersion(String deviceId, int target)
      {
      // -1 means no firmware record exists for this device and target.
      int version = -1;
      DeviceMember devMem = new DeviceMember(deviceId);
      DeviceFirmware df = getDM().getDeviceFirmware(devMem, target);
      if (df != null)
         {
         version = df.getVersion();
         }
      return version;   
      }
   //-----------------------------------------------
   /**
    *
    * Returns the pending firmware version for specified by deviceId
    * and target.
    *
    * @param deviceId Identifier of the device for which to get target version.
    * @param target The target for which to get version number
    * @return the firmware version for specified by deviceId and target.
    */

   public int getTargetPendingVersion(String deviceId, int target)
      {   
      int newVersion = -1;
      FirmwareTarget fwTarget = new FirmwareTarget(deviceId);
      try
         {
         int version = getTargetVersion(deviceId, target);
         fwTarget.setOldVersion(version);
         fwTarget.setTarget(target);
         DeviceMember devMem = new DeviceMember(deviceId);
         fwTarget.setDeviceType(getDM().getType(devMem));
         fwTarget.setDeviceArchitecture(getDM().getArchitecture(devMem));
         
         FirmwareFromDatabase source = new FirmwareFromDatabase();
         // Returns 0 when no replacement exists, or -1 if the lookup failed with an exception.
         newVersion = source.getReplacementVersionFor(fwTarget);
         }
      catch (Exception e)
         {     
         }
      return newVersion;
      }
   //-----------------------------------------------
   /**
    *
    * Returns the date of the last firmware update for 
    * a specific deviceId and target.
    *
    * @return the date of the last firmware update
    */

   public Date getTargetLastUpdate(String deviceId, int target)
      {
      Date updated = null;
      
      DeviceMember devMem = new DeviceMember(deviceId);
      DeviceFirmware df = getDM().getDeviceFirmware(devMem, target);
      if (df != null)
         {
         updated = df.getTargetLastUpdated();
         }
      return updated;   
      }
   //-----------------------------------------------
   /**
    *
    * Backs off from trying to update a device for the configured
    * number of minutes (one day by default).
    *
    * @param deviceId the deviceId being backed off
    */

   public synchronized void setUpdateBackoff(String deviceId)
      {
      if (deviceId != null)
         {
         long backoffMinutes = 0;
         try
            {
            // A missing property uses the one-day default; a non-numeric value also falls back to
            // it.
            backoffMinutes =  Long.parseLong(System.getProperty("firmware.update.backoff.time", BACKOFF_ONE_DAY));
            }
         catch (Exception e)
            {
            backoffMinutes = Long.parseLong(BACKOFF_ONE_DAY);
            }
            
         // Example: 1440 minutes × 60 × 1000 = 86,400,000 ms after now.
         long expiresAt = System.currentTimeMillis() + (backoffMinutes * 60 * 1000);
         updateBackoff.put(deviceId, new Long(expiresAt));
         // Setting a backoff also purges every expired entry.
         cleanUpdateBackoff();
         }
      }
   //-----------------------------------------------
   /**
    *
    * Returns a boolean signifying whether a the
    * specified deviceId is currently backed off
    * regarding firmware updates.
    *
    * @param deviceId the deviceId queried
    * @return boolean signifying whether a the
    *    specified deviceId is currently backed off
    *    regarding firmware updates.
    */

   public synchronized boolean isUpdateBackoff(String deviceId)
      {
      boolean inBackoff = false;
      
      if (deviceId != null)
         {
         if (updateBackoff.containsKey(deviceId))
            {
            long backoffUntil = updateBackoff.get(deviceId).longValue();
            // Equality with the end time still counts as expired here.
            if (System.currentTimeMillis() < backoffUntil)
               {
               inBackoff = true;
               }
            else
               {
               // An expired entry is removed along with every other expired entry.
               cleanUpdateBackoff();
               }
            }
         }
      return inBackoff;
      }
   //-----------------------------------------------
   /**
    *
    * Iterates through the backoff map and removes
    * expired entries.
    */

   private void cleanUpdateBackoff()
      {
      for (Iterator<String> iter = updateBackoff.keySet().iterator(); iter.hasNext(); )
         {
         String key = iter.next();
         Long backoffUntil = updateBackoff.get(key);
         long now = System.currentTimeMillis();
         // Removal goes through the iterator to avoid a ConcurrentModificationException.
         if (now > backoffUntil.longValue())
            {
            iter.remove();
            }
         }
      }
   //-----------------------------------------------
   /**
    *
    * Updates the version string in the supplied session
    * device such that it reflects the version specified
    * in the supplied target.
    *
    * @param target target for which to correct version information
    * @param session session for which to correct version information.
    */

   private void syncVersionInfo(FirmwareTarget target, Session session)
      {
      getLoader(session);
      DeviceMember dm = new DeviceMember(session.getDeviceIdentifier());
      DeviceFirmware df = getDM().getDeviceFirmware(dm, target.getTarget());
      // The device record is written only when it is missing or differs, avoiding needless writes.
      if (df == null || df.getVersion() != target.getOldVersion())
         {
         getDM().setDeviceFirmware(dm, target.getTarget(), target.getOldVersion());
         }
      }
   //-----------------------------------------------
   /**
    *
    * Returns a boolean based on the outcome of consulting the decision
    * strategy.
    * 
    * @param target the target to test for update required
    */

   private boolean needsUpdate(FirmwareTarget target)
      {   
      return decider.decide(target);
      }
   //-----------------------------------------------
   /**
    *
    * Returns the replacement image for the supplied target.
    * 
    * @param target the target for which to get image
    */

   private byte[] getImage(FirmwareTarget target)
      throws ImageUnavailableException
      {   
      return source.getImageFor(target);
      }
   //-----------------------------------------------
   /**
    *
    * Returns a string describing the replacement
    * for the supplied target.
    * 
    * @param target the target for which to get description
    */

   private String getDescription(FirmwareTarget target)
      throws ImageUnavailableException
      {
      return source.getDescriptionFor(target);
      }
   //-----------------------------------------------
   /**
    *
    * Creates the upgrade decider which is used to determine
    * whether a given <code>FirmwareTarget</code> is eligible
    * for upgrade.
    */

   private void createDecider()
      {
      decider = new DecisionStrategy();
      // AND: every rule must accept; the first rejection stops evaluation.
      decider.joinLogicalAnd();
      // The version rule runs first so that it can fill in the replacement version and group
      // qualifier the later rules read.
      decider.add(new VersionUpgradeDecision());
      decider.add(new GroupQualifierDecision());
      decider.add(new UpdateBackoffDecision());
      }
   //-----------------------------------------------
   /**
    *
    * Creates the object from which replacement images are obtained.
    */

   private void createSource()
      {
      source = new FirmwareFromDatabase();
      }
   //-----------------------------------------------
   /**
    *
    * Returns the server's DeviceManager object.
    */

   private DeviceManager getDM()
      {
      return getServerInfo().getDeviceManager();
      }
   //-----------------------------------------------
   /**
    *
    * Returns the server info object.
    */

   private ServerInfo getServerInfo()
      {
      return ServerInfo.getInstance();
      }
   }
//==============================================
