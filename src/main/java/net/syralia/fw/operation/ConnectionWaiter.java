/*
 * First state of a session's cycle: it shows a checking message on the device, then moves on to
 * FirmwareChecker.
 */
package net.syralia.fw.operation;

public class ConnectionWaiter extends AbstractState 
{
   public ConnectionWaiter(StateMachine machine) {
      super(machine);
   }

   @Override
   public boolean process()
   {
      showAppropriateMessage(machine.getSession().getDeviceIdentifier());
      machine.setState(trans.next(this));
      // Returning true makes StateMachine.process run FirmwareChecker immediately, in the same
      // call.
      return true;
   }

   private void showAppropriateMessage(String sn)
   {
      machine.display("Checking firmware...");
   }
}
