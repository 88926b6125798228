/*
 * Ends the device session and moves to Disconnected, returning true so the machine's loop runs
 * that state straight away.
 */
package net.syralia.fw.operation;

public class DeviceDisconnector extends AbstractState
{

   public DeviceDisconnector(StateMachine machine)
   {
      super(machine);
   }

   @Override
   public boolean process()
   {
      machine.getSession().done();
      machine.setState(trans.next(this));
      return true;
   }
}
