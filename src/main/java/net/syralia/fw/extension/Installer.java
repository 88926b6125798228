/*
 * Installs the firmware protocol extension: install registers this object with ServerInfo under
 * its name, then hands it to the ProtocolComponentRegistry. The getters report the facility and
 * connector class names, their names and the subchannel. The facility name is
 * FirmwareConnector.FAC_FW, the name the connector uses to find the facility on a device
 * connection.
 */
package net.syralia.fw.extension;

import net.syralia.dp.api.InstallableProtocolExtension;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.edpapi.ProtocolComponentRegistry;
import net.syralia.util.log.Log;

public class Installer implements InstallableProtocolExtension
{
  private final static String NAME = "FWPE";//Firmware Protocol Extension

  public Installer()
  {
  }

  public void install()
  {
    installExtension();
    Log.log(this, "Installed Firmware Protocol Extension.", 1, 8256);
  }

  public String getName()
  {
    return NAME;
  }

  public String getFacilityClassName()
  {
    return FirmwareFacility.class.getName();
  }

  public String getFacilityName()
  {
    return FirmwareConnector.FAC_FW;
  }

  public int getFacilitySubchannel()
  {
    return 0x70;
  }

  public String getConnectorClassName()
  {
    return FirmwareConnector.class.getName();
  }

  public String getConnectorName()
  {
    return FW.NAME;
  }

  private void installExtension()
  {
    registerExtension();
    getPCR().installProtocolExtension(this);
  }

  private ProtocolComponentRegistry getPCR()
  {
    return ProtocolComponentRegistry.getInstance();
  }

  private void registerExtension()
  {
    getServerInfo().registerExtension(NAME, this);
  }

  private ServerInfo getServerInfo()
  {
    return ServerInfo.getInstance();
  }
}
