/*
 * Reacts to a rejected download request: codes 2 through 7 ask the FirmwareManager registered with
 * ServerInfo to set an update backoff for the device, while code 1 and all other codes change
 * nothing.
 */
package net.syralia.fw.extension;

import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.fw.application.FirmwareManager;

public class FirmwareUpdateBackoffStrategy
{
  public FirmwareUpdateBackoffStrategy()
  {
  }

  public void downloadResponse(String deviceId, byte downloadStatus){

    switch(downloadStatus){
      case 1:
        break;
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
        setUpdateBackoff(deviceId);
        break;
    }
  }

  private void setUpdateBackoff(String deviceId)
  {
    FirmwareManager firmwareManager = getFirmwareManager();
    // No backoff is recorded when no FirmwareManager extension is registered.
    if(firmwareManager != null)
      firmwareManager.setUpdateBackoff(deviceId);
  }

  private FirmwareManager getFirmwareManager()
  {
    return (FirmwareManager) ServerInfo.getInstance().getExtension(FirmwareManager.NAME);
  }

}
