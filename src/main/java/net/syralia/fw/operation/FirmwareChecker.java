/*
 * Decides whether the connected device needs a firmware update by asking the FirmwareManager
 * extension registered with the server. The answer, and whether the image was missing, are kept in
 * fields. The transitioner then reads them and picks FirmwareUpdater or DeviceDisconnector.
 */
package net.syralia.fw.operation;

import net.syralia.dp.api.Session;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.fw.application.FirmwareManager;
import net.syralia.fw.application.ImageUnavailableException;

public class FirmwareChecker extends AbstractState
{
   private boolean needsUpdate;
   private boolean noImage;

   public FirmwareChecker(StateMachine machine)
   {
      super(machine);
   }

   @Override
   public boolean process()
   {
      // Cleared first, so if no manager is registered the device counts as up to date and the
      // session goes to the disconnector.
      needsUpdate = false;
      if(hasFirmwareManager())
      {
         needsUpdate = checkUpdate(machine.getSession());
      }
      machine.setState(trans.next(this));
      return true;
   }

   public boolean needsUpdate()
   {
      return needsUpdate;
   }

   public boolean noImage()
   {
      return noImage;
   }

   private boolean checkUpdate(Session session)
   {
      noImage = false;
      try
      {
         FirmwareManager firmwareManager = getFirmwareManager();
         // The manager is looked up again here rather than reused, so a null at this point also
         // means no update.
         if(firmwareManager == null) return false;
         
         return firmwareManager.needsUpdate(session);
      }
      catch(ImageUnavailableException e)
      {
         // A missing image is logged and flagged, and counts as no update needed, so the session
         // is disconnected.
         machine.log("No firmware image: " + e);
         noImage = true;
         return false;
      }
   }

   private boolean hasFirmwareManager()
   {
      return getFirmwareManager() != null;
   }

   private FirmwareManager getFirmwareManager()
   {
      // This is the extension that Startup registers under FirmwareManager.NAME.
      return (FirmwareManager)ServerInfo.getInstance().getExtension(FirmwareManager.NAME);
   }
}
