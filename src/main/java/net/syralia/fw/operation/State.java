/*
 * A state does one step; true tells StateMachine.process to run the next state at once, and false
 * stops until process is called again.
 */
package net.syralia.fw.operation;

public interface State
{
   public boolean process();
}
