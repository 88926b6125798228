/*
 * Session message that carries one FirmwareFacility status code and answers the FWMessage
 * predicates by comparing that code with the facility's status constants; FirmwareConnector builds
 * one for each status change.
 */
package net.syralia.fw.extension;

import net.syralia.dp.api.Session;
import net.syralia.dp.apiint.SessionMessage;
import net.syralia.dp.edpapi.AbstractConnector;

public class FWSessionMessage extends SessionMessage implements FWMessage
{
  private int status;

  public FWSessionMessage(int status, Session session, AbstractConnector connector)
  {
    super(session, connector);
    this.status = status;
  }

  /**
   * Aborted, successful and failed statuses count as completed; STATUS_IN_PROGRESS, the reset
   * statuses and the error statuses such as STATUS_INVALID_TARGET give false here and from every
   * finish predicate.
   */
  public boolean completed()
  {
    return aborted() || completedOK() || failedChecksum() || failedOther();
  }

  public boolean inProgress()
  {
    return status == FirmwareFacility.STATUS_IN_PROGRESS;
  }

  public boolean aborted()
  {
    return status == FirmwareFacility.STATUS_ABORTED_BY_TARGET ||
           status == FirmwareFacility.STATUS_ABORTED_BY_SERVER;
  }

  public boolean completedOK()
  {
    return status == FirmwareFacility.STATUS_DOWNLOAD_OK;
  }

  public boolean failedChecksum()
  {
    return status == FirmwareFacility.STATUS_DOWNLOAD_CHECKSUM;
  }

  public boolean failedOther()
  {
    return status == FirmwareFacility.STATUS_DOWNLOAD_FAILED;
  }
}
