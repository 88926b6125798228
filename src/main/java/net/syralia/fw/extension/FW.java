/*
 * Connector-side operations for firmware work on one device: read status and targets, set a
 * description, start a load, reset the device and subscribe to status messages.
 */
package net.syralia.fw.extension;

import java.util.List;

import net.syralia.dp.api.Connector;

public interface FW extends Connector
{
  public static final String NAME = "connector_fw";

  int getStatus();

  List getTargets();

  void resetDevice();

  void setDescription(String description);

  void load(int target, int version, byte[] bytes);

  void addListener(ConnectorMessageListener connectorMessageListener);
}
