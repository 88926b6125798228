/*
 * Status message whose predicates classify a firmware transfer as running, finished, aborted or
 * failed by kind.
 */
package net.syralia.fw.extension;

import net.syralia.dp.api.Message;

public interface FWMessage extends Message
{
  boolean completed();

  boolean inProgress();

  boolean aborted();

  boolean completedOK();

  boolean failedChecksum();

  boolean failedOther();
}
