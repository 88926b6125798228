/*
 * Waits for the firmware download to finish or abort. The constructor attaches a listener to the
 * session's FirmwareLoader. The listener sets the complete or aborted flag and calls
 * machine.process again, which reruns this state. The transitioner can then choose DeviceResetter
 * on abort or ResetChecker on completion.
 */
package net.syralia.fw.operation;

import net.syralia.dp.api.Session;
import net.syralia.fw.application.DownloadListener;
import net.syralia.fw.application.FirmwareLoader;

public class FirmwareCompleteWaiter extends AbstractState
{
   private boolean complete;
   private boolean aborted;

   public FirmwareCompleteWaiter(StateMachine machine)
   {
      super(machine);
      FirmwareLoader firmwareLoader = getFirmwareLoader(machine.getSession());
      
      // If there is no loader, no listener is attached, so neither flag is ever set for this
      // instance.
      if(firmwareLoader != null)
      {
         firmwareLoader.addListener(new FirmwareListener());
      }
   }
   
   @Override
   public boolean process()
   {
      // With no flag set, the transitioner keeps this instance as the state and false stops the
      // loop. On complete, ResetChecker follows within the same call. On abort, DeviceResetter
      // becomes the state but false is returned, so it runs on the next process call.
      machine.setState(trans.next(this));
      return complete;
   }

   public boolean updateComplete()
   {
      return complete;
   }

   public boolean updateAborted()
   {
      return aborted;
   }

   private FirmwareLoader getFirmwareLoader(Session session)
   {
      return (FirmwareLoader)session.getProperty(FirmwareLoader.FWL_NAME);
   }

   public class FirmwareListener implements DownloadListener
   {
      @Override
      public void complete(Session session)
      {
         complete = true;
         machine.process();
      }

      @Override
      public void aborted(Session session)
      {
         aborted = true;
         machine.process();
      }
      
   }
}
