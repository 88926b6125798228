/*
 * Callback through which FirmwareConnector hands each firmware status message to its listeners.
 */
package net.syralia.fw.extension;

public interface ConnectorMessageListener
{
  void messageReceived(FWSessionMessage fwSessionMessage);
}
