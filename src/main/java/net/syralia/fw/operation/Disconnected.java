/*
 * Last state of a connection cycle: it queues a new ConnectionWaiter and returns false, which ends
 * the machine's current loop.
 */
package net.syralia.fw.operation;

public class Disconnected extends AbstractState
{
   public Disconnected(StateMachine machine)
   {
      super(machine);
   }

   @Override
   public boolean process()
   {
      machine.setState(trans.next(this));
      return false;
   }

}
