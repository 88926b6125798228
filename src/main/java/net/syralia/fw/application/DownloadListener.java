package net.syralia.fw.application;

import net.syralia.dp.api.Session;

/**
 *
 * This interface defines the contract for objects wishing to be notified
 * of download state.
 */

public interface DownloadListener
   {
   /**
    * Called from the loader's notification loop; complete and aborted may both fire for one
    * message if the target reports both flags.
    */
   public void complete(Session session);
   public void aborted(Session session);
   }
