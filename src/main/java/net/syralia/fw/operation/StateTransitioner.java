/*
 * Holds the transition table. Each overload of next takes the state that has just run and returns
 * its successor; results on update, completion and reset choose the branch. States call
 * trans.next(this), so Java picks the overload at compile time from the caller's class.
 */
package net.syralia.fw.operation;

import net.syralia.dp.api.Loggable;

public class StateTransitioner
{
   private StateMachine machine;
   
   public StateTransitioner(StateMachine machine)
   {
      this.machine = machine;
   }

   public State next()
   {
      // Every new machine, and every cycle after Disconnected, starts with a ConnectionWaiter.
      return new ConnectionWaiter(machine);
   }

   public State next(ConnectionWaiter waiter)
   {
      return new FirmwareChecker(machine);
   }

   public State next(FirmwareChecker checker)
   {
      if(checker.needsUpdate())
      {
         return new FirmwareUpdater(machine);
      }
      
      return new DeviceDisconnector(machine);
   }

   public State next(FirmwareUpdater updater)
   {
      return new FirmwareCompleteWaiter(machine);
   }

   public State next(FirmwareCompleteWaiter waiter)
   {
      // Abort is checked first, so an aborted download goes to a reset even if complete is also
      // set.
      if(waiter.updateAborted())
      {
         return new DeviceResetter(machine);
      }
      else if(waiter.updateComplete())
      {
         return new ResetChecker(machine);
      }
      // Neither flag is set yet, so the same waiter stays current and its listener's later flags
      // are seen on the next run.
      return waiter;
   }

   public State next(ResetChecker checker)
   {
      if(checker.needsReset())
      {
         return new DeviceResetter(machine);
      }
      
      return new DeviceDisconnector(machine);
   }

   public State next(DeviceResetter resetter)
   {
      return new DeviceDisconnector(machine);
   }

   public State next(DeviceDisconnector disconnector)
   {
      return new Disconnected(machine);
   }

   public State next(Disconnected disconnected)
   {
      // Goes back to the first state, so the next process call starts a fresh firmware check.
      return new ConnectionWaiter(machine);
   }
   
   private void log(String message)
   {
      machine.log(message);
   }

   private void log(Loggable loggable)
   {
      machine.log(loggable);
   }
}
