package net.syralia.fw.operation;

/**
 * Base of the firmware flow's states; gives each state its machine and the machine's transition
 * table.
 */
public abstract class AbstractState implements State
{
   protected StateMachine machine;
   protected StateTransitioner trans;

   public AbstractState(StateMachine machine)
   {
      this.machine = machine;
      // Read once at construction, so a state keeps the table the machine had then; a null machine
      // fails here.
      this.trans = machine.getTrans();
   }
}
