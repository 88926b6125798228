/*
 * Adapts one device's FirmwareFacility to the connector API: FW calls are forwarded to the
 * facility, and status changes flow back. The constructor finds the facility on the session's
 * device connection and registers this connector as its listener. Each facility status or DCT
 * status change then calls messageReceived, which wraps the facility's current status in an
 * FWSessionMessage and passes it to every ConnectorMessageListener. cleanup detaches the connector
 * from the facility.
 */
package net.syralia.fw.extension;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.syralia.dp.apiint.ConnectionSession;
import net.syralia.dp.edpapi.AbstractConnector;
import net.syralia.edp.server.EDPDeviceConnection;
import net.syralia.edp.server.Facility;
import net.syralia.edp.server.FacilityMessageListener;

public class FirmwareConnector extends AbstractConnector implements FacilityMessageListener, FW
{
  public static final String FAC_FW = "facility_firmware";
  private FirmwareFacility facility;
  private List listeners = new ArrayList();

  public FirmwareConnector(ConnectionSession connectionSession)
  {
    super(connectionSession);
    // The facility is looked up under FAC_FW, the same name Installer reports as the facility
    // name, so the two must stay in step.
    facility = getFacility((EDPDeviceConnection) connectionSession.getConnection().getConnection());
    facility.setMessageListener(this);
  }

  public synchronized void addListener(ConnectorMessageListener connectorMessageListener)
  {
    listeners.add(connectorMessageListener);
  }

  public int getStatus()
  {
    return facility.getStatus();
  }

  public List getTargets()
  {
    return facility.getTargets();
  }

  public void setDescription(String description)
  {
    facility.setDescription(description);
  }

  public void load(int target, int version, byte[] bytes)
  {
    facility.load(target, version, bytes);
  }

  public void resetDevice() {
    facility.sendReset();
  }

  public void messageReceived(Facility facility)
  {
    notifyListeners(new FWSessionMessage(((FirmwareFacility) facility).getStatus(), session, this));
  }

  public void cleanup(){
    // Passing null makes the facility install a listener that ignores calls, so later status
    // changes no longer reach this connector.
    facility.setMessageListener(null);
    this.session=null;
  }

  /**
   * Synchronized like addListener, so a listener added from another thread does not change the
   * list while it is being walked.
   */
  private synchronized void notifyListeners(FWSessionMessage fwSessionMessage)
  {
    for(Iterator iterator = listeners.iterator();iterator.hasNext();){
      ConnectorMessageListener listener = (ConnectorMessageListener) iterator.next();
      listener.messageReceived(fwSessionMessage);
    }
  }

  private FirmwareFacility getFacility(EDPDeviceConnection connection)
  {
    return (FirmwareFacility) connection.getFacility(FAC_FW);
  }
}
