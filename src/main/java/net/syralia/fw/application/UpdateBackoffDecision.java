package net.syralia.fw.application;

import net.syralia.dp.apicomp.ServerInfo;

/**
 * Decides whether to accept a proposed firmware update based on whether
 * the subject device is to be excluded from updates for now.
 */
public class UpdateBackoffDecision implements DecisionRule
{

   public boolean accept(FirmwareTarget target)
   {
      // Returns true when no backoff is active for the device.
      return isUpdateBackoffDisabled(target);
   }

   /**
    * Accept the firmware update unless the firmware manager is currently backing
    * it off.
    */
   private boolean isUpdateBackoffDisabled(FirmwareTarget target)
   {
      String devID = target.getDeviceID();

      FirmwareManager fwMgr = getFirmwareManager();

      // Without a FirmwareManager extension there is no backoff, so updates go ahead.
      if (fwMgr == null)
      {
         // The firmware manager isn't defined.  Float it.
         return true;
      }

      try
      {
         return !fwMgr.isUpdateBackoff(devID);
      }
      catch (Exception e)
      {
         // An error while checking backoff accepts the update, so a failing check never blocks
         // updates.
         return true;
      }
   }

   private FirmwareManager getFirmwareManager()
   {
      return (FirmwareManager)ServerInfo.getInstance().getExtension(FirmwareManager.NAME);
   }
}
