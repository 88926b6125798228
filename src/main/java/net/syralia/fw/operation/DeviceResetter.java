/*
 * Shows the success and reset messages on the device, asks the session's FirmwareLoader to reset
 * the device, then moves to DeviceDisconnector.
 */
package net.syralia.fw.operation;

import net.syralia.dp.api.Session;
import net.syralia.fw.application.FirmwareLoader;

public class DeviceResetter extends AbstractState
{

   public DeviceResetter(StateMachine machine)
   {
      super(machine);
   }

   @Override
   public boolean process()
   {
      Session session = machine.getSession();
      machine.display("Firmware update successful");
      machine.display("Resetting device...");
      getFirmwareLoader(session).resetDevice();
      machine.setState(trans.next(this));
      return true;
   }

   private FirmwareLoader getFirmwareLoader(Session session)
   {
      // Reads the loader stored in the session under FWL_NAME; the cast expects that property to
      // hold a FirmwareLoader.
      return (FirmwareLoader)session.getProperty(FirmwareLoader.FWL_NAME);
   }

}
