/*
 * Starts the firmware update through the session's FirmwareLoader, then moves to
 * FirmwareCompleteWaiter.
 */
package net.syralia.fw.operation;

import net.syralia.dp.api.Session;
import net.syralia.fw.application.FirmwareLoader;

public class FirmwareUpdater extends AbstractState
{

   public FirmwareUpdater(StateMachine machine)
   {
      super(machine);
   }

   @Override
   public boolean process()
   {
      Session session = machine.getSession();
      machine.display("Updating device");
      getFirmwareLoader(session).updateFirmware();
      machine.setState(trans.next(this));
      // The next state's constructor attaches the download listener. False then stops the loop, so
      // the machine resumes when that listener calls process.
      return false;
   }
   
   private FirmwareLoader getFirmwareLoader(Session session)
   {
      return (FirmwareLoader)session.getProperty(FirmwareLoader.FWL_NAME);
   }
   
}
