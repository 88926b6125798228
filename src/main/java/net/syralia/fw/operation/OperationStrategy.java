/*
 * Handles firmware for each connection. Every execute call fetches the session's StateMachine,
 * creating it and storing it as a session property on first use, and then runs it. The state
 * reached therefore carries over between calls in the same session. Each machine gets a Displayer
 * built on the session's DDI connector.
 */
package net.syralia.fw.operation;

import net.syralia.dp.api.Context;
import net.syralia.dp.api.Session;
import net.syralia.dp.api.Strategy;
import net.syralia.dp.ddi.DDI;

public class OperationStrategy implements Strategy
{
   private static final String SM = "fw_state_machine";

   public OperationStrategy()
   {
   }

   public void execute(Context context)
   {
      getStateMachine(context.getSession()).process();
   }
   
   private StateMachine getStateMachine(Session session)
   {
      StateMachine stateMachine = (StateMachine)session.getProperty(SM);
      if(stateMachine == null)
      {
         stateMachine = new StateMachine(session, createDisplayer(session));
         session.setProperty(SM, stateMachine);
      }
      return stateMachine;
   }
   
   private Displayer createDisplayer(Session session)
   {
      // Expects the session to have a connector under this name that is a DDI.
      DDI connector = (DDI)session.getConnector("connector_ddi");
      return new Displayer(connector.getDeviceDI());
   }

}
