/*
 * Holds one session's current State and runs states in a loop until one returns false. Each state
 * picks its successor through the shared StateTransitioner and setState. The machine also gives
 * states the session, shows messages through the Displayer, and logs to the session at minor,
 * debug or statistics level.
 */
package net.syralia.fw.operation;

import net.syralia.dp.api.Loggable;
import net.syralia.dp.api.Session;
import net.syralia.dp.apicomp.log.DebugApp;
import net.syralia.dp.apicomp.log.MinorLog;
import net.syralia.dp.apicomp.log.StatLog;

public class StateMachine
{
   private StateTransitioner trans;
   private Displayer displayer;
   private Session session;
   private State state;

   public StateMachine(Session session, Displayer displayer)
   {
      this.session = session;
      this.displayer = displayer;
      trans = new StateTransitioner(this);
      // trans has to exist before this call; every machine starts at a ConnectionWaiter.
      state = trans.next();
   }
   
   public State getState()
   {
      return state;
   }
   
   public void setState(State state)
   {
      logDebug("State: "+this.state+" going to: "+state);
      this.state = state;
   }

   public StateTransitioner getTrans()
   {
      return trans;
   }
   
   public void process()
   {
      boolean running = true;
      // Example: with no update needed, the states run ConnectionWaiter, FirmwareChecker,
      // DeviceDisconnector, Disconnected in one call. The loop stops when Disconnected returns
      // false.
      while(running)
      {
         running = state.process();
      }
   }

   public Session getSession()
   {
      return session;
   }

   public void setDisplayer(Displayer displayer)
   {
      this.displayer = displayer;
   }
   
   public void display(String message)
   {
      try
      {
         displayer.display(message);
      }
      catch(Exception e)
      {
         // Display errors are logged and swallowed, so a failed message never halts the state
         // flow.
         log(e.getMessage());
      }
   }
   
   public Displayer getDisplayer()
   {
      return displayer;
   }
   
   public void log(String message)
   {
      session.log(message, new MinorLog(this));
   }
   
   public void logDebug(String message)
   {
      session.log(message, new DebugApp(this));
   }

   public void log(Loggable loggable)
   {
      session.log(loggable, new StatLog(this));
   }

}
