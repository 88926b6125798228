/*
 * After a completed update, asks the session's FirmwareLoader whether the device must be reset and
 * keeps the answer for the transitioner. The transitioner then picks DeviceResetter or
 * DeviceDisconnector.
 */
package net.syralia.fw.operation;

import net.syralia.dp.api.Session;
import net.syralia.fw.application.FirmwareLoader;

public class ResetChecker extends AbstractState
{
   private boolean needsReset;

   public ResetChecker(StateMachine machine)
   {
      super(machine);
   }

   @Override
   public boolean process()
   {
      needsReset = false;
      Session session = machine.getSession();
      // With no loader on the session, needsReset stays false and the device is simply
      // disconnected.
      if(getFirmwareLoader(session) != null)
      {
         needsReset = getFirmwareLoader(session).needsReset();
      }
      machine.setState(trans.next(this));
      return true;
   }

   public boolean needsReset()
   {
      return needsReset;
   }

   private FirmwareLoader getFirmwareLoader(Session session)
   {
      return (FirmwareLoader)session.getProperty(FirmwareLoader.FWL_NAME);
   }

}
